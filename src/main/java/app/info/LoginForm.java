/*
 * Logs a user into an account: the form collects an account and password, prefilled from stored
 * records or from the current session, and sends a login request whose reply is handled in
 * onComplete. On success the session values are saved and a balance request is fired with the new
 * credentials. The screen then returns to its parent or to the main screen. The last button
 * switches between registration and password recovery depending on whether the user is logged out.
 */
package app.info;

import java.util.Hashtable;

import javax.microedition.lcdui.TextField;

import unnamed.MenuItem;
import unnamed.ApiClient;
import unnamed.BaseCanvas;
import unnamed.Widget;
import unnamed.FormField;
import unnamed.HttpRequestThread;
import org.json.JSONException;
import org.json.JSONObject;
import unnamed.Md5;
import unnamed.RequestListener;
import unnamed.RecordSettings;
import unnamed.TextItem;
import unnamed.UiResources;

public final class LoginForm extends BaseScreen implements RequestListener {


	public LoginForm() {
		super("切换帐号");
		this.okButton.setListener(this);
		this.okButton.setText("确定");
		this.okButton.setActionKey("sk.ok");
		this.backButton.setListener(this);
		this.backButton.setText("返回");
		this.backButton.setActionKey("sk.back");
	}

	public static void recordTimestamp() {
		// 记录时间戳
		long now = System.currentTimeMillis();
        ApiClient.addStatistic(ApiClient.actionCode1011, now/1000);
	}

	public final void onInit() {
		this.itemList.setPaddingTop(4);
		this.itemList.setPaddingLeft(4);

		TextItem lbl = new TextItem("您还未设置帐号，先设置帐号后方可使用");
		lbl.setColor(0x0);
		lbl.setFocusable(true);
		this.addItem(lbl);

		// 用户输入字段
		// 3G 号/手机号
		this.accountField = new FormField("3G号/手机号：", "", TextField.DECIMAL);
		this.accountField.setWidth(BaseCanvas.canvas.width - (this.accountField.getX()<<1));
		// The width left after the label goes to the account input, and the password field copies
		// the same value so that both inputs line up.
		this.accountField.setResult(this.accountField.getWidth() - this.accountField.getLabelWidth());
		this.addItem(this.accountField);

		// 密码
		this.passwordField = new FormField("密码：", "", TextField.PASSWORD);
		this.passwordField.setResult(this.accountField.getResult());
		this.passwordField.setX(12);
		this.passwordField.setWidth(BaseCanvas.canvas.width - (this.passwordField.getX()<<1));
		this.passwordField.setY(this.accountField.getBottom() + 2);
		this.addItem(this.passwordField);


		// 登录操作按钮
		this.loginButton = new MenuItem("立即登录","action.login");
		this.loginButton.setStyle(Widget.defaultStyle);
		this.loginButton.setListener(this);
		this.addItem(this.loginButton);
		// Centres the button: on a 240-pixel canvas with a 100-pixel button, x = (240 - 100 - 4) /
		// 2 = 68.
		this.loginButton.setX((BaseCanvas.canvas.width - this.loginButton.getWidth() - 4) / 2);


		lbl = new TextItem("3G电话首次注册成功最高赠送60分钟免费话费，夜间1-7点打电话全免费");
		lbl.setColor(0x0);
		lbl.setFocusable(true);
		this.addItem(lbl);
		// 注册操作按钮
		this.registerButton = new MenuItem("立即注册","action.reg");
		this.registerButton.setStyle(Widget.defaultStyle);
		this.registerButton.setListener(this);
		this.addItem(this.registerButton);


		// Prefills the fields from stored records only when at least two values exist, taking the
		// account first and then the password.
		String[] kcValues = UiResources.readRecords("RMS_SKY_USER");
		if(kcValues!=null && kcValues.length >= 2){
			this.accountField.setText(kcValues[0]);
			this.passwordField.setText(kcValues[1]);
		}

		this.itemList.setFocusIndex(2);
		this.itemList.layout();
		this.refreshSelection();
	}

	public final void begin(){
		// Replaces any text prefilled in onInit with the current session credentials.
		this.accountField.setText(ApiClient.kcid);
		this.passwordField.setText(ApiClient.password);
		if(ApiClient.isLoggedOut())
		{
			this.registerButton.setText("立即注册");
			this.registerButton.setActionKey("action.reg");
		}
		else
		{
			this.registerButton.setText("取回密码");
			this.registerButton.setActionKey("find.pw");
		}
	}
	public void onCommand(Object source,String command){
		if (command== null) return;
		if (command.equals("sk.back")){MIDletKeepc.showScreen(this.getParent());return;}

		if (command.equals("action.login")){
			// 记录时间戳
			long now = System.currentTimeMillis();
            // The statistic is logged before validation, so attempts that fail the empty-field
            // checks are counted too.
            ApiClient.addStatistic(ApiClient.actionCode1012, now/1000);

			if (this.accountField.getText().equals("")) {
				MIDletKeepc.showMessage("请输入用户名！");return;
			}

			if (this.passwordField.getText().equals("")) {
				MIDletKeepc.showMessage("请输入密码！");return;
			}

			MIDletKeepc.showLoading("正在提交登录请求,请稍后...");
			Hashtable params = new Hashtable();
			params.put("account",this.accountField.getText());
			// Only the MD5 of the password is sent; the signature is the MD5 of the account text
			// followed by a constant string.
			params.put("pwd",Md5.md5(this.passwordField.getText()));
			params.put("pv","java");
			params.put("v",AppConfig.version);
			params.put("sign",Md5.md5(this.accountField.getText() + "YOUR_SIGN_SALT"));
			ApiClient.requestAsync(params,"mobile/login",command,this);
			return;
		}

		if (command.equals("action.reg")){
			MIDletKeepc.mainScreen.registerForm.setParent(this);
			RegisterForm.logTimestamp();
			MIDletKeepc.showScreen(MIDletKeepc.mainScreen.registerForm);
			return;
		}

		if(command.equals("find.pw"))
		{
			MIDletKeepc.mainScreen.findPasswordForm.setParent(this);
			MIDletKeepc.showScreen(MIDletKeepc.mainScreen.findPasswordForm);
			return;
		}
	}

	public void onStart() {

	}

	public void onComplete(HttpRequestThread reqThread) {
		MIDletKeepc.hideLoading();
		// 记录请求耗时
		ApiClient.addStatistic(ApiClient.actionCode2013, System.currentTimeMillis() - reqThread.getStartTime());
		String requestTag = reqThread.getTag();
		if (requestTag == null) return;

		if (requestTag.equals("action.login")){
			String msg = ApiClient.getResult(reqThread.getResponseData());

			if (msg.equals("0")){

				try{
					RecordSettings.loadCallLog();

					// An install is recorded only while the stored flag is the string "false".
					if(MIDletKeepc.installRecorded.equals("false"))new AppUtil().recordInstall();

					JSONObject jsUser = new JSONObject(reqThread.getResponseData());
                    ApiClient.kcid = ApiClient.getJsonString(jsUser,"kcid");
                    // The session keeps the plain password typed into the field, while requests
                    // send only its MD5.
                    ApiClient.password = this.passwordField.getText();
                    ApiClient.saveUser();

                    // These keys go into the params table inherited from BaseScreen, which is not
                    // cleared, so keys from earlier uses stay in it.
                    params.put("kcid",ApiClient.kcid);
    				params.put("pwd",Md5.md5(ApiClient.password));
    				params.put("sign",Md5.md5(ApiClient.kcid + "YOUR_SIGN_SALT"));
    			    params.put("newclient","1");
    				// The balance reply comes back tagged serarch_vip, which matches no branch in
    				// onComplete, so it only hides the loading indicator and logs the time.
    				ApiClient.requestAsync(params, "mobile/search_balance","serarch_vip",this);

    				ApiClient.bindPhone = ApiClient.getJsonString(jsUser,"mobile");
    				ApiClient.caller = ApiClient.getJsonString(jsUser,"caller");
    				// Saved a second time so that the bound phone and caller values are stored as
    				// well.
    				ApiClient.saveUser();


                    String message = ApiClient.getJsonString(jsUser,"msg");
                    if (message != null && message.length() > 0) {
                        MIDletKeepc.showMessage(message);
                    }

				} catch(JSONException ex){ex.printStackTrace(); }
				// A JSON parse failure is only printed, and the navigation here still runs as on
				// success: back to the opening screen, or to the main screen when no parent was
				// set.
				if (this.getParent() != null){
					MIDletKeepc.showScreen(this.getParent());
					return;
				}else{
					MIDletKeepc.showScreen(MIDletKeepc.mainScreen);
					return;
				}
			}
			// Other result codes map to fixed messages, and any unknown code gets the generic
			// failure text.
			if (msg.equals("-1")){MIDletKeepc.showMessage("登录失败，账号或密码错误！密码中若有字母，请注意大小写！");return;}
			if (msg.equals("-2")){MIDletKeepc.showMessage("帐号不存在！");return;}
			if (msg.equals("-3")){MIDletKeepc.showMessage("手机号码格式错误！");return;}
			if (msg.equals("-6")){MIDletKeepc.showMessage("请求验证码错误！");return;}
			if (msg.equals("-8")){MIDletKeepc.showMessage("不能用该手机号登入 ，你还未绑定3G号码！");return;}
			if (msg.equals("-100")){MIDletKeepc.showMessage("无法连接网络！");return;}
			MIDletKeepc.showMessage("提交请求失败，请稍后再试！");
			return;
		    }
	}
	private FormField accountField;
	private FormField passwordField;
	private MenuItem loginButton;
	private MenuItem registerButton;
}
