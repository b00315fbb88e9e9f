package app.info;

import unnamed.ApiClient;
import unnamed.BaseForm;
import unnamed.MainCanvas;
import unnamed.TextItem;

/**
 * 免费电话推广界面
 */
public final class PhoneCallPromoForm extends BaseForm {

	private TextItem promoForm;

	public PhoneCallPromoForm() {
		super("3G网络电话");

		okButton.setLabel("马上注册");
		okButton.setCommand("sk.reg");
		okButton.setListener(this);
		backButton.setLabel("已有帐号");
		backButton.setX(MainCanvas.instance.width - backButton.getWidth() - 8);
		backButton.setCommand("sk.login");
		backButton.setListener(this);
	}

	public void buildForm() {

		String promoText = "\n夜间1-7点拨打电话全免费\n  \n首次注册最高免费体验60分钟\n马上免费体验吧！\n  \n温馨提示:\n选择移动梦网/移动彩信(cmwap)连接可更快获取话费";

		promoForm = new TextItem(promoText);
		promoForm.setAlignment(0);
		promoForm.setWidth(MainCanvas.instance.width - container.getLeftMargin() - container.getRightMargin());
		promoForm.setWrap(true);
		addItem(promoForm);
	}

	public void handleCommand(Object commandReceiver, String commandId) {

		if (commandId == null) {
			return;
		}

		if (commandId.equals("sk.reg")) {

			boolean isAutoRegistered = ApiClient.needsRegistration();

			if (isAutoRegistered) {
				app.info.MIDletKeepc.sections.registerForm.setParent(app.info.MIDletKeepc.sections);
				RegisterForm.logTimestamp();
				MainCanvas.instance.setCurrent(app.info.MIDletKeepc.sections.registerForm);
			} else {
				String registerSuccessMessage = new StringBuffer("注册成功！帐号：").append(ApiClient.kcid).append("，密码：").append(ApiClient.password).append("。").append(app.info.Prompts.accountNotice).toString();
				app.info.MIDletKeepc.showDialog(registerSuccessMessage, "go.to.main", "确认", null, "", this);
			}

			return;
		}

		if (commandId.equals("go.to.main")) {
			MainCanvas.instance.setCurrent(app.info.MIDletKeepc.sections);
			return;
		}

		if (commandId.equals("sk.login")) {
			app.info.MIDletKeepc.sections.loginForm.setParent(app.info.MIDletKeepc.sections);
			LoginForm.recordTimestamp();
			MainCanvas.instance.setCurrent(app.info.MIDletKeepc.sections.loginForm);
			return;
		}
	}

}
