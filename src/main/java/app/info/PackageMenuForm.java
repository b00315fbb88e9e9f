/*
 * Menu for picking a recharge amount. Three fixed options are handled by onCommand under the
 * "listItem" tag. Three more sit in a drop-down field whose choices arrive through onSelect. Every
 * choice builds a new RechargeForm titled with that amount, makes the main screen its parent, and
 * shows it.
 */
package app.info;

import javax.microedition.lcdui.TextField;

import unnamed.DataCallback;
import unnamed.FormField;
import unnamed.MenuItem;
import unnamed.TextItem;
import unnamed.ItemList;
import unnamed.SelectListener;

public final class PackageMenuForm extends ItemList implements DataCallback, SelectListener
{
	/**
	 * Holds the most recently opened recharge form; each choice clears it and requests garbage
	 * collection before building the next, so the previous form is no longer referenced here.
	 */
	private RechargeForm form;

	public PackageMenuForm(BaseScreen parent)
	{
		super(parent);
	}

	public void initItems()
	{
		TextItem tip = new TextItem("请选择充值套餐：");
		tip.setBold(true);
		tip.setColor(0x000000);
		this.addItem(tip);

		// onCommand switches on the selected index 0 to 2, which matches these three labels in
		// order.
		this.addOption("充100元", 0);
		this.addOption("充50元", 1);
		this.addOption("充30元", 2);

		// The field starts out showing its first option; onSelect maps index 0, 1 and 2 to 200,
		// 300 and 500.
		FormField fee = new FormField("", "充200元", TextField.DECIMAL);
		fee.addOption("充200元");
		fee.addOption("充300元");
		fee.addOption("充500元");
		fee.setColors(0x000000, 0x000000);
		fee.setListener((SelectListener) this);
		this.addItem(fee);

		this.setFocusIndex(2);
	}

	public void onCommand(Object sender, String tag)
	{
		if (tag == null)
		{
			return;
		}

		if (tag.equals("listItem"))
		{
			MenuItem item = (MenuItem) sender;
			int index = item.getSelectedIndex();

			// Indexes outside 0 to 2 do nothing, and neither does any tag other than "listItem".
			switch (index)
			{
				case 0://充值100元
					form = null;
					System.gc();
					form = new RechargeForm("充100元");
					form.setParent(MIDletKeepc.mainScreen);
					MIDletKeepc.showScreen(form);
					break;
				case 1: //充值50元
					form = null;
					System.gc();
					form = new RechargeForm("充50元");
					form.setParent(MIDletKeepc.mainScreen);
					MIDletKeepc.showScreen(form);
					break;
				case 2: //充值30元
					form = null;
					System.gc();
					form = new RechargeForm("充30元");
					form.setParent(MIDletKeepc.mainScreen);
					MIDletKeepc.showScreen(form);
					break;
			}
		}
	}

	public void onSelect(int index)
	{
		switch (index)
		{
			case 0://充200元
				form = null;
				System.gc();
				form = new RechargeForm("充200元");
				form.setParent(MIDletKeepc.mainScreen);
				MIDletKeepc.showScreen(form);
				break;
			case 1://充300元
				form = null;
				System.gc();
				form = new RechargeForm("充300元");
				form.setParent(MIDletKeepc.mainScreen);
				MIDletKeepc.showScreen(form);
				break;
			case 2://充500元
				form = null;
				System.gc();
				form = new RechargeForm("充500元");
				form.setParent(MIDletKeepc.mainScreen);
				MIDletKeepc.showScreen(form);
				break;
		}
	}

}
