/*
 * Builds a read-only fee-explanation screen from the entries in AppConfig.feeItems, each shown as
 * an optional name line followed by a bold value line, with a title-colored band separating
 * entries 1 to 4; the back key returns to the parent screen.
 */
package app.info;

import javax.microedition.lcdui.Font;

import unnamed.BaseCanvas;
import unnamed.Widget;
import unnamed.TextItem;
import unnamed.ParamPair;
import unnamed.SpacerItem;

public final class FeeInfoForm extends BaseScreen
{
	public FeeInfoForm()
	{
		super("资费说明");
		this.itemList.setHint("");
		backButton.setListener(this);
		backButton.setText("返回");
		backButton.setActionKey("sk.back");
	}

	public void onInit()
	{
		for (int i = 0; i < AppConfig.feeItems.size(); ++i)
		{
			ParamPair item = (ParamPair) AppConfig.feeItems.elementAt(i);

			// Entries at index 1 through 4 get a band above them, so with six entries the first
			// and sixth have none.
			if (i == 1 || i == 2 || i == 3 || i == 4)
			{
				SpacerItem spacer = new SpacerItem();
				spacer.setHeight(Widget.barImage.getHeight());
				spacer.setBackgroundColor(ThemeColors.titleBgColor);
				spacer.setForegroundColor(ThemeColors.titleBgColor);
				this.addItem(spacer);
			}

			if (item.name != null && item.name.length() > 0)
			{
				TextItem name = new TextItem(item.name);
				name.setFontSize(Font.SIZE_SMALL);
				name.setColor(0x000000);
				this.addItem(name);
			}

			// A null value still produces an empty bold line, so each entry adds at least one text
			// item.
			String hint = "";
			if (item.value != null)
			{
				hint = item.value;
			}

			TextItem value = new TextItem(hint);
			value.setFontSize(Font.SIZE_SMALL);
			value.setColor(0x000000);
			// Width leaves the item's x offset as a margin on both sides; the left shift by one
			// doubles it.
			value.setMaxWidth(BaseCanvas.canvas.width -
					(value.getX() << 1));
			value.setBold(true);
			this.addItem(value);
		}

		itemList.setFocusIndex(2);
		itemList.refreshSelection();
		this.refreshSelection();
	}

	public void onCommand(Object src, String cmdKey)
	{
		// A null key is ignored.
		if (cmdKey == null)
		{
			return;
		}

		if (cmdKey.equals("sk.back"))
		{
			MIDletKeepc.showScreen(getParent());
		}
	}
}
