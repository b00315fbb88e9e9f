package app.info;

import java.util.Hashtable;

import unnamed.ApiClient;
import unnamed.HttpRequestThread;
import org.json.JSONException;
import org.json.JSONObject;
import unnamed.TextItem;
import unnamed.Md5;
import unnamed.MenuItem;
import unnamed.RequestListener;
import unnamed.Widget;

/**
 * Daily sign-in screen activity.
 * Displays the sign-in reward interface and handles check-in requests
 * including auto-registration if the user is not logged in.
 */
public final class SignInScreen extends BaseScreen implements RequestListener {
    private TextItem signInResult;
    private TextItem blankField;
    private TextItem tipField;
    private TextItem resultField;

    /**
     * Initializes the sign-in screen with result display fields.
     */
    public SignInScreen() {
        super("\u6bcf\u65e5\u7b7e\u5230");

        okButton.setText("\u786e\u5b9a");
        okButton.setListener(this);
        okButton.setActionKey("sk.ok");
        backButton.setText("\u8fd4\u56de");
        backButton.setListener(this);
        backButton.setActionKey("sk.back");

        signInResult = new TextItem("\u6bcf\u65e5\u7b7e\u5230\u6210\u529f\uff0c\u6700\u9ad8\u53ef\u83b7\u5f975\u5206\u949f\u901a\u8bdd\u5956\u52b1\uff01");
        signInResult.setX(20);
        signInResult.setY(20);
        signInResult.setStyle(1);
        signInResult.setWrap(true);
        addItem(signInResult);

        blankField = new TextItem("");
        blankField.setStyle(1);
        blankField.setWrap(true);
        addItem(blankField);

        Widget signButton = new MenuItem("\u7acb\u5373\u7b7e\u5230", "singind");
        signButton.setFont(Widget.itemFont);
        signButton.setListener(this);
        addItem(signButton);
        signButton.setY(150);

        refresh();

        resultField = new TextItem("");
        resultField.setStyle(1);
        resultField.setWrap(true);
        addItem(resultField);

        tipField = new TextItem("\u6e29\u99a8\u63d0\u793a\uff1a\u6bcf\u65e5\u7b7e\u5230\uff0c\u53ef\u83b7\u5f971\u52305\u5206\u949f\u7684\u901a\u8bdd\u5956\u52b1");
        tipField.setStyle(1);
        tipField.setWrap(true);
        addItem(tipField);

        itemList.setLayout(Widget.LAYOUT_FILL);
        itemList.layout();
    }

    public final void onCommand(Object source, String action) {
        if (action.equals("sk.back")) {
            MIDletKeepc.showScreen(getParent());
            return;
        }

        if (ApiClient.isLoggedOut()) {
            ApiClient.registerAuto(this);
        } else if (action.equals("singind")) {
            MIDletKeepc.showLoading("\u6b63\u5728\u8fdb\u884c\u7b7e\u5230,\u8bf7\u7a0d\u5019...");
            submitSignIn(action);
        }
    }

    /**
     * Submits the sign-in request or triggers auto-login if needed.
     *
     * @param action the action tag (to determine if auto-login is needed)
     */
    private void submitSignIn(String action) {
        if (action == null) {
            return;
        }

        if (action.equals("action.auto.reg")) {
            ApiClient.registerAuto(this);
        } else if (action.equals("singind")) {
            Hashtable params = new Hashtable();
            params.put("uid", ApiClient.kcid);
            params.put("pwd", Md5.md5(ApiClient.password));
            params.put("brandid", AppConfig.brandId);
            params.put("pv", "java");
            params.put("v", AppConfig.version);
            params.put("sign", Md5.md5(new StringBuffer(String.valueOf(ApiClient.kcid)).append(Md5.md5(ApiClient.password)).append("SIGN_SALT_PLACEHOLDER").toString()));

            ApiClient.requestAsync(params, "mobile/sign_in", action, this);
        }
    }

    public final void onStart() {
    }

    public final void onComplete(HttpRequestThread response) {
        String tag = response.getTag();
        MIDletKeepc.hideLoading();

        if (tag == null) {
            return;
        }

        if (tag.equals("action.auto.reg")) {
            String loginResult = ApiClient.parseLogin(response.getResponseData());
            if (loginResult.equals("0")) {
                submitSignIn("singind");
            } else {
                if (loginResult.equals("8")) {
                    MIDletKeepc.showMessage("\u8be5\u5e10\u53f7\u5df2\u505c\u7528,\u8bf7\u5145\u503c\u6fc0\u6d3b\uff01");
                    MIDletKeepc.showScreen(getParent());
                    return;
                }
                if (loginResult.equals("-2") || loginResult.equals("-16")) {
                    MIDletKeepc.showScreen(new LoginForm());
                    return;
                }
                MIDletKeepc.showScreen(new LoginForm());
            }
        } else if (tag.equals("singind")) {
            long elapsed = System.currentTimeMillis() - response.getStartTime();
            ApiClient.addStatistic(ApiClient.actionCode1128, elapsed);
            String result = ApiClient.getResult(response.getResponseData());

            if (result.equals("0")) {
                try {
                    JSONObject json = new JSONObject(response.getResponseData());
                    String signResult = ApiClient.getJsonString(json, "sign_result");
                    try {
                        signResult = new StringBuffer(String.valueOf(signResult)).append("\n").append(ApiClient.getJsonString(json, "sign_count")).toString();
                    } catch (Exception ex) {
                    }
                    String signCountInfo = ApiClient.getJsonString(json, "sign_count_info");
                    signInResult.setText(signResult);
                    tipField.setText(signCountInfo);
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                }
            } else if (result.equals("1")) {
                try {
                    JSONObject json = new JSONObject(response.getResponseData());
                    String signResult = ApiClient.getJsonString(json, "sign_result");
                    String signCountInfo = ApiClient.getJsonString(json, "sign_count_info");
                    signInResult.setText(signResult);
                    tipField.setText(signCountInfo);
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                }
            } else {
                try {
                    JSONObject json = new JSONObject(response.getResponseData());
                    String reason = ApiClient.getJsonString(json, "reason");
                    signInResult.setText(reason);
                } catch (Exception ex) {
                    signInResult.setText("\u7b7e\u5230\u5931\u8d25,\u8bf7\u68c0\u67e5\u7f51\u7edc\u662f\u5426\u8fde\u63a5\u6b63\u5e38!");
                    ex.printStackTrace();
                }
            }
            okButton.setText("\u786e\u8ba4");
            backButton.setText("\u8fd4\u56de");
        }
    }
}
