package app.info;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

import unnamed.ApiClient;
import unnamed.RecordSettings;
import unnamed.DataCallback;
import unnamed.DeviceId;
import unnamed.KeySettings;
import unnamed.BaseCanvas;
import unnamed.MainCanvas;
import unnamed.UiResources;
import unnamed.Widget;

/**
 * KeepC mobile application entry point.
 * Manages the display lifecycle and provides utility methods for screen navigation.
 */
public class MIDletKeepc extends MIDlet implements CommandListener {
    /**
     * Set in the constructor and cleared by exit. showScreen, getProperty and getInstance all
     * dereference it or return it.
     */
    private static MIDletKeepc instance;
    private static Display display;

    public static String installRecorded = "false";
    public static boolean debugEnabled = false;

    private static Form debugForm;
    private static StringBuffer debugLog = new StringBuffer();
    private static Command backCommand;
    private static Command clearCommand;

    public static MainScreen mainScreen;
    public static MainCanvas container;

    /**
     * Displays a screen on the device.
     */
    public static void showScreen(Displayable d) {
        Display.getDisplay(instance).setCurrent(d);
    }

    /**
     * Shows a screen on the canvas and makes the canvas current.
     */
    public static void showScreen(BaseCanvas screen) {
        // Screens are swapped inside the single container canvas, and then that canvas is made
        // current on the display.
        addPanel(screen);
        showScreen(container);
    }

    /**
     * Shows a screen in the main container.
     */
    public static void addPanel(BaseCanvas screen) {
        container.setScreen(screen);
    }

    /**
     * Retrieves an application property by key.
     */
    public static String getProperty(String key) {
        return instance.getAppProperty(key);
    }

    /**
     * Constructs the MIDlet and initializes the application.
     */
    public MIDletKeepc() {
        // Only this platform string switches the default font to large. Every other device keeps
        // the default font.
        if ("SunMicrosystems*wtk".equals(DeviceId.getPlatform())) {
            Widget.defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
        }

        // Assigned before any loader runs, so getInstance and getProperty already have a MIDlet to
        // use.
        instance = this;

        // The container must exist before loadImages, which reads its width, and before the splash
        // screen is set on it.
        container = new MainCanvas();

        AppConfig.loadFeeRules();
        RecordSettings.loadSettings();
        ApiClient.loadProperties();
        AppConfig.loadVersion();
        AppConfig.loadProperties();
        ApiClient.loadUser();
        RecordSettings.loadCallLog();
        UiResources.loadImages(container.width);

        // MainScreen is built only after all settings and the stored user have been loaded above.
        mainScreen = new MainScreen();
        // The splash screen only becomes visible once startApp makes the container current.
        container.setScreen(new SplashScreen());
    }

    /**
     * Called when the application starts. Sets up the debug form
     * and loads saved key settings.
     */
    public void startApp() {
        // Under the MIDP lifecycle, startApp can run again after a pause. The debug form and its
        // commands are rebuilt each time.
        debugForm = new Form("Debug Info");
        backCommand = new Command("Back", Command.BACK, 1);
        clearCommand = new Command("Clear", Command.OK, 2);
        debugForm.addCommand(backCommand);
        debugForm.addCommand(clearCommand);
        debugForm.setCommandListener(this);

        display = Display.getDisplay(instance);
        display.setCurrent(container);

        // The record holds seven entries in this order: up, down, left, right, fire, left soft,
        // right soft. A null result keeps the defaults. A non-numeric entry makes parseInt throw
        // NumberFormatException out of startApp.
        String[] savedSettings = UiResources.readRecords("RS_KEEPC_KEY_SETTING");
        if (savedSettings != null) {
            KeySettings.upKey = Integer.parseInt(savedSettings[0]);
            KeySettings.downKey = Integer.parseInt(savedSettings[1]);
            KeySettings.leftKey = Integer.parseInt(savedSettings[2]);
            KeySettings.rightKey = Integer.parseInt(savedSettings[3]);
            KeySettings.fireKey = Integer.parseInt(savedSettings[4]);
            KeySettings.leftSoftKey = Integer.parseInt(savedSettings[5]);
            KeySettings.rightSoftKey = Integer.parseInt(savedSettings[6]);
        }
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }

    /**
     * Exits the application cleanly.
     */
    public static void exit() {
        // destroyApp does nothing here. notifyDestroyed tells the platform to end the MIDlet, and
        // afterwards instance-based helpers have no MIDlet to use.
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
    }

    /**
     * Shows a dialog with a left and a right soft key, each with its text and action.
     */
    public static void showDialog(String message, String leftAction, String leftText,
                                   String rightAction, String rightText,
                                   DataCallback callback) {
        container.showDialog(message, leftAction, leftText, rightAction, rightText, callback);
    }

    /**
     * Shows a simple message dialog.
     */
    public static void showMessage(String message) {
        container.showMessage(message);
    }

    /**
     * Shows a prompt dialog with an action for the given callback.
     */
    public static void showPrompt(String message, String cancelAction, DataCallback callback) {
        container.showPrompt(message, cancelAction, callback);
    }

    /**
     * Shows a loading indicator with a cancel action.
     */
    public static void showLoading(String message) {
        // Loading is shown as a prompt whose cancel key sends "action.net.cancel", with no
        // callback attached.
        container.showPrompt(message, "action.net.cancel", null);
    }

    /**
     * Hides the loading indicator.
     */
    public static void hideLoading() {
        container.loadingPopup.setVisible(false);
    }

    /**
     * Debug log hook; does nothing.
     */
    public static void logMessage(String message) {
    }

    /**
     * Handles debug form commands (Back and Clear).
     */
    public void commandAction(Command c, Displayable d) {
        // Only the debug form's commands are handled. Clear empties both the form and the log
        // buffer.
        if (d == debugForm) {
            if (c == backCommand) {
                display.setCurrent(container);
            } else if (c == clearCommand) {
                debugForm.deleteAll();
                debugLog = new StringBuffer();
            }
        }
    }

    /**
     * Returns the singleton instance of this MIDlet.
     */
    public static MIDletKeepc getInstance() {
        return instance;
    }
}
