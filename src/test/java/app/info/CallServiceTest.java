package app.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.KeepcService;
import unnamed.ApiClient;
import unnamed.AppDriver;
import unnamed.BaseCanvas;
import unnamed.Codec;
import unnamed.FormField;
import unnamed.HistoryItem;
import unnamed.KeySettings;
import unnamed.Md5;
import unnamed.RecordSettings;
import unnamed.TextItem;
import unnamed.Widget;

public class CallServiceTest {
    private KeepcService.Account account;

    @BeforeClass
    public static void start() throws Exception {
        AppDriver.start();
    }

    @Before
    public void onTheCallTab() throws Exception {
        AppDriver.show(MIDletKeepc.mainScreen);
        MIDletKeepc.mainScreen.selectTab(0);
        account = AppDriver.service.account(ApiClient.kcid);
        account.balance = 6000;
    }

    private static CallPage page() {
        return (CallPage) MIDletKeepc.mainScreen.itemList;
    }

    /** Types the number and presses the call soft key. */
    private static String call(String number) throws Exception {
        ((FormField) AppDriver.field(page(), "phoneInput")).setText(number);
        MIDletKeepc.mainScreen.setSelectedIndex(1);
        AppDriver.press(KeySettings.rightSoftKey);
        return AppDriver.awaitMessage();
    }

    private static HistoryItem top() {
        return (HistoryItem) RecordSettings.callLog.elementAt(0);
    }

    /** The call log as saved in RMS; the one in memory stays. */
    private static java.util.Vector saved() {
        java.util.Vector shown = (java.util.Vector) RecordSettings.callLog.clone();
        RecordSettings.loadCallLog();
        java.util.Vector saved = (java.util.Vector) RecordSettings.callLog.clone();
        RecordSettings.callLog.removeAllElements();
        for (int i = 0; i < shown.size(); i++) {
            RecordSettings.callLog.addElement(shown.elementAt(i));
        }
        return saved;
    }

    private static void selectRow(String number) {
        java.util.Vector items = MIDletKeepc.mainScreen.getItems();
        for (int i = 0; i < items.size(); i++) {
            if (items.elementAt(i) instanceof KeyValueItem && ((KeyValueItem) items.elementAt(i)).entry.getName().equals(number)) {
                MIDletKeepc.mainScreen.setSelectedIndex(i);
                MIDletKeepc.mainScreen.refreshSelection();
                return;
            }
        }
        throw new AssertionError("no row " + number);
    }

    @Test
    public void callPlacesTheCallAndKeepsTheNumberOnTopOfTheHistory() throws Exception {
        account.caller = "13600000010";
        assertEquals("发起呼叫成功！系统将先呼叫你的手机，请注意接听来电！", call("13512345678"));
        assertEquals("13512345678", AppDriver.service.last("/mobile/call").get("called_number"));
        assertEquals("13512345678", top().getName());
        int calls = top().duration;
        assertEquals("", ((FormField) AppDriver.field(page(), "phoneInput")).getText());
        assertEquals("13512345678", ((KeyValueItem) MIDletKeepc.mainScreen.getSelectedItem()).entry.getName());
        assertTrue(((KeyValueItem) MIDletKeepc.mainScreen.getSelectedItem()).value.endsWith("秒钟前"));

        // with the row selected, calling calls that number again
        AppDriver.press(KeySettings.rightSoftKey);
        AppDriver.awaitMessage();
        assertEquals("13512345678", AppDriver.service.last("/mobile/call").get("called_number"));
        assertEquals(calls + 1, top().duration);

        // kept per account in RMS
        HistoryItem saved = (HistoryItem) saved().elementAt(0);
        assertEquals("13512345678", saved.getName());
        assertEquals(calls + 1, saved.duration);
    }

    @Test
    public void callReportsEachRefusal() throws Exception {
        account.caller = "";
        account.phone = "";
        assertEquals("请输入手机号码！", call(""));
        assertEquals("呼叫失败，请在“帐户服务”->“设置接听号”里设置你的手机号。", call("13512340001"));
        account.caller = "13600000011";
        assertEquals("呼叫失败，号码错误，请查证手机号前不能加0或固话前加区号！", call("12345"));
        assertEquals("呼叫失败，不能够拨打自己的号码", call("13600000011"));
        account.balance = 0;
        assertEquals("余额不足，请充值！", call("13512340001"));
        String password = ApiClient.password;
        ApiClient.password = "wrong";
        try {
            assertEquals("帐号或密码错误！", call("13512340001"));
        } finally {
            ApiClient.password = password;
        }
    }

    @Test
    public void callWhileLoggedOutRegistersFirst() throws Exception {
        // registration gives back the device's account, whichever account was logged in before
        String kcid = AppDriver.deviceKcid;
        AppDriver.service.account(kcid).caller = "13600000012";
        AppDriver.service.account(kcid).balance = 6000;
        ApiClient.kcid = "";
        assertEquals("发起呼叫成功！系统将先呼叫你的手机，请注意接听来电！", call("13512340002"));
        assertEquals(kcid, ApiClient.kcid);
        assertEquals(kcid, AppDriver.service.last("/mobile/call").get("kcid"));
    }

    @Test
    public void historyMenuDeletesTheRowOrClearsAllAndKeepsThat() throws Exception {
        account.caller = "13600000013";
        call("13512340003");
        call("13512340004");
        selectRow("13512340003");
        AppDriver.press(KeySettings.leftSoftKey);
        assertEquals("1.删除记录", ((TextItem) ((java.util.Vector) AppDriver.field(AppDriver.field(MIDletKeepc.mainScreen, "popup"), "items")).elementAt(0)).getText());
        AppDriver.press(KeySettings.leftSoftKey);
        java.util.Vector saved = saved();
        assertEquals("13512340004", ((HistoryItem) saved.elementAt(0)).getName());
        for (int i = 0; i < saved.size(); i++) {
            assertFalse(((HistoryItem) saved.elementAt(i)).getName().equals("13512340003"));
        }

        selectRow("13512340004");
        AppDriver.press(KeySettings.leftSoftKey);
        AppDriver.press(KeySettings.downKey);
        AppDriver.press(KeySettings.leftSoftKey);
        assertEquals(0, RecordSettings.callLog.size());
        assertEquals(0, saved().size());
        for (int i = 0; i < MIDletKeepc.mainScreen.getItems().size(); i++) {
            assertFalse(MIDletKeepc.mainScreen.getItems().elementAt(i) instanceof KeyValueItem);
        }
    }

    private static void openFromMainMenu(String action) {
        new MainMenu(MIDletKeepc.mainScreen).onCommand(null, action);
    }

    @Test
    public void balanceShowsTheServiceAnswerAndTheVipBadgeWhileValid() throws Exception {
        account.vipUntil = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 86400000L * 30));
        openFromMainMenu("query");
        final BalanceScreen screen = (BalanceScreen) BaseCanvas.canvas.getCurrent();
        AppDriver.waitUntil(new AppDriver.Condition() {
            public boolean holds() throws Exception {
                return !AppDriver.loading() && ((TextItem) AppDriver.field(screen, "balanceLabel")).getText().indexOf("余额") >= 0;
            }
        });
        assertEquals("我的3G号：" + account.kcid + "\n余额：60.00元\n可通话400分钟", ((TextItem) AppDriver.field(screen, "balanceLabel")).getText());
        assertTrue(ApiClient.isVipValid());

        account.vipUntil = "2020-01-01";
        AppDriver.show(screen);
        AppDriver.waitUntil(new AppDriver.Condition() {
            public boolean holds() throws Exception {
                return !AppDriver.loading() && !ApiClient.isVipValid();
            }
        });

        screen.onCommand(null, "sk.charge");
        AppDriver.waitForScreen(MIDletKeepc.mainScreen);
        assertEquals(PackageMenuForm.class, MIDletKeepc.mainScreen.itemList.getClass());
    }

    @Test
    public void billQueryOpensTheAccountsBillOrAsksToLogIn() throws Exception {
        openFromMainMenu("bill_search");
        String target = new String(Codec.encode("index.php?history".getBytes()));
        assertEquals("aW5kZXgucGhwP2hpc3Rvcnk=", target);
        String pwd = Md5.md5(ApiClient.password);
        assertEquals("http://wap.service.example/index.php?autoLogin/index/userId/" + ApiClient.kcid + "/pwd/" + pwd
                + "/targetUrl/" + target + "/key/" + Md5.md5(ApiClient.kcid + pwd + target),
                AppDriver.platformRequests.get(AppDriver.platformRequests.size() - 1));
        String kcid = ApiClient.kcid;
        ApiClient.kcid = "";
        try {
            openFromMainMenu("bill_search");
            assertEquals(MIDletKeepc.mainScreen.loginForm, BaseCanvas.canvas.getCurrent());
        } finally {
            ApiClient.kcid = kcid;
        }
    }

    private static Widget button(CallerIdScreen screen, String name) throws Exception {
        Widget button = (Widget) AppDriver.field(screen, name);
        assertTrue(name, screen.getItems().contains(button));
        return button;
    }

    private static String text(CallerIdScreen screen) throws Exception {
        return ((TextItem) AppDriver.field(screen, "infoItem")).getText();
    }

    @Test
    public void callerIdOpensStopsCancelsAndRecovers() throws Exception {
        account.balance = 500;
        openFromMainMenu("show");
        final CallerIdScreen screen = (CallerIdScreen) BaseCanvas.canvas.getCurrent();
        AppDriver.waitUntil(new AppDriver.Condition() {
            public boolean holds() throws Exception {
                return !AppDriver.loading() && text(screen).startsWith("全国首创");
            }
        });
        button(screen, "openButton").activate();
        AppDriver.waitMessage();
        AppDriver.press(KeySettings.leftSoftKey);
        assertEquals("账户余额不足，请及时充值", AppDriver.awaitMessage());

        account.balance = 6000;
        button(screen, "openButton").activate();
        AppDriver.waitMessage();
        AppDriver.press(KeySettings.leftSoftKey);
        assertEquals("尊敬的客户：您已开通6元来电显示包月业务，感谢您的支持!", AppDriver.awaitMessage());
        assertEquals(5400, account.balance);
        assertTrue(text(screen).startsWith("您已成功开通"));
        button(screen, "stopButton");

        button(screen, "cancelButton").activate();
        AppDriver.waitMessage();
        AppDriver.press(KeySettings.leftSoftKey);
        assertEquals("取消自动续费成功", AppDriver.awaitMessage());
        assertTrue(text(screen).startsWith("您的“来电显示”服务于" + account.showUntil));

        button(screen, "recoverButton").activate();
        AppDriver.waitMessage();
        AppDriver.press(KeySettings.leftSoftKey);
        assertEquals("开通自动续费成功", AppDriver.awaitMessage());
        button(screen, "cancelButton");

        button(screen, "stopButton").activate();
        AppDriver.waitMessage();
        AppDriver.press(KeySettings.leftSoftKey);
        assertEquals("取消服务成功", AppDriver.awaitMessage());
        button(screen, "openButton");
        assertEquals(0, account.showStatus);

        // a search that gets no answer says so
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", "9");
        try {
            AppDriver.show(screen);
            assertEquals("无法连接网络！", AppDriver.awaitMessage());
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }

    @Test
    public void signInRewardsOnceADay() throws Exception {
        openFromMainMenu("singin");
        SignInScreen screen = (SignInScreen) BaseCanvas.canvas.getCurrent();
        screen.onCommand(null, "singind");
        final TextItem result = (TextItem) AppDriver.field(screen, "signInResult");
        AppDriver.waitUntil(new AppDriver.Condition() {
            public boolean holds() throws Exception {
                return !AppDriver.loading() && result.getText().startsWith("签到成功");
            }
        });
        assertEquals("签到成功，获得1分钟通话奖励！\n本月已签到1次", result.getText());
        assertEquals(6015, account.balance);
        screen.onCommand(null, "singind");
        AppDriver.waitUntil(new AppDriver.Condition() {
            public boolean holds() throws Exception {
                return !AppDriver.loading() && result.getText().startsWith("您今天已经签到过了");
            }
        });
        assertEquals(6015, account.balance);

        // back while logged out only goes back: no registration, no sign-in
        int registrations = AppDriver.requests("/cmwap");
        ApiClient.kcid = "";
        try {
            openFromMainMenu("singin");
            AppDriver.press(KeySettings.rightSoftKey);
            assertEquals(MIDletKeepc.mainScreen, BaseCanvas.canvas.getCurrent());
            Thread.sleep(500);
            assertEquals(registrations, AppDriver.requests("/cmwap"));
        } finally {
            ApiClient.loadUser();
        }
    }

    @Test
    public void recommendTextsTheFriend() throws Exception {
        openFromMainMenu("find_friend");
        RecommendForm form = (RecommendForm) BaseCanvas.canvas.getCurrent();
        ((FormField) AppDriver.field(form, "friendPhone")).setText("");
        form.onCommand(null, "commend");
        assertEquals("请输入好友手机号！", AppDriver.awaitMessage());
        ((FormField) AppDriver.field(form, "friendPhone")).setText("13300000020");
        String text = ((FormField) AppDriver.field(form, "messageText")).getText();
        ((FormField) AppDriver.field(form, "messageText")).setText("");
        form.onCommand(null, "commend");
        assertEquals("请输入短信内容！", AppDriver.awaitMessage());
        ((FormField) AppDriver.field(form, "messageText")).setText(text);
        form.onCommand(null, "commend");
        assertEquals("推荐成功！", AppDriver.awaitMessage());
        String[] sms = AppDriver.service.messages.get(AppDriver.service.messages.size() - 1);
        assertEquals("13300000020", sms[0]);
        assertEquals(text, sms[1]);
    }
}
