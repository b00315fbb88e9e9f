package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

import standin.KeepcService;

/**
 * Starts the KeepC service stand-in and, once for all tests, the MIDlet in MicroEmulator's
 * headless mode in this class loader; paints frames as a display would, presses keys and
 * reads the dialogs.
 */
public final class AppDriver {
    public static KeepcService service;
    /** what the app asked the platform to open */
    public static final java.util.List<String> platformRequests = new java.util.Vector<String>();
    public static boolean exited;
    /** the account the service gave this device at the first start */
    public static String deviceKcid;
    private static Graphics graphics;

    public static synchronized void start() throws Exception {
        if (service != null) {
            return;
        }
        service = new KeepcService(0).start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(service.port()));
        org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "app.info.MIDletKeepc"});
        // the platform: record what the app opens, and its exit, instead of acting on them
        final MicroEmulator emulator = MIDletBridge.getMicroEmulator();
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(AppDriver.class.getClassLoader(),
                new Class[] {MicroEmulator.class}, (proxy, method, args) -> {
                    if (method.getName().equals("platformRequest")) {
                        platformRequests.add((String) args[0]);
                        return Boolean.FALSE;
                    }
                    if (method.getName().equals("notifyDestroyed")) {
                        exited = true;
                        return null;
                    }
                    return method.invoke(emulator, args);
                }));
        waitUntil(new Condition() {
            public boolean holds() {
                return BaseCanvas.canvas != null && BaseCanvas.canvas.getCurrent() != null;
            }
        });
        graphics = Image.createImage(BaseCanvas.canvas.width, BaseCanvas.canvas.height).getGraphics();
        Thread pump = new Thread() {
            public void run() {
                while (true) {
                    paint();
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        pump.setDaemon(true);
        pump.start();
        // the splash screen registers the device in both connection modes, a second apart, and shows the
        // service's welcome for each answer: wait for both before the tests press keys
        waitForScreen(app.info.MIDletKeepc.mainScreen);
        waitUntil(new Condition() {
            public boolean holds() {
                return requests("/cmwap") >= 2 && !requesting();
            }
        });
        awaitMessage();
        deviceKcid = ApiClient.kcid;
    }

    /** How many requests the service received on paths ending so. */
    public static int requests(String pathEnd) {
        int n = 0;
        for (int i = 0; i < service.requests.size(); i++) {
            if (service.requests.get(i).get("path").endsWith(pathEnd)) {
                n++;
            }
        }
        return n;
    }

    /** Whether a request of the app is still running. */
    private static boolean requesting() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().equals(HttpRequestThread.class.getName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Paints one frame of the canvas, as the display does after a repaint. */
    public static synchronized void paint() {
        BaseCanvas.canvas.paint(graphics);
    }

    /** Presses a device key: its raw code, as MicroEmulator's default device sends it. */
    public static void press(int keyCode) {
        BaseCanvas.canvas.keyPressed(keyCode);
        paint();
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    public static void waitUntil(Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(50);
        }
    }

    private static MessageDialog dialog(String name) throws Exception {
        Field f = MainCanvas.class.getDeclaredField(name);
        f.setAccessible(true);
        return (MessageDialog) f.get(BaseCanvas.canvas);
    }

    private static String text(MessageDialog d) throws Exception {
        Field f = MessageDialog.class.getDeclaredField("textLabel");
        f.setAccessible(true);
        return ((TextItem) f.get(d)).getText();
    }

    /** The text of the message dialog while it shows, else null. */
    public static String message() throws Exception {
        MessageDialog d = dialog("dialog");
        return d.isVisible() ? text(d) : null;
    }

    /** Waits for the message dialog and returns its text. */
    public static String waitMessage() throws Exception {
        waitUntil(new Condition() {
            public boolean holds() throws Exception {
                return message() != null && !dialog("loadingPopup").isVisible();
            }
        });
        return message();
    }

    /** Waits for the message dialog, returns its text and closes it with the right soft key. */
    public static String awaitMessage() throws Exception {
        String text = waitMessage();
        press(KeySettings.rightSoftKey);
        return text;
    }

    /** A private field of a screen, such as one of its input fields. */
    public static Object field(Object owner, String name) throws Exception {
        for (Class c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    /**
     * Presses the key that exits the app, waits for the exit, then brings the MIDlet back for the tests after it: its
     * instance and the emulator's record of its context.
     */
    public static void exitAndRevive(int keyCode) throws Exception {
        Field contexts = MIDletBridge.class.getDeclaredField("midletContexts");
        contexts.setAccessible(true);
        java.util.Map map = (java.util.Map) contexts.get(null);
        java.util.Map saved = new java.util.HashMap(map);
        Field instance = app.info.MIDletKeepc.class.getDeclaredField("instance");
        instance.setAccessible(true);
        Object midlet = instance.get(null);
        try {
            press(keyCode);
            // the exit ends once the emulator has dropped the MIDlet's context and the MIDlet its instance
            waitUntil(new Condition() {
                public boolean holds() throws Exception {
                    return exited && instance.get(null) == null;
                }
            });
        } finally {
            map.putAll(saved);
            instance.set(null, midlet);
            exited = false;
            app.info.MIDletKeepc.hideLoading();
        }
    }

    /** Types into a field as a user does: opens its text box, enters the text, presses OK. */
    public static void typeInto(FormField field, String text) throws Exception {
        field.activate();
        TextInputBox box = (TextInputBox) field(field, "inputBox");
        box.setString(text);
        box.commandAction((javax.microedition.lcdui.Command) field(box, "okCommand"), box);
    }

    /** Picks a field's choice as a user does: opens its list, selects the choice, presses OK. */
    public static void choose(FormField field, int index) throws Exception {
        field.activate();
        ChoiceList list = (ChoiceList) field(field, "choiceList");
        list.setSelectedIndex(index, true);
        list.commandAction((javax.microedition.lcdui.Command) field(list, "okCommand"), list);
    }

    /** Shows a screen as the app does. */
    public static void show(BaseCanvas screen) throws Exception {
        // a dialog left open by an earlier test would take the keys
        dialog("dialog").setVisible(false);
        app.info.MIDletKeepc.showScreen(screen);
        paint();
    }

    public static void waitForScreen(final BaseCanvas screen) throws Exception {
        waitUntil(new Condition() {
            public boolean holds() {
                return BaseCanvas.canvas.getCurrent() == screen;
            }
        });
    }

    /** Opens the main screen's popup menu by its soft key and moves the focus down to the entry; returns its index. */
    public static int focusPopupEntry(String entry) throws Exception {
        press(KeySettings.leftSoftKey);
        java.util.Vector items = (java.util.Vector) field(field(app.info.MIDletKeepc.mainScreen, "popup"), "items");
        for (int i = 0; i < items.size(); i++) {
            if (((TextItem) items.elementAt(i)).getText().endsWith("." + entry)) {
                for (int j = 0; j < i; j++) {
                    press(KeySettings.downKey);
                }
                return i;
            }
        }
        throw new AssertionError("no entry " + entry);
    }

    public static boolean loading() throws Exception {
        return dialog("loadingPopup").isVisible();
    }
}
