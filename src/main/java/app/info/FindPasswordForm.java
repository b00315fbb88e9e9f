/*
 * Recovers a password: the user enters the bound phone number and activates the recovery item,
 * which sends an asynchronous request. When the reply arrives, a message chosen from the server's
 * result code is shown. The request is tagged with the command string so that onComplete can
 * recognise its reply.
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
import unnamed.Md5;
import unnamed.RequestListener;
import unnamed.TextItem;

public final class FindPasswordForm extends BaseScreen implements RequestListener {
	private FormField phoneField;

	public FindPasswordForm() {
		super("取回密码");
		this.okButton.setListener(this);
		this.okButton.setText("确定");
		// With this key, BaseScreen turns the OK soft key into FIRE, so pressing OK activates
		// whichever list item is selected instead of reaching onCommand as sk.ok.
		this.okButton.setActionKey("sk.ok");
		this.backButton.setListener(this);
		this.backButton.setText("返回");
		this.backButton.setActionKey("sk.back");
	}

	public final void onInit() {
		this.phoneField = new FormField("输入你所绑定的手机号：", "", TextField.PHONENUMBER);
		this.phoneField.setX(10);
		this.phoneField.setWidth(BaseCanvas.canvas.width - (this.phoneField.getX()<<1));
		this.phoneField.setY(40);
		this.addItem(this.phoneField);


		MenuItem findButton = new MenuItem("取回密码", "fpass");
		findButton.setStyle(Widget.defaultStyle);
		findButton.setListener(this);
		this.addItem(findButton);

		TextItem lbl = new TextItem("3G电话首次注册成功最高赠送60分钟免费话费，夜间1-7点打电话全免费");
		lbl.setX(8);
		lbl.setY(findButton.getBottom() + 10);
		lbl.setColor(0x0);
		lbl.setMaxWidth(BaseCanvas.canvas.width - (lbl.getX()<<1));
		lbl.setFocusable(true);
		this.addItem(lbl);

		this.itemList.setFocusIndex(2);
		this.itemList.layout();
	}

	public void onCommand(Object source,String command){
		if (command== null) return;
		if (command.equals("sk.back")){MIDletKeepc.showScreen(this.getParent());return;}

		if (command.equals("sk.ok")){return;}

		if (command.equals("fpass")){
			// An empty field stops here, before any loading indicator or request is started.
			if(this.phoneField.getText().equals("")){MIDletKeepc.showMessage("找回密码失败，手机号不能为空，请输入正确的手机号码！");return;}
			MIDletKeepc.showLoading("正在发送请求，请稍后...");
			long now=System.currentTimeMillis();
			// Logs the request time in whole seconds.
			ApiClient.addStatistic(ApiClient.actionCode1101, now/1000);

			Hashtable params = new Hashtable();
			params.put("phone",this.phoneField.getText());
			// The signature is the MD5 of the phone text followed by a constant string.
			params.put("sign",Md5.md5(this.phoneField.getText() + "YOUR_SIGN_SALT"));

			ApiClient.requestAsync(params,"mobile/find_password",command,this);
		}
	}

	public void onStart() {

	}

	public void onComplete(HttpRequestThread reqThread) {
		// Logs the round-trip time in milliseconds, measured from the thread's start time.
		ApiClient.addStatistic(ApiClient.actionCode2102, System.currentTimeMillis() - reqThread.getStartTime());
		MIDletKeepc.hideLoading();
		String requestTag = reqThread.getTag(); if (requestTag == null) return;
		if (requestTag.equals("fpass")){
			String msg = ApiClient.getResult(reqThread.getResponseData());
			// Known result codes map to fixed messages; any other code falls through to the
			// generic failure message at the end.
			if (msg.equals("0")){MIDletKeepc.showMessage("系统已将密码短信发送到您的手机，请注意查收！");return;}
			if (msg.equals("-5")){MIDletKeepc.showMessage("此号码还未绑定3G号码！");return;}
			if (msg.equals("-8")){MIDletKeepc.showMessage("手机短信发送失败，请稍后再试！");return;}
			if (msg.equals("-9")){MIDletKeepc.showMessage("找回密码失败，手机号有误，请输入正确的手机号码！");return;}
			if (msg.equals("-12")){MIDletKeepc.showMessage("找回密码失败，你今天发送找回密码的请求次数过多，请明天在试！");return;}
			if (msg.equals("-3")){MIDletKeepc.showMessage("找回密码失败，移动网络连接失败！");return;}

			if (msg.equals("-100")){MIDletKeepc.showMessage("无法连接网络！");return;}
			MIDletKeepc.showMessage("提交请求失败，请稍后再试！");
			return;
		    }
	}
}
