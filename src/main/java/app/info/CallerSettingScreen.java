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
    private TextItem originalCallerField;
    private String callerNumber = "";
    private String setCallerKey = "sk.set.incoming.num";

    /**
     * Initializes the caller setting screen with back and save buttons.
     */
    public CallerSettingScreen() {
        super("\u8bbe\u7f6e\u63a5\u542c\u53f7\u7801");

        okButton.setListener(this);
        okButton.setText("\u786e\u5b9a");
        okButton.setActionKey(setCallerKey);

        backButton.setListener(this);
        backButton.setText("\u8fd4\u56de");
        backButton.setActionKey("sk.back");
    }

    public final void onInit() {
        if (ApiClient.caller != null && ApiClient.caller.length() > 0) {
            originalCallerField = new TextItem(new StringBuffer("\u539f\u63a5\u542c\u53f7\u7801\uff1a").append(ApiClient.caller).toString());
            originalCallerField.setStyle(0);
            addItem(originalCallerField);
        }

        TextItem hintLabel = new TextItem("\u8bf7\u8f93\u5165\u63a5\u542c\u53f7\u7801\uff1a");
        hintLabel.setStyle(0);

        callerInput = new FormField("", "", TextField.PHONENUMBER);
        int fieldWidth = BaseCanvas.canvas.width - callerInput.getX();
        callerInput.setWidth(fieldWidth - 20);
        callerInput.setResult(callerInput.getX() - 20);

        warningField = new TextItem("\u624b\u673a\u53f7\u7801\u524d\u4e0d\u80fd\u52a00\uff0c\u56fa\u5b9a\u53f7\u7801\u524d\u8bf7\u52a0\u533a\u53f7\uff01");
        warningField.setX(callerInput.getX());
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
            params.put("pwd", Md5.md5(ApiClient.password));
            params.put("pv", "java");
            params.put("v", AppConfig.version);

            callerNumber = callerInput.getText();
            while (callerNumber.startsWith("+")) {
                callerNumber = callerNumber.substring(1);
            }
            params.put("caller", callerNumber);
            params.put("sign", Md5.md5(new StringBuffer(String.valueOf(ApiClient.kcid)).append("SIGN_SALT_PLACEHOLDER").toString()));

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
            if (callerInput.getText().equals("")) {
                MIDletKeepc.showMessage("\u8bf7\u8f93\u5165\u53f7\u7801\uff01");
            } else {
                MIDletKeepc.showLoading("\u6b63\u5728\u63d0\u4ea4\u8bf7\u6c42,\u8bf7\u7a0d\u4faf...");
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
        MIDletKeepc.hideLoading();
        String tag = response.getTag();

        if (tag.equals("action.auto.reg")) {
            String loginResult = ApiClient.parseLogin(response.getResponseData());
            if (loginResult.equals("0")) {
                handleCommand(setCallerKey);
            } else if (loginResult.equals("8")) {
                MIDletKeepc.showMessage("\u8be5\u5e10\u53f7\u5df2\u505c\u7528,\u8bf7\u5145\u503c\u6fc0\u6d3b\uff01");
            } else {
                MIDletKeepc.mainScreen.loginForm.setParent(this);
                LoginForm.recordTimestamp();
                MIDletKeepc.showScreen(MIDletKeepc.mainScreen.loginForm);
            }
        } else if (tag.equals(setCallerKey)) {
            String result = ApiClient.getResult(response.getResponseData());
            if (result.equals("0")) {
                ApiClient.caller = callerNumber;
                ApiClient.saveUser();

                if (originalCallerField == null) {
                    originalCallerField = new TextItem(new StringBuffer("\u539f\u63a5\u542c\u53f7\u7801\uff1a").append(ApiClient.caller).toString());
                    originalCallerField.setX(8);
                    originalCallerField.setStyle(0);
                    addItem(originalCallerField);
                }
                originalCallerField.setText(new StringBuffer("\u539f\u63a5\u542c\u53f7\u7801\uff1a").append(ApiClient.caller).toString());
                MIDletKeepc.showMessage("\u8bbe\u7f6e\u6210\u529f\uff01");
            } else if (result.equals("-1")) {
                MIDletKeepc.showMessage("\u8d26\u6237\u5bc6\u7801\u9519\u8bef\uff01");
            } else if (result.equals("-2")) {
                MIDletKeepc.showMessage("\u5df2\u8bbe\u7f6e\u4e86\u8be5\u53f7\u7801\uff01");
            } else if (result.equals("-3")) {
                MIDletKeepc.showMessage("\u6539\u7ed1\u7684\u624b\u673a\u53f7\u683c\u5f0f\u9519\u8bef\uff01");
            } else if (result.equals("-6")) {
                MIDletKeepc.showMessage("sign\u9519\u8bef\uff01");
            } else if (result.equals("-12")) {
                MIDletKeepc.showMessage("\u7528\u6237\u6bcf\u5929\u6700\u591a\u53ef\u4fee\u65392\u6b21\uff01");
            } else if (result.equals("-20")) {
                MIDletKeepc.showMessage("\u540c\u4e00\u63a5\u542c\u624b\u673a\u53f7\u6bcf\u5929\u53ef\u8bbe\u7f6e3\u6b21\uff01");
            } else if (result.equals("-100")) {
                MIDletKeepc.showMessage("\u65e0\u6cd5\u8fde\u63a5\u7f51\u7edc\uff01");
            } else {
                MIDletKeepc.showMessage("\u63d0\u4ea4\u8bf7\u6c42\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5\uff01");
            }
        }
    }
}
