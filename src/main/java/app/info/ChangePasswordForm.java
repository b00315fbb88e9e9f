/*
 * Screen for changing the account password: three password fields and a submit item whose input is
 * checked locally and then sent as one asynchronous request, with the reply handled in onComplete.
 * The checks run in a fixed order and stop at the first failure with a message. On result "0" the
 * new password replaces ApiClient.password and is saved. Other results show either a fixed text or
 * the reason the server returned.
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
import unnamed.Widget;

public final class ChangePasswordForm extends BaseScreen implements RequestListener {

	public ChangePasswordForm() {

		super("修改密码");

		okButton.setListener(this);
		okButton.setText("确定");
		okButton.setActionKey("sk.ok");

		backButton.setListener(this);
		backButton.setText("返回");
		backButton.setActionKey("sk.back");
	}

	// field item instances
	private FormField oldPassword;
	private FormField newPassword;
	private FormField confirmPassword;

	public final void onInit() {
		// old password field
		oldPassword = new FormField("输入旧密码：", "", TextField.PASSWORD);
		oldPassword.setMaxLength(12);
		oldPassword.setWidth(BaseCanvas.canvas.width - (oldPassword.getPadding() << 1));
		// Only the old-password field gets a result value, computed as its width minus its label
		// width.
		oldPassword.setResult(oldPassword.getWidth() - oldPassword.getLabelWidth());
		addItem(oldPassword);

		// new password field
		newPassword = new FormField("输入新密码：", "", TextField.PASSWORD);
		newPassword.setWidth(BaseCanvas.canvas.width - (newPassword.getPadding() << 1));
		addItem(newPassword);

		// confirm password field
		confirmPassword = new FormField("输入确认密码：", "", TextField.PASSWORD);
		confirmPassword.setWidth(BaseCanvas.canvas.width - (confirmPassword.getPadding() << 1));
		addItem(confirmPassword);

		// add submit button item
		Widget submitButton = new MenuItem("确定修改", "changed");
		submitButton.setLayout(Widget.LAYOUT_FILL);
		submitButton.setListener(this);
		addItem(submitButton);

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
		else 
		if (actionKey.equals("changed")) {
			// local validation
			if (oldPassword.getText().equals("")) {
				MIDletKeepc.showMessage("请输入旧密码！");
				return;
			}
			// The new and confirm fields are trimmed for this emptiness test, while the old
			// password above is not, so spaces alone count as an old password.
			if (newPassword.getText().trim().equals("")) {
                MIDletKeepc.showMessage("请输入新密码！");
				return;
			}
			if (confirmPassword.getText().trim().equals("")) {
				MIDletKeepc.showMessage("请输入确认密码！");
				return;
			}
			// A wrong old password is caught against the cached ApiClient.password without
			// contacting the server.
			if (!ApiClient.password.equals(oldPassword.getText())) {
				MIDletKeepc.showMessage("旧密码输入错误！");
				return;
			}
			// This comparison uses the untrimmed texts, so "abc " and "abc" are reported as
			// different.
			if (!confirmPassword.getText().equals(newPassword.getText())) {
				MIDletKeepc.showMessage("新密码跟确认密码不同！");
				return;
			}
			// create request parameters
            Hashtable data = new Hashtable();
            String password = oldPassword.getText();
            data.put("brandid", "3g");
            data.put("uid", ApiClient.kcid);
            data.put("oldpwd", AppUtil.encryptHex(oldPassword.getText()));
            data.put("newpwd", AppUtil.encryptHex(newPassword.getText()));
            data.put("v", AppConfig.version);
            data.put("pv", "java");
            // sms11 carries the old password encrypted again with encryptHex, the same value as
            // oldpwd.
            data.put("sms11", AppUtil.encryptHex(password));

            //计算sign
            data.put("sign",Md5.md5(ApiClient.kcid + "SIGN_SECRET_PLACEHOLDER"));
            
            ApiClient.requestAsync(data, "mobile/change_password", actionKey, this);
            return;
        }
	}

	public final void onStart() {
	}
	
	public final void onComplete(HttpRequestThread requester) {
    	String response = ApiClient.getResult(requester.getResponseData());
        String message = ApiClient.getReason(requester.getResponseData());
    	
    	MIDletKeepc.hideLoading();
    	if(response.equals("0")){
    		MIDletKeepc.showMessage("密码修改成功！");
    		// The saved password is whatever the new-password field holds when the reply arrives.
    		ApiClient.password = newPassword.getText();
    		ApiClient.saveUser();
    	}else if(response.equals("-7")){
    		MIDletKeepc.showMessage("密码修改失败，请稍候再试！");
    		
    	}else{
    		// Any result other than "0" and "-7" shows the reason text parsed from the same
    		// response data.
    		MIDletKeepc.showMessage(message);
    	}
    	
    	
    }
}
