/*
 * Shows the startup splash: a logo, a text image and an animated progress bar, redrawn on each
 * paint. On the third paint it starts a timer and, while logged out, a background thread sends an
 * automatic registration request twice, first with cmwap and then without. Once the delay passes
 * (1.5 s when logged in, 6 s when logged out), paint switches to the promotion form or the main
 * screen. A successful registration reply handled in onComplete can reach the main screen sooner
 * and stores any server message in serverMessage.
 */
package app.info;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.json.JSONException;
import org.json.JSONObject;
import unnamed.Md5;
import unnamed.ApiClient;
import unnamed.BaseCanvas;
import unnamed.HttpRequestThread;
import unnamed.RecordSettings;
import unnamed.RequestListener;

public final class SplashScreen extends BaseCanvas implements RequestListener {
    private Image logoImage;
    private Image progressDotImage;
    private Image progressBarImage;
    private Image textImage;
    private Image loadingImage;
    private long startTime;
    /**
     * Animation step, cycling from 0 to 14 in paint.
     */
    private int frame;
    /**
     * Counts paints since begin and triggers the timer start and the registration exactly once, on
     * the third paint.
     */
    private int frameCount;
    /**
     * Message from the last successful registration reply; empty until one arrives.
     */
    public static String serverMessage = "";

    public SplashScreen() {
        try {
            this.logoImage = Image.createImage("/new/logo.png");
            this.progressDotImage = Image.createImage("/new/progress01.png");
            this.progressBarImage = Image.createImage("/new/progress02.png");
            this.loadingImage = Image.createImage("/new/lodaing.png");
            this.textImage = Image.createImage("/new/text.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void begin() {
        this.frameCount = 0;
        RecordSettings.loadInstallRecord();
        // installRecorded is compared as a string and must be non-null; the value "false" triggers
        // an install report.
        if (MIDletKeepc.installRecorded.equals("false")) {
            AppUtil installer = new AppUtil();
            installer.recordInstall();
        }
    }

    public final void stop() {
    }

    public final void paint(Graphics g) {
        g.setColor(ThemeColors.titleFgColor);
        g.fillRect(0, 0, canvas.width, canvas.height);
        int imgY = (canvas.height / 2 - this.logoImage.getHeight()) / 2 + 10;
        int imgX = (canvas.width - this.logoImage.getWidth()) / 2;
        g.drawImage(this.logoImage, imgX, imgY, 0);
        int textY = imgY + this.logoImage.getHeight();
        int textX = (canvas.width - this.textImage.getWidth()) / 2;
        g.drawImage(this.textImage, textX, textY + 10, 0);
        // The progress row sits three font heights below the top of the text image.
        int loadingY = textY + (smallFont.getHeight() << 1);
        loadingY += smallFont.getHeight();
        int delay = 1500;
        if (ApiClient.isLoggedOut()) delay = 6000;
        int loadingTextX = (canvas.width - this.loadingImage.getWidth()) / 2;
        int dotX = (canvas.width - this.progressBarImage.getWidth()) / 2 + 40;
        int barX = (canvas.width - this.progressBarImage.getWidth()) / 2;
        // Only frames 0 to 9 draw the dot, in 12-pixel steps starting 40 pixels in from the bar's
        // left edge, so frame 3 puts it 76 pixels in; frames 10 to 14 draw no dot.
        for (int i = 0; i < 10; i++) {
            if (this.frame == i) {
                g.drawImage(this.progressDotImage, dotX, loadingY - this.progressDotImage.getHeight() / 2 + 50, 0);
            }
            dotX += 12;
        }
        this.frame++;
        this.frame %= 15;
        g.drawImage(this.progressBarImage, barX, loadingY - this.progressBarImage.getHeight() / 2 + 50, 0);
        g.drawImage(this.loadingImage, loadingTextX, loadingY - this.loadingImage.getHeight() / 2 + 25, 0);
        this.frameCount++;
        // The start time is taken on the third paint, and the switch check requires frameCount
        // above 3, so the zero startTime before then never triggers an early switch.
        if (this.frameCount == 3) {
            this.startTime = System.currentTimeMillis();
            if (ApiClient.isLoggedOut()) {
                // Not registered yet: send the automatic registration request in both connection modes
                final SplashScreen listener = this;
                new Thread() {
                    public void run() {
                        try {
                            sendRegister(listener, true);
                            Thread.sleep(1000L);
                            sendRegister(listener, false);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
            }
        }
        if (this.frameCount > 3 && System.currentTimeMillis() - this.startTime > delay) {
            if (ApiClient.isLoggedOut()) {
                // Logged-out users go to the promotion form held by the main screen.
                canvas.setScreen(MIDletKeepc.mainScreen.promoForm);
            } else {
                canvas.setScreen(MIDletKeepc.mainScreen);
            }
        }
    }

    public final void handleKey(int keyCode) {
    }

    public final boolean handlePointerPressed(int x, int y) {
        return false;
    }

    public final void onCommand(Object source, String command) {
    }

    public final void reloadItems() {
    }

    public final void onStart() {
    }

    /**
     * Synchronized, as up to two registration requests report here. Only a result of "0" is acted
     * on, and the screen changes only if the splash is still showing.
     */
    public final synchronized void onComplete(HttpRequestThread task) {
        AppConfig.enabled = true;
        String result = ApiClient.parseLogin(task.getResponseData());
        MIDletKeepc.logMessage("result=====================" + result);
        String msg = "";
        if (result.equals("0")) {
            try {
                JSONObject json = new JSONObject(task.getResponseData());
                msg = ApiClient.getJsonString(json, "msg");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (msg != null && msg.length() > 0) {
                serverMessage = msg;
                MIDletKeepc.showMessage(msg);
            }
            if (MIDletKeepc.container.getCurrent() == this) {
                canvas.setScreen(MIDletKeepc.mainScreen);
            }
        }
    }

    /**
     * Builds a signed auto-registration request: the sign is the MD5 of the device's unique id
     * followed by a fixed suffix, and all parameters go into the query string. useCmwap selects
     * the connection mode on the request thread.
     */
    private static void sendRegister(RequestListener listener, boolean useCmwap) {
        Hashtable params = new Hashtable();
        String sid = RecordSettings.getUniqueId();
        params.put("sid", sid);
        params.put("pv", "java");
        params.put("v", AppConfig.version);
        params.put("invite", AppConfig.channelId);
        String checkStr = sid + "YOUR_SIGN_SALT";
        params.put("sign", Md5.md5(checkStr));
        params.put("brandid", AppConfig.brandId);
        String queryString = ApiClient.buildQuery(params);
        String baseUrl = "http://auto.service.example:8081/cmwap?" + queryString;
        HttpRequestThread task = new HttpRequestThread(baseUrl, "action.auto.reg", listener);
        task.setUseCmwap(useCmwap);
        task.start();
    }
}
