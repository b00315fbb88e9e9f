package unnamed;

import java.util.Vector;

import app.info.ThemeColors;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A text, broken into lines at line breaks and, when wrapped or given a maximum
 * width, at that width; left-aligned or centred.
 */
public class TextItem extends Widget {
    private String text = "";
    private Vector lines = new Vector();
    private boolean wrap;
    private int alignment;
    private boolean underlined;

    public TextItem(String text) {
        setText(text);
    }

    public final String getText() {
        return this.text;
    }

    public final void setText(String text) {
        this.text = text == null ? "" : text;
        layout();
    }

    public final void setWrap(boolean wrap) {
        this.wrap = wrap;
        layout();
    }

    /** 0 left, 1 centred. */
    public final void setStyle(int alignment) {
        this.alignment = alignment;
    }

    public final void setBold(boolean bold) {
        setFont(Font.getFont(this.font.getFace(), bold ? Font.STYLE_BOLD : Font.STYLE_PLAIN, this.font.getSize()));
    }

    public final void setUnderlined(boolean underlined) {
        this.underlined = underlined;
    }

    public void setWidth(int width) {
        super.setWidth(width);
        layout();
    }

    public void setMaxWidth(int maxWidth) {
        super.setMaxWidth(maxWidth);
        layout();
    }

    /** Width of the widest line. */
    public final int getTextWidth() {
        int w = 0;
        for (int i = 0; i < this.lines.size(); i++) {
            w = Math.max(w, this.font.stringWidth((String) this.lines.elementAt(i)));
        }
        return w;
    }

    public void layout() {
        this.lines.removeAllElements();
        int limit = getMaxWidth() > 0 ? getMaxWidth() : (this.wrap ? getWidth() - (getPadding() << 1) : 0);
        if (limit > 0 && getWidth() > 0) {
            // never wider than the item
            limit = Math.min(limit, getWidth() - (getPadding() << 1));
        }
        int start = 0;
        String s = this.text;
        for (int i = 0; i <= s.length(); i++) {
            if (i == s.length() || s.charAt(i) == '\n') {
                String para = s.substring(start, i);
                if (para.endsWith("\r")) {
                    para = para.substring(0, para.length() - 1);
                }
                addLines(para, limit);
                start = i + 1;
            }
        }
        setHeight(this.lines.size() * this.font.getHeight() + (getPadding() << 1));
    }

    private void addLines(String para, int limit) {
        int begin = 0;
        for (int i = 1; limit > 0 && i < para.length(); i++) {
            if (this.font.substringWidth(para, begin, i + 1 - begin) > limit) {
                this.lines.addElement(para.substring(begin, i));
                begin = i;
            }
        }
        this.lines.addElement(para.substring(begin));
    }

    public void paint(Graphics g, int ox, int oy) {
        super.paint(g, ox, oy);
        int px = getScreenX();
        int py = getScreenY();
        if (this.backgroundColor != -1) {
            g.setColor(this.backgroundColor);
            g.fillRect(px, py, getWidth(), getItemHeight());
        }
        if (isFocused()) {
            g.setColor(ThemeColors.focusColor);
            g.drawRect(px, py, getWidth() - 1, getItemHeight() - 1);
        }
        drawText(g, px, py);
    }

    protected final void drawText(Graphics g, int px, int py) {
        int fh = this.font.getHeight();
        int ty = py + (getItemHeight() - this.lines.size() * fh) / 2;
        g.setFont(this.font);
        g.setColor(this.color);
        for (int i = 0; i < this.lines.size(); i++) {
            String line = (String) this.lines.elementAt(i);
            int lw = this.font.stringWidth(line);
            int lx = this.alignment == 1 ? px + (getWidth() - lw) / 2 : px + getPadding();
            g.drawString(line, lx, ty, Graphics.TOP | Graphics.LEFT);
            if (this.underlined) {
                g.drawLine(lx, ty + fh - 1, lx + lw, ty + fh - 1);
            }
            ty += fh;
        }
    }
}
