package app.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.ApiClient;
import unnamed.AppDriver;
import unnamed.BaseCanvas;
import unnamed.Codec;
import unnamed.FormField;
import unnamed.KeySettings;
import unnamed.Md5;
import unnamed.MenuItem;
import unnamed.OrderRecord;
import unnamed.RecordSettings;
import unnamed.TextItem;
import unnamed.Widget;

public class RechargeInfoTest {
    @BeforeClass
    public static void start() throws Exception {
        AppDriver.start();
    }

    @Before
    public void onTheMainScreen() throws Exception {
        AppDriver.show(MIDletKeepc.mainScreen);
    }

    private static RechargeForm choosePackage(int option) throws Exception {
        MIDletKeepc.mainScreen.selectTab(1);
        Vector items = MIDletKeepc.mainScreen.itemList.getChildren();
        if (option < 3) {
            for (int i = 0; i < items.size(); i++) {
                if (items.elementAt(i) instanceof MenuItem && ((MenuItem) items.elementAt(i)).getSelectedIndex() == option) {
                    ((MenuItem) items.elementAt(i)).activate();
                }
            }
        } else {
            AppDriver.choose((FormField) items.lastElement(), option - 3);
        }
        return (RechargeForm) BaseCanvas.canvas.getCurrent();
    }

    private static String label(String field) throws Exception {
        return ((TextItem) AppDriver.field(MIDletKeepc.mainScreen.rechargeCardForm, field)).getText();
    }

    private static String pay(String cardNo, String pwd) throws Exception {
        RechargeCardForm form = MIDletKeepc.mainScreen.rechargeCardForm;
        AppDriver.typeInto((FormField) AppDriver.field(form, "cardNoBox"), cardNo);
        AppDriver.typeInto((FormField) AppDriver.field(form, "cardPwdBox"), pwd);
        form.onCommand(null, "dopay");
        return AppDriver.awaitMessage();
    }

    private static String repeat(char c, int n) {
        return new String(new char[n]).replace('\0', c);
    }

    @Test
    public void rechargeCardOrderIsKeptUntilTheServiceReportsItPaid() throws Exception {
        choosePackage(1).onCommand(null, "yidong_charge");
        RechargeCardForm form = MIDletKeepc.mainScreen.rechargeCardForm;
        AppDriver.waitForScreen(form);
        assertEquals("充50元", label("packageValue"));
        assertEquals("移动充值卡", label("methodValue"));
        assertEquals("充值卡序列号位数不对，请输入正确的充值卡序列号！", pay(repeat('1', 15), repeat('2', 18)));
        assertEquals("充值卡密码位数不对，请输入正确的充值卡密码！", pay(repeat('1', 17), repeat('2', 19)));
        int pending = AppConfig.pendingOrders.size();
        assertEquals("提交成功，请在2分钟以后查询余额！", pay(repeat('1', 17), repeat('2', 18)));
        assertEquals("50", AppDriver.service.last("/mobile/charge").get("money"));
        final Vector orders = AppConfig.pendingOrders;
        assertEquals(pending + 1, orders.size());
        String orderId = ((OrderRecord) orders.lastElement()).orderId;

        RechargeCardForm.queryOrderStatus(form);
        AppDriver.waitUntil(new AppDriver.Condition() {
            public boolean holds() {
                Object r = AppDriver.service.last("/mobile/traceorder");
                return r != null && AppDriver.service.requests.get(AppDriver.service.requests.size() - 1) == r;
            }
        });
        Thread.sleep(300);
        assertEquals(pending + 1, orders.size());

        int balance = AppDriver.service.account(ApiClient.kcid).balance;
        AppDriver.service.markPaid(orderId);
        assertEquals(balance + 5000, AppDriver.service.account(ApiClient.kcid).balance);
        RechargeCardForm.queryOrderStatus(form);
        assertEquals("充值成功！订单号：" + orderId, AppDriver.awaitMessage());
        assertEquals(pending, orders.size());
        orders.addElement(new OrderRecord());
        RecordSettings.loadSettings();
        for (int i = 0; i < orders.size(); i++) {
            assertFalse(orderId.equals(((OrderRecord) orders.elementAt(i)).orderId));
        }
    }

    @Test
    public void cardLengthsAreCheckedPerCardTypeAndCounted() throws Exception {
        choosePackage(4).onCommand(null, "liantong_charge");
        RechargeCardForm form = MIDletKeepc.mainScreen.rechargeCardForm;
        assertEquals("充300元", label("packageValue"));
        assertEquals("联通充值卡", label("methodValue"));
        AppDriver.typeInto((FormField) AppDriver.field(form, "cardNoBox"), "1234");
        assertEquals("充值卡号：4/15", ((TextItem) AppDriver.field(AppDriver.field(form, "cardNoBox"), "label")).getText());
        assertEquals("充值卡序列号位数不对，请输入正确的充值卡序列号！", pay(repeat('1', 17), repeat('2', 19)));
        assertEquals("充值卡密码位数不对，请输入正确的充值卡密码！", pay(repeat('1', 15), repeat('2', 18)));

        choosePackage(0).onCommand(null, "dianxin_charge");
        assertEquals("充100元", label("packageValue"));
        assertEquals("充值卡号：0/19", ((TextItem) AppDriver.field(AppDriver.field(form, "cardNoBox"), "label")).getText());
        AppDriver.typeInto((FormField) AppDriver.field(form, "cardPwdBox"), "12345");
        assertEquals("充值卡密码：5/18", ((TextItem) AppDriver.field(AppDriver.field(form, "cardPwdBox"), "label")).getText());
        assertEquals("充值卡序列号位数不对，请输入正确的充值卡序列号！", pay(repeat('1', 15), repeat('2', 18)));
        assertEquals("提交成功，请在2分钟以后查询余额！", pay(repeat('1', 19), repeat('2', 18)));
        assertEquals("203", AppDriver.service.last("/mobile/charge").get("paytype"));
    }

    @Test
    public void alipayOpensTheAccountsRechargePage() throws Exception {
        choosePackage(2).onCommand(null, "zhifubao_charge");
        String target = new String(Codec.encode("index.php?recharge/index/flag/2".getBytes()));
        String pwd = Md5.md5(ApiClient.password);
        assertEquals("http://wap.callservice.example/index.php?autoLogin/index/userId/" + ApiClient.kcid + "/pwd/" + pwd + "/targetUrl/" + target
                + "/key/" + Md5.md5(ApiClient.kcid + pwd + target) + "/version/" + AppConfig.version + "/src/51",
                AppDriver.platformRequests.get(AppDriver.platformRequests.size() - 1));
    }

    /** Opens an info screen, checks that its text wraps and scrolls, and goes back. */
    private static void readAndGoBack(final BaseScreen screen) throws Exception {
        AppDriver.waitForScreen(screen);
        final TextItem text = (TextItem) screen.itemList.getChildren().elementAt(0);
        // the screen lays its items out when it is painted, on the display's thread
        AppDriver.waitUntil(() -> !screen.itemList.isDirty() && text.getItemHeight() > text.getFont().getHeight() * 3);
        if (text.getItemHeight() > screen.itemList.getHeight()) {
            AppDriver.press(KeySettings.downKey);
            assertTrue(screen.itemList.getScrollY() < 0);
        }
        AppDriver.press(KeySettings.rightSoftKey);
        AppDriver.waitForScreen(MIDletKeepc.mainScreen);
    }

    @Test
    public void infoScreensShowTheirTextScrollAndGoBack() throws Exception {
        MIDletKeepc.mainScreen.selectTab(2);
        Vector items = MIDletKeepc.mainScreen.itemList.getChildren();
        assertEquals("暂无最新优惠信息", ((TextItem) items.elementAt(0)).getText());
        ((Widget) items.elementAt(1)).activate();
        BaseScreen offers = (BaseScreen) BaseCanvas.canvas.getCurrent();
        assertEquals("提取相关优惠信息失败， 请检查网络后，重新查询", ((TextItem) offers.itemList.getChildren().elementAt(0)).getText());
        offers.onCommand(null, "sk.charge");
        AppDriver.waitForScreen(MIDletKeepc.mainScreen);
        assertEquals(PackageMenuForm.class, MIDletKeepc.mainScreen.itemList.getClass());

        MainMenu menu = new MainMenu(MIDletKeepc.mainScreen);
        menu.onCommand(null, "recharge");
        readAndGoBack((BaseScreen) BaseCanvas.canvas.getCurrent());
        menu.onCommand(null, "price_info");
        BaseScreen fees = (BaseScreen) BaseCanvas.canvas.getCurrent();
        // all six rules, the last one at the end of the screen
        assertEquals(6, AppConfig.feeItems.size());
        assertTrue(((TextItem) fees.itemList.getChildren().lastElement()).getText().startsWith("6."));
        readAndGoBack(fees);
        MIDletKeepc.mainScreen.onCommand(null, "help");
        readAndGoBack((BaseScreen) BaseCanvas.canvas.getCurrent());
        MIDletKeepc.mainScreen.onCommand(null, "about");
        readAndGoBack((BaseScreen) BaseCanvas.canvas.getCurrent());
    }

    @Test
    public void noticeLineOpensTheServiceMessage() throws Exception {
        String message = SplashScreen.serverMessage;
        assertTrue(message.indexOf(ApiClient.kcid) > 0 || message.startsWith("欢迎"));
        MIDletKeepc.mainScreen.setSelectedIndex(0);
        MIDletKeepc.mainScreen.refreshSelection();
        AppDriver.press(KeySettings.fireKey);
        NoticeScreen notice = (NoticeScreen) BaseCanvas.canvas.getCurrent();
        assertEquals(message, ((TextItem) AppDriver.field(notice, "noticeLabel")).getText());
        AppDriver.press(KeySettings.rightSoftKey);
        AppDriver.waitForScreen(MIDletKeepc.mainScreen);

        SplashScreen.serverMessage = "";
        try {
            MIDletKeepc.mainScreen.begin();
            MIDletKeepc.mainScreen.setSelectedIndex(0);
            AppDriver.press(KeySettings.fireKey);
            assertEquals("暂无公告信息！", ((TextItem) AppDriver.field(BaseCanvas.canvas.getCurrent(), "noticeLabel")).getText());
        } finally {
            SplashScreen.serverMessage = message;
            AppDriver.show(MIDletKeepc.mainScreen);
        }
    }

    /** Opens the popup menu of a page other than the call page and picks the entry. */
    private static void popup(String entry) throws Exception {
        MIDletKeepc.mainScreen.selectTab(3);
        AppDriver.focusPopupEntry(entry);
        AppDriver.press(KeySettings.leftSoftKey);
    }

    @Test
    public void popupMenuEntriesDoTheirJobs() throws Exception {
        popup("自动更新");
        assertEquals("目前已经是最新版本,不用升级！", AppDriver.awaitMessage());
        popup("客服热线");
        assertEquals("tel:" + ApiClient.servicePhone, AppDriver.platformRequests.get(AppDriver.platformRequests.size() - 1));
        popup("官方网站");
        assertEquals("http://wap.vendor.example", AppDriver.platformRequests.get(AppDriver.platformRequests.size() - 1));
        AppConfig.properties.put("kc_link_name", "合作伙伴");
        AppConfig.properties.put("kc_link_url", "http://partner.example/");
        try {
            popup("合作伙伴");
            assertEquals("http://partner.example/", AppDriver.platformRequests.get(AppDriver.platformRequests.size() - 1));
        } finally {
            AppConfig.properties.remove("kc_link_name");
            AppConfig.properties.remove("kc_link_url");
        }
    }

    @Test
    public void exitAsksThenPostsTheUsageStatisticsAndExits() throws Exception {
        popup("退出");
        assertTrue(AppDriver.waitMessage().startsWith("您是否要退出3G电话软件?"));
        AppDriver.exitAndRevive(KeySettings.leftSoftKey);
        java.util.Map<String, String> posted = AppDriver.service.last("action_statistics");
        assertEquals(ApiClient.kcid, posted.get("kcid"));
        JSONArray actions = new org.json.JSONObject(posted.get("action_list")).getJSONArray("AList");
        assertTrue(actions.length() > 0);
        assertEquals("a+b", unnamed.UrlEncoder.urlEncode("a b"));
        assertNull(AppDriver.message());
    }

    @Test
    public void centreKeyPicksTheFocusedPopupEntry() throws Exception {
        MIDletKeepc.mainScreen.selectTab(3);
        AppDriver.focusPopupEntry("帮助中心");
        AppDriver.press(KeySettings.fireKey);
        assertSame(AppDriver.field(MIDletKeepc.mainScreen, "helpScreen"), BaseCanvas.canvas.getCurrent());
    }

    @Test
    public void numberKeysPickTheirPopupEntryAndFivePicksTheFocusedOne() throws Exception {
        MIDletKeepc.mainScreen.selectTab(3);
        int about = AppDriver.focusPopupEntry("关于我们");
        AppDriver.press(KeySettings.upKey);
        AppDriver.press('1' + about);
        assertSame(AppDriver.field(MIDletKeepc.mainScreen, "aboutScreen"), BaseCanvas.canvas.getCurrent());

        AppDriver.show(MIDletKeepc.mainScreen);
        AppDriver.focusPopupEntry("客服热线");
        AppDriver.press('5');
        assertEquals("tel:" + ApiClient.servicePhone, AppDriver.platformRequests.get(AppDriver.platformRequests.size() - 1));
    }
}
