package unnamed;

import app.info.ThemeColors;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class IconButton extends FormField {
    
    private TextItem label;

    public IconButton(String text, String hint) {
        super(text, null, -1);
        this.label = new TextItem(text);

        this.label.setColor(16777215);
        this.label.setVisible(false);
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
            this.label.setColor(16777215);
            img = UiResources.radioOn;
        } else {
            this.label.setColor(0);
            img = UiResources.radioOff;
        }
        graphics.drawImage(img, left + 10, top + ((getItemHeight() - img.getHeight()) / 2), 0);
        this.label.setX((left + 10) + img.getWidth() + 10);
        this.label.setY(top + ((getItemHeight() - this.label.getItemHeight()) / 2));
        this.label.paint(graphics, 0, 0);
    }

    public final int getItemHeight() {
        return this.label.getItemHeight() + 10;
    }
}
