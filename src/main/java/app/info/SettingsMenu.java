package app.info;

import unnamed.MenuItem;
import unnamed.ItemList;
import unnamed.Widget;

/**
 * Settings menu activity.
 * Displays application settings options: network config, account switching,
 * phone binding, password recovery, and password change.
 */
public final class SettingsMenu extends ItemList {
    private NetworkSettingsForm netSettingsScreen;

    /**
     * Creates the settings menu with the specified parent screen.
     *
     * @param parent the parent screen for navigation
     */
    public SettingsMenu(BaseScreen parent) {
        super(parent);
    }

    public final void initItems() {
        Widget netItem = new MenuItem("\u8054\u7f51\u8bbe\u7f6e", "set_net");
        netItem.setFont(Widget.itemFont);
        netItem.setListener(this);
        addItem(netItem);

        Widget accountItem = new MenuItem("\u5207\u6362\u8d26\u53f7", "set_account");
        accountItem.setFont(Widget.itemFont);
        accountItem.setListener(this);
        addItem(accountItem);

        Widget bindItem = new MenuItem("\u7ed1\u5b9a\u624b\u673a", "band");
        bindItem.setFont(Widget.itemFont);
        bindItem.setListener(this);
        addItem(bindItem);

        Widget findPwItem = new MenuItem("\u53d6\u56de\u5bc6\u7801", "find_pw");
        findPwItem.setFont(Widget.itemFont);
        findPwItem.setListener(this);
        addItem(findPwItem);

        Widget changePwItem = new MenuItem("\u4fee\u6539\u5bc6\u7801", "change_pw");
        changePwItem.setFont(Widget.itemFont);
        changePwItem.setListener(this);
        addItem(changePwItem);

        Widget callerItem = new MenuItem("\u8bbe\u7f6e\u63a5\u542c\u53f7", "set_caller");
        callerItem.setFont(Widget.itemFont);
        callerItem.setListener(this);
        addItem(callerItem);

        setLayout(Widget.LAYOUT_FILL);
    }

    public final void onCommand(Object source, String action) {
        if (action == null) {
            return;
        }

        if (action.equals("set_net")) {
            if (netSettingsScreen == null) {
                netSettingsScreen = new NetworkSettingsForm();
            }
            NetworkSettingsForm.saveNetworkCheckTime();
            netSettingsScreen.setParent(MIDletKeepc.mainScreen);
            MIDletKeepc.showScreen(netSettingsScreen);
        }

        if (action.equals("set_account")) {
            MIDletKeepc.mainScreen.loginForm.setParent(MIDletKeepc.mainScreen);
            LoginForm.recordTimestamp();
            MIDletKeepc.showScreen(MIDletKeepc.mainScreen.loginForm);
        }

        if (action.equals("band")) {
            System.gc();
            MIDletKeepc.mainScreen.bindPhoneForm.setParent(MIDletKeepc.mainScreen);
            MIDletKeepc.showScreen(MIDletKeepc.mainScreen.bindPhoneForm);
        }

        if (action.equals("find_pw")) {
            System.gc();
            MIDletKeepc.mainScreen.findPasswordForm.setParent(MIDletKeepc.mainScreen);
            MIDletKeepc.showScreen(MIDletKeepc.mainScreen.findPasswordForm);
        }

        if (action.equals("set_caller")) {
            MIDletKeepc.mainScreen.callerSettingScreen.setParent(MIDletKeepc.mainScreen);
            MIDletKeepc.showScreen(MIDletKeepc.mainScreen.callerSettingScreen);
        }

        if (action.equals("change_pw")) {
            System.gc();
            MIDletKeepc.mainScreen.changePasswordForm.setParent(MIDletKeepc.mainScreen);
            MIDletKeepc.showScreen(MIDletKeepc.mainScreen.changePasswordForm);
        }
    }
}
