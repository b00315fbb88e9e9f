package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A button: a text and an action key, drawn on the button images; or, made with an
 * icon and a page, a tab of the main screen.
 */
public class MenuItem extends TextItem {
    private Image icon;
    private ItemList panel;
    int selectedIndex = -1;

    public MenuItem(String text, String actionKey) {
        super(text);
        setActionKey(actionKey);
        setFocusable(true);
        setStyle(defaultStyle);
    }

    public MenuItem(Image icon, ItemList panel) {
        super("");
        this.icon = icon;
        this.panel = panel;
    }

    public final ItemList getPanel() {
        return this.panel;
    }

    /** The index of a choice added with ItemList.addOption. */
    public final int getSelectedIndex() {
        return this.selectedIndex;
    }

    public void layout() {
        super.layout();
        if (this.icon == null && UiResources.btnBg != null && getHeight() < UiResources.btnBg.getHeight()) {
            setHeight(UiResources.btnBg.getHeight());
        }
    }

    public void paint(Graphics g, int ox, int oy) {
        setPaintX(getX() + ox);
        setPaintY(getY() + oy);
        int px = getScreenX();
        int py = getScreenY();
        int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
        g.clipRect(px, py, getWidth(), getItemHeight());
        if (this.icon != null) {
            if (isFocused()) {
                g.drawImage(UiResources.navSelBg, px + getWidth() / 2, py + getItemHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
            }
            g.drawImage(this.icon, px + getWidth() / 2, py + getItemHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
        } else {
            Image bg = isFocused() ? UiResources.btnSelBg : UiResources.btnBg;
            for (int i = 0; i < getWidth(); i += bg.getWidth()) {
                g.drawImage(bg, px + i, py, Graphics.TOP | Graphics.LEFT);
            }
            drawText(g, px, py);
        }
        g.setClip(cx, cy, cw, ch);
    }
}
