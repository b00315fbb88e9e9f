package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Base of every screen the canvas shows: the splash screen and the app's screens.
 */
public abstract class BaseCanvas implements DataCallback {
    public static MainCanvas canvas;
    public static Font font = Widget.defaultFont;
    public static Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    /** Runs each time the screen is shown. */
    public void begin() {
    }

    /** Runs when another screen replaces this one. */
    public void stop() {
    }

    public abstract void paint(Graphics g);

    public void handleKey(int keyCode) {
    }

    public boolean handlePointerPressed(int x, int y) {
        return false;
    }

    public void handlePointerDragged(int x, int y) {
    }

    public void onCommand(Object sender, String action) {
    }

    public int getWidth() {
        return canvas.width;
    }

    public int getHeight() {
        return canvas.height;
    }
}
