/*
 * Draws a labelled value box that, when activated, opens a separate screen for editing its value.
 * It opens a ChoiceList when options were added, a TextInputBox for other input types, and the
 * inherited action when the type is -1. Those screens call confirm, which copies the picked or
 * typed value back through setText, notifies the select listener for choices, and forwards the
 * action key to the callback. setText re-runs layout whenever the shown value changes, and paint
 * places label and value from the heights that layout produced.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

import app.info.MIDletKeepc;

public class FormField extends Widget {
    
    /**
     * -1 means no editor but possibly an action, and -2 means nothing happens on activation; any
     * other value is passed to the input box as TextField constraints.
     */
    private int inputType = -1;
    private String text;
    private TextItem label;
    private TextItem valueText;
    private Vector options;
    private int selectedIndex = -1;
    private TextInputBox inputBox;
    private ChoiceList choiceList;
    private int padding = 2;
    private int result = -1;
    private SelectListener listener;
    /**
     * Applied to each newly created TextInputBox as its maximum size.
     */
    private int maxLength = 500;

    public FormField(String labelText, String value, int inputType) {
        this.inputType = inputType;
        this.label = new TextItem(labelText);
        this.label.setColor(0);
        this.valueText = new TextItem(value);
        this.valueText.setColor(0);
        setFocusable(true);
        setText(value);
        setHint("");
    }

    public final void setColors(int labelColor, int valueColor) {
        if (labelColor != 0) {
            this.label.setColor(labelColor);
        }
        if (valueColor != 0) {
            this.valueText.setColor(valueColor);
        }
    }

    public final void focus() {
        this.valueText.setFocused(true);
    }

    public final void layout() {
        this.label.setWidth(getWidth());
        this.label.layout();
        // The value is inset by padding on each side, so with padding 2 it gets the field width
        // minus 4.
        this.valueText.setWidth(getWidth() - (this.padding << 1));
        this.valueText.layout();
        // A value is never shorter than one font line, so an empty value still gets a visible box.
        if (this.valueText.getItemHeight() < getFont().getHeight()) {
            this.valueText.setHeight(getFont().getHeight());
        }
        int labelHeight = this.label.getItemHeight();
        // A null or empty label takes no vertical space, both here and in paint.
        if (this.label.getText() == null || this.label.getText().length() == 0) {
            labelHeight = 0;
        }
        // Total height is label plus value plus three paddings; for example, a 20 px label and a
        // 16 px value give 20 + 16 + 6 = 42.
        super.setHeight(labelHeight + this.valueText.getItemHeight() + (this.padding * 3));
    }

    public final void setWidth(int width) {
        int oldWidth = getWidth();
        super.setWidth(width);
        if (oldWidth != width) {
            // Only a real change of width resets the value's maximum width, which is set to two
            // less than the field width.
            this.valueText.setMaxWidth(getWidth() - 2);
        }
    }

    public final void setHeight(int height) {
        super.setHeight(height);
    }

    public final void setLabel(String labelText) {
        this.label.setText(labelText);
    }

    public final void addOption(String option) {
        if (this.options == null) {
            this.options = new Vector();
        }
        this.options.addElement(option);
    }

    public final void activate() {
        // Options take precedence over input type: once any option has been added, the field acts
        // as a choice field whatever inputType holds.
        if (this.options == null || this.options.size() <= 0) {
            if (this.inputType == -1) {
                // With type -1 the field only does something when an action key is set, and it
                // then uses the inherited activation.
                if (getActionKey() == null || getActionKey().equals("")) {
                    return;
                }
                super.activate();
                return;
            }
            if (this.inputType != -2) {
                // A fresh input box is built each time, titled with the label and seeded with the
                // current text.
                this.inputBox = new TextInputBox(this, this.label.getText(), this.text, this.inputType);
                this.inputBox.setMaxSize(this.maxLength);
                MIDletKeepc.showScreen(this.inputBox);
                return;
            }
            return;
        }
        // The list keeps a reference to this field and calls confirm when OK or select is chosen.
        this.choiceList = new ChoiceList(this, this.label.getText(), this.text, this.options);
        MIDletKeepc.showScreen(this.choiceList);
    }

    public final void confirm() {
        // The editor to read is chosen the same way activate chose it: choiceList when options
        // exist, otherwise inputBox. confirm therefore relies on being called from the screen that
        // activate opened.
        if (this.options != null) {
            setText(this.choiceList.getSelectedOption());
            this.selectedIndex = this.choiceList.getSelectedIndex();
            if (this.listener != null) {
                this.listener.onSelect(this.selectedIndex);
            }
        } else {
            setText(this.inputBox.getText());
        }
        // The action callback fires after the new text is stored, for choice and text fields
        // alike.
        if (this.actionKey != null && this.callback != null) {
            this.callback.onCommand(this, this.actionKey);
        }
    }

    public final int getResult() {
        return this.result;
    }

    public final int getLabelWidth() {
        return this.label.getWidth();
    }

    public final void setResult(int result) {
        this.result = result;
    }

    public final void setActionKey(String actionKey) {
        this.actionKey = actionKey;
    }

    public final String getText() {
        return this.text;
    }

    public final void setText(String text) {
        String oldValue = this.text;
        String newValue = text;
        this.text = text;
        // Null is compared as empty, so changing between null and the empty string causes no
        // relayout.
        if (oldValue == null) {
            oldValue = "";
        }
        if (newValue == null) {
            newValue = "";
        }
        if (!oldValue.equals(newValue)) {
            // password fields show one '*' per character
            if (this.inputType == TextField.PASSWORD) {
                // For example, "abc" is displayed as "***", while the real text stays in text.
                char[] chars = new char[this.text.length()];
                for (int i = 0; i < this.text.length(); i++) {
                    chars[i] = '*';
                }
                this.valueText.setText(new String(chars));
            } else {
                this.valueText.setText(newValue);
            }
            // Relayout only happens when the shown value changes, because wrapped text can change
            // the field height.
            layout();
        }
    }

    public void paint(Graphics graphics, int x, int y) {
        int currentX = getX() + x;
        int currentY = getY() + y;
        setPaintX(currentX);
        setPaintY(currentY);
        int labelHeight = this.label.getItemHeight();
        if (this.label.getText() == null || this.label.getText().length() == 0) {
            labelHeight = 0;
        }
        this.label.setX(currentX);
        this.label.setY(currentY);
        if (labelHeight > 0) {
            this.label.paint(graphics, 0, 0);
        }
        // The value sits one padding below the label, and the box drawn around it extends one
        // padding past the text on every side.
        int valueY = currentY + labelHeight + this.padding;
        this.valueText.setX(currentX + this.padding);
        this.valueText.setY(valueY);
        int boxX = this.valueText.getX() - this.padding;
        int boxY = this.valueText.getY() - this.padding;
        int boxWidth = this.valueText.getWidth() + (this.padding << 1);
        int boxHeight = this.valueText.getItemHeight() + (this.padding << 1);
        graphics.setColor(16777215);
        graphics.fillRect(boxX, boxY, boxWidth, boxHeight);
        // Two nested rectangles give a two-pixel border, drawn in a different colour when the
        // field is focused.
        if (isFocused()) {
            graphics.setColor(16541980);
            graphics.drawRect(boxX, boxY, boxWidth, boxHeight);
            graphics.drawRect(boxX - 1, boxY - 1, boxWidth + 2, boxHeight + 2);
        } else {
            graphics.setColor(9342606);
            graphics.drawRect(boxX, boxY, boxWidth, boxHeight);
            graphics.drawRect(boxX - 1, boxY - 1, boxWidth + 2, boxHeight + 2);
            graphics.setColor(0);
        }
        this.valueText.paint(graphics, 0, 0);
        if (this.options != null) {
            int labelH = this.label.getItemHeight();
            if (this.label.getText() == null || this.label.getText().length() == 0) {
                labelH = 0;
            }
            // The drop-down arrow for choice fields is sized from the field height. With a height
            // of 42, arrowSize is 38 and the triangle is 38 - 14 = 24 px wide and 24 px tall, near
            // the right edge, with its top moved up by the label height.
            int arrowSize = getItemHeight() - 4;

            int arrowX = ((currentX + getWidth()) - arrowSize) + 6;
            int arrowY = (currentY - labelH) + 8;
            int arrowRight = arrowX + arrowSize - 14;
            int arrowCenterX = (arrowX + arrowRight) / 2;
            int arrowTipY = arrowY + arrowSize - 14;
            graphics.setColor(1676362);
            graphics.fillTriangle(arrowX, arrowY, arrowRight, arrowY, arrowCenterX, arrowTipY);
        }
    }

    public final int getBottom() {
        // Bottom edge in the parent's coordinates, from the stored y plus the item height.
        return getY() + getItemHeight();
    }

    public final void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public final void setListener(SelectListener listener) {
        this.listener = listener;
    }
}
