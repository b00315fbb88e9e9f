/*
 * Screen for changing the account's bound phone number in two server round trips: the user enters
 * a new number and a password and asks for a verification code, then types the code and confirms.
 * onInit builds the fields and two action items. onCommand checks the fields involved and passes
 * the action key to submit, which shows a loading screen, sends the matching request and logs a
 * start-time statistic. The action key travels as the request tag, so onComplete can tell the two
 * replies apart, log the elapsed time and turn the server's result code into a message.
 * pendingPhone carries the number from the code request to a successful confirm.
 */
package app.info;

import java.util.Hashtable;

import javax.microedition.lcdui.TextField;

import unnamed.MenuItem;
import unnamed.ApiClient;
import unnamed.FormField;
import unnamed.HttpRequestThread;
import unnamed.Md5;
import unnamed.RequestListener;
import unnamed.BaseCanvas;
import unnamed.TextItem;
import unnamed.UiResources;
import unnamed.Widget;

public final class BindPhoneForm extends BaseScreen implements RequestListener {

	public BindPhoneForm() {

		super("绑定手机号");

		okButton.setListener(this);
		okButton.setText("确定");
		okButton.setActionKey("sk.ok");

		backButton.setListener(this);
		backButton.setText("返回");
		backButton.setActionKey("sk.back");
	}

	// field item instances
	private FormField newPhone;
	private FormField pwd3g;
	private FormField code;
	
	//待改变的新保密手机号码
	private String pendingPhone;
	
	//可能的动作
	private static String getCodeAction = "getcode";
	/**
	 * Both keys serve as the action keys of the two MenuItems and as the tags passed to
	 * ApiClient.requestAsync, which onComplete reads back with getTag, so changing one value
	 * affects both paths.
	 */
	private static String changePhoneAction = "chgmobile";

	public final void onInit() {
		//新保密手机号
		TextItem text = new TextItem("我还没有验证码");
		text.setColor(0x000000);
        addItem(text);
        
		newPhone = new FormField("新绑定手机号：", "", TextField.PHONENUMBER);
		newPhone.setMaxLength(12);
		// The field spans the canvas minus padding on both sides, since shifting left by one
		// doubles it: a 240-pixel canvas with padding 4 gives 232.
		newPhone.setWidth(BaseCanvas.canvas.width - (newPhone.getPadding() << 1));
		// setResult gets the width left after the label, so a 100-pixel label in that example
		// yields 132.
		newPhone.setResult(newPhone.getWidth() - newPhone.getLabelWidth());
		addItem(newPhone);

        //3G密码
		pwd3g = new FormField("3G密码：", "", TextField.PASSWORD);
		// Copies newPhone's result, so newPhone must be configured first.
		pwd3g.setResult(newPhone.getResult());
		pwd3g.setWidth(BaseCanvas.canvas.width - (pwd3g.getPadding() << 1));
		addItem(pwd3g);

        
		//获取验证码
		MenuItem getCodeButton = new MenuItem("获取验证码", getCodeAction);
		getCodeButton.setLayout(Widget.LAYOUT_FILL);
		getCodeButton.setListener(this);
		addItem(getCodeButton);

        
		//已经收到验证码
		text = new TextItem("我已收到验证码");
		text.setColor(0x000000);
        addItem(text);
        
        
		code = new FormField("验证码：", "", TextField.NUMERIC);
		// Reads the width of the get-code item created above and subtracts it, plus 10, from the
		// canvas width.
		code.setResult(BaseCanvas.canvas.width - getCodeButton.getWidth() - 10);
		code.setMaxLength(12);
		code.setWidth(BaseCanvas.canvas.width - (code.getPadding() << 1));
		addItem(code);


		//确认改变
		Widget changeButton = new MenuItem("确定更改", changePhoneAction);
		changeButton.setLayout(Widget.LAYOUT_FILL);
		changeButton.setListener(this);
		addItem(changeButton);


		itemList.setLayout(Widget.LAYOUT_FILL);
		itemList.layout();
		refreshSelection();
	}

	public final void onCommand(Object source, String actionKey) {
		if (actionKey == null) {
			return;
		}
		if (actionKey.equals("sk.back")) {
			MIDletKeepc.showScreen(this.getParent());
		}
		else if (actionKey.equals(getCodeAction)) {//提取验证码
			// local validation
			if (newPhone.getText().trim().equals("")) {
                MIDletKeepc.showMessage("请输入新密保手机号！");
				return;
			}
			// As with the phone check above, trimming makes whitespace-only input count as empty,
			// and the first empty field stops with a message.
			if (pwd3g.getText().trim().equals("")) {
				MIDletKeepc.showMessage("请输入3G密码！");
				return;
			}
			// submit request
	        this.submit(actionKey);
		}
		else if (actionKey.equals(changePhoneAction)) {//更改密保
			// local validation
			if (code.getText().trim().equals("")) {
                MIDletKeepc.showMessage("请输入手机收到验证码！");
				return;
			}
	        // Confirming only requires a typed code before this call.
	        this.submit(actionKey);
        }
	}
	
	// 发送获取验证码或改绑请求，并记录请求开始时间
	private void submit(String action){
		if (action == null) {
			return;
		}
		
		MIDletKeepc.showLoading("正在连接网络,请稍侯...");	 //请求开始时显示连接网络等待界面
		
		if (action.equals(getCodeAction) ) //点击获取验证码请求，不同的地址
		{
			// The number is captured when the code is requested, so editing newPhone afterwards
			// does not change what a successful confirm saves.
			pendingPhone = newPhone.getText();
			Hashtable data = new Hashtable();
			data.put("kcid", ApiClient.kcid);
			data.put("pwd", Md5.md5(pwd3g.getText()));
			data.put("new_phone", newPhone.getText());
			// The sign is derived only from kcid and a fixed string, so both requests send the
			// same value for a given account.
			data.put("sign",Md5.md5(ApiClient.kcid + "SIGN_SECRET_PLACEHOLDER"));
			
			ApiClient.requestAsync(data, "mobile/change_phone", action, this);
			
			long startTime = System.currentTimeMillis();
			// The start statistic is in whole seconds, e.g. 12345678 ms is logged as 12345, while
			// the reply statistics log elapsed milliseconds.
			ApiClient.addStatistic(ApiClient.actionCode1091, startTime/1000);
			
		}
		else if (action.equals("chgmobile") ) //点击改变密保
		{
			Hashtable data = new Hashtable();
			data.put("kcid", ApiClient.kcid);
			data.put("pwd", Md5.md5(pwd3g.getText()));
			data.put("code", code.getText());
			data.put("sign",Md5.md5(ApiClient.kcid + "SIGN_SECRET_PLACEHOLDER"));
			
			ApiClient.requestAsync(data, "mobile/bind_new_phone", action, this);
			
			long startTime = System.currentTimeMillis();
			ApiClient.addStatistic(ApiClient.actionCode1093, startTime/1000);
		}
	}

	public final void onStart() {
	}

	/**
	 * Hides the loading screen before anything else so that every path, including an untagged
	 * reply, clears it.
	 */
	public final void onComplete(HttpRequestThread requester) {
		// hide waiting indicator
		MIDletKeepc.hideLoading();
		
		// abort if action key is not set
        String action = requester.getTag();
        if (action == null) {
            return;
        }
        if (action.equals(getCodeAction) ) //点击获取验证码请求，不同的地址
		{
        	// Elapsed time is now minus the request's recorded start, e.g. a start of 5000 and an
        	// end of 6200 log 1200 under actionCode2092.
        	long startTime = requester.getStartTime();
			long endTime = System.currentTimeMillis();
			ApiClient.addStatistic(ApiClient.actionCode2092, endTime-startTime);
			
			String response = ApiClient.getResult(requester.getResponseData());
			
			if (response.equals("0")) { // success result
				
		    	MIDletKeepc.showMessage("获取验证码成功，请注意查收短信！");
				return;
			}
			else 
			if (response.equals("-1") || response.equals("-2")) {//-1 用户名错误，-2 密码错误
				MIDletKeepc.showMessage("用户名或密码错误！");
			}
			else 
			if (response.equals("-3")) {//-3 密保手机号码格式错误
				MIDletKeepc.showMessage("新密保手机号格式错误！");
			}
			else if (response.equals("-4")) {//-4 与原密保同号
				MIDletKeepc.showMessage("新密保手机号与原密保手机号相同，不需要更改！");
			}
			else if (response.equals("-6")) {//-6 改绑验证码错误
				MIDletKeepc.showMessage("改绑验证码错误！");
			}else if (response.equals("-10")) {	
	        	MIDletKeepc.showMessage("系统繁忙,请稍候再试...");
	        	return;
	        }
				else if (response.equals("-12") || response.equals("-13") || response.equals("-20")) {//-12，-13，-20 发送本次请求次数过多
				MIDletKeepc.showMessage("更改密保手机号失败，你今天发送更改请求次数过多，请明天再试！");
			}
			else if (response.equals("-100")) {
				MIDletKeepc.showMessage("无法连接网络！");
			}
			else {
				MIDletKeepc.showMessage("提交请求失败，请稍后再试！");
			}
		}
        else if (action.equals(changePhoneAction) ) //点击改变密保请求，不同的地址
		{
        	long startTime = requester.getStartTime();
			long endTime = System.currentTimeMillis();
			ApiClient.addStatistic(ApiClient.actionCode2094, endTime-startTime);
			
			String response = ApiClient.getResult(requester.getResponseData());
			// On success pendingPhone becomes ApiClient.bindPhone, or an empty string if no code
			// request was sent from this screen instance.
			if (response.equals("0")) { // success result
				// update local user info
				ApiClient.bindPhone = pendingPhone == null ? "" : pendingPhone;
				// The stored user record is deleted before saveUser writes the current ApiClient
				// values, and then all three fields are cleared.
				UiResources.deleteStore("RMS_SKY_USER");
				ApiClient.saveUser();
				
				newPhone.setText("");
				pwd3g.setText("");
				code.setText("");
				
				MIDletKeepc.showMessage("改绑成功！");
				return;
			}
			else 
			if (response.equals("-1") || response.equals("-2")) {//-1 用户名错误，-2 密码错误
				MIDletKeepc.showMessage("用户名或密码错误！");
			}
			else if (response.equals("-4")) {//-4 与原密保同号
				MIDletKeepc.showMessage("新密保手机号与原密保手机号相同，不需要更改！");
			}
			else if (response.equals("-6")) {//-6 改绑验证码错误
				MIDletKeepc.showMessage("改绑验证码错误！");
			}else if (response.equals("-10")) {	
	        	MIDletKeepc.showMessage("系统繁忙,请稍候再试...");
	        	return;
	        }else if (response.equals("-7")) {
	        	MIDletKeepc.showMessage("改绑验证码错误！");
	        }
			else if (response.equals("-100")) {
				MIDletKeepc.showMessage("无法连接网络！");
			}
			else {
				MIDletKeepc.showMessage("提交请求失败，请稍后再试！");
			}
		}
	}
}
