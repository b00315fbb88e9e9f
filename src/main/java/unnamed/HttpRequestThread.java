/*
 * Runs one HTTP GET on its own thread and reports to a RequestListener: onStart first, then
 * onComplete with this object unless cancel was called. The request follows 301, 302, 303 and 307
 * redirects, is sent again once when the body is a WML page containing onenterforward, and is
 * retried once after an exception. Whether to use the gateway proxy is decided on each attempt.
 * The first response code reached records the mode in the static connectedViaCmwap flag and in
 * RecordSettings, and later requests use that stored mode. The listener reads results through
 * getTag, getResponseData and getStartTime.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import app.info.MIDletKeepc;
import app.info.AppUtil;

public final class HttpRequestThread implements Runnable {
    private RequestListener listener;
    private String url;
    private String tag;
    /**
     * Default used when setUseCmwap is never called; it only decides the mode until some request
     * has connected, after which the stored setting is used.
     */
    private boolean useCmwap = true;
    private String responseData = null;
    private InputStream inputStream = null;
    private HttpConnection connection = null;
    /**
     * Shared by all instances: once true, every connection takes its mode from RecordSettings
     * instead of useCmwap.
     */
    public static boolean connectedViaCmwap = false;
    private Thread thread;
    private long startTime;
    /**
     * Set by cancel, possibly from another thread, and checked only in run's finally block.
     */
    private boolean cancelled;

    public HttpRequestThread(String requestUrl, String requestTag, RequestListener requestListener) {
        this.url = requestUrl;
        this.tag = requestTag;
        this.listener = requestListener;
        System.out.println(new StringBuffer("HttpThread,url=").append(requestUrl).toString());
    }

    public final void start() {
        System.out.println("============startConnect=============");
        this.thread = new Thread(this);
        this.thread.start();
    }

    /**
     * The finally block always closes the connection and notifies the listener, so onComplete
     * fires even when both attempts fail, in which case responseData is null.
     */
    public final void run() {
        try {
            this.startTime = System.currentTimeMillis();
            this.listener.onStart();
            this.connectWithRedirects();
            // A WML page containing onenterforward is not taken as the real answer, so the request
            // is sent once more.
            if (this.responseData != null && this.responseData.indexOf("</wml>") != -1) {
                int onenterforward = this.responseData.indexOf("onenterforward");
                if (onenterforward != -1) {
                    MIDletKeepc.logMessage("wml data,need re connect! ");
                    this.connectWithRedirects();
                    MIDletKeepc.logMessage("re connenct finished!");
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            MIDletKeepc.logMessage(exception.toString());
            try {
                MIDletKeepc.logMessage("Exception,will retry");
                // Single retry; a second exception is only printed, leaving responseData null for
                // the listener.
                this.connectWithRedirects();
                if (this.responseData != null) {
                    if (this.responseData.indexOf("</wml>") != -1) {
                        if (this.responseData.indexOf("onenterforward") != -1) {
                            MIDletKeepc.logMessage("wml data,need re connect! ");
                            this.connectWithRedirects();
                            MIDletKeepc.logMessage("re connenct finished!");
                        }
                    }
                }
            } catch (Exception exception2) {
                exception2.printStackTrace();
            }
        } finally {
            this.closeConnection();
            MIDletKeepc.logMessage("http finally, respData = ");
            MIDletKeepc.logMessage(this.responseData == null ? null
                    : new StringBuffer("<").append(this.responseData.length()).append(" chars>").toString());
            if (!this.cancelled) {
                this.listener.onComplete(this);
            }
        }
    }

    /**
     * Each pass resets responseData and closes the previous connection before opening a new one,
     * so a redirect never keeps the earlier connection open.
     */
    private void connectWithRedirects() throws IOException {
        while (true) {
            this.responseData = null;
            this.closeConnection();
            boolean cmwap = this.useCmwap;
            if (connectedViaCmwap) {
                cmwap = RecordSettings.getCmwap();
            }
            MIDletKeepc.logMessage(new StringBuffer("connect cmwap = ").append(cmwap).toString());
            if (cmwap) {
                // go through the CMWAP gateway and pass the real host in X-Online-Host
                String[] parts = AppUtil.parseUrl(this.url);
                for (int i = 0; i < parts.length; i++) {
                    System.out.println(parts[i]);
                }
                // The parts from parseUrl are used as host at index 1, port at index 2 ("0"
                // meaning none) and path at index 3. Only the path goes to the proxy address,
                // while the host, plus ":port" when set, travels in the header; for example host h
                // with port 2011 gives X-Online-Host h:2011.
                this.connection = (HttpConnection)Connector.open(new StringBuffer("http://10.0.0.172:80").append(parts[3]).toString(), Connector.READ, true);
                String host = parts[1];
                if (!"0".equals(parts[2])) {
                    host = new StringBuffer(host).append(":").append(parts[2]).toString();
                }
                System.out.println(new StringBuffer("use cmwap: host =").append(host).toString());
                this.connection.setRequestProperty("X-Online-Host", host);
            } else {
                this.connection = (HttpConnection)Connector.open(this.url, Connector.READ, true);
            }
            this.connection.setRequestMethod("GET");
            // The User-Agent is the device's microedition.profiles system property.
            this.connection.setRequestProperty("User-Agent", System.getProperty("microedition.profiles"));
            long start = System.currentTimeMillis();
            int code = this.connection.getResponseCode();
            MIDletKeepc.logMessage(new StringBuffer("程序返回的recode结果： ").append(code).toString());
            long elapsed = System.currentTimeMillis() - start;
            MIDletKeepc.logMessage(new StringBuffer("程序运行时间： ").append(elapsed).append("ms").toString());
            // Only the first connection that reaches a response code records the mode, and it
            // stores this instance's useCmwap as the remembered choice.
            if (!connectedViaCmwap) {
                MIDletKeepc.logMessage(new StringBuffer("connected using cmwap = ").append(cmwap).toString());
                connectedViaCmwap = true;
                RecordSettings.setCmwap(this.useCmwap);
                RecordSettings.saveSettings();
            }
            // Any status other than a redirect, errors included, ends the loop and its body is
            // read; a redirect replaces url with the Location header and loops again.
            if (code != HttpConnection.HTTP_MOVED_PERM && code != HttpConnection.HTTP_MOVED_TEMP
                    && code != HttpConnection.HTTP_SEE_OTHER && code != HttpConnection.HTTP_TEMP_REDIRECT) {
                this.readResponse();
                return;
            }
            this.url = this.connection.getHeaderField("Location");
            MIDletKeepc.logMessage(new StringBuffer("Location = ").append(this.url).toString());
            System.out.println(new StringBuffer("redirectURL = ").append(this.url).toString());
        }
    }

    /**
     * Reads the stream to its end in 2048-byte chunks and decodes it as UTF-8; inputStream stays
     * open until closeConnection.
     */
    private void readResponse() throws IOException {
        MIDletKeepc.logMessage("start recv()");
        ByteArrayOutputStream received = new ByteArrayOutputStream(2048);
        this.inputStream = this.connection.openInputStream();
        byte[] buffer = new byte[2048];
        int read = 0;
        while ((read = this.inputStream.read(buffer)) != -1) {
            received.write(buffer, 0, read);
        }
        this.responseData = new String(received.toByteArray(), "UTF-8");
        received.close();
    }

    /**
     * Errors while closing are printed and ignored; both fields are cleared so the next attempt
     * starts fresh.
     */
    private void closeConnection() {
        try {
            if (this.connection != null) {
                this.connection.close();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        try {
            if (this.inputStream != null) {
                this.inputStream.close();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        this.inputStream = null;
        this.connection = null;
    }

    public final String getTag() {
        return this.tag;
    }

    public final String getResponseData() {
        return this.responseData;
    }

    public final void setUseCmwap(boolean useCmwap) {
        this.useCmwap = useCmwap;
    }

    /**
     * Only suppresses onComplete; the thread and its network call still run.
     */
    public final void cancel() {
        this.cancelled = true;
    }

    /**
     * Set when run begins, before onStart, so the listener can measure the total request time.
     */
    public final long getStartTime() {
        return this.startTime;
    }
}
