package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A blank item of a given height, filled with its background colour and framed with its foreground colour.
 */
public final class SpacerItem extends Widget {
    private int foregroundColor = -1;

    public final void setForegroundColor(int color) {
        this.foregroundColor = color;
    }

    public final void paint(Graphics g, int ox, int oy) {
        super.paint(g, ox, oy);
        UiResources.drawBox(g, getScreenX(), getScreenY(), getWidth() - 1, getHeight() - 1, this.backgroundColor, this.foregroundColor);
    }
}
