/*
 * A pop-up command list anchored above the bottom bar, with a menu label at the left and a cancel
 * label at the right of that bar. Items are TextItems that carry an action key and a listener.
 * setVisible lays them out above the bar and resets the selection, while the key and pointer
 * handlers move the selection. Choosing an entry hides the menu and then activates that item, and
 * back returns the canvas to the owning screen. Showing and hiding are reported to an optional
 * listener as menu.show and menu.hide.
 */
package unnamed;

import java.util.Vector;

import app.info.BaseScreen;
import app.info.ThemeColors;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class Menu extends Overlay {
    private DataCallback listener;
    private TextItem menuButton;
    private BaseScreen owner;
    private int padding;
    private Vector items = new Vector();
    private TextItem cancelButton;
    private int selectedIndex = 0;
    private boolean visible;

    public Menu(BaseScreen baseScreen) {
        this.owner = baseScreen;
        this.menuButton = new TextItem("菜单");
        this.cancelButton = new TextItem("取消");
        this.menuButton.setVisible(false);
        this.cancelButton.setVisible(false);
        this.menuButton.setX(8);
        // Vertically centred inside the bottom bar; the cancel label below mirrors this at the
        // right edge, 8 px in from it.
        this.menuButton.setY((Overlay.canvas.height - BaseScreen.BOTTOM_BAR_HEIGHT) + ((BaseScreen.BOTTOM_BAR_HEIGHT - this.menuButton.getItemHeight()) / 2));
        this.menuButton.setWidth(Overlay.font.stringWidth(this.menuButton.getText()) + 16);
        this.menuButton.setColor(ThemeColors.accentColor);
        this.cancelButton.setX((Overlay.canvas.width - Overlay.font.stringWidth(this.cancelButton.getText())) - 8);
        this.cancelButton.setY((Overlay.canvas.height - BaseScreen.BOTTOM_BAR_HEIGHT) + ((BaseScreen.BOTTOM_BAR_HEIGHT - this.cancelButton.getItemHeight()) / 2));
        this.cancelButton.setWidth(Overlay.font.stringWidth(this.cancelButton.getText()) + 16);
        this.cancelButton.setColor(ThemeColors.accentColor);
        this.padding = 4;
    }

    public final void clearItems() {
        this.items.removeAllElements();
    }

    public final void addItem(String actionKey, String text, DataCallback listener) {
        TextItem child = new TextItem(text);
        child.setVisible(false);
        child.setColor(5002077);
        child.setActionKey(actionKey);
        child.setListener(listener);
        this.items.addElement(child);
        // The box width grows to the widest entry text plus 10, and this method never reduces it.
        int width = Overlay.font.stringWidth(text) + 10;
        if (width > this.boxWidth) {
            this.boxWidth = width;
        }
        child.layout();
    }

    public final void paint(Graphics graphics) {
        this.menuButton.paint(graphics, 0, 0);
        this.cancelButton.paint(graphics, 0, 0);
        UiResources.drawBox(graphics, this.left, this.top, this.boxWidth, this.boxHeight, 3550762, 3550762);
        for (int i = 0; i < this.items.size(); i++) {
            TextItem child = (TextItem) this.items.elementAt(i);
            // The selected entry is painted in one colour and all others in another, based only on
            // selectedIndex.
            if (i == this.selectedIndex) {
                child.setColor(0);
            } else {
                child.setColor(16777215);
            }
            child.paint(graphics, 0, 0);
        }
    }

    public final void onEvent(Object obj, String str) {

    }

    public final void handleKey(int keyCode) {
        // Back switches the canvas to the owner screen without calling setVisible here.
        if (keyCode == Keys.BACK) {
            Overlay.canvas.setScreen(this.owner);
            return;
        }
        if (keyCode == Keys.DOWN) {
            // Wraps downward: with 3 entries, index 2 moves to 0.
            selectItem((this.selectedIndex + 1) % this.items.size());
            Overlay.canvas.repaint();
        } else if (keyCode == Keys.UP) {
            int index = this.selectedIndex - 1;
            if (index < 0) {
                // Wraps upward: with 3 entries, index 0 becomes -1 + 3 = 2.
                index += this.items.size();
            }
            selectItem(index);
            Overlay.canvas.repaint();
        } else if (keyCode == Keys.SELECT || keyCode == Keys.FIRE || keyCode == Canvas.KEY_NUM5) {
            TextItem item = (TextItem) this.items.elementAt(this.selectedIndex);
            // The menu is hidden before activation, so it is already closed when the item's action
            // runs.
            setVisible(false);
            item.activate();
        } else {
            // number keys 1..9 pick an entry directly
            int i = keyCode - Canvas.KEY_NUM1;
            // For example, KEY_NUM3 gives i = 2, the third entry; codes outside the item range,
            // including unrelated keys, are ignored.
            if (i < 0 || i >= this.items.size() || i >= 10) {
                return;
            }
            selectItem(i);
            TextItem item = (TextItem) this.items.elementAt(this.selectedIndex);
            setVisible(false);
            item.activate();
        }
    }

    public final boolean handlePointer(int x, int y) {
        Widget item;
        // The menu label acts as select and the cancel label acts as back.
        if (this.menuButton.handlePointer(x, y)) {
            handleKey(Keys.SELECT);
            return true;
        }
        if (this.cancelButton.handlePointer(x, y)) {
            handleKey(Keys.BACK);
            return true;
        }
        for (int i = 0; i < this.items.size(); i++) {
            item = (Widget) this.items.elementAt(i);
            ((TextItem) item).setFocused(false);
            if (item.handlePointer(x, y)) {
                selectItem(i);
                handleKey(Keys.SELECT);
                return true;
            }
        }
        return false;
    }

    private void selectItem(int index) {
        // An out-of-range index leaves the selection unchanged; otherwise focus moves to exactly
        // one entry.
        if (index < 0 || index >= this.items.size()) {
            return;
        }
        this.selectedIndex = index;
        for (int i = 0; i < this.items.size(); i++) {
            TextItem item = (TextItem) this.items.elementAt(i);
            item.setFocused(false);
        }
        TextItem selected = (TextItem) this.items.elementAt(this.selectedIndex);
        selected.setFocused(true);
    }

    public final boolean isEmpty() {
        return this.items.isEmpty();
    }

    public final boolean isVisible() {
        return this.visible;
    }

    public final void setVisible(boolean value) {
        this.visible = value;
        if (this.visible) {
            // Every time the menu is shown, it starts at the first entry.
            this.selectedIndex = 0;
            if (this.listener != null) {
                this.listener.onCommand(this, "menu.show");
            }
            int height = 0;
            for (int i = 0; i < this.items.size(); i++) {
                TextItem item = (TextItem) this.items.elementAt(i);
                height += item.getItemHeight();
            }
            // For example, padding 4 and three 20 px entries give 68, and top then places the box
            // directly above the bottom bar.
            this.boxHeight = (this.padding << 1) + height;
            this.top = (Overlay.canvas.height - this.boxHeight) - BaseScreen.BOTTOM_BAR_HEIGHT;
            this.selectedIndex = 0;
            int y = this.top + this.padding;
            for (int i = 0; i < this.items.size(); i++) {
                TextItem item = (TextItem) this.items.elementAt(i);
                item.setFocused(i == this.selectedIndex);
                // Entries are stacked downward from top plus padding, each at x 5 with a width of
                // boxWidth minus 5.
                item.setX(5);
                item.setY(y);
                item.setWidth(this.boxWidth - 5);
                item.layout();
                y += item.getItemHeight();
            }
            return;
        }
        if (this.listener != null) {
            this.listener.onCommand(this, "menu.hide");
        }
    }

    public final TextItem getMenuButton() {
        return this.menuButton;
    }

    public final void setListener(DataCallback listener) {
        this.listener = listener;
    }
}
