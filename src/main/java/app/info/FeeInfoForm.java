package app.info;

import unnamed.BaseForm;
import unnamed.Layout;
import unnamed.ListItem;
import unnamed.ParamPair;
import unnamed.SpacerItem;

public final class FeeInfoForm extends BaseForm
{
	public FeeInfoForm()
	{
		super("资费说明");
		this.setHint("");
		NetworkSettingsForm.setCommandListener(this);
		NetworkSettingsForm.setLabel("返回");
		NetworkSettingsForm.addCommand("sk.back");
	}

	public void buildForm()
	{
		for (int i = 0; i < AppConfig.feeItems.size(); ++i)
		{
			ParamPair item = (ParamPair) AppConfig.feeItems.elementAt(i);

			if (i == 1 || i == 2 || i == 3 || i == 4)
			{
				SpacerItem spacer = new SpacerItem();
				spacer.setHeight(Layout.statusBar.getHeight());
				spacer.setBackgroundColor(ThemeColors.titleBgColor);
				spacer.setForegroundColor(ThemeColors.titleBgColor);
				this.addItem(spacer);
			}

			if (item.name != null && item.name.length() > 0)
			{
				ListItem name = new ListItem(item.name);
				name.setFontSize(8);
				name.setColor(0x000000);
				this.addItem(name);
			}

			String hint = "";
			if (item.value != null)
			{
				hint = item.value;
			}

			ListItem value = new ListItem(hint);
			value.setFontSize(8);
			value.setColor(0x000000);
			value.setWidth(Layout.screen.width -
					(value.getWidth() << 1));
			value.setBold(true);
			this.addItem(value);
		}

		itemList.setFocusIndex(2);
		itemList.refreshSelection();
		this.refreshSelection();
	}

	public void onCommand(Object src, String cmdKey)
	{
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
