package unnamed;

import javax.microedition.lcdui.Graphics;

import app.info.SplashScreen;
import app.info.BaseScreen;
import app.info.ThemeColors;

/**
 * The notice line under the main screen's tabs: the service's message, scrolling.
 */
public final class BulletinBar extends Widget {
    public String[] messages;
    private int offset;

    public BulletinBar(BaseScreen owner) {
        setFocusable(true);
        refresh();
    }

    /** Takes the message that the service sent at registration; a null text when it sent none. */
    public final void refresh() {
        String message = SplashScreen.serverMessage;
        this.messages = new String[] { message != null && message.length() > 0 ? message : null };
        this.offset = getWidth();
    }

    public final Notice getCurrentText() {
        return new Notice(this.messages[0]);
    }

    public final void paint(Graphics g, int ox, int oy) {
        super.paint(g, ox, oy);
        int px = getScreenX();
        int py = getScreenY();
        for (int i = 0; i < getWidth(); i += barImage.getWidth()) {
            g.drawImage(barImage, px + i, py, Graphics.TOP | Graphics.LEFT);
        }
        if (isFocused()) {
            g.setColor(ThemeColors.focusColor);
            g.drawRect(px, py, getWidth() - 1, getHeight() - 1);
        }
        if (this.messages[0] == null) {
            return;
        }
        String text = this.messages[0];
        int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
        g.clipRect(px, py, getWidth(), getHeight());
        g.setFont(this.font);
        g.setColor(this.color);
        g.drawString(text, px + this.offset, py + (getHeight() - this.font.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
        g.setClip(cx, cy, cw, ch);
        this.offset -= 2;
        if (this.offset < -this.font.stringWidth(text)) {
            this.offset = getWidth();
        }
    }
}
