/*
 * Collects a phone number, submits it to the mobile/register endpoint and maps the server's result
 * code to a dialog. For the register action, onCommand logs a statistic and shows the stored
 * credentials if ApiClient reports not logged out. It rejects an empty number, then shows a
 * cancellable prompt and sends an asynchronous request with this form as listener. onComplete
 * hides the loading indicator, records the elapsed time and shows either a success dialog leading
 * to the main screen or an error dialog with a back key.
 */
package app.info;

import java.util.Hashtable;

import javax.microedition.lcdui.TextField;

import unnamed.ApiClient;
import unnamed.BaseCanvas;
import unnamed.FormField;
import unnamed.HttpRequestThread;
import unnamed.MenuItem;
import unnamed.Md5;
import unnamed.MessageDialog;
import unnamed.RequestListener;
import unnamed.TextItem;

public final class RegisterForm extends BaseScreen implements RequestListener {
	private FormField phoneInput;

	public RegisterForm() {
		super("注册账户");

		okButton.setText("确定");
		okButton.setActionKey("sk.ok");
		okButton.setListener(this);
		backButton.setText("返回");
		backButton.setActionKey("sk.back");
		backButton.setListener(this);
	}

	public void refresh() {
		super.refresh();
	}

	/**
	 * Static so other screens can log the entry statistic before switching here; the value is in
	 * seconds.
	 */
	public static void logTimestamp() {
		long currentTime = System.currentTimeMillis() / 1000;
		ApiClient.addStatistic(ApiClient.actionCode1001, currentTime);
	}
	
	public void onInit() {

		// The PHONENUMBER constraint limits the input mode; the field starts empty.
		phoneInput = new FormField("请输入本机号码绑定赠送话费", "", TextField.PHONENUMBER);
		addItem(phoneInput);

		MenuItem regButton = new MenuItem("立即注册", "reg");
		regButton.setStyle(MenuItem.defaultStyle);
		regButton.setListener(this);
		regButton.setActionKey("action.reg");
		addItem(regButton);

		TextItem formNote = new TextItem("说明：\n您填入的手机号注册不会扣任何费用,注册后,系统会下发一条短信到您的手机,内含体验账号、密码及最高60分钟长途话费,欢迎免费体验3G网络电话!");
		formNote.setStyle(0);
		formNote.setWrap(true);
		addItem(formNote);

		refresh();
	}

	public void onCommand(Object commandReceiver, String commandId) {
		
		if (commandId == null) {
			return;
		}

		if (commandId.equals("sk.back")) {
			MIDletKeepc.showScreen(getParent());
			return;
		}

		// Command key of the progress prompt shown when the request is submitted.
		if (commandId.equals("cancel_reg")) {
			MIDletKeepc.showScreen(getParent());
			return;
		}
		
		if (commandId.equals("go.to.main")) {
			BaseCanvas.canvas.setScreen(MIDletKeepc.mainScreen);
			return;
		}
		
		if (commandId.equals("action.reg")) {

			long currentTime = System.currentTimeMillis();
			ApiClient.addStatistic(ApiClient.actionCode1002, currentTime / 1000);

			// The same check as on the promo screen: when not logged out, the existing account is
			// shown instead of sending a new request.
			if (!ApiClient.isLoggedOut()) {
				String registerSuccessMessage = new StringBuffer("注册成功！帐号：").append(ApiClient.kcid).append("，密码：").append(ApiClient.password).append("。").append(Prompts.accountNotice).toString();
				MIDletKeepc.showDialog(registerSuccessMessage, "go.to.main", "确认", null, "", this);
				return;
			}

			// Only an exactly empty string is rejected here; malformed numbers reach the server,
			// whose -3 code is handled in onComplete.
			if (phoneInput.getText().equals("")) {

				MIDletKeepc.showDialog("手机号不能为空，请输入正确的手机号码！", null, null, MessageDialog.backMessageKey, "返回", this);
				return;
			}

			MIDletKeepc.showPrompt("正在注册，请稍后...", "cancel_reg", this);

			// 调用httpClient发送请求，注册手机号
			Hashtable params = new Hashtable();

			params.put("phone", phoneInput.getText());
			params.put("pv", "java");
			params.put("v", AppConfig.version);
			params.put("invite", AppConfig.channelId);
			
			// The sign is the MD5 of the phone number followed by a fixed string.
			params.put("sign", Md5.md5(phoneInput.getText() + "SIGN_SALT_PLACEHOLDER"));
			
			params.put("brandid", AppConfig.brandId);
			// The reply is delivered to onComplete through RequestListener.
			ApiClient.requestAsync(params, "mobile/register", null, this);
		}

	}

	public void onStart() {
	}

	public void onComplete(HttpRequestThread request) {
		
		// Dismisses the prompt shown before the request was sent.
		MIDletKeepc.hideLoading();
		
		// 统计请求
		ApiClient.addStatistic(ApiClient.actionCode2003, System.currentTimeMillis() - request.getStartTime());

		String result = ApiClient.getResult(request.getResponseData());
		String dismsg = "";
		// 判断请求结果
		if (result.equals("0")) {

			dismsg = "注册成功！系统已将登录密码短信发送到您的手机，请注意查收！";
			MIDletKeepc.showDialog(dismsg, "go.to.main", "确定", null, null, this);
			return;
		}
		// Both 2 and -14 are treated as an already-registered number.
		if (result.equals("2") || result.equals("-14")) {
			dismsg = "您的手机已注册，不能重复注册！系统已将登录密码短信再次发送到您的手机，请注意查收！";
		} else if (result.equals("-3")) {
			dismsg = "注册失败，手机号有误，请核对后输入正确的手机号码！";
		} else if (result.equals("-12")) {
			dismsg = "注册失败，你今天注册请求次数过多，请明天在试！";
		} else if (result.equals("-6") || result.equals("-10")) {
			dismsg = "注册失败，移动网络连接失败，请稍后再试！";
		} else if (result.equals("-13")) {
			dismsg = "账号服务器繁忙 请稍后在试！";
		} else if (result.equals("-100") || result.equals("-101")) {
			dismsg = "无法连接网络！";
		} else {
			// Any code not listed above gets the generic retry message.
			dismsg = "提交请求失败，请稍后再试！";
		}
		MIDletKeepc.showDialog(dismsg, null, null, MessageDialog.backMessageKey, "返回", this);

	}

}
