/*
 * Shows one focusable list row for a history entry: its name and duration on the left, and on the
 * right a value derived once at construction from its encoded number. A grey box is drawn behind
 * the row while it is focused.
 */
package app.info;

import javax.microedition.lcdui.Graphics;

import unnamed.HistoryItem;
import unnamed.Widget;
import unnamed.UiResources;

public final class KeyValueItem extends Widget {
	public KeyValueItem(HistoryItem entry,String actionKey){
		this.value = "";
		this.entry = entry;
		this.setFocusable(true);
		this.setActionKey(actionKey);
		this.value = AppUtil.decryptHex(this.entry.encodedNumber);
	}
	public final void paint(Graphics gfx, int xOffset, int yOffset){
		int x = this.getX() + xOffset + 4;
		int y = this.getY() + yOffset;
		this.setPaintX(x);
		this.setPaintY(y);
		int width = this.getWidth() - 8;
		int height = this.getHeight();

		if (this.isFocused())
		{
			gfx.setColor(ThemeColors.buttonTextColor);
			UiResources.drawBox(gfx, x, y, width, height, 0xd5d5d5, 0xd5d5d5);
		}
		gfx.setColor(0x0);
		gfx.setFont(font);
		gfx.drawString(this.entry.getName() + "(" + this.entry.duration + ")", x, y, 0);

		// Right-aligns the value within the row, which is inset 4 pixels on each side.
		gfx.drawString(value, x + width - font.stringWidth(value), y, 0);
	}
	/**
	 * One text line plus 4 pixels.
	 */
	public final int getHeight(){ return  getFont().getHeight() + 4;}

	public String value;
	public HistoryItem entry;
}
