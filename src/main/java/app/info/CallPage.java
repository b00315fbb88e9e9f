/*
 * Builds a dial page with a phone-number field, a spacer, a call-log title, and one KeyValueItem
 * row per RecordSettings.callLog entry. A call command sends an asynchronous "mobile/call"
 * request, or first requests automatic registration when ApiClient reports a logged-out state.
 * onComplete handles both replies by their tag. After a call reply it moves the called number to
 * the front of the log, rebuilds its row under the title and shows a message for the result code.
 * Page rows and log entries are added, removed and reordered together, and the log is saved after
 * each change.
 */
package app.info;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import unnamed.ApiClient;
import unnamed.RecordSettings;
import unnamed.DataCallback;
import unnamed.FormField;
import unnamed.HistoryItem;
import unnamed.HttpRequestThread;
import unnamed.ItemList;
import org.json.JSONObject;
import unnamed.Widget;
import unnamed.Md5;
import unnamed.RequestListener;
import unnamed.SpacerItem;
import unnamed.TitleItem;
import unnamed.UiResources;

public final class CallPage extends ItemList implements DataCallback, RequestListener {

	private FormField phoneInput;
	private TitleItem callLogTitle;
	/**
	 * Position just after the call-log title where the newest log row is inserted; set in
	 * initItems and used in onComplete.
	 */
	private int insertIndex;

	/**
	 * Number sent in the latest call request with leading '+' removed; onComplete uses it to
	 * update the log.
	 */
	private String calledNumber;

	public static String actionCall = "call";

	public CallPage(BaseScreen parent) {
		super(parent);

	}

	public void layout() {
		super.layout();
		// Each row's value is recomputed from its entry's time on every layout, so the relative
		// ages stay current.
		for (int i = 0; i < items.size(); ++i) {
			if (items.elementAt(i) instanceof KeyValueItem) {
				KeyValueItem item = ((KeyValueItem) items.elementAt(i));
				item.value = AppUtil.timeAgo(item.entry.time);
			}
		}
	}

	public void initItems() {
		phoneInput = new FormField("输入被叫号码：", "", TextField.PHONENUMBER);
		phoneInput.focus();
		phoneInput.setColors(2830388, 863259);
		addItem(phoneInput);

		// 留出空行
		SpacerItem spacer = new SpacerItem();
		spacer.setHeight(5);
		spacer.setBackgroundColor(ThemeColors.titleBgColor);
		spacer.setForegroundColor(ThemeColors.titleBgColor);
		addItem(spacer);

		try {

			Image imgItemDefBg = Image.createImage("/new/subTitlebg.png");
			Image imgItemBg = UiResources.stretchImage(imgItemDefBg, (getWidth() - getLeftPadding() - getRightPadding()));

			callLogTitle = new TitleItem(imgItemBg);
			callLogTitle.setText("通话记录");
			addItem(callLogTitle);

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// Log rows follow the title directly: with the field at 0, the spacer at 1 and the title
		// at 2, insertIndex becomes 3.
		insertIndex = items.indexOf(callLogTitle);
		++insertIndex;
		for (int i = 0; i < RecordSettings.callLog.size(); ++i) {
			HistoryItem historyItem = (HistoryItem) RecordSettings.callLog.elementAt(i);
			addItem(new KeyValueItem(historyItem, ""));
		}
	}


	public void paint(Graphics g, int px, int py) {
		if (isDirty()) {
			layout();
		}

		py += getScreenY();
		px += getScreenX();

		setPaintX(px);
		setPaintY(py);

		// The frame runs from the title's screen position, spans the main screen width minus
		// padding, and reaches the bottom of the screen.
		int x1 = callLogTitle.getScreenX();
		int y1 = callLogTitle.getScreenY();
		int x2 = MIDletKeepc.mainScreen.getWidth() - getLeftPadding() - getRightPadding();
		int y2 = MIDletKeepc.mainScreen.getHeight() - y1;

		g.setColor(9342606);
		g.drawRect(x1, y1, x2 - 1, y2);
		g.drawRect(x1 + 1, y1, x2 - 3, y2 - 1);


		for (int i = 0; i < items.size(); ++i) {
			Widget li = (Widget) items.elementAt(i);
			li.paint(g, px, py + headerHeight);
			li.setX(px + li.getX());
			li.setY(py + headerHeight + li.getY());
		}

		// Chrome is drawn last so it lies over the painted items.
		drawChrome(g, px, py, getWidth(), getHeight());
	}

	public void onCommand(Object sender, String action) {
		if (action == null) return;

		if (action.equals(actionCall)) {

			// When logged out, registration runs first, and onComplete retries the call once
			// registration returns code "0".
			if (ApiClient.isLoggedOut()) {
				placeCall("action.auto.reg");
				return;
			}

			long t1 = System.currentTimeMillis();
			// Records the press time in seconds.
			ApiClient.addStatistic(ApiClient.actionCode1026, t1 / 1000);

			placeCall(actionCall);
		}
	}

	/**
	 * Removes the selected row and its log entry, saves the log, then selects the row that took
	 * its place. If the last row was deleted, it selects the new last row: with 5 rows, deleting
	 * index 4 clamps idx to 3.
	 */
	public void deleteSelected() {
		Widget li = parent.getSelectedItem();
		if (li != null && li instanceof KeyValueItem) {
			int idx = parent.getItems().indexOf(li);

			KeyValueItem kvi = (KeyValueItem) li;
			RecordSettings.callLog.removeElement(kvi.entry);
			parent.removeItem(li);
			if (idx >= parent.getItems().size()) {
				idx = parent.getItems().size() - 1;
			}
			RecordSettings.saveCallLog();
			layout();
			((MainScreen) parent).reloadItems();
			parent.setSelectedIndex(idx);
			parent.refreshSelection();
		}
	}

	public void deleteAll() {
		Vector items = parent.getItems();
		if (items.size() == 0) return;
		// Items are copied into an array because removeItem changes the Vector during the loop.
		Widget[] objs = new Widget[items.size()];
		items.copyInto(objs);

		for (int i = 0; i < objs.length; ++i) {
			if (objs[i] instanceof KeyValueItem) {
				parent.removeItem(objs[i]);

				KeyValueItem kvi = (KeyValueItem) objs[i];
				RecordSettings.callLog.removeElement(kvi.entry);
			}
		}

		RecordSettings.saveCallLog();
		layout();
		((MainScreen) parent).reloadItems();
		// Selection returns to the phone field.
		int idx = items.indexOf(phoneInput);
		parent.setSelectedIndex(idx);
		parent.refreshSelection();
	}

	private void placeCall(String tag) {
		if (tag == null)
			return;

		if (tag.equals("action.auto.reg")) {
			ApiClient.registerAuto(this);

			return;
		}

		if (tag.equals(actionCall)) {

			String phone = phoneInput.getText();

			// A selected log row overrides the typed number.
			Widget li = parent.getSelectedItem();
			if (li != null && li instanceof KeyValueItem) {
				KeyValueItem kvi = (KeyValueItem) li;
				phone = kvi.entry.getName();
			}

			// An empty number shows a prompt and sends no request.
			if (phone.equals("")) {
				MIDletKeepc.showMessage("请输入手机号码！");
				return;
			}
			MIDletKeepc.showLoading("正在提交呼叫请求,请稍侯...");

			// 提交数据
			Hashtable params = new Hashtable();
			params.put("kcid", ApiClient.kcid);
			params.put("pwd", Md5.md5(ApiClient.password));
			params.put("pv", "java");
			params.put("v", AppConfig.version);

			// Strips every leading '+', so "++123" becomes "123".
			while (phone.startsWith("+")) {
				phone = phone.substring(1);
			}

			calledNumber = phone;
			params.put("called_number", phone);

			// The signature is an MD5 digest of kcid joined with a constant suffix.
			params.put("sign", Md5.md5(ApiClient.kcid + "<SIGN_SECRET>"));

			// The tag comes back through req.getTag() and decides which branch of onComplete
			// handles the reply.
			ApiClient.requestAsync(params, "mobile/call", tag, this);
		}
	}

	public void onStart() {

	}

	public void onComplete(HttpRequestThread req) {
		MIDletKeepc.hideLoading();

		long t2 = System.currentTimeMillis();
		// Records the request's duration in milliseconds, measured from the request's start time.
		ApiClient.addStatistic(ApiClient.actionCode2023, (t2 - req.getStartTime()));

		String tag = req.getTag();
		if (tag == null) return;

		if (tag.equals("action.auto.reg")) {

			// Code "0" retries the call, code "8" reports a disabled account, and any other code
			// opens the login form.
			String code = ApiClient.parseLogin(req.getResponseData());
			if (code.equals("0")) {
				placeCall(actionCall);

				return;
			}

			MIDletKeepc.hideLoading();
			if (code.equals("8")) {
				MIDletKeepc.showMessage("该帐号已停用,请充值激活！");
				return;
			}

			MIDletKeepc.mainScreen.loginForm.setParent(MIDletKeepc.mainScreen);
			LoginForm.recordTimestamp();
			MIDletKeepc.showScreen(MIDletKeepc.mainScreen.loginForm);
			return;

		}

		MIDletKeepc.hideLoading();
		if (tag.equals(actionCall)) {

			String res = ApiClient.getResult(req.getResponseData());

			// The log is updated only when a number was actually sent.
			if (calledNumber != null && calledNumber.length() != 0) {
				String phone = calledNumber;
				HistoryItem entry = null;
				// A matching entry is removed so it can be reinserted at the front, keeping its
				// duration count.
				for (int i = 0; i < RecordSettings.callLog.size(); ++i) {
					HistoryItem historyItem = (HistoryItem) RecordSettings.callLog.elementAt(i);
					if (historyItem.getName().equals(phone)) {
						RecordSettings.callLog.removeElementAt(i);
						entry = historyItem;
						break;
					}
				}

				// Caps the log before insertion. With 9 entries and a new number, one is dropped
				// to leave 8, and inserting makes 9 again, so the log stays at 9 or fewer.
				if (RecordSettings.callLog.size() > 8) {
					RecordSettings.callLog.removeElementAt(RecordSettings.callLog.size() - 1);
				}

				if (entry == null) {
					entry = new HistoryItem();
					entry.setName(phone);
				}

				entry.time = System.currentTimeMillis();
				// duration counts the call replies handled for this number.
				entry.duration++;

				RecordSettings.callLog.insertElementAt(entry, 0);

				KeyValueItem item = null;
				// 重新排列
				for (int i = 0; i < items.size(); ++i) {
					Widget li = (Widget) items.elementAt(i);
					if (li instanceof KeyValueItem) {
						KeyValueItem kvItem = (KeyValueItem) li;
						if (kvItem.entry.getName().equals(entry.getName())) {
							item = kvItem;
							parent.removeItem(kvItem);
							break;
						}
					}
				}

				// The old row was removed above, so a fresh row goes directly under the title,
				// making the newest call first.
				item = new KeyValueItem(entry, "call");
				insertItem(item, insertIndex);
				if (items.size() > insertIndex + RecordSettings.callLog.size()) {
					// the row of the oldest entry, which the log dropped
					parent.removeItem((Widget) items.lastElement());
				}
				layout();
				((MainScreen) parent).reloadItems();

				// Selection moves to the new row.
				int idx = parent.getItems().indexOf(item);

				parent.setSelectedIndex(idx);
				parent.refreshSelection();
			}

			// The input is cleared whether or not the log was updated.
			phoneInput.setText("");

			RecordSettings.saveCallLog();
			try {
				// calltime is read from the response; if parsing fails, only a trace is printed
				// and AppConfig.callTime keeps its previous value.
				JSONObject jobj = new JSONObject(req.getResponseData());
				AppConfig.callTime = jobj.getInt("calltime");
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			// Each known result code gets its own message, and any other code shows the generic
			// failure message.
			if (res.equals("0")) {

				MIDletKeepc.showMessage("发起呼叫成功！系统将先呼叫你的手机，请注意接听来电！");

			} else if (res.equals("-1")) {
				MIDletKeepc.showMessage("余额不足，请充值！");
			} else if (res.equals("-2")) {
				MIDletKeepc.showMessage("帐号或密码错误！");
			} else if (res.equals("-3")) {
				MIDletKeepc.showMessage("呼叫失败，号码错误，请查证手机号前不能加0或固话前加区号！");
			} else if (res.equals("-4")) {
				MIDletKeepc.showMessage("呼叫失败，不能够拨打自己的号码");
			} else if (res.equals("-5")) {
				MIDletKeepc.showMessage("呼叫失败，请在“帐户服务”->“设置接听号”里设置你的手机号。");
			} else if (res.equals("-100")) {
				MIDletKeepc.showMessage("无法连接网络！");
			} else {
				MIDletKeepc.showMessage("提交请求失败，请稍后再试！");
			}

		}

	}
}
