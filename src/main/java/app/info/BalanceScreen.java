package app.info;

import java.util.Hashtable;

import unnamed.ApiClient;
import unnamed.AppState;
import unnamed.HttpRequestThread;
import unnamed.JsonObject;
import unnamed.RequestListener;
import unnamed.Screen;
import unnamed.SignUtil;
import unnamed.TextLabel;

public final class BalanceScreen extends Screen implements RequestListener {
    private TextLabel balanceLabel;

    public BalanceScreen()
    {
        super("账户余额");

        okButton.setLabel("充值");
        okButton.setCommand("sk.charge");
        okButton.setListener(this);

        backButton.setLabel("返回");
        backButton.setCommand("sk.back");
        backButton.setListener(this);
    }

    public final void buildView()
    {
        clearItems();

        container.setPaddingTop(10);
        container.setPaddingLeft(10);
        container.setPaddingRight(10);

        balanceLabel = new TextLabel("我的3G号：连接中..");
        balanceLabel.setColor(0x4C7797);
        balanceLabel.setMultiline(true);

        addItem(balanceLabel);

        container.setLayoutMode(2);
        container.relayout();
        refreshView();
    }

    public final void onShow()
    {
        buildView();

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
            MIDletKeepc.showScreen(getReturnScreen());

        } else if (cmd.equals("sk.charge")) {

            MIDletKeepc.sections.setSelectedIndex(1);
            MIDletKeepc.showScreen(MIDletKeepc.sections);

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
            ApiClient.addStatistic(ApiClient.statBalanceStart, start / 1000);

            Hashtable ht = new Hashtable();

            ht.put("kcid", ApiClient.kcid);
            ht.put("pwd", SignUtil.md5(ApiClient.password));
            ht.put("sign", SignUtil.md5(ApiClient.kcid + "SIGN_KEY_PLACEHOLDER"));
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
                requestBalance("search_balance");

            } else {

                MIDletKeepc.hideLoading();

                if (loginCode.equals("8")) {

                    MIDletKeepc.showMessage("该帐号已停用,请充值激活！");

                } else {

                    MIDletKeepc.sections.infoPanel.setReturnScreen(MIDletKeepc.sections);
                    InfoScreen.recordTimestamp();

                    MIDletKeepc.showScreen(MIDletKeepc.sections.infoPanel);
                }
            }

        } else {

            MIDletKeepc.hideLoading();

            if (resTag.equals("search_balance") ) {

                long stop = System.currentTimeMillis() - res.getStartTime();
                ApiClient.addStatistic(ApiClient.statBalanceDuration, stop);

                String returnValue = "";

                String rc = ApiClient.getResult(res.getResponseData());

                if (rc.equals("0")) {

                    try {

                        JsonObject jo = new JsonObject(res.getResponseData());
                        returnValue = ApiClient.getJsonString(jo, "return_string");
                        AppConfig.callTime = jo.getInt("calltime");

                        AppState.saveCallTime();

                        String validtime = ApiClient.getJsonString(jo, "vip_validtime");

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

                balanceLabel.setText(returnValue);
                System.gc();

                setOkLabel("充值");
            }
        }
    }
}
