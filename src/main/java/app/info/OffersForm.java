/*
 * List panel showing the current offers text and an item that opens a fuller offers screen. load
 * builds the widgets once, guarded by the inherited built flag. On every call it replaces the
 * label text with AppConfig.latestOffers, or with a no-offers notice when that is null or empty.
 */
package app.info;

import unnamed.MenuItem;
import unnamed.ItemList;
import unnamed.TextItem;
import unnamed.Widget;

public final class OffersForm extends ItemList {

	public OffersForm(BaseScreen parent) {
		super(parent);
	}

	// field item instances
	private TextItem offersLabel;
	
	// offers info screen
	private InfoScreen infoScreen;

	public final void buildForm() {
		
		// offers label
		offersLabel = new TextItem(AppConfig.offersInfo);
		offersLabel.setColor(0x2F8402);
        offersLabel.setWrap(true);
        addItem(offersLabel);

		// more offers option item
		Widget moreOption = new MenuItem("更多优惠", "more.info");
		moreOption.setListener(this);
		moreOption.setLayout(Widget.LAYOUT_FILL);
		addItem(moreOption);

		setLayout(Widget.LAYOUT_FILL);
	}

	public final void load() {
		
		// Building happens only once, and the initial AppConfig.offersInfo text set in buildForm
		// is then replaced below on every call.
		if (!built) {
			buildForm();
			setLayout(Widget.LAYOUT_FILL);
			refreshSelection();
			built = true;
		}
		if (AppConfig.latestOffers != null && AppConfig.latestOffers.length() > 0) {
			offersLabel.setText(AppConfig.latestOffers);
			refreshSelection();
		}
		else {
			offersLabel.setText("暂无最新优惠信息");
			refreshSelection();
		}
	}

	public final void onCommand(Object source, String actionKey) {
		if (actionKey == null) {
			return;
		}
		// more offers option
		if (actionKey.equals("more.info")) {
			// A new InfoScreen is made on each press, with MIDletKeepc.mainScreen as its parent.
			infoScreen = new InfoScreen("优惠信息", 4);
			infoScreen.setParent(MIDletKeepc.mainScreen);
			MIDletKeepc.showScreen(infoScreen);
		}
	}
}
