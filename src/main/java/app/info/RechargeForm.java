/*
 * Lists four recharge methods as menu items and acts on the one chosen. Each card branch records a
 * statistic stamped in seconds and reconfigures the single RechargeCardForm held by the main
 * screen with a name, parent, card type and title. It then clears the form's fields, picks a plan
 * description from the plan given to the constructor, rebuilds the items and shows the form. The
 * payment-app branch builds a signed auto-login URL and hands it to the device through
 * platformRequest. Two further keys show info screens that are created on first use and then
 * reused.
 */
package app.info;

import javax.microedition.midlet.MIDlet;

import unnamed.ApiClient;
import unnamed.MenuItem;
import unnamed.Md5;
import unnamed.TextItem;
import unnamed.Codec;

public final class RechargeForm extends BaseScreen {
	/**
	 * Fixed at construction; it selects which plan description every card branch passes to
	 * setPlan.
	 */
	private String plan;
	
	/**
	 * Created lazily on the first matching command and reused afterwards.
	 */
	private InfoScreen feeNote, pcNote;

	public RechargeForm(String plan) {
		super("账户充值：");

		this.plan = plan;
		
		okButton.setListener(this);
		okButton.setText("充值");
		okButton.setActionKey("sk.ok");
		backButton.setListener(this);
		backButton.setText("返回");
		backButton.setActionKey("sk.back");

	}

	public void onInit() {

		TextItem menuTitle = new TextItem("请选择充值方式：");
		menuTitle.setWrap(true);
		menuTitle.setStyle(0);
		addItem(menuTitle);
		MenuItem menuItem;
		
		menuItem = new MenuItem("移动卡充值", "yidong_charge");
		menuItem.setStyle(MenuItem.defaultStyle);
		menuItem.setListener(this);
		addItem(menuItem);
		
		menuItem = new MenuItem("联通卡充值", "liantong_charge");
		menuItem.setStyle(MenuItem.defaultStyle);
		menuItem.setListener(this);
		addItem(menuItem);
		
		menuItem = new MenuItem("支付宝充值", "zhifubao_charge");
		menuItem.setStyle(MenuItem.defaultStyle);
		menuItem.setListener(this);
		addItem(menuItem);
		
		menuItem = new MenuItem("电信卡充值", "dianxin_charge");
		menuItem.setStyle(MenuItem.defaultStyle);
		menuItem.setListener(this);
		addItem(menuItem);

	}

	public void onCommand(Object commandReceiver, String commandId) {

		// The card form is one shared instance, so every branch below overwrites its name, type,
		// title and plan and resets its fields before showing it.
		RechargeCardForm handler = MIDletKeepc.mainScreen.rechargeCardForm;
		
		if (commandId == null) return;

		if (commandId.equals("sk.back")) {
			MIDletKeepc.showScreen(getParent());
			return;
		}
		
		if (commandId.equals("yidong_charge")) {
			long currentTime = System.currentTimeMillis();
			// The statistic time is in seconds: 12345678 ms divided by 1000 gives 12345.
			ApiClient.addStatistic(ApiClient.actionCode1123, currentTime / 1000);
			
			handler.setCardName("移动充值卡");
			handler.setParent(MIDletKeepc.mainScreen);
			// The card type code is passed through unchanged; the three card branches use 29, 36
			// and 203.
			handler.setCardType(29);
			handler.setTitle("移动充值卡");
			// Fields are cleared before setPlan and initItems so that input left from a previous
			// card type does not appear on the rebuilt form.
			handler.resetFields();
			
			// The plan is matched against five fixed labels. Any other value, including null,
			// falls through to AppConfig.chargeTip.
			if (plan == "100元包年") {
				handler.setPlan(plan, "充100元送200元,包年时长2000分钟,每月拨打167分钟,折合5分钱/分钟；");
			} else if (plan == "200元包年") {
				handler.setPlan(plan, "充200元送475元,包年时长4500分钟,每月拨打375分钟,折合4.5分钱/分钟；");
			} else if (plan == "300元包年") {
				handler.setPlan(plan, "充300元送825元,包年时长7500分钟,每月拨打625分钟,折合4分钱/分钟；");
			} else if (plan == "500元包年") {
				handler.setPlan(plan, "充500元送1600元,包年时长14000分钟,每月拨打1167分钟,折合3.5分钱/分钟；");
			} else if (plan == "1000元包年") {
				handler.setPlan(plan, "充1000元送3500元,包年时长30000分钟,每月拨打2500分钟,折合3分钱/分钟；");
			} else {
				handler.setPlan(plan, AppConfig.chargeTip);
			}
			
			// initItems runs after setPlan so the rebuilt items carry the chosen plan text.
			handler.initItems();
			System.gc();
			MIDletKeepc.showScreen(handler);
			return;
		}
		
		// Same steps as the mobile branch. Only the statistic code, card name, title and card type
		// 36 differ.
		if (commandId.equals("liantong_charge")) {
			long currentTime = System.currentTimeMillis();
			ApiClient.addStatistic(ApiClient.actionCode1124, currentTime / 1000);
			
			handler.setCardName("联通充值卡");
			handler.setParent(MIDletKeepc.mainScreen);
			handler.setCardType(36);
			handler.setTitle("联通充值卡");
			handler.resetFields();
			
			if (plan == "100元包年") {
				handler.setPlan(plan, "充100元送200元,包年时长2000分钟,每月拨打167分钟,折合5分钱/分钟；");
			} else if (plan == "200元包年") {
				handler.setPlan(plan, "充200元送475元,包年时长4500分钟,每月拨打375分钟,折合4.5分钱/分钟；");
			} else if (plan == "300元包年") {
				handler.setPlan(plan, "充300元送825元,包年时长7500分钟,每月拨打625分钟,折合4分钱/分钟；");
			} else if (plan == "500元包年") {
				handler.setPlan(plan, "充500元送1600元,包年时长14000分钟,每月拨打1167分钟,折合3.5分钱/分钟；");
			} else if (plan == "1000元包年") {
				handler.setPlan(plan, "充1000元送3500元,包年时长30000分钟,每月拨打2500分钟,折合3分钱/分钟；");
			} else {
				handler.setPlan(plan, AppConfig.chargeTip);
			}
			
			handler.initItems();
			System.gc();
			MIDletKeepc.showScreen(handler);
			return;
		}
		
		// Same steps again, with its own statistic code and card type 203.
		if (commandId.equals("dianxin_charge")) {
			long currentTime = System.currentTimeMillis();
			ApiClient.addStatistic(ApiClient.actionCode1125, currentTime / 1000);
			
			handler.setCardName("电信充值卡");
			handler.setParent(MIDletKeepc.mainScreen);
			handler.setCardType(203);
			handler.setTitle("电信充值卡");
			handler.resetFields();
			
			if (plan == "100元包年") {
				handler.setPlan(plan, "充100元送200元,包年时长2000分钟,每月拨打167分钟,折合5分钱/分钟；");
			} else if (plan == "200元包年") {
				handler.setPlan(plan, "充200元送475元,包年时长4500分钟,每月拨打375分钟,折合4.5分钱/分钟；");
			} else if (plan == "300元包年") {
				handler.setPlan(plan, "充300元送825元,包年时长7500分钟,每月拨打625分钟,折合4分钱/分钟；");
			} else if (plan == "500元包年") {
				handler.setPlan(plan, "充500元送1600元,包年时长14000分钟,每月拨打1167分钟,折合3.5分钱/分钟；");
			} else if (plan == "1000元包年") {
				handler.setPlan(plan, "充1000元送3500元,包年时长30000分钟,每月拨打2500分钟,折合3分钱/分钟；");
			} else {
				handler.setPlan(plan, AppConfig.chargeTip);
			}
			
			handler.initItems();
			System.gc();
			MIDletKeepc.showScreen(handler);
			return;
		}
		
		if (commandId.equals("zhifubao_charge")) {
			long currentTime = System.currentTimeMillis();
			ApiClient.addStatistic(ApiClient.actionCode1126, currentTime / 1000);
			
			// The target path is encoded with Codec and travels in the URL as targetUrl.
			String matchUrl = "index.php?recharge/index/flag/2";
			
			try {
				String match = new String(Codec.encode(matchUrl.getBytes()));
				String pwd = Md5.md5(ApiClient.password);
				// The key input is kcid, then the MD5 of the password, then the encoded target.
				// Its MD5 becomes the key parameter, which ties the three values together.
				final String urlTail = new StringBuffer(String.valueOf(ApiClient.kcid)).append(pwd).append(match).toString();
				final String keyMatch = Md5.md5(urlTail);
				MIDlet midlet = MIDletKeepc.getInstance();
				// The URL carries the user id, the hashed password, the encoded target, the key,
				// the app version and a fixed src of 51.
				midlet.platformRequest(new StringBuffer("http://wap.callservice.example/index.php?autoLogin/index/userId/").append(ApiClient.kcid).append("/pwd/").append(pwd).append("/targetUrl/").append(match).append("/key/").append(keyMatch).append("/version/").append(AppConfig.version).append("/src/51").toString());
			} catch (Exception e) {
				MIDletKeepc.showMessage("提交请求失败，请稍后再试！");
			}
			
			return;
		}

		if (commandId.equals("pc_charge")) {
			if (pcNote == null) {
				pcNote = new InfoScreen("充值说明", 5);
			}
			// The parent is set on every open, not only on creation, so the back key always
			// returns to the main screen.
			pcNote.setParent(MIDletKeepc.mainScreen);
			MIDletKeepc.showScreen(pcNote);
			return;
		}

		if (commandId.equals("fee_charge")) {
			if (feeNote == null) {
				feeNote = new InfoScreen("充值说明", 1);
			}
			feeNote.setParent(MIDletKeepc.mainScreen);
			MIDletKeepc.showScreen(feeNote);
			return;
		}

		
	}

	
}
