/*
 * Lets the user change the phone number that answers calls. onInit builds a form with the stored
 * number from ApiClient.caller (when there is one), a hint, an input field and a warning.
 * onCommand rejects empty input, shows a loading prompt, then either auto-registers first when
 * ApiClient reports a logged-out state, or goes straight to handleCommand, which posts to
 * mobile/setcaller. onComplete routes both kinds of response by their tag. It chains the setcaller
 * request after a successful login, and on success stores the new number in ApiClient and updates
 * the label.
 */
package app.info;

import java.util.Hashtable;

import javax.microedition.lcdui.TextField;

import unnamed.ApiClient;
import unnamed.FormField;
import unnamed.BaseCanvas;
import unnamed.HttpRequestThread;
import unnamed.TextItem;
import unnamed.Md5;
import unnamed.RequestListener;
import unnamed.Widget;

/**
 * Screen for configuring the answering phone number.
 */
public final class CallerSettingScreen extends BaseScreen implements RequestListener {
    private FormField callerInput;
    private TextItem warningField;
    /**
     * Null until a number exists: created in onInit when one is already stored, or in onComplete
     * after the first successful change.
     */
    private TextItem originalCallerField;
    /**
     * Number as sent in the last setcaller request. onComplete copies this, not the current input
     * text, into ApiClient.caller, so edits made while the request is in flight are not saved.
     */
    private String callerNumber = "";
    /**
     * Serves both as the OK soft key's action and as the request tag, which lets onCommand and
     * onComplete recognise the same key.
     */
    private String setCallerKey = "sk.set.incoming.num";

    /**
     * Initializes the caller setting screen with back and save buttons.
     */
    public CallerSettingScreen() {
        super("设置接听号码");

        okButton.setListener(this);
        okButton.setText("确定");
        okButton.setActionKey(setCallerKey);

        backButton.setListener(this);
        backButton.setText("返回");
        backButton.setActionKey("sk.back");
    }

    public final void onInit() {
        // The label is shown only when a non-empty number is stored; otherwise onComplete adds it
        // after a successful change.
        if (ApiClient.caller != null && ApiClient.caller.length() > 0) {
            originalCallerField = new TextItem(new StringBuffer("原接听号码：").append(ApiClient.caller).toString());
            originalCallerField.setStyle(0);
            addItem(originalCallerField);
        }

        TextItem hintLabel = new TextItem("请输入接听号码：");
        hintLabel.setStyle(0);

        callerInput = new FormField("", "", TextField.PHONENUMBER);
        // Field width is the space right of the field's x position minus a 20-pixel margin. For
        // example, canvas width 240 and x 10 give 230, then 210.
        int fieldWidth = BaseCanvas.canvas.width - callerInput.getX();
        callerInput.setWidth(fieldWidth - 20);
        callerInput.setResult(callerInput.getX() - 20);

        warningField = new TextItem("手机号码前不能加0，固定号码前请加区号！");
        warningField.setX(callerInput.getX());
        // Maximum width leaves the same margin on both sides, so with canvas width 240 and x 10
        // the text wraps at 220 pixels.
        warningField.setMaxWidth(BaseCanvas.canvas.width - (warningField.getX() << 1));
        warningField.setWrap(true);
        warningField.setStyle(0);

        addItem(hintLabel);
        addItem(callerInput);
        addItem(warningField);

        itemList.setLayout(Widget.LAYOUT_FILL);
        itemList.layout();
        refresh();
    }

    private void handleCommand(String action) {
        if (action == null) {
            return;
        }

        if (action.equals("action.auto.reg")) {
            ApiClient.registerAuto(this);
            return;
        }

        if (action.equals(setCallerKey)) {
            Hashtable params = new Hashtable();
            params.put("kcid", ApiClient.kcid);
            // The password goes out as its MD5 hash.
            params.put("pwd", Md5.md5(ApiClient.password));
            params.put("pv", "java");
            params.put("v", AppConfig.version);

            callerNumber = callerInput.getText();
            // Strips every leading plus sign, one per pass, so "++86123" is sent as "86123".
            while (callerNumber.startsWith("+")) {
                callerNumber = callerNumber.substring(1);
            }
            params.put("caller", callerNumber);
            // The signature is the MD5 of kcid followed by a fixed suffix; it does not depend on
            // the number or the password.
            params.put("sign", Md5.md5(new StringBuffer(String.valueOf(ApiClient.kcid)).append("SIGN_SALT_PLACEHOLDER").toString()));

            // The action string is passed as the tag so onComplete can route the response back to
            // the setcaller branch.
            ApiClient.requestAsync(params, "mobile/setcaller", action, this);
        }
    }

    public final void onCommand(Object source, String action) {
        if (action == null) {
            return;
        }

        if (action.equals("sk.back")) {
            MIDletKeepc.showScreen(getParent());
            return;
        }

        if (action.equals(setCallerKey)) {
            // An empty field stops here with a message and no request.
            if (callerInput.getText().equals("")) {
                MIDletKeepc.showMessage("请输入号码！");
            } else {
                MIDletKeepc.showLoading("正在提交请求,请稍侯...");
                // When logged out, the setcaller request waits until the auto-registration
                // response reaches onComplete.
                if (ApiClient.isLoggedOut()) {
                    handleCommand("action.auto.reg");
                } else {
                    handleCommand(setCallerKey);
                }
            }
        }
    }

    public final void onStart() {
    }

    public final void onComplete(HttpRequestThread response) {
        // The loading prompt opened in onCommand is hidden first, whatever the tag.
        MIDletKeepc.hideLoading();
        String tag = response.getTag();

        if (tag.equals("action.auto.reg")) {
            String loginResult = ApiClient.parseLogin(response.getResponseData());
            // Result "0" means login succeeded, so the pending setcaller request is sent now. "8"
            // marks a disabled account. Any other value opens the login form with this screen as
            // parent, so Back returns here.
            if (loginResult.equals("0")) {
                handleCommand(setCallerKey);
            } else if (loginResult.equals("8")) {
                MIDletKeepc.showMessage("该帐号已停用,请充值激活！");
            } else {
                MIDletKeepc.mainScreen.loginForm.setParent(this);
                LoginForm.recordTimestamp();
                MIDletKeepc.showScreen(MIDletKeepc.mainScreen.loginForm);
            }
        } else if (tag.equals(setCallerKey)) {
            String result = ApiClient.getResult(response.getResponseData());
            if (result.equals("0")) {
                // Only on result "0" does the submitted number become the stored caller, persisted
                // through saveUser.
                ApiClient.caller = callerNumber;
                ApiClient.saveUser();

                // This covers a screen that started without a stored number: the label is created
                // here at x 8, and its text is then set below just like an existing label.
                if (originalCallerField == null) {
                    originalCallerField = new TextItem(new StringBuffer("原接听号码：").append(ApiClient.caller).toString());
                    originalCallerField.setX(8);
                    originalCallerField.setStyle(0);
                    addItem(originalCallerField);
                }
                originalCallerField.setText(new StringBuffer("原接听号码：").append(ApiClient.caller).toString());
                MIDletKeepc.showMessage("设置成功！");
            } else if (result.equals("-1")) {
                // Each known negative code maps to its own message; any unrecognised result falls
                // through to the generic failure message.
                MIDletKeepc.showMessage("账户密码错误！");
            } else if (result.equals("-2")) {
                MIDletKeepc.showMessage("已设置了该号码！");
            } else if (result.equals("-3")) {
                MIDletKeepc.showMessage("改绑的手机号格式错误！");
            } else if (result.equals("-6")) {
                MIDletKeepc.showMessage("sign错误！");
            } else if (result.equals("-12")) {
                MIDletKeepc.showMessage("用户每天最多可修改2次！");
            } else if (result.equals("-20")) {
                MIDletKeepc.showMessage("同一接听手机号每天可设置3次！");
            } else if (result.equals("-100")) {
                MIDletKeepc.showMessage("无法连接网络！");
            } else {
                MIDletKeepc.showMessage("提交请求失败，请稍后再试！");
            }
        }
    }
}
