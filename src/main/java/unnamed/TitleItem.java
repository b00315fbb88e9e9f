package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image with an optional title text over it.
 */
public final class TitleItem extends TextItem {
    /** subTitlebg.png, the image of a title made without one */
    public static Image subTitleImage;
    private Image image;

    static {
        try {
            subTitleImage = Image.createImage("/new/subTitlebg.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public TitleItem(Image image) {
        super("");
        this.image = image != null ? image : subTitleImage;
        layout();
    }

    public final void layout() {
        super.layout();
        if (this.image != null && getHeight() < this.image.getHeight()) {
            setHeight(this.image.getHeight());
        }
    }

    public final void paint(Graphics g, int ox, int oy) {
        setPaintX(getX() + ox);
        setPaintY(getY() + oy);
        g.drawImage(this.image, getScreenX(), getScreenY(), Graphics.TOP | Graphics.LEFT);
        drawText(g, getScreenX(), getScreenY());
    }
}
