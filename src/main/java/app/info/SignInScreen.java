/*
 * Daily check-in screen: the constructor lays out a reward label, a blank spacer, the check-in
 * button, a result field and a tip, and the button's action starts the flow in onCommand. While
 * ApiClient reports a logged-out state, any non-back action triggers auto-registration instead.
 * Otherwise submitSignIn posts a signed request to mobile/sign_in, tagged with the button action.
 * onComplete routes by tag: a successful login chains the check-in request, and a check-in
 * response replaces the label texts with what the server returned. MainMenu builds a new instance
 * per visit.
 */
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
    /**
     * The top label first holds the reward text. It is then overwritten by the server's
     * sign_result, or by its reason on failure.
     */
    private TextItem signInResult;
    private TextItem blankField;
    private TextItem tipField;
    private TextItem resultField;

    /**
     * Initializes the sign-in screen with result display fields.
     */
    public SignInScreen() {
        super("每日签到");

        okButton.setText("确定");
        okButton.setListener(this);
        okButton.setActionKey("sk.ok");
        backButton.setText("返回");
        backButton.setListener(this);
        backButton.setActionKey("sk.back");

        signInResult = new TextItem("每日签到成功，最高可获得5分钟通话奖励！");
        signInResult.setX(20);
        signInResult.setY(20);
        signInResult.setStyle(1);
        signInResult.setWrap(true);
        addItem(signInResult);

        blankField = new TextItem("");
        blankField.setStyle(1);
        blankField.setWrap(true);
        addItem(blankField);

        Widget signButton = new MenuItem("立即签到", "singind");
        signButton.setFont(Widget.itemFont);
        signButton.setListener(this);
        addItem(signButton);
        signButton.setY(150);

        refresh();

        resultField = new TextItem("");
        resultField.setStyle(1);
        resultField.setWrap(true);
        addItem(resultField);

        tipField = new TextItem("温馨提示：每日签到，可获得1到5分钟的通话奖励");
        tipField.setStyle(1);
        tipField.setWrap(true);
        addItem(tipField);

        itemList.setLayout(Widget.LAYOUT_FILL);
        itemList.layout();
    }

    public final void onCommand(Object source, String action) {
        // action must not be null, since equals is called on it directly.
        if (action.equals("sk.back")) {
            MIDletKeepc.showScreen(getParent());
            return;
        }

        // While logged out, every action except back starts auto-registration, and the check-in
        // request waits for the login response.
        if (ApiClient.isLoggedOut()) {
            ApiClient.registerAuto(this);
        } else if (action.equals("singind")) {
            MIDletKeepc.showLoading("正在进行签到,请稍候...");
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
            // The sign is the MD5 of kcid, the MD5 of the password and a fixed suffix
            // concatenated, so it changes whenever the password does.
            params.put("sign", Md5.md5(new StringBuffer(String.valueOf(ApiClient.kcid)).append(Md5.md5(ApiClient.password)).append("SIGN_SALT_PLACEHOLDER").toString()));

            // The action ("singind") becomes the request tag that onComplete matches.
            ApiClient.requestAsync(params, "mobile/sign_in", action, this);
        }
    }

    public final void onStart() {
    }

    public final void onComplete(HttpRequestThread response) {
        String tag = response.getTag();
        // The prompt is hidden before the null check, so it closes even for an untagged response.
        MIDletKeepc.hideLoading();

        if (tag == null) {
            return;
        }

        if (tag.equals("action.auto.reg")) {
            String loginResult = ApiClient.parseLogin(response.getResponseData());
            // Login result "0" chains the check-in directly. "8" reports a disabled account and
            // returns to the parent. Any other value, including "-2" and "-16", opens a fresh
            // LoginForm.
            if (loginResult.equals("0")) {
                submitSignIn("singind");
            } else {
                if (loginResult.equals("8")) {
                    MIDletKeepc.showMessage("该帐号已停用,请充值激活！");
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
            // Elapsed time is measured from the request's recorded start: a start of 10000 and a
            // current time of 10850 give 850 ms for the statistic.
            long elapsed = System.currentTimeMillis() - response.getStartTime();
            ApiClient.addStatistic(ApiClient.actionCode1128, elapsed);
            String result = ApiClient.getResult(response.getResponseData());

            // Result "0" is a new check-in; the label shows sign_result and sign_count on separate
            // lines.
            if (result.equals("0")) {
                try {
                    JSONObject json = new JSONObject(response.getResponseData());
                    String signResult = ApiClient.getJsonString(json, "sign_result");
                    try {
                        // A failure to read sign_count is swallowed, so sign_result alone is still
                        // shown.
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
                // Result "1" shows sign_result and sign_count_info without the count line.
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
                // Any other result shows the server's reason. If the body cannot be read, any
                // exception shows a fixed network-check message instead.
                try {
                    JSONObject json = new JSONObject(response.getResponseData());
                    String reason = ApiClient.getJsonString(json, "reason");
                    signInResult.setText(reason);
                } catch (Exception ex) {
                    signInResult.setText("签到失败,请检查网络是否连接正常!");
                    ex.printStackTrace();
                }
            }
            // Soft key labels are reset after every check-in response, whichever branch ran.
            okButton.setText("确认");
            backButton.setText("返回");
        }
    }
}
