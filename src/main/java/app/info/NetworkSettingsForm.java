/*
 * Screen for choosing between the CMWAP and CMNET connection modes, kept as one boolean through
 * RecordSettings. begin focuses the option that matches the stored flag. Choosing an option writes
 * the flag only when it differs, then returns to the parent screen either way.
 */
package app.info;

import unnamed.ApiClient;
import unnamed.RecordSettings;
import unnamed.HttpRequestThread;
import unnamed.IconButton;
import unnamed.TextItem;
import unnamed.Widget;

public final class NetworkSettingsForm extends BaseScreen {

	public NetworkSettingsForm() {
		
		super("联网设置");

		okButton.setListener(this);
		okButton.setText("确定");
		okButton.setActionKey("sk.ok");

		backButton.setListener(this);
		backButton.setText("返回");
		backButton.setActionKey("sk.back");
	}

	public final void begin() {
		
		super.begin();
		
		// select active network
		if (RecordSettings.getCmwap()) {
			// Index 0 is CMWAP and 1 is CMNET because onInit adds them in that order, so inserting
			// items before them would shift these indexes.
			setSelectedIndex(0);
		}
		else {
			setSelectedIndex(1);
		}
		
		refreshSelection();
	}
	
	// field item instances
	private IconButton cmwapOption;
	private IconButton cmnetOption;
	
	private TextItem tipLabel;

	public final void onInit() {

        // cmwap network option
		cmwapOption = new IconButton("CMWAP", "");
		cmwapOption.setActionKey("net.cmwap");
		cmwapOption.setListener(this);
		addItem(cmwapOption);

        // cmnet network option
		cmnetOption = new IconButton("CMNET", "");
		cmnetOption.setActionKey("net.cmnet");
		cmnetOption.setListener(this);
		addItem(cmnetOption);

        // tip label
		tipLabel = new TextItem("温馨提示:\n \n一般情况下选择[cmwap],如果出现网络繁忙或者连接不上网络等情况,请选择[cnnet]连接！");
		tipLabel.setWrap(true);
		addItem(tipLabel);

		itemList.setLayout(Widget.LAYOUT_FILL);
		itemList.layout();
	}
	
	/**
	 * 存储测试网络时间
	 */
	public static void saveNetworkCheckTime() {
        // Records the current time in whole seconds under actionCode1025.
        long endTime = System.currentTimeMillis();
	    ApiClient.addStatistic(ApiClient.actionCode1025, endTime/1000);
    }

	public final void onCommand(Object source, String actionKey) {
		if (actionKey == null) {
			return;
		}
		if (actionKey.equals("sk.back")) {
			MIDletKeepc.showScreen(this.getParent());
		}
		else if (actionKey.equals("net.cmwap")) {
			// check active network
			
			if (!RecordSettings.getCmwap()) {
				// set active network
				RecordSettings.setCmwap(true);
				// Reset on a change in either direction; picking the mode already stored leaves
				// both the setting and this flag untouched.
				HttpRequestThread.connectedViaCmwap = false;
			}
			// return to previous screen
			MIDletKeepc.showScreen(this.getParent());
		}
		else if (actionKey.equals("net.cmnet")) {
			
			if (RecordSettings.getCmwap()) {
				// set active network
				RecordSettings.setCmwap(false);
				HttpRequestThread.connectedViaCmwap = false;			
			}
			// return to previous screen
			MIDletKeepc.showScreen(this.getParent());
		}
	}
}
