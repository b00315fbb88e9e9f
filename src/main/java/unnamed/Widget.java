package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Base of every item of a screen or a list: position and size, focus, an action key
 * and the listener that activate() calls with it.
 */
public class Widget {
    public static Font defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    public static Font itemFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    public static final int LAYOUT_FILL = 2;
    /** centred text, the style of buttons */
    public static int defaultStyle = 1;
    /** top_bg.png, the background of the notice bar */
    public static Image barImage;

    protected Font font = defaultFont;
    protected DataCallback callback;
    protected String actionKey;
    protected int color = 0;
    protected int backgroundColor = -1;
    private int x;
    private int y;
    private int width;
    private int height;
    private int maxWidth;
    private int paintX;
    private int paintY;
    private int layout;
    private int padding = 2;
    private boolean focused;
    private boolean focusable;
    private boolean visible = true;
    private String hint;

    public int getX() {
        return this.x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return this.y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getWidth() {
        return this.width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return this.height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /** The height the item takes in a list. */
    public int getItemHeight() {
        return getHeight();
    }

    public final int getLeft() {
        return this.x;
    }

    public final int getTop() {
        return this.y;
    }

    public int getBottom() {
        return this.y + getItemHeight();
    }

    public final int getMaxWidth() {
        return this.maxWidth;
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    public final int getPadding() {
        return this.padding;
    }

    public final void setPaintX(int x) {
        this.paintX = x;
    }

    public final void setPaintY(int y) {
        this.paintY = y;
    }

    public final int getScreenX() {
        return this.paintX;
    }

    public final int getScreenY() {
        return this.paintY;
    }

    public final boolean isFocused() {
        return this.focused;
    }

    public final void setFocused(boolean focused) {
        this.focused = focused;
    }

    public final boolean isFocusable() {
        return this.focusable;
    }

    public final void setFocusable(boolean focusable) {
        this.focusable = focusable;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public final String getActionKey() {
        return this.actionKey;
    }

    public void setActionKey(String actionKey) {
        this.actionKey = actionKey;
    }

    public final void setListener(DataCallback listener) {
        this.callback = listener;
    }

    /** Calls the listener with the item's action key. */
    public void activate() {
        if (this.callback != null && this.actionKey != null) {
            this.callback.onCommand(this, this.actionKey);
        }
    }

    /** Whether the point lies on the item. */
    public final boolean handlePointer(int px, int py) {
        return px >= this.x && px < this.x + this.width && py >= this.y && py < this.y + getItemHeight();
    }

    public void paint(Graphics g, int ox, int oy) {
        setPaintX(this.x + ox);
        setPaintY(this.y + oy);
    }

    public void layout() {
    }

    public final void setColor(int color) {
        this.color = color;
    }

    public final void setBackgroundColor(int color) {
        this.backgroundColor = color;
    }

    public final Font getFont() {
        return this.font;
    }

    public final void setFont(Font font) {
        this.font = font;
        layout();
    }

    /** Font.SIZE_SMALL or Font.SIZE_LARGE; any other size is the medium one. */
    public final void setFontSize(int size) {
        if (size != Font.SIZE_SMALL && size != Font.SIZE_LARGE) {
            size = Font.SIZE_MEDIUM;
        }
        setFont(Font.getFont(this.font.getFace(), this.font.getStyle(), size));
    }

    public final int getLayout() {
        return this.layout;
    }

    /** LAYOUT_FILL: the item, or every item of a list, takes the whole width. */
    public final void setLayout(int layout) {
        this.layout = layout;
    }

    public final void setHint(String hint) {
        this.hint = hint;
    }
}
