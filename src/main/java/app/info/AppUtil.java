/*
 * Reports the install to the server and supplies static helpers: a byte-stream cipher with hex
 * wrappers, a URL splitter, a delimiter splitter used by AppConfig's property loader, and a
 * relative-time formatter. recordInstall sends a signed request asynchronously with this object as
 * listener. onComplete later marks the install as recorded when the server accepts it.
 */
package app.info;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Hashtable;

import unnamed.ApiClient;
import unnamed.Md5;
import unnamed.DeviceId;
import unnamed.HttpRequestThread;
import unnamed.RequestListener;
import unnamed.RecordSettings;

public class AppUtil implements RequestListener {
    public AppUtil()
    {
    }

    public final void recordInstall()
    {
        Hashtable ht = new Hashtable();
        
        String imei = DeviceId.getImei();
        // Falls back to a stored unique id when the device reports no IMEI, so the device_id and
        // the signature still carry an id.
        if (imei == null || imei.length() == 0) { imei = RecordSettings.getUniqueId(); }
        System.out.println("GetIMEI=" + imei);

        // The signature is the MD5 of the brand literal, the device id and the key, concatenated
        // in that order.
        String sig = Md5.md5("3g" + imei + "SIGN_KEY_PLACEHOLDER");

        ht.put("brandid", "3g");
        ht.put("channel_id", AppConfig.channelId);
        ht.put("device_id", imei);
        ht.put("pv", "java");
        ht.put("v", AppConfig.version);
        ht.put("sign", sig);
        
        ApiClient.requestAsync(ht, "mobile/recordinstall", "recordinstall", this);
    }

    public final void onStart()
    {
    }

    public final void onComplete(HttpRequestThread res)
    {
        String returnString = ApiClient.getResult(res.getResponseData());

        // The loading indicator is hidden whatever the result.
        MIDletKeepc.hideLoading();

        // Both "0" and "-1" set the flag and save it; any other result leaves the install
        // unrecorded.
        if (returnString.equals("0"))
        {
             MIDletKeepc.installRecorded = "true";
             RecordSettings.saveInstallRecord();
        } else if (returnString.equals("-1")) {

             MIDletKeepc.installRecorded = "true";
             RecordSettings.saveInstallRecord();
        }
    }

    /**
     * RC4-style cipher: builds a 256-entry permutation from the key, then XORs each data byte with
     * a keystream byte. XOR is its own inverse, so the same call both encrypts and decrypts. The
     * state is rebuilt on each call, so every call restarts the keystream. The output has the
     * input's length, and null data or a null key gives null.
     */
    public static byte[] rc4Crypt(byte[] data, String key) {
        if (data == null || key == null) {
            return null;
        }
        byte buffer[] = new byte[data.length];

        byte keyb[] = key.getBytes();

        int x = 0;
        int y = 0;
        byte state[] = new byte[256];
        for (int i = 0; i < 256; i++) {
            state[i] = (byte) i;
        }

        for (int i = 0; i < 256; i++) {
            // Key bytes repeat cyclically, so a 3-byte key is used at positions 0,1,2,0,1,2 and so
            // on across the 256 rounds.
            y = (y + toUnsigned(state[i]) + keyb[i % keyb.length]) % 256;
            byte temp = state[i];
            state[i] = state[y];
            state[y] = temp;
        }

        y = 0;
        for (int i = 0; i < data.length; i++) {
            x = (x + 1) % state.length;
            y = (y + toUnsigned(state[x])) % state.length;

            byte temp = state[x];
            state[x] = state[y];
            state[y] = temp;

            // Picks the keystream byte from the sum of the two just-swapped entries, wrapped to
            // 0..255.
            int xorIndex = (toUnsigned(state[x]) + toUnsigned(state[y])) % state.length;

            
            buffer[i] = (byte) (data[i] ^ toUnsigned(state[xorIndex]));
           
        }
        return buffer;
    }

    public static int toUnsigned(byte b) {
        // Maps Java's signed byte to 0..255: -1 becomes 255 and 5 stays 5.
        return (b + 256) % 256;
    }

    /**
     * Reverses encryptHex: each pair of hex digits becomes one byte, so "0aff" gives {10, -1}.
     * Those bytes are then deciphered and read as UTF-8. An odd trailing digit is dropped by the
     * length/2 sizing.
     */
    public static String decryptHex(String str) {
        byte[] bytes = new byte[str.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            String b = str.substring(i * 2, i * 2 + 2);
            bytes[i] = (byte) Integer.parseInt(b, 16);
        }
        bytes = rc4Crypt(bytes, "SIGN_KEY_PLACEHOLDER");
        try {
            return new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public static String encryptHex(String str) {
        try {
            byte[] bytes = str.getBytes("UTF-8");
            bytes = rc4Crypt(bytes, "SIGN_KEY_PLACEHOLDER");
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < bytes.length; i++) {
                // toHexString sign-extends negative bytes, so -85 gives "ffffffab", while 10 gives
                // "a"; prefixing "00" and keeping the last two characters yields "ab" and "0a", so
                // every byte becomes exactly two digits.
                String b = Integer.toHexString(bytes[i]);
                b = "00" + b;
                b = b.substring(b.length() - 2, b.length());
                buffer.append(b);
            }
            return buffer.toString();
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public static String[] parseUrl(String parUrl) {
        String parsedProtocol;
        String parsedHost;
        String parsedPort;
        String parsedRequestUri;

        String tempUrl = parUrl.trim();

        int posPort = 0;
        int posRequestUri = 0;
        int pos = 0;

        pos = tempUrl.indexOf("://", posPort);

        if (pos < 0) {
            throw new IllegalArgumentException("Invalid protocol: " + tempUrl);
        }
        parsedProtocol = tempUrl.substring(0, pos).toLowerCase();
        posPort = pos + 3;

        if (posPort >= tempUrl.length()) {
            throw new IllegalArgumentException("Invalid host: " + tempUrl);
        }

        posRequestUri = tempUrl.indexOf('/', posPort);

        pos = tempUrl.indexOf(':', posPort);

        if (posRequestUri < 0) {
            posRequestUri = tempUrl.length();
        }

        // A colon counts as the port separator only before the first slash, so a colon in the path
        // stays in the URI.
        if (pos > 0 && pos < posRequestUri) {
            parsedHost = tempUrl.substring(posPort, pos).toLowerCase();
            posPort = pos + 1;

            // A trailing colon with nothing after it gives port "0".
            if (posPort >= tempUrl.length()) {

                parsedPort = "0";

            } else {

                try {

                    int port =
                            Integer.parseInt(
                            tempUrl.substring(posPort, posRequestUri));

                    // A negative port such as "-5" is clamped to 0.
                    if (port < 0) {
                        port = 0;
                    }

                    parsedPort = String.valueOf(port);

                } catch (NumberFormatException nfe) {
                    throw new IllegalArgumentException("Invalid port: " + tempUrl);
                }
            }
        } else {
            parsedHost = tempUrl.substring(posPort, posRequestUri).toLowerCase();
            parsedPort = "0";
        }

        parsedRequestUri = "/";

        if (posRequestUri < tempUrl.length()) {
            parsedRequestUri = tempUrl.substring(posRequestUri);
        }

        String[] result = new String[4];

        result[0] = parsedProtocol;
        result[1] = parsedHost;
        result[2] = parsedPort;
        result[3] = parsedRequestUri;

        return result;
    }

    /**
     * Splits on a literal, possibly multi-character delimiter and keeps empty fields: "a\r\n\r\nb"
     * split on "\r\n" gives {"a", "", "b"}, and a trailing delimiter adds a final "". Null or
     * empty input, or a null delimiter, returns null rather than an array. An empty delimiter
     * returns the whole string as the only element.
     */
    public static String[] splitString(String str, String delim) {

        if (str == null) {
            return null;
        }
        if (str.length() == 0) {
            return null;
        }
        if (delim == null) {
            return null;
        }

        int delimLen = delim.length();
        if (delimLen == 0) {
            String singleResult[] = new String[1];
            singleResult[0] = str;
            return singleResult;
        }

        int i = 0;
        int count = 1;

        int ix = 0;
        // The first pass counts matches so the array can be sized exactly; the second pass fills
        // it.
        while ((ix = str.indexOf(delim, i)) >= 0) {
            count++;
            i = ix + delimLen;
        }

        String result[] = new String[count];
        if (count == 1) { //没有找到匹配，所以原字符串为整个数组的唯一元素
            result[0] = str;
        } else {
            int cnt = 0;
            i = 0;
            while ((ix = str.indexOf(delim, i)) >= 0) {
                result[cnt++] = (i == ix) ? "" : str.substring(i, ix);
                i = ix + delimLen;
            }
            // Holds the text after the last delimiter.
            result[cnt] = (i == str.length()) ? "" : str.substring(i);
        }

        return result;
    }

    /**
     * Formats how long ago a millisecond timestamp was, using the largest whole unit: 3,700
     * seconds ago gives 1 hour and 90,000 seconds gives 1 day. A time in the future gives a
     * negative seconds count from the first branch.
     */
    public static String timeAgo(long time) {

        Calendar date = Calendar.getInstance();
        long diffInMillisec = date.getTime().getTime() - time;

        long diffInSec = (diffInMillisec) / 1000;

        if (diffInSec < 60) {
            return diffInSec + "秒钟前";
        } else if (diffInSec < 60 * 60) {
            return (diffInSec / 60) + "分钟前";
        } else if (diffInSec < 60 * 60 * 24) {
            return (diffInSec / 60 / 60) + "小时前";
        } else {
            return (diffInSec / 60 / 60 / 24) + "天前";
        }
    }
}
