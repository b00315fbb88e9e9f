/*
 * Draws a radio-style entry: a caption beside an on or off image, with a filled rounded highlight
 * and a caption colour change when focused. It reuses FormField with no value and type -1, so
 * activation falls through to the inherited action-key handling.
 */
package unnamed;

import app.info.ThemeColors;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class IconButton extends FormField {
    
    private TextItem caption;

    public IconButton(String text, String hint) {
        super(text, null, -1);
        this.caption = new TextItem(text);

        this.caption.setColor(16777215);
        this.caption.setVisible(false);
        setFocusable(true);
        setHint(hint);
    }

    public final void paint(Graphics graphics, int ox, int oy) {
        int left = getX() + ox;
        int top = getY() + oy;
        setPaintX(left);
        setPaintY(top);
        Image img = UiResources.radioOff;
        if (isFocused()) {
            graphics.setColor(ThemeColors.buttonColor);
            graphics.fillRoundRect(left, top, getWidth(), getItemHeight(), 8, 8);
            this.caption.setColor(16777215);
            img = UiResources.radioOn;
        } else {
            this.caption.setColor(0);
            img = UiResources.radioOff;
        }
        // The image is drawn 10 px from the left and vertically centred, and the caption starts 10
        // px after the image.
        graphics.drawImage(img, left + 10, top + ((getItemHeight() - img.getHeight()) / 2), 0);
        this.caption.setX((left + 10) + img.getWidth() + 10);
        this.caption.setY(top + ((getItemHeight() - this.caption.getItemHeight()) / 2));
        this.caption.paint(graphics, 0, 0);
    }

    /**
     * Height is the caption height plus 10, and paint uses it for both the highlight and the
     * vertical centring.
     */
    public final int getItemHeight() {
        return this.caption.getItemHeight() + 10;
    }
}
