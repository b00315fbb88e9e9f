/*
 * Drives the caller-ID subscription screen, which shows the user's subscription state and the
 * actions that fit it. begin lays out the screen and starts a lookup; a logged-out user is
 * auto-registered first, and a successful registration reissues the lookup. Each button asks for
 * confirmation, giving the dialog an operation command and this screen as listener; that command
 * builds a signed request to mobile/shownumber tagged with the operation. onComplete switches on
 * that tag, then rewrites the info text and the visible buttons. The lookup stores renewalTime,
 * callerIdStatus and callerIdFlag in ApiClient, and later success texts reuse that renewalTime.
 */
package app.info;

import java.util.Hashtable;

import unnamed.MenuItem;
import unnamed.HttpRequestThread;
import org.json.JSONObject;
import unnamed.Md5;
import unnamed.MessageDialog;
import unnamed.ApiClient;
import unnamed.RequestListener;
import unnamed.Widget;
import unnamed.TextItem;

/**
 * The caller-ID service (来电显示): looks it up, opens and cancels it, and turns its automatic renewal off and on.
 */
public final class CallerIdScreen extends BaseScreen implements RequestListener {
    /**
     * The four buttons are built once and are never in the list at construction; clearButtons
     * removes all four before a handler adds the pair that matches the new state.
     */
    private MenuItem openButton;
    private MenuItem stopButton;
    private MenuItem cancelButton;
    private MenuItem recoverButton;
    private TextItem infoItem;
    /**
     * Parsed from the lookup's status field and 0 until a lookup succeeds; btn_open reads it to
     * choose between the charging prompt and the already-open prompt.
     */
    private int subscriptionStatus;

    public CallerIdScreen() {
        super("来电显示");
        // okButton and backButton come from BaseScreen; a "sk.back" command returns to the parent
        // screen, while "sk.ok" matches no branch in onCommand and does nothing.
        okButton.setText("确定");
        okButton.setListener(this);
        okButton.setActionKey("sk.ok");

        backButton.setListener(this);
        backButton.setText("返回");
        backButton.setActionKey("sk.back");

        // infoItem is the only item added here, so the screen starts with just an empty wrapped
        // text until a response handler fills it and adds buttons.
        infoItem = new TextItem("");
        infoItem.setStyle(0);
        infoItem.setWrap(true);
        addItem(infoItem);

        openButton = new MenuItem("立即开通", "btn_open");
        openButton.setListener(this);
        openButton.setStyle(Widget.defaultStyle);

        stopButton = new MenuItem("取消服务", "btn_stop");
        stopButton.setListener(this);
        stopButton.setStyle(Widget.defaultStyle);

        cancelButton = new MenuItem("停止续费", "btn_cancel");
        cancelButton.setListener(this);
        cancelButton.setStyle(Widget.defaultStyle);

        recoverButton = new MenuItem("开通续费", "btn_recover");
        recoverButton.setListener(this);
        recoverButton.setStyle(Widget.defaultStyle);
    }

    /**
     * Layout and refresh happen before the lookup so the screen is drawn while the request is
     * pending; the buttons only appear once onComplete handles "search".
     */
    public final void begin() {
        itemList.setFocusIndex(2);
        itemList.layout();
        refresh();
        startSearch();
    }

    public static void recordEntryTime() {
        // record visit action
        long time = System.currentTimeMillis();
        // The statistic takes seconds, so the millisecond clock is divided by 1000, e.g.
        // 1,700,000,000,123 ms becomes 1,700,000,000.
        ApiClient.addStatistic(ApiClient.actionCode1082, time / 1000);
    }

    public final void startSearch() {
        String action;
        // A logged-out user cannot be looked up yet, so registration runs first and its completion
        // handler issues "search".
        if (ApiClient.isLoggedOut()) {
            action = "action.auto.reg";
        } else {
            action = "search";
        }
        MIDletKeepc.showLoading("正在提取用户信息,请稍候...");
        onCommand(this, action);
    }

    private void showMessage(String msg) {
        infoItem.setText(msg);
        itemList.setVisible(true);
    }

    private void clearButtons() {
        removeItem(openButton);
        removeItem(stopButton);
        removeItem(cancelButton);
        removeItem(recoverButton);
    }

    /**
     * Button commands only open a confirmation dialog and return; the operation commands and
     * "search" fall through to build the request; "action.auto.reg" delegates to
     * ApiClient.registerAuto.
     */
    public final void onCommand(Object sender, String cmd) {
        String action;

        if (cmd == null) {
            return;
        } else if (cmd.equals("sk.back")) {
            MIDletKeepc.showScreen(getParent());
            return;
        } else if (cmd.equals("btn_open")) {
            long time = System.currentTimeMillis();
            ApiClient.addStatistic(ApiClient.actionCode1083, time / 1000);

            // ask for confirmation
            String info;
            // Until a lookup has parsed a status, subscriptionStatus is 0, so the user is shown
            // the charging prompt.
            if (subscriptionStatus == 0) {
                info = "尊敬的客户，您是否开通6元/月来电显示服务，系统将从您的3G钱包扣除？";
            } else {
                info = "来显已开通，服务期间重复开通不扣费";
            }
            MIDletKeepc.showDialog(info, "open", "确认", MessageDialog.backMessageKey,
                    "取消", this);
            return;
        } else if (cmd.equals("btn_stop")) {
            // ask for confirmation
            String info = "您是否关闭来电显示服务，若关闭，对方将不能识别您的来电？";
            MIDletKeepc.showDialog(info, "stop", "确认", MessageDialog.backMessageKey,
                    "取消", this);
            return;
        } else if (cmd.equals("btn_cancel")) {
            // ask for confirmation
            String info = "您是否停止自动续费功能？ ";
            MIDletKeepc.showDialog(info, "cancel", "确认", MessageDialog.backMessageKey,
                    "取消", this);
            return;
        } else if (cmd.equals("btn_recover")) {
            // ask for confirmation
            String info = "您是否开通自动续费功能？ ";
            MIDletKeepc.showDialog(info, "recover", "确认", MessageDialog.backMessageKey,
                    "取消", this);
            return;
        } else if (cmd.equals("search") || cmd.equals("open") || cmd.equals("stop")
                || cmd.equals("cancel") || cmd.equals("recover")) {
            // the lookup and each operation send their action as the operate parameter
            action = cmd;
        } else if (cmd.equals("action.auto.reg")) {
            ApiClient.registerAuto(this);
            return;
        } else {
            return;
        }

        // The request shares one parameter set: account id, hashed password, the operation, a
        // fresh random sn and a fixed brand id.
        MIDletKeepc.showLoading("正在处理，请稍后...");
        Hashtable ht = new Hashtable();
        String sn = Md5.randomDigits();
        ht.put("uid", ApiClient.kcid);
        ht.put("pwd", Md5.md5(ApiClient.password));
        ht.put("operate", action);
        ht.put("sn", sn);
        ht.put("brandid", "3g");
        StringBuffer sb = new StringBuffer();
        // The signature is the MD5 of kcid, md5(password), sn, action and the key constant
        // concatenated in that order, e.g. for "cancel" the action text sits between sn and the
        // key, so every operation and request gets a different sign.
        sb.append(ApiClient.kcid).append(Md5.md5(ApiClient.password)).append(sn)
                .append(action).append("SIGN_KEY_PLACEHOLDER");
        ht.put("sign", Md5.md5(sb.toString()));
        // The action string is passed as the request tag that onComplete reads back with getTag to
        // choose its handler.
        ApiClient.requestAsync(ht, "mobile/shownumber", action, this);
    }

    public final void onStart() {
        MIDletKeepc.showLoading("正在连接网络,请稍侯...");
    }

    public final void onComplete(HttpRequestThread request) {
        String cmd = request.getTag();
        // Loading is hidden before any branch, so every outcome, including an unknown tag, clears
        // the indicator shown in onStart or startSearch.
        MIDletKeepc.hideLoading();
        if (cmd == null) {
            return;
        }
        if (cmd.equals("action.auto.reg")) {
            // register free account
            String loginResult = ApiClient.parseLogin(request.getResponseData());
            // "0" retries the lookup, "8" reports a disabled account, and any other result opens
            // the login form whose parent is this screen's parent.
            if (loginResult.equals("0")) {
                onCommand(this, "search");
            } else if (loginResult.equals("8")) {
                MIDletKeepc.showMessage("该帐号已停用,请充值激活！");
            } else {
                MIDletKeepc.mainScreen.loginForm.setParent(getParent());
                LoginForm.recordTimestamp();
                MIDletKeepc.showScreen(MIDletKeepc.mainScreen.loginForm);
            }
        } else if (cmd.equals("search")) {
            // The statistic is the round trip in milliseconds, measured from the request's start
            // time to this callback.
            long delay = System.currentTimeMillis() - request.getStartTime();
            ApiClient.addStatistic(ApiClient.actionCode2084, delay);
            String response = request.getResponseData();
            // Any failure here, such as bad JSON or a non-numeric status making parseInt throw,
            // ends the handler with a message: a null response means no network, otherwise a
            // generic retry message.
            try {
                JSONObject json = new JSONObject(request.getResponseData());
                ApiClient.renewalTime = ApiClient.getJsonString(json, "renewal_time");
                ApiClient.callerIdStatus = ApiClient.getJsonString(json, "status");
                ApiClient.callerIdFlag = ApiClient.getJsonString(json, "flag");
                subscriptionStatus = Integer.parseInt(ApiClient.callerIdStatus);
            } catch (Exception e) {
                e.printStackTrace();
                MIDletKeepc.showMessage(response == null ? "无法连接网络！" : "提交请求失败，请稍后再试！");
                return;
            }

            // Status is a numeric string here because parseInt succeeded. Status "1" with flag "2"
            // means active with auto-renewal (stop and cancel); any status other than "1" or "-6"
            // means not subscribed (open); "1" with "1" means renewal stopped (stop and recover).
            // Status "1" with another flag, e.g. "3", matches no branch and the previous buttons
            // stay.
            final String status = ApiClient.callerIdStatus;
            final String flag = ApiClient.callerIdFlag;
            if (status.equals("1") && flag.equals("2")) {
                // open
                StringBuffer info = new StringBuffer("您已成功开通“来电显示”服务，");
                info.append("于").append(ApiClient.renewalTime).append("日到期，服务期满将自动续费。");
                info.append("如需停止自动续费，请点击“停止续费”，服务期满将自动关闭此业务；");
                info.append("如需立即关闭此业务并停止自动续费，请点击“取消服务”");
                showMessage(info.toString());
                clearButtons();
                addItem(stopButton);
                addItem(cancelButton);
            } else if (!status.equals("1") && !status.equals("-6")) {
                // not opened
                String info = "全国首创——来电显示，您拨打电话，对方立即识别您的去电，成功开通即从您的3G钱包自动扣费，本功能服务费：6元/月";
                showMessage(info);
                clearButtons();
                addItem(openButton);
            } else if (status.equals("1") && flag.equals("1")) {
                // cancelled
                StringBuffer info = new StringBuffer("您的“来电显示”服务于");
                info.append(ApiClient.renewalTime).append("日到期，如需立即关闭此业务，");
                info.append("请点击“取消服务”；");
                showMessage(info.toString());
                clearButtons();
                addItem(stopButton);
                addItem(recoverButton);
            } else if (status.equals("-6")) {
                addItem(stopButton);
            }
            refresh();
        } else if (cmd.equals("open")) {
            // Success rebuilds the active-with-renewal layout, but renewalTime is not reread, so
            // the text shows the value the last lookup stored.
            long delay = System.currentTimeMillis() - request.getStartTime();
            ApiClient.addStatistic(ApiClient.actionCode2085, delay);
            String response = request.getResponseData();
            String result = ApiClient.getResult(response);
            String reason = ApiClient.getReason(response);

            // Known codes get fixed messages; any other code shows the server's reason text
            // instead.
            if (result.equals("0")) {
                MIDletKeepc.showMessage("尊敬的客户：您已开通6元来电显示包月业务，感谢您的支持!");
                //opened
                StringBuffer info = new StringBuffer("您已成功开通“来电显示”服务，");
                info.append("于").append(ApiClient.renewalTime).append("日到期，服务期满将自动续费。");
                info.append("如需停止自动续费，请点击“停止续费”，服务期满将自动关闭此业务；");
                info.append("如需立即关闭此业务并停止自动续费，请点击“取消服务”");
                showMessage(info.toString());
                clearButtons();
                addItem(stopButton);
                addItem(cancelButton);
                refresh();
            } else if (result.equals("-1")) {
                MIDletKeepc.showMessage("账户余额不足，请及时充值");
            } else if (result.equals("-2")) {
                MIDletKeepc.showMessage("已开通不能再开");
                this.backButton.setText("返回");

            } else if (result.equals("-6")) {
                MIDletKeepc.showMessage("sign错误");
            } else if (result.equals("-3")) {
                MIDletKeepc.showMessage("重复操作开通，请一个小时候再操作");
            } else if (result.equals("-10")) {
                MIDletKeepc.showMessage("操作失败");
            } else {
                MIDletKeepc.showMessage(reason);
            }
        } else if (cmd.equals("cancel")) {
            // A successful cancel switches to the renewal-stopped layout: stop plus recover, with
            // the stored expiry date.
            String response = request.getResponseData();
            String result = ApiClient.getResult(response);
            String reason = ApiClient.getReason(response);
            if (result.equals("0")) {
                MIDletKeepc.showMessage("取消自动续费成功");
                StringBuffer info = new StringBuffer("您的“来电显示”服务于");
                info.append(ApiClient.renewalTime).append("日到期，如需立即关闭此业务，");
                info.append("请点击“取消服务”；");
                showMessage(info.toString());
                clearButtons();
                addItem(stopButton);
                addItem(recoverButton);
                refresh();
            } else if (result.equals("-1")) {
                MIDletKeepc.showMessage("取消续费失败");
            } else if (result.equals("-6")) {
                MIDletKeepc.showMessage("sign错误");
            } else if (result.equals("-10")) {
                MIDletKeepc.showMessage("操作失败");
            } else {
                MIDletKeepc.showMessage(reason);
            }
        } else if (cmd.equals("recover")) {
            // Only "0" is treated as success here, giving the active-with-renewal buttons; every
            // other code shows the server reason.
            String response = request.getResponseData();
            String result = ApiClient.getResult(response);
            String reason = ApiClient.getReason(response);
            if (result.equals("0")) {
                MIDletKeepc.showMessage("开通自动续费成功");
                // auto renewal on
                showMessage("服务到期后系统将帮您自动续费，可继续使用来电显示");
                clearButtons();
                addItem(stopButton);
                addItem(cancelButton);
                refresh();
            } else {
                MIDletKeepc.showMessage(reason);
            }
        } else if (cmd.equals("stop")) {
            // A successful stop returns the screen to the not-subscribed layout with only the open
            // button.
            String response = request.getResponseData();
            String result = ApiClient.getResult(response);
            String reason = ApiClient.getReason(response);
            if (result.equals("0")) {
                MIDletKeepc.showMessage("取消服务成功");
                // not opened
                String info = "全国首创——来电显示，您拨打电话，对方立即识别您的去电，成功开通即从您的3G钱包自动扣费，本功能服务费：6元/月";
                showMessage(info);
                clearButtons();
                addItem(openButton);
                refresh();
            } else if (result.equals("-1")) {
                MIDletKeepc.showMessage("取消服务失败");
            } else if (result.equals("-6")) {
                MIDletKeepc.showMessage("sign错误");
            } else if (result.equals("-10")) {
                MIDletKeepc.showMessage("操作失败");
            } else {
                MIDletKeepc.showMessage(reason);
            }
        }
    }
}
