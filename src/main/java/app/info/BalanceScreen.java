/*
 * Shows the account balance. begin rebuilds the screen, then auto-registers when the client is
 * logged out or otherwise goes straight to the balance query. Both requests run asynchronously
 * with this screen as listener, and onComplete dispatches on the request tag, chaining a
 * successful registration into the balance query. The loading indicator shown in begin stays up
 * through that chain until the final response or a failed registration. Successful balance replies
 * also update AppConfig.callTime and the VIP expiry.
 */
package app.info;

import java.util.Hashtable;

import unnamed.ApiClient;
import unnamed.Md5;
import unnamed.HttpRequestThread;
import org.json.JSONObject;
import unnamed.RequestListener;
import unnamed.RecordSettings;
import unnamed.TextItem;
import unnamed.Widget;

public final class BalanceScreen extends BaseScreen implements RequestListener {
    /**
     * Replaced on each onInit; begin and onComplete write to the current instance.
     */
    private TextItem balanceLabel;

    public BalanceScreen()
    {
        super("账户余额");

        // The action keys set here are the strings onCommand compares against.
        okButton.setText("充值");
        okButton.setActionKey("sk.charge");
        okButton.setListener(this);

        backButton.setText("返回");
        backButton.setActionKey("sk.back");
        backButton.setListener(this);
    }

    public final void onInit()
    {
        clearItems();

        itemList.setPaddingTop(10);
        itemList.setPaddingLeft(10);
        itemList.setPaddingRight(10);

        balanceLabel = new TextItem("我的3G号：连接中..");
        balanceLabel.setColor(0x4C7797);
        balanceLabel.setWrap(true);

        addItem(balanceLabel);

        itemList.setLayout(Widget.LAYOUT_FILL);
        itemList.layout();
        refresh();
    }

    public final void begin()
    {
        onInit();

        // The tag chosen here also becomes the request tag that onComplete switches on.
        String tag = null;
        if (ApiClient.isLoggedOut()) {
            
            tag = "action.auto.reg";

        } else {

            tag = "search_balance";
        }

        balanceLabel.setText("我的3G号：" + ApiClient.kcid);
        
        MIDletKeepc.showLoading("正在提取余额信息,请稍候...");
        requestBalance(tag);
    }

    public final void onCommand(Object sender, String cmd)
    {
        if (cmd == null) return;
        if (cmd.equals("sk.back"))
        {
            MIDletKeepc.showScreen(getParent());

        } else if (cmd.equals("sk.charge")) {

            // Tab 1 of the main screen is opened for charging.
            MIDletKeepc.mainScreen.selectTab(1);
            MIDletKeepc.showScreen(MIDletKeepc.mainScreen);

            return;

        }
    }

    private void requestBalance(String tag) {

        if (tag == null) {
            return;
        }

        if (tag.equals("action.auto.reg")) {

            ApiClient.registerAuto(this);

        } else if (tag.equals("search_balance") ) {

            long start = System.currentTimeMillis();
            // The start statistic is logged in seconds, while the matching completion statistic in
            // onComplete is a duration in milliseconds.
            ApiClient.addStatistic(ApiClient.actionCode1071, start / 1000);

            Hashtable ht = new Hashtable();

            ht.put("kcid", ApiClient.kcid);
            // The password is sent as its MD5 hash, and the sign is the MD5 of the account id
            // followed by the key.
            ht.put("pwd", Md5.md5(ApiClient.password));
            ht.put("sign", Md5.md5(ApiClient.kcid + "SIGN_KEY_PLACEHOLDER"));
            ht.put("newclient", "1");

            ApiClient.requestAsync(ht, "mobile/search_balance", "search_balance", this);
        }
    }

    public final void onStart()
    {
    }

    public final void onComplete(HttpRequestThread res)
    {
        String resTag = res.getTag();

        if (resTag == null) {
            return;
        }

        if (resTag.equals("action.auto.reg")) {

            String loginCode = ApiClient.parseLogin(res.getResponseData());

            if (loginCode.equals("0"))
            {
                // Loading is left shown here because the balance query reuses it.
                requestBalance("search_balance");

            } else {

                MIDletKeepc.hideLoading();

                if (loginCode.equals("8")) {

                    MIDletKeepc.showMessage("该帐号已停用,请充值激活！");

                } else {

                    // The login form's back target is set to the main screen before the form is
                    // shown.
                    MIDletKeepc.mainScreen.loginForm.setParent(MIDletKeepc.mainScreen);
                    LoginForm.recordTimestamp();

                    MIDletKeepc.showScreen(MIDletKeepc.mainScreen.loginForm);
                }
            }

        } else {

            MIDletKeepc.hideLoading();

            if (resTag.equals("search_balance") ) {

                long stop = System.currentTimeMillis() - res.getStartTime();
                ApiClient.addStatistic(ApiClient.actionCode2072, stop);

                String returnValue = "";

                String rc = ApiClient.getResult(res.getResponseData());

                if (rc.equals("0")) {

                    try {

                        JSONObject jo = new JSONObject(res.getResponseData());
                        returnValue = ApiClient.getJsonString(jo, "return_string");
                        // getInt throws if "calltime" is missing, which skips the settings save
                        // and the expiry update; the catch only logs this, and the label still
                        // shows the return_string already read.
                        AppConfig.callTime = jo.getInt("calltime");

                        RecordSettings.saveSettings();

                        String validtime = ApiClient.getJsonString(jo, "vip_validtime");

                        // These sentinel values, plus null or empty, clear the stored VIP expiry;
                        // any other text is kept as given.
                        if (validtime == null || validtime.equals("-100") ||
                                validtime.length() < 0 ||
                                validtime.equals("") ||
                                validtime.equals("-101") ||
                                validtime.equals("VIP有效期:")) {

                            ApiClient.vipExpiry = "";

                        } else {

                            ApiClient.vipExpiry = validtime;
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {

                    if (rc.equals("8")) {

                        MIDletKeepc.showMessage("该帐号已停用,请充值激活！");

                    } else if (rc.equals("-100")) {

                        MIDletKeepc.showMessage("无法连接网络！");

                    } else {

                        MIDletKeepc.showMessage("提交请求失败，请稍后再试！");
                    }
                }

                // On any failure code returnValue stays empty, so the label is cleared after the
                // message is shown.
                balanceLabel.setText(returnValue);
                System.gc();

                okButton.setText("充值");
            }
        }
    }
}
