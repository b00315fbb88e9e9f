package unnamed;

import app.info.ThemeColors;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class IconButton extends FormField {
    
    private TextItem m_text;

    public IconButton(String text, String hint) {
        super(text, null, -1);
        this.m_text = new TextItem(text);

        this.m_text.setColor(16777215);
        this.m_text.setVisible(false);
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
            this.m_text.setColor(16777215);
            img = UiResources.radioOn;
        } else {
            this.m_text.setColor(0);
            img = UiResources.radioOff;
        }
        graphics.drawImage(img, left + 10, top + ((getItemHeight() - img.getHeight()) / 2), 0);
        this.m_text.setX((left + 10) + img.getWidth() + 10);
        this.m_text.setY(top + ((getItemHeight() - this.m_text.getItemHeight()) / 2));
        this.m_text.paint(graphics, 0, 0);
    }

    public final int getItemHeight() {
        return this.m_text.getItemHeight() + 10;
    }
}
