/*
 * Builds the home screen: a row of five tabs, each owning a panel, with a bulletin bar beneath
 * them and the focused tab's panel filling the space above the bottom bar. Key presses, pointer
 * taps and commands from menus, buttons and dialogs all flow into onCommand or selectTab.
 * selectTab rebuilds the shared items list that the base class uses for focus, with the bulletin
 * bar first and then the panel's focusable children. buildMenu rebuilds the popup menu whenever
 * the context changes. The exit path posts usage statistics before a callback closes the app.
 */
package app.info;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import unnamed.RecordSettings;
import org.json.JSONException;
import org.json.JSONObject;
import unnamed.Keys;
import unnamed.Md5;
import unnamed.MenuItem;
import unnamed.UrlEncoder;
import unnamed.UiResources;
import unnamed.Widget;
import unnamed.ApiClient;
import unnamed.BulletinBar;
import unnamed.ItemList;
import unnamed.MessageDialog;

public final class MainScreen extends BaseScreen {
    /**
     * Static, so it is shared rather than held per instance; it is created in initItems and must
     * exist before layoutItems, paint or selectTab read it.
     */
    private static BulletinBar bulletinBar;
    private NoticeScreen bulletinView;
    private InfoScreen helpScreen;
    private InfoScreen aboutScreen;
    public LoginForm loginForm;
    public FindPasswordForm findPasswordForm;
    public ChangePasswordForm changePasswordForm;
    public BindPhoneForm bindPhoneForm;
    public PhoneCallPromoForm promoForm;
    public RechargeCardForm rechargeCardForm;
    public RegisterForm registerForm;
    public CallerSettingScreen callerSettingScreen;
    private InfoScreen favInfoScreen;
    /**
     * Index into tabs of the focused tab; 0 is the call page, and several commands check for it
     * before casting that tab's panel to CallPage.
     */
    private int currentIndex = 0;
    /**
     * MenuItem entries, one per tab, in the order initItems adds them, so each position matches
     * its panel index.
     */
    private Vector tabs = new Vector(10);

    public MainScreen() {
        // Registered as the global main screen before any of the forms below or the tab panels are
        // constructed.
        MIDletKeepc.mainScreen = this;
        setTitle("3G电话" + AppConfig.version);
        buildMenu(false);
        backButton.setText("退出");
        backButton.setActionKey("exit");
        backButton.setListener(this);
        this.registerForm = new RegisterForm();
        this.findPasswordForm = new FindPasswordForm();
        this.changePasswordForm = new ChangePasswordForm();
        this.callerSettingScreen = new CallerSettingScreen();
        this.bindPhoneForm = new BindPhoneForm();
        this.loginForm = new LoginForm();
        this.promoForm = new PhoneCallPromoForm();
        this.rechargeCardForm = new RechargeCardForm("");
        // initItems must run before layoutItems, which sizes the tabs and the bulletin bar that
        // initItems creates.
        initItems();
        layoutItems();
    }

    /**
     * Rebuilds the popup from scratch and numbers entries in the order they are added. When logged
     * in with no extra link configured, the general menu runs 1 offers, 2 update, 3 hotline, 4
     * website, 5 help, 6 about, 7 exit; the call-log menu is 1 delete, 2 clear, 3 exit.
     */
    private void buildMenu(boolean isCallPageScreen) {
        popup.clearItems();
        int index = 1;
        if (isCallPageScreen) {
            popup.addItem("log.delete", index++ + ".删除记录", this);
            popup.addItem("log.clear", index++ + ".清空记录", this);
        } else {
            popup.addItem("fav_info", index++ + ".最新优惠", this);
            popup.addItem("update", index++ + ".自动更新", this);
            popup.addItem("service", index++ + ".客服热线", this);
            // The register entry appears only while logged out, and it pushes every later number
            // up by one.
            if (ApiClient.isLoggedOut()) {
                popup.addItem("reg", index++ + ".立即注册", this);
            }
            popup.addItem("website", index++ + ".官方网站", this);
            String spLinkName = (String) AppConfig.properties.get("kc_link_name");
            String spLinkUrl = (String) AppConfig.properties.get("kc_link_url");
            // The extra link entry needs both configured properties present and non-empty.
            if ((spLinkName != null) && (spLinkUrl != null) && (spLinkName.length() > 0) && (spLinkUrl.length() > 0)) {
                popup.addItem("sp_link_url", index++ + "." + spLinkName, this);
            }
            popup.addItem("help", index++ + ".帮助中心", this);
            popup.addItem("about", index++ + ".关于我们", this);
        }
        popup.addItem("exit", index++ + ".退出", this);
    }

    /**
     * Draws back to front, starting with the focused tab's panel, so the nav strip, tabs, bulletin
     * bar, title bar and bottom bar painted afterwards cover any panel content that spills past
     * its area.
     */
    public final void paint(Graphics g) {
        g.setColor(ThemeColors.titleBgColor);
        g.fillRect(0, 0, canvas.width, canvas.height);
        int i;
        MenuItem item;
        for (i = 0; i < this.tabs.size(); i++) {
            item = (MenuItem) this.tabs.elementAt(i);
            if (item.isFocused() && (item.getPanel() != null)) {
                item.getPanel().paint(g, 0, 0);
            }
        }
        UiResources.drawNavBackground(g, 0, TITLE_HEIGHT, canvas.width);
        for (i = 0; i < this.tabs.size(); i++) {
            item = (MenuItem) this.tabs.elementAt(i);
            item.paint(g, 0, 0);
        }
        bulletinBar.paint(g, 0, 0);
        // The two branches differ only in the image at the left of the title: the VIP badge when
        // VIP is valid, otherwise the logo. Title text starts 4 pixels right of that image, and
        // both title and clock are centred vertically in the title bar.
        if (ApiClient.isVipValid()) {
            UiResources.drawTitleBackground(g, 0, 0);
            g.drawImage(UiResources.vipBadge, 2, (TITLE_HEIGHT - UiResources.vipBadge.getHeight()) / 2, 0);
            if (title != null) {
                // 16777215 is 0xFFFFFF, white; the clock drawn below reuses this colour and font.
                g.setColor(16777215);
                g.setFont(smallFont);
                g.drawString(title, UiResources.vipBadge.getWidth() + 4, (TITLE_HEIGHT - smallFont.getHeight()) / 2, 0);
            }
            String time = UiResources.currentTime();
            g.drawString(time, canvas.width - smallFont.stringWidth(time) - 4, (TITLE_HEIGHT - smallFont.getHeight()) / 2, 0);

            UiResources.drawBottomBarBackground(g, 0, canvas.height - BOTTOM_BAR_HEIGHT);
        } else {
            UiResources.drawTitleBackground(g, 0, 0);
            g.drawImage(UiResources.topLogo, 2, (TITLE_HEIGHT - UiResources.topLogo.getHeight()) / 2, 0);
            if (title != null) {
                g.setColor(16777215);
                g.setFont(smallFont);
                g.drawString(title, UiResources.topLogo.getWidth() + 4, (TITLE_HEIGHT - smallFont.getHeight()) / 2, 0);
            }
            String time = UiResources.currentTime();
            g.drawString(time, canvas.width - smallFont.stringWidth(time) - 4, (TITLE_HEIGHT - smallFont.getHeight()) / 2, 0);

            UiResources.drawBottomBarBackground(g, 0, canvas.height - BOTTOM_BAR_HEIGHT);
        }

        // An open popup hides the soft buttons; otherwise the left soft button is the menu button
        // when the popup has entries, else the OK button.
        if (popup.isVisible()) {
            popup.paint(g);
        } else {
            if (!popup.isEmpty()) {
                popup.getMenuButton().paint(g, 0, 0);
            } else {
                okButton.paint(g, 0, 0);
            }
            backButton.paint(g, 0, 0);
        }
    }

    private void initItems() {
        // Panel order fixes tab order; index 0 is the call page, which onCommand and selectTab
        // treat specially.
        ItemList[] panels = new ItemList[5];
        panels[0] = new CallPage(this);
        panels[1] = new PackageMenuForm(this);
        panels[2] = new OffersForm(this);
        panels[3] = new MainMenu(this);
        panels[4] = new SettingsMenu(this);

        int PAGE_COUNT = 5;
        for (int i = 0; i < PAGE_COUNT; i++) {
            // Each tab pairs the icon at the same index with its panel, so tabIcons must hold at
            // least five images.
            MenuItem item = new MenuItem(UiResources.tabIcons[i], panels[i]);
            this.tabs.addElement(item);
        }

        // Taps on the bar come back through the bulletin action key handled in onCommand.
        bulletinBar = new BulletinBar(this);
        bulletinBar.setActionKey("bulletin");
        bulletinBar.setListener(this);
        this.items.addElement(bulletinBar);

        // Focusing the first tab also fills items and sets the soft buttons.
        selectTab(0);
    }

    private void layoutItems() {
        // Tabs split the width evenly by integer division; at 176 pixels each tab is 35 wide and
        // the last pixel column is left uncovered.
        int itemWidth = canvas.width / this.tabs.size();
        int xPos = 0;
        int yPos = TITLE_HEIGHT;
        for (int i = 0; i < this.tabs.size(); i++) {
            MenuItem item = (MenuItem) this.tabs.elementAt(i);
            item.setX(xPos);
            item.setY(yPos);
            item.setWidth(itemWidth);
            item.setHeight(ROW_HEIGHT);
            xPos += itemWidth;
        }

        yPos += ROW_HEIGHT;

        bulletinBar.setY(yPos);
        bulletinBar.setWidth(canvas.width);
        // The bar is the bar image's height plus 6 pixels of padding.
        bulletinBar.setHeight(Widget.barImage.getHeight() + 6);
        yPos += bulletinBar.getHeight();

        // The loop bound is fixed at five and relies on initItems having added exactly five tabs.
        for (int i = 0; i < 5; i++) {
            MenuItem item = (MenuItem) this.tabs.elementAt(i);
            ItemList panel = item.getPanel();
            if (panel != null) {
                panel.setX(0);
                panel.setY(yPos);
                panel.setWidth(canvas.width);
                // Each panel gets the space between the bulletin bar and the bottom bar.
                panel.setHeight(canvas.height - yPos - BOTTOM_BAR_HEIGHT);
                panel.layout();
            }
        }
    }

    public final void begin() {
        bulletinBar.refresh();
    }

    public final void handleKey(int keyCode) {
        if ((keyCode == Keys.LEFT) || (keyCode == Keys.RIGHT)) {
            // LEFT/RIGHT switch tabs unless the popup menu is open
            if ((popup.isEmpty()) || (!popup.isVisible())) {
                int nextIndex;
                if (keyCode == Keys.LEFT) {
                    // Adding the tab count before the modulo keeps the result non-negative. From
                    // tab 0 with five tabs, (0 - 1 + 5) % 5 = 4, so LEFT wraps to the last tab,
                    // and RIGHT from 4 gives 5 % 5 = 0.
                    nextIndex = (this.currentIndex - 1 + this.tabs.size()) % this.tabs.size();
                } else {
                    nextIndex = (this.currentIndex + 1) % this.tabs.size();
                }
                selectTab(nextIndex);
                return;
            }
        }

        // All other keys, and LEFT or RIGHT while the popup is shown, go to the base class.
        super.handleKey(keyCode);
    }

    /**
     * Dispatches action keys from menu entries, buttons, dialogs and the bulletin bar. Branches
     * that return skip the repaint at the end; the others fall through to it.
     */
    public final void onCommand(Object source, String command) {
        if (command == null) {
            return;
        }
        // Picks the call-log menu when the focused widget is a KeyValueItem, otherwise the general
        // menu.
        if (command.equals("menu.show")) {
            Widget item = getSelectedItem();
            if ((item != null) && ((item instanceof KeyValueItem))) {
                buildMenu(true);
            } else {
                buildMenu(false);
            }
            return;
        } else if (command.equals("menu.hide")) {
            buildMenu(false);
            return;
        } else if (command.equals(CallPage.actionCall)) {
            MenuItem item = getCurrentTab();
            item.getPanel().onCommand(this, CallPage.actionCall);
            return;
        } else if (command.equals("log.delete")) {
            // Acts only on the call page, since the panel is cast to CallPage.
            if (this.currentIndex == 0) {
                MenuItem item = getCurrentTab();
                CallPage page = (CallPage) item.getPanel();
                page.deleteSelected();
            }
            return;
        } else if (command.equals("log.clear")) {
            if (this.currentIndex == 0) {
                MenuItem item = getCurrentTab();
                CallPage page = (CallPage) item.getPanel();
                page.deleteAll();
            }
            return;
        } else if (command.equals("fav_info")) {
            // Built anew on every request, unlike the help and about screens, which are created
            // once and reused.
            this.favInfoScreen = new InfoScreen("优惠信息", 4);
            this.favInfoScreen.setParent(MIDletKeepc.mainScreen);
            MIDletKeepc.showScreen(this.favInfoScreen);
            return;
        } else if (command.equals("realExit")) {
            RecordSettings.saveCallLog();
            String msg = "请稍侯,正在注销！";
            MIDletKeepc.showLoading(msg);
            JSONObject jsonList = new JSONObject();
            try {
                jsonList.put("AList", ApiClient.statistics);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The timestamp is read once and used both inside the signature and as the timestamp
            // parameter, so the two values match.
            long timeStamp = System.currentTimeMillis();
            Hashtable params = new Hashtable();
            params.put("kcid", ApiClient.kcid);
            params.put("md5psw", Md5.md5(ApiClient.password));
            // The sign is the MD5 of the brand id, kcid, MD5 of the password, the timestamp and a
            // fixed suffix, joined in that order.
            String sign = AppConfig.brandId + ApiClient.kcid + Md5.md5(ApiClient.password) + timeStamp + "YOUR_SIGN_SALT";
            params.put("sign", Md5.md5(sign));
            params.put("timestamp", String.valueOf(timeStamp));
            params.put("pv", "java");
            params.put("v", AppConfig.version);
            params.put("action_list", UrlEncoder.urlEncode(jsonList.toString()));
            ApiClient.postStatistics(params, "search_balance", new SearchCallback(this));
            return;
        } else if (command.equals("update")) {
            // updateUrl must be non-null, since trim is called on it. A non-blank URL brings up a
            // dialog whose confirm key is realUpdate; otherwise an up-to-date notice with only a
            // back button is shown.
            if (ApiClient.updateUrl.trim().length() > 0) {
                ApiClient.upgradeRequested = true;
                MIDletKeepc.showDialog(ApiClient.updateMessage, "realUpdate", "升级", MessageDialog.backMessageKey, "返回", this);
            } else {
                String msg = "目前已经是最新版本,不用升级！";
                MIDletKeepc.showDialog(msg, null, null, MessageDialog.backMessageKey, "返回", this);
            }
            return;
        } else if (command.equals("realUpdate")) {
            if (ApiClient.updateUrl.trim().length() > 0) {
                ApiClient.upgradeRequested = true;
                try {
                    MIDlet app = MIDletKeepc.getInstance();
                    // Any failure to hand the URL to the platform is swallowed, and the screen
                    // stays as it is.
                    app.platformRequest(ApiClient.updateUrl);
                } catch (Exception ignored) {
                }
            }
            return;
        } else if (command.equals("exit")) {
            // Only asks for confirmation; the shutdown runs when the dialog sends back realExit.
            String msg = "您是否要退出3G电话软件?\nhttp://wap.vendor.example";
            MIDletKeepc.showDialog(msg, "realExit", "退出", MessageDialog.backMessageKey, "返回", this);
        } else if (command.equals("website")) {
            try {
                MIDlet app = MIDletKeepc.getInstance();
                app.platformRequest("http://wap.vendor.example");
            } catch (Exception ignored) {
            }
        } else if (command.equals("help")) {
            // Created on first use and reused afterwards, with its parent set again on each visit.
            if (this.helpScreen == null) {
                this.helpScreen = new InfoScreen("帮助中心", 0);
            }
            this.helpScreen.setParent(this);
            MIDletKeepc.showScreen(this.helpScreen);
        } else if (command.equals("about")) {
            if (this.aboutScreen == null) {
                this.aboutScreen = new InfoScreen("关于我们", 3);
            }
            this.aboutScreen.setParent(this);
            MIDletKeepc.showScreen(this.aboutScreen);
        } else if (command.equals("sp_link_url")) {
            try {
                String spLinkUrl = (String) AppConfig.properties.get("kc_link_url");
                if (spLinkUrl != null) {
                    MIDlet app = MIDletKeepc.getInstance();
                    app.platformRequest(spLinkUrl);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (command.equals("bulletin")) {
            // A tap on a bulletin bar with no messages does nothing.
            if ((bulletinBar.messages == null) || (bulletinBar.messages.length <= 0)) {
                return;
            }
            if (this.bulletinView == null) {
                this.bulletinView = new NoticeScreen();
            }
            this.bulletinView.setParent(this);
            this.bulletinView.setNotice(bulletinBar.getCurrentText());
            System.gc();
            MIDletKeepc.showScreen(this.bulletinView);
        } else if (command.equals("reg")) {
            this.registerForm.setParent(this);
            RegisterForm.logTimestamp();
            MIDletKeepc.showScreen(this.registerForm);
        } else if (command.equals("service")) {
            // Until servicePhone is known, only a wait notice is shown; after that the number is
            // dialled through a tel: request.
            if (ApiClient.servicePhone == null) {
                String msg = "请稍侯,正在提取客服电话！";
                MIDletKeepc.showDialog(msg, null, null, null, "返回", this);
            } else {
                try {
                    MIDlet midlet = MIDletKeepc.getInstance();
                    midlet.platformRequest("tel:" + ApiClient.servicePhone);
                } catch (Exception ignored) {
                }
            }
        }

        canvas.repaint();
    }

    /**
     * Checks targets in priority order: an open popup, then the soft buttons mapped to the SELECT
     * and BACK keys, then the tabs, then the base class. It reports the press as handled in every
     * case.
     */
    public final boolean handlePointerPressed(int x, int y) {
        if ((popup.isVisible()) && (popup.handlePointer(x, y))) {
            return true;
        }
        if (okButton.handlePointer(x, y)) {
            handleKey(Keys.SELECT);
            return true;
        }
        if (backButton.handlePointer(x, y)) {
            handleKey(Keys.BACK);
            return true;
        }
        for (int i = 0; i < this.tabs.size(); i++) {
            MenuItem item = (MenuItem) this.tabs.elementAt(i);
            if (item.handlePointer(x, y)) {
                selectTab(i);
                // Tapping a tab also closes the popup.
                popup.setVisible(false);
                return true;
            }
        }
        super.handlePointerPressed(x, y);
        return true;
    }

    /**
     * Drags always go to the focused tab's panel.
     */
    public final void handlePointerDragged(int x, int y) {
        MenuItem item = getCurrentTab();
        ItemList panel = item.getPanel();
        if (panel != null) {
            panel.handlePointerDragged(x, y);
        }
    }

    /**
     * Focuses the tab at index and rebuilds items from its panel; index must lie within tabs.
     */
    public final void selectTab(int index) {
        MenuItem item = getCurrentTab();
        if (item != null) {
            // Clears the static ItemList state before switching panels.
            ItemList.resetState();
        }
        for (int i = 0; i < this.tabs.size(); i++) {
            item = (MenuItem) this.tabs.elementAt(i);
            item.setFocused(false);
            if (i == 0) {
                long timestamp = System.currentTimeMillis();
                ApiClient.addStatistic(ApiClient.actionCode1021, timestamp / 1000L);
            }
            if (i == index) {
                this.currentIndex = index;
                item.setFocused(true);
            }
        }

        // items always starts with the bulletin bar at index 0, followed by the panel's focusable
        // children; reloadItems builds the same layout.
        this.items.removeAllElements();
        this.items.addElement(bulletinBar);

        item = getCurrentTab();
        ItemList panel = item.getPanel();
        setItemList(panel);
        // Uses the same geometry as layoutItems: the panel starts below the title, the tab row and
        // the bulletin bar.
        int yPos = TITLE_HEIGHT;
        yPos += ROW_HEIGHT;
        yPos += bulletinBar.getHeight();

        panel.setX(0);
        panel.setY(yPos);
        panel.setWidth(canvas.width);
        panel.setHeight(canvas.height - yPos - BOTTOM_BAR_HEIGHT);
        panel.load();

        Vector children = panel.getChildren();
        for (int i = 0; i < children.size(); i++) {
            Widget child = (Widget) children.elementAt(i);
            if (!child.isFocusable()) {
                continue;
            }
            this.items.addElement(child);
        }

        // Index 1 is the first focusable panel child, because index 0 is the bulletin bar.
        this.selectedIndex = 1;
        refreshSelection();
        // On the call page the back soft key becomes a dial button and popup events reach this
        // screen. Elsewhere the key exits and the general menu is restored.
        if (this.currentIndex == 0) {
            backButton.setText("拨打");
            backButton.setActionKey(CallPage.actionCall);
            popup.setListener(this);
        } else {
            popup.setListener(null);
            backButton.setText("退出");
            backButton.setActionKey("exit");
            buildMenu(false);
        }
    }

    /**
     * Rebuilds items the way selectTab does, but without reloading the panel or resetting
     * selectedIndex.
     */
    public final void reloadItems() {
        this.items.removeAllElements();
        this.items.addElement(bulletinBar);

        ItemList panel;
        MenuItem item = getCurrentTab();
        panel = item.getPanel();
        if (panel != null) {
            Vector children = panel.getChildren();
            for (int i = 0; i < children.size(); i++) {
                Widget child = (Widget) children.elementAt(i);
                if (!child.isFocusable()) {
                    continue;
                }
                this.items.addElement(child);
            }
        }
        refreshSelection();
    }


    /**
     * Vector.elementAt throws when currentIndex is out of range.
     */
    private MenuItem getCurrentTab() {
        return (MenuItem) this.tabs.elementAt(this.currentIndex);
    }
}
