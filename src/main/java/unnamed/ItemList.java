package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import app.info.BaseScreen;

/**
 * A scrolling list of items, laid out top to bottom: the item list of each screen
 * and each page of the main screen's tabs.
 */
public class ItemList extends Widget implements DataCallback {
    private static int lastPointerY = -1;
    protected BaseScreen parent;
    protected Vector items = new Vector();
    protected boolean built = false;
    protected int headerHeight = 0;
    private int paddingTop;
    private int paddingLeft;
    private int paddingBottom;
    private int paddingRight;
    private int scrollY;
    private int contentHeight;
    private int focusIndex;
    private boolean dirty = true;

    public ItemList(BaseScreen parent) {
        this.parent = parent;
    }

    /** Builds a page's items; runs the first time the page is shown. */
    public void initItems() {
    }

    /** Runs each time the page's tab is shown. */
    public void load() {
        if (!this.built) {
            this.built = true;
            initItems();
        }
        layout();
    }

    public final void setPaddingTop(int padding) {
        this.paddingTop = padding;
    }

    public final void setPaddingLeft(int padding) {
        this.paddingLeft = padding;
    }

    public final void setPaddingBottom(int padding) {
        this.paddingBottom = padding;
    }

    public final void setPaddingRight(int padding) {
        this.paddingRight = padding;
    }

    public final int getLeftPadding() {
        return this.paddingLeft;
    }

    public final int getRightPadding() {
        return this.paddingRight;
    }

    public final void addItem(Widget item) {
        this.items.addElement(item);
        this.dirty = true;
    }

    public final void insertItem(Widget item, int index) {
        this.items.insertElementAt(item, Math.min(index, this.items.size()));
        this.dirty = true;
    }

    public final void removeItem(Widget item) {
        this.items.removeElement(item);
        this.dirty = true;
    }

    /** Adds a choice that calls back "listItem" with itself as the sender. */
    public final void addOption(String text, int index) {
        MenuItem option = new MenuItem(text, "listItem");
        option.selectedIndex = index;
        option.setListener(this);
        addItem(option);
    }

    public final Vector getChildren() {
        return this.items;
    }

    public final Widget previousItemOf(Widget item) {
        int i = this.items.indexOf(item);
        return i > 0 ? (Widget) this.items.elementAt(i - 1) : null;
    }

    public final Widget nextItemOf(Widget item) {
        int i = this.items.indexOf(item);
        return i >= 0 && i + 1 < this.items.size() ? (Widget) this.items.elementAt(i + 1) : null;
    }

    public final int getScrollY() {
        return this.scrollY;
    }

    public final void setScrollY(int scrollY) {
        int min = Math.min(0, getHeight() - this.contentHeight);
        this.scrollY = Math.max(min, Math.min(0, scrollY));
        layout();
    }

    public final void setFocusIndex(int index) {
        this.focusIndex = index;
    }

    /** Focuses the item at the focus index in the screen that shows the list. */
    public final void refreshSelection() {
        this.parent.setSelectedIndex(this.focusIndex);
        this.parent.refreshSelection();
    }

    public final boolean isDirty() {
        return this.dirty;
    }

    /** Places the visible items one under the other, from the top padding and the scroll offset. */
    public void layout() {
        int avail = getWidth() - this.paddingLeft - this.paddingRight;
        int top = getY() + this.paddingTop;
        int y = top + this.scrollY;
        for (int i = 0; i < this.items.size(); i++) {
            Widget item = (Widget) this.items.elementAt(i);
            if (!item.isVisible()) {
                continue;
            }
            item.setX(getX() + this.paddingLeft);
            if (getLayout() == LAYOUT_FILL || item.getLayout() == LAYOUT_FILL || item.getWidth() <= 0 || item.getWidth() > avail) {
                item.setWidth(avail);
            }
            item.setY(y);
            item.layout();
            y += item.getItemHeight() + 2;
        }
        this.contentHeight = y - this.scrollY - getY() + this.paddingBottom;
        this.dirty = false;
    }

    public void paint(Graphics g, int ox, int oy) {
        if (this.dirty) {
            layout();
        }
        int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
        g.clipRect(getX() + ox, getY() + oy, getWidth(), getHeight());
        for (int i = 0; i < this.items.size(); i++) {
            Widget item = (Widget) this.items.elementAt(i);
            if (item.isVisible()) {
                item.paint(g, ox, oy);
            }
        }
        g.setClip(cx, cy, cw, ch);
        drawChrome(g, ox, oy, getWidth(), getHeight());
    }

    /** The scroll bar, when the items are taller than the list. */
    protected final void drawChrome(Graphics g, int ox, int oy, int w, int h) {
        if (this.contentHeight <= h || h <= 0) {
            return;
        }
        g.setColor(9342606);
        g.fillRect(getX() + ox + w - 3, getY() + oy - this.scrollY * h / this.contentHeight, 3, h * h / this.contentHeight);
    }

    public final void handlePointerPressed(int y) {
        lastPointerY = y;
    }

    public final void handlePointerDragged(int x, int y) {
        if (lastPointerY >= 0) {
            setScrollY(this.scrollY + y - lastPointerY);
        }
        lastPointerY = y;
    }

    /** Forgets the last pointer position, when another page is shown. */
    public static void resetState() {
        lastPointerY = -1;
    }

    public void onCommand(Object sender, String action) {
    }
}
