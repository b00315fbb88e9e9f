package app.info;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.ApiClient;
import unnamed.AppDriver;
import unnamed.BaseCanvas;
import unnamed.FormField;
import unnamed.KeySettings;
import unnamed.RecordSettings;
import unnamed.TextItem;
import unnamed.UiResources;

public class AccountTest {
    @BeforeClass
    public static void start() throws Exception {
        AppDriver.start();
    }

    private static void type(Object screen, String field, String text) throws Exception {
        ((FormField) AppDriver.field(screen, field)).setText(text);
    }

    private static String lastSmsTo(String phone) {
        for (int i = AppDriver.service.messages.size() - 1; i >= 0; i--) {
            if (AppDriver.service.messages.get(i)[0].equals(phone)) {
                return AppDriver.service.messages.get(i)[1];
            }
        }
        return null;
    }

    /** A phone registered with the service, as the register screen does. */
    private static void registerPhone(String phone) throws Exception {
        java.util.Map<String, String> p = new java.util.HashMap<String, String>();
        p.put("path", "/mobile/register");
        p.put("phone", phone);
        AppDriver.service.handle("/mobile/register", p);
    }

    @Test
    public void firstStartRegistersTheDeviceAndASecondStartRegistersNothing() throws Exception {
        // the splash screen registers in both connection modes, a second apart
        AppDriver.waitUntil(new AppDriver.Condition() {
            public boolean holds() {
                return AppDriver.requests("/cmwap") >= 2;
            }
        });
        assertFalse(ApiClient.isLoggedOut());
        assertEquals(ApiClient.kcid, AppDriver.service.account(ApiClient.kcid).kcid);
        assertEquals(RecordSettings.getUniqueId(), AppDriver.service.last("/cmwap").get("sid"));
        String kcid = ApiClient.kcid;
        ApiClient.kcid = "";
        ApiClient.loadUser();
        assertEquals(kcid, ApiClient.kcid);
        MIDletKeepc.installRecorded = "false";
        RecordSettings.loadInstallRecord();
        assertEquals("true", MIDletKeepc.installRecorded);
        // a store written with fewer values than it held keeps only those
        UiResources.writeRecords("test.records", new String[] {"a", "b"});
        UiResources.writeRecords("test.records", new String[] {"c"});
        assertArrayEquals(new String[] {"c"}, UiResources.readRecords("test.records"));

        int registrations = AppDriver.requests("/cmwap");
        int installs = AppDriver.requests("/recordinstall");
        AppDriver.show(new SplashScreen());
        AppDriver.waitForScreen(MIDletKeepc.mainScreen);
        assertEquals(registrations, AppDriver.requests("/cmwap"));
        assertEquals(installs, AppDriver.requests("/recordinstall"));
    }

    @Test
    public void failedRegistrationShowsThePromoScreen() throws Exception {
        String port = System.getProperty("http.proxyPort");
        ApiClient.kcid = "";
        System.setProperty("http.proxyPort", "9");
        try {
            AppDriver.show(new SplashScreen());
            AppDriver.waitForScreen(MIDletKeepc.mainScreen.promoForm);
        } finally {
            System.setProperty("http.proxyPort", port);
            ApiClient.loadUser();
        }
        assertEquals("马上注册", ((TextItem) AppDriver.field(MIDletKeepc.mainScreen.promoForm, "okButton")).getText());
        assertEquals("已有帐号", ((TextItem) AppDriver.field(MIDletKeepc.mainScreen.promoForm, "backButton")).getText());
    }

    @Test
    public void registerSendsThePhoneAndReportsEachResult() throws Exception {
        ApiClient.kcid = "";
        try {
            AppDriver.show(MIDletKeepc.mainScreen.promoForm);
            MIDletKeepc.mainScreen.promoForm.onCommand(null, "sk.reg");
            RegisterForm form = MIDletKeepc.mainScreen.registerForm;
            AppDriver.waitForScreen(form);
            form.onCommand(null, "action.reg");
            assertEquals("手机号不能为空，请输入正确的手机号码！", AppDriver.awaitMessage());
            type(form, "phoneInput", "123");
            form.onCommand(null, "action.reg");
            assertEquals("注册失败，手机号有误，请核对后输入正确的手机号码！", AppDriver.awaitMessage());
            type(form, "phoneInput", "13800000001");
            form.onCommand(null, "action.reg");
            assertEquals("注册成功！系统已将登录密码短信发送到您的手机，请注意查收！", AppDriver.waitMessage());
            assertTrue(lastSmsTo("13800000001").startsWith("您的3G帐号："));
            AppDriver.press(KeySettings.leftSoftKey);
            AppDriver.waitForScreen(MIDletKeepc.mainScreen);
            form.onCommand(null, "action.reg");
            assertTrue(AppDriver.awaitMessage().startsWith("您的手机已注册，不能重复注册！"));
        } finally {
            ApiClient.loadUser();
        }
    }

    @Test
    public void logInChecksTheFieldsAndSwitchesTheAccount() throws Exception {
        String own = ApiClient.kcid;
        SettingsMenu settings = new SettingsMenu(MIDletKeepc.mainScreen);
        settings.onCommand(null, "set_account");
        LoginForm form = MIDletKeepc.mainScreen.loginForm;
        AppDriver.waitForScreen(form);
        assertEquals(own, ((FormField) AppDriver.field(form, "accountField")).getText());
        type(form, "accountField", "");
        form.onCommand(null, "action.login");
        assertEquals("请输入用户名！", AppDriver.awaitMessage());
        type(form, "accountField", own);
        type(form, "passwordField", "");
        form.onCommand(null, "action.login");
        assertEquals("请输入密码！", AppDriver.awaitMessage());
        type(form, "passwordField", "wrong");
        form.onCommand(null, "action.login");
        assertEquals("登录失败，账号或密码错误！密码中若有字母，请注意大小写！", AppDriver.awaitMessage());

        // the registered phone's account, with the password the service texted
        registerPhone("13800000002");
        String sms = lastSmsTo("13800000002");
        String kcid = sms.substring(sms.indexOf('：') + 1, sms.indexOf('，'));
        type(form, "accountField", "13800000002");
        type(form, "passwordField", sms.substring(sms.lastIndexOf('：') + 1));
        form.onCommand(null, "action.login");
        AppDriver.waitForScreen(MIDletKeepc.mainScreen);
        assertEquals(kcid, ApiClient.kcid);
        assertEquals("13800000002", ApiClient.bindPhone);
        AppDriver.waitUntil(new AppDriver.Condition() {
            public boolean holds() {
                return ApiClient.kcid.equals(AppDriver.service.last("search_balance").get("kcid"));
            }
        });
        ApiClient.kcid = "";
        ApiClient.loadUser();
        assertEquals(kcid, ApiClient.kcid);

        AppDriver.show(form);
        form.onCommand(null, "find.pw");
        AppDriver.waitForScreen(MIDletKeepc.mainScreen.findPasswordForm);
    }

    @Test
    public void findPasswordTextsItToABoundPhoneOnly() throws Exception {
        new SettingsMenu(MIDletKeepc.mainScreen).onCommand(null, "find_pw");
        FindPasswordForm form = MIDletKeepc.mainScreen.findPasswordForm;
        AppDriver.waitForScreen(form);
        type(form, "phoneField", "");
        form.onCommand(null, "fpass");
        assertEquals("找回密码失败，手机号不能为空，请输入正确的手机号码！", AppDriver.awaitMessage());
        type(form, "phoneField", "13900000009");
        form.onCommand(null, "fpass");
        assertEquals("此号码还未绑定3G号码！", AppDriver.awaitMessage());
        registerPhone("13800000003");
        type(form, "phoneField", "13800000003");
        int sent = AppDriver.service.messages.size();
        form.onCommand(null, "fpass");
        assertEquals("系统已将密码短信发送到您的手机，请注意查收！", AppDriver.awaitMessage());
        assertEquals(sent + 1, AppDriver.service.messages.size());
        assertTrue(lastSmsTo("13800000003").contains("密码"));
    }

    @Test
    public void changePasswordChecksTheFieldsThenChangesIt() throws Exception {
        new SettingsMenu(MIDletKeepc.mainScreen).onCommand(null, "change_pw");
        ChangePasswordForm form = MIDletKeepc.mainScreen.changePasswordForm;
        AppDriver.waitForScreen(form);
        String old = ApiClient.password;
        String[][] cases = {
            {"", "n1", "n1", "请输入旧密码！"},
            {old, " ", "n1", "请输入新密码！"},
            {old, "n1", "", "请输入确认密码！"},
            {old + "x", "n1", "n1", "旧密码输入错误！"},
            {old, "n1", "n2", "新密码跟确认密码不同！"},
            {old, "n1", "n1", "密码修改成功！"},
        };
        for (int i = 0; i < cases.length; i++) {
            type(form, "oldPassword", cases[i][0]);
            type(form, "newPassword", cases[i][1]);
            type(form, "confirmPassword", cases[i][2]);
            form.onCommand(null, "changed");
            assertEquals(cases[i][3], AppDriver.awaitMessage());
        }
        assertEquals("n1", ApiClient.password);
        assertEquals("n1", AppDriver.service.account(ApiClient.kcid).pwd);
        // the old password goes encrypted only
        assertFalse(AppDriver.service.last("change_password").containsValue(old));
        // the md5 that stands for a password hashes all of its bytes
        byte[] bytes = "密码".getBytes();
        assertEquals(String.format("%032x", new java.math.BigInteger(1, java.security.MessageDigest.getInstance("MD5").digest(bytes))), unnamed.Md5.md5("密码"));
        ApiClient.password = "";
        ApiClient.loadUser();
        assertEquals("n1", ApiClient.password);
    }

    @Test
    public void bindPhoneSendsACodeThenBindsThePhone() throws Exception {
        new SettingsMenu(MIDletKeepc.mainScreen).onCommand(null, "band");
        BindPhoneForm form = MIDletKeepc.mainScreen.bindPhoneForm;
        AppDriver.waitForScreen(form);
        form.onCommand(null, "getcode");
        assertEquals("请输入新密保手机号！", AppDriver.awaitMessage());
        type(form, "newPhone", "13700000004");
        type(form, "pwd3g", "");
        form.onCommand(null, "getcode");
        assertEquals("请输入3G密码！", AppDriver.awaitMessage());
        type(form, "pwd3g", ApiClient.password);
        form.onCommand(null, "getcode");
        assertEquals("获取验证码成功，请注意查收短信！", AppDriver.awaitMessage());
        String code = lastSmsTo("13700000004");
        code = code.substring(code.lastIndexOf('：') + 1);
        form.onCommand(null, "chgmobile");
        assertEquals("请输入手机收到验证码！", AppDriver.awaitMessage());
        type(form, "code", "000000".equals(code) ? "111111" : "000000");
        form.onCommand(null, "chgmobile");
        assertEquals("改绑验证码错误！", AppDriver.awaitMessage());
        type(form, "code", code);
        form.onCommand(null, "chgmobile");
        assertEquals("改绑成功！", AppDriver.awaitMessage());
        assertEquals("13700000004", ApiClient.bindPhone);
        assertEquals("13700000004", AppDriver.service.account(ApiClient.kcid).phone);
        ApiClient.bindPhone = "";
        ApiClient.loadUser();
        assertEquals("13700000004", ApiClient.bindPhone);
    }

    @Test
    public void answeringNumberIsSetFromTheSettingsMenu() throws Exception {
        new SettingsMenu(MIDletKeepc.mainScreen).onCommand(null, "set_caller");
        CallerSettingScreen screen = MIDletKeepc.mainScreen.callerSettingScreen;
        AppDriver.waitForScreen(screen);
        type(screen, "callerInput", "");
        screen.onCommand(null, "sk.set.incoming.num");
        assertEquals("请输入号码！", AppDriver.awaitMessage());
        type(screen, "callerInput", "13600000005");
        screen.onCommand(null, "sk.set.incoming.num");
        assertEquals("设置成功！", AppDriver.awaitMessage());
        assertEquals("13600000005", ApiClient.caller);
        assertEquals("原接听号码：13600000005", ((TextItem) AppDriver.field(screen, "originalCallerField")).getText());
        assertTrue(screen.getItems().size() > 0 && screen.itemList.getChildren().contains(AppDriver.field(screen, "originalCallerField")));
    }

    @Test
    public void networkSettingIsShownSavedAndUsedByTheNextRequest() throws Exception {
        new SettingsMenu(MIDletKeepc.mainScreen).onCommand(null, "set_net");
        final BaseScreen screen = (BaseScreen) BaseCanvas.canvas.getCurrent();
        assertTrue(screen instanceof NetworkSettingsForm);
        boolean cmwap = RecordSettings.getCmwap();
        assertTrue(((unnamed.Widget) screen.getItems().elementAt(cmwap ? 0 : 1)).isFocused());
        AppDriver.press(cmwap ? KeySettings.downKey : KeySettings.upKey);
        AppDriver.press(KeySettings.fireKey);
        AppDriver.waitForScreen(MIDletKeepc.mainScreen);
        assertEquals(!cmwap, RecordSettings.getCmwap());
        RecordSettings.loadSettings();
        assertEquals(!cmwap, RecordSettings.getCmwap());
        final int before = AppDriver.requests("search_balance");
        new MainMenu(MIDletKeepc.mainScreen).onCommand(null, "query");
        AppDriver.waitUntil(new AppDriver.Condition() {
            public boolean holds() throws Exception {
                return !AppDriver.loading() && AppDriver.requests("search_balance") > before;
            }
        });
        assertEquals(String.valueOf(!cmwap), AppDriver.service.last("search_balance").get("gateway"));
        RecordSettings.setCmwap(cmwap);
    }
}
