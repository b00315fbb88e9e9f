/*
 * Builds the six-entry settings menu and opens the matching form for each entry's action string.
 * Apart from the network form, which this menu creates once and caches, every target form is a
 * field of MIDletKeepc.mainScreen. Those forms are therefore shared with other screens, as
 * MainMenu shares the login form. Each branch sets the main screen as the form's parent before
 * showing it, and the form's Back key returns there.
 */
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
    /**
     * Created on first use and kept for the life of this menu.
     */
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
        Widget netItem = new MenuItem("联网设置", "set_net");
        netItem.setFont(Widget.itemFont);
        netItem.setListener(this);
        addItem(netItem);

        Widget accountItem = new MenuItem("切换账号", "set_account");
        accountItem.setFont(Widget.itemFont);
        accountItem.setListener(this);
        addItem(accountItem);

        Widget bindItem = new MenuItem("绑定手机", "band");
        bindItem.setFont(Widget.itemFont);
        bindItem.setListener(this);
        addItem(bindItem);

        Widget findPwItem = new MenuItem("取回密码", "find_pw");
        findPwItem.setFont(Widget.itemFont);
        findPwItem.setListener(this);
        addItem(findPwItem);

        Widget changePwItem = new MenuItem("修改密码", "change_pw");
        changePwItem.setFont(Widget.itemFont);
        changePwItem.setListener(this);
        addItem(changePwItem);

        Widget callerItem = new MenuItem("设置接听号", "set_caller");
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
            // The check time is saved on every visit, not only when the form is first created.
            NetworkSettingsForm.saveNetworkCheckTime();
            netSettingsScreen.setParent(MIDletKeepc.mainScreen);
            MIDletKeepc.showScreen(netSettingsScreen);
        }

        if (action.equals("set_account")) {
            MIDletKeepc.mainScreen.loginForm.setParent(MIDletKeepc.mainScreen);
            // Account switching reuses the login form and its timestamp step exactly as MainMenu
            // does for logged-out users.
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
            // Reuses the shared CallerSettingScreen, so its stored-number label and last submitted
            // number persist between visits.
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
