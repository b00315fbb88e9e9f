/*
 * Shows a promotional text screen whose two soft keys lead either to registration or to login. The
 * constructor wires both buttons to this object with action keys. onInit adds a single wrapping
 * text item. onCommand routes the keys: the register key opens the shared register form when
 * ApiClient reports logged out, and otherwise shows the stored account and password in a dialog
 * whose confirm key returns to the main screen.
 */
package app.info;

import unnamed.ApiClient;
import unnamed.BaseCanvas;
import unnamed.TextItem;

/**
 * 免费电话推广界面
 */
public final class PhoneCallPromoForm extends BaseScreen {

	private TextItem promoLabel;

	public PhoneCallPromoForm() {
		super("3G网络电话");

		okButton.setText("马上注册");
		okButton.setActionKey("sk.reg");
		okButton.setListener(this);
		backButton.setText("已有帐号");
		// Right-aligns the back button with an 8-pixel margin: on a 240-pixel canvas with a
		// 60-pixel button, x becomes 240 - 60 - 8 = 172.
		backButton.setX(BaseCanvas.canvas.width - backButton.getWidth() - 8);
		backButton.setActionKey("sk.login");
		backButton.setListener(this);
	}

	public void onInit() {

		String promoText = "\n夜间1-7点拨打电话全免费\n  \n首次注册最高免费体验60分钟\n马上免费体验吧！\n  \n温馨提示:\n选择移动梦网/移动彩信(cmwap)连接可更快获取话费";

		promoLabel = new TextItem(promoText);
		promoLabel.setStyle(0);
		// Width is the canvas width minus the list's left and right padding, so wrapped lines stay
		// inside the list area.
		promoLabel.setWidth(BaseCanvas.canvas.width - itemList.getLeftPadding() - itemList.getRightPadding());
		promoLabel.setWrap(true);
		addItem(promoLabel);
	}

	public void onCommand(Object commandReceiver, String commandId) {

		if (commandId == null) {
			return;
		}

		if (commandId.equals("sk.reg")) {

			// A true result means no account is held yet, so the register form is opened; a false
			// result shows the existing credentials instead.
			boolean isAutoRegistered = ApiClient.isLoggedOut();

			if (isAutoRegistered) {
				// RegisterForm's back and cancel keys return to getParent(), so the main screen is
				// set as parent before switching.
				MIDletKeepc.mainScreen.registerForm.setParent(MIDletKeepc.mainScreen);
				RegisterForm.logTimestamp();
				BaseCanvas.canvas.setScreen(MIDletKeepc.mainScreen.registerForm);
			} else {
				String registerSuccessMessage = new StringBuffer("注册成功！帐号：").append(ApiClient.kcid).append("，密码：").append(ApiClient.password).append("。").append(Prompts.accountNotice).toString();
				// The dialog sends "go.to.main" back to this onCommand, which is handled just
				// below.
				MIDletKeepc.showDialog(registerSuccessMessage, "go.to.main", "确认", null, "", this);
			}

			return;
		}

		if (commandId.equals("go.to.main")) {
			BaseCanvas.canvas.setScreen(MIDletKeepc.mainScreen);
			return;
		}

		if (commandId.equals("sk.login")) {
			// Same pattern as registration: set the parent for the back key, log the entry
			// statistic, then switch screens.
			MIDletKeepc.mainScreen.loginForm.setParent(MIDletKeepc.mainScreen);
			LoginForm.recordTimestamp();
			BaseCanvas.canvas.setScreen(MIDletKeepc.mainScreen.loginForm);
			return;
		}
	}

}
