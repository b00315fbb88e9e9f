/*
 * Screen for recommending the service to a friend by text message: the user enters the friend's
 * number and may edit a prefilled message that ends with the account's kcid, and the message is
 * sent through UiResources.sendSms. Two paths lead to sending: the submit item, through onCommand
 * with key "commend", and a tap on the ok soft button, through handlePointerPressed. Both check
 * that neither field is empty and then call submitRecommend, which logs a statistic, sends the
 * message and reports the outcome.
 */
package app.info;

import java.util.Hashtable;

import javax.microedition.lcdui.TextField;

import unnamed.MenuItem;
import unnamed.ApiClient;
import unnamed.FormField;
import unnamed.Keys;
import unnamed.Md5;
import unnamed.UiResources;
import unnamed.Widget;

public final class RecommendForm extends BaseScreen {

	public RecommendForm() {
		super("推荐服务");
		okButton.setText("推荐");
		okButton.setListener(this);
		okButton.setActionKey("sk.ok");
		backButton.setText("返回");
		backButton.setListener(this);
		backButton.setActionKey("sk.back");
		
        // recommend form fields
		friendPhone = new FormField("好友手机号：", "", TextField.PHONENUMBER);
		addItem(friendPhone);
		refreshSelection();
		// kcid is appended when the form is constructed, so the text reflects its value at that
		// moment.
		messageText = new FormField("推荐短信内容：", "嗨，我在用3G网络电话，注册可免费打电话60分钟，夜间及每月25号也可免费打，推荐你来试试！"
						+ "http://wap.callservice.example/a"
								+ ApiClient.kcid, TextField.ANY);
		addItem(messageText);

		Widget submitButton = new MenuItem("确定推荐", "commend");
		submitButton.setLayout(Widget.LAYOUT_FILL);
		submitButton.setListener(this);
		addItem(submitButton);

		itemList.setLayout(Widget.LAYOUT_FILL);
		itemList.layout();
	}

	// field items
	private FormField friendPhone;
	private FormField messageText;

	public final void onCommand(Object source, String actionKey) {
		if (actionKey == null) {
			return;
		}
		if (actionKey.equals("sk.back")) {
			MIDletKeepc.showScreen(this.getParent());
		}
		else if (actionKey.equals("commend")) {
			
			// check form input
			if (friendPhone.getText().equals("")) {
				MIDletKeepc.showMessage("请输入好友手机号！");
				return;
			}
			// Neither check trims, so input made only of spaces passes.
			if (messageText.getText().equals("")) {
				MIDletKeepc.showMessage("请输入短信内容！");
				return;
			}
			MIDletKeepc.showMessage("正在发送短信，请稍后...");
			this.submitRecommend("commend");
			
		}
	}
	
	/**
	 * Every tap is consumed: the ok button submits directly, a tap on a focusable item with an
	 * action key selects it and simulates FIRE, a tap on the back button simulates BACK, and taps
	 * elsewhere do nothing.
	 */
	public final boolean handlePointerPressed(int x, int y) {
		// check if clicked on ok button
		if (okButton.handlePointer(x, y)) {
			// check form input
			if (friendPhone.getText().equals("")) {
				MIDletKeepc.showMessage("请输入好友手机号！");
				return true;
			}
			if (messageText.getText().equals("")) {
				MIDletKeepc.showMessage("请输入短信内容！");
				return true;
			}
			// submit request
			MIDletKeepc.showMessage("正在发送短信，请稍后...");
			this.submitRecommend("sk.ok");
			return true;
		}

		// check if any other field in this form is clicked
		if (!backButton.handlePointer(x, y)) {
			Widget item = null;
			for (int i = 0; i < items.size(); i++) {
				Widget option = (Widget) items.elementAt(i);
				if (option.getActionKey() != null && option.isFocusable() && option.handlePointer(x, y)) {
					item = option;
					break;
				}
			}
			// The tapped item is selected before FIRE is simulated so the key handling acts on it.
			if (item != null) {
				
				// select item and emulate fire key click event
				selectedIndex = items.indexOf(item);
				handleKey(Keys.FIRE);
			}
			return true;
		}
		
			
		// back button clicked
		handleKey(Keys.BACK);
		return true;
	}

	private void submitRecommend(String actionKey) {
		if (actionKey == null) {
			return;
		}	
		if (actionKey.equals("commend") || actionKey.equals("sk.ok")) {
			
			// send recommendation sms
			String smsContent = messageText.getText();
			
			long startTime = System.currentTimeMillis();
			ApiClient.addStatistic(ApiClient.actionCode1122, startTime/1000);

			// The message text is the first argument and the friend's number the second, and the
			// boolean result picks the success or failure message.
			boolean sentResult = UiResources.sendSms(smsContent, friendPhone
					.getText());

			if (sentResult) {
				MIDletKeepc.showMessage("推荐成功！");
			} else {
				MIDletKeepc.showMessage("推荐失败！");
			}
			return;
		}
		if (actionKey.equals("commend-do")) {
			// create request parameters
            Hashtable data = new Hashtable();
            data.put("kcid", ApiClient.kcid);
            data.put("password", Md5.md5(ApiClient.password));
            data.put("phone", friendPhone.getText());
            //计算sign
            data.put("sign",Md5.md5(ApiClient.kcid + "SIGN_SECRET_PLACEHOLDER"));
		}
	}
}
