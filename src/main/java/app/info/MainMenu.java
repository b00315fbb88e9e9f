/*
 * Builds the seven-entry main menu and routes each entry's action string to a screen. initItems
 * adds the entries in display order with this list as listener. onCommand compares the action
 * against each entry's key, and since the keys differ, at most one branch runs. Most target
 * screens are created on first use and reused, and each gets MIDletKeepc.mainScreen as parent
 * before MIDletKeepc.showScreen puts it on the canvas. The bill entry instead hands an auto-login
 * URL to the device.
 */
package app.info;

import javax.microedition.midlet.MIDlet;

import unnamed.ApiClient;
import unnamed.Codec;
import unnamed.Md5;
import unnamed.MenuItem;
import unnamed.ItemList;
import unnamed.Widget;

/**
 * Main application dashboard menu activity.
 * Displays primary navigation items: balance query, call records,
 * caller ID display, friend recommendation, daily check-in,
 * recharge instructions, and call rates.
 */
public final class MainMenu extends ItemList {
    /**
     * Cached target screens stay null until their entry is first chosen. signInScreen is the
     * exception and is rebuilt on every visit.
     */
    private BalanceScreen queryScreen;
    private FeeInfoForm priceScreen;
    private CallerIdScreen callerScreen;
    private RecommendForm recommendForm;
    private SignInScreen signInScreen;
    private InfoScreen infoScreen;

    /**
     * Creates the main menu with the specified parent screen.
     *
     * @param parent the parent screen for navigation
     */
    public MainMenu(BaseScreen parent) {
        super(parent);
    }

    public final void initItems() {
        // The second MenuItem argument is the action string that onCommand receives for that
        // entry.
        Widget balanceItem = new MenuItem("查询余额", "query");
        balanceItem.setFont(Widget.itemFont);
        balanceItem.setListener(this);
        addItem(balanceItem);

        Widget billItem = new MenuItem("查询话单", "bill_search");
        billItem.setFont(Widget.itemFont);
        billItem.setListener(this);
        addItem(billItem);

        Widget showItem = new MenuItem("来电显示", "show");
        showItem.setFont(Widget.itemFont);
        showItem.setListener(this);
        addItem(showItem);

        Widget friendItem = new MenuItem("推荐好友", "find_friend");
        friendItem.setFont(Widget.itemFont);
        friendItem.setListener(this);
        addItem(friendItem);

        Widget signItem = new MenuItem("每日签到", "singin");
        signItem.setFont(Widget.itemFont);
        signItem.setListener(this);
        addItem(signItem);

        Widget rechargeItem = new MenuItem("充值说明", "recharge");
        rechargeItem.setFont(Widget.itemFont);
        rechargeItem.setListener(this);
        addItem(rechargeItem);

        Widget priceItem = new MenuItem("资费说明", "price_info");
        priceItem.setFont(Widget.itemFont);
        priceItem.setListener(this);
        addItem(priceItem);

        setLayout(Widget.LAYOUT_FILL);
    }

    public final void onCommand(Object source, String action) {
        if (action == null) {
            return;
        }

        if (action.equals("query")) {
            // System.gc() asks the VM to reclaim memory before a screen may be allocated.
            System.gc();
            if (queryScreen == null) {
                queryScreen = new BalanceScreen();
            }
            // The parent is reset on each visit, so Back from the reused screen returns to the
            // main screen.
            queryScreen.setParent(MIDletKeepc.mainScreen);
            MIDletKeepc.showScreen(queryScreen);
        }

        if (action.equals("bill_search")) {
            // Logged-out users get the login form, with the main screen as parent, instead of the
            // bill page.
            if (ApiClient.isLoggedOut()) {
                MIDletKeepc.mainScreen.loginForm.setParent(MIDletKeepc.mainScreen);
                LoginForm.recordTimestamp();
                MIDletKeepc.showScreen(MIDletKeepc.mainScreen.loginForm);
            } else {
                long startTime = System.currentTimeMillis();
                // Records the action with the start time converted from milliseconds to seconds,
                // so 5000123 becomes 5000.
                ApiClient.addStatistic(ApiClient.actionCode1073, startTime / 1000L);
                try {
                    // The target path is encoded with Codec. The key is the MD5 of kcid, the
                    // hashed password and the encoded target concatenated, so all three URL values
                    // are covered by one signature.
                    String encodedTarget = new String(Codec.encode("index.php?history".getBytes()));
                    String md5Password = Md5.md5(ApiClient.password);
                    MIDlet midlet = MIDletKeepc.getInstance();
                    // platformRequest hands the URL to the device. Any exception it throws becomes
                    // the generic failure message.
                    midlet.platformRequest(new StringBuffer("http://wap.service.example/index.php?autoLogin/index/userId/")
                            .append(ApiClient.kcid)
                            .append("/pwd/")
                            .append(md5Password)
                            .append("/targetUrl/")
                            .append(encodedTarget)
                            .append("/key/")
                            .append(Md5.md5(new StringBuffer(String.valueOf(ApiClient.kcid))
                                    .append(md5Password).append(encodedTarget).toString()))
                            .toString());
                } catch (Exception ex) {
                    // Failed to launch browser
                    MIDletKeepc.showMessage("提交请求失败，请稍后再试！");
                }
            }
        }

        if (action.equals("show")) {
            System.gc();
            if (callerScreen == null) {
                callerScreen = new CallerIdScreen();
            }
            // Entry time is recorded on every visit, even when the cached screen is reused.
            callerScreen.recordEntryTime();
            callerScreen.setParent(MIDletKeepc.mainScreen);
            MIDletKeepc.showScreen(callerScreen);
        }

        if (action.equals("find_friend")) {
            System.gc();
            if (recommendForm == null) {
                recommendForm = new RecommendForm();
            }
            recommendForm.setParent(MIDletKeepc.mainScreen);
            MIDletKeepc.showScreen(recommendForm);
        }

        if (action.equals("singin")) {
            // The previous instance is dropped before collecting so its memory can be reclaimed
            // before the new screen is built, giving fresh check-in state each time.
            signInScreen = null;
            System.gc();
            signInScreen = new SignInScreen();
            signInScreen.setParent(MIDletKeepc.mainScreen);
            MIDletKeepc.showScreen(signInScreen);
        }

        if (action.equals("recharge")) {
            System.gc();
            if (infoScreen == null) {
                infoScreen = new InfoScreen("充值说明", 7);
            }
            infoScreen.setParent(MIDletKeepc.mainScreen);
            MIDletKeepc.showScreen(infoScreen);
        }

        if (action.equals("price_info")) {
            if (priceScreen == null) {
                priceScreen = new FeeInfoForm();
            }
            priceScreen.setParent(MIDletKeepc.mainScreen);
            MIDletKeepc.showScreen(priceScreen);
        }
    }
}
