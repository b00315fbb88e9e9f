/*
 * Holds the logged-in user's session state in static fields and issues the app's server calls. A
 * request turns a Hashtable into a key=value query string and hands the URL to an
 * HttpRequestThread, whose listener receives the response. Only the latest such thread is kept, so
 * cancelRequest can silence it. Responses are read back through extractField, which caches the
 * last parsed JSON text, or through parseLogin, which fills the account fields and persists them
 * with saveUser. loadUser restores the same four fields in the order saveUser wrote them, and
 * action statistics build up in a shared JSONArray until posted.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TimeZone;

import javax.microedition.rms.RecordStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.info.AppConfig;
import app.info.MIDletKeepc;
import app.info.AppUtil;

public final class ApiClient {

    /**
     * Shared by all callers; each addStatistic call appends one object holding A (the code) and T
     * (the timestamp), and this class only ever appends to it.
     */
    public static JSONArray statistics = new JSONArray();
    public static int actionCode1001 = 1001;
    public static int actionCode1002 = 1002;
    public static int actionCode2003 = 2003;
    public static int actionCode1011 = 1011;
    public static int actionCode1012 = 1012;
    public static int actionCode2013 = 2013;
    public static int actionCode1021 = 1021;
    public static int actionCode2023 = 2023;
    public static int actionCode1025 = 1025;
    public static int actionCode1026 = 1026;
    public static int actionCode1061 = 1061;
    public static int actionCode1062 = 1062;
    public static int actionCode2063 = 2063;
    public static int actionCode1071 = 1071;
    public static int actionCode2072 = 2072;
    public static int actionCode1073 = 1073;
    public static int actionCode1082 = 1082;
    public static int actionCode1083 = 1083;
    public static int actionCode2084 = 2084;
    public static int actionCode2085 = 2085;
    public static int actionCode1091 = 1091;
    public static int actionCode2092 = 2092;
    public static int actionCode1093 = 1093;
    public static int actionCode2094 = 2094;
    public static int actionCode1101 = 1101;
    public static int actionCode2102 = 2102;
    public static int actionCode1111 = 1111;
    public static int actionCode2112 = 2112;
    public static int actionCode1122 = 1122;
    public static int actionCode1123 = 1123;
    public static int actionCode1124 = 1124;
    public static int actionCode1125 = 1125;
    public static int actionCode1126 = 1126;
    public static int actionCode1128 = 1128;
    /**
     * Only the most recent request is referenced; starting one through requestAsync or
     * registerAuto replaces it, so cancelRequest affects just that latest thread.
     */
    private static HttpRequestThread currentRequest;
    private static HttpPostThread currentStatRequest;

    /**
     * Account fields filled by parseLogin or loadUser; isLoggedOut calls trim on kcid, so kcid
     * must stay non-null.
     */
    public static String kcid = "";
    public static String password = "";
    public static String bindPhone = "";
    public static String caller = "";
    public static String updateMessage = "";
    public static String renewalTime = "";
    public static String servicePhone = "0000-00000000";
    public static String updateUrl = "";
    public static boolean loaded = false;
    /**
     * May hold either a bare yyyy-MM-dd date or a labelled string; isVipValid strips the label and
     * overwrites this field with the date part.
     */
    public static String vipExpiry = "";
    public static String callerIdStatus = "";
    public static String callerIdFlag = "";
    public static boolean upgradeRequested = false;


    /**
     * The debug prints go to standard output only; a JSONException from put is caught, so that
     * event is simply dropped.
     */
    public static void addStatistic(int code, long timestamp) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("A", code);
            obj.put("T", timestamp);
            statistics.put(obj);
            System.out.println(new StringBuffer("a,a=").append(code).toString());
            System.out.println(new StringBuffer("a,startTime=").append(timestamp).toString());
            System.out.println(new StringBuffer("a,allJsonArrayObject=").append(statistics).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the "result" field of a JSON response, or one of the sentinel codes produced by
     * extractField.
     */
    public static String getResult(String data) {
        return extractField(data, "result");
    }

    public static String getReason(String data) {
        return extractField(data, "reason");
    }

    /**
     * Cache of the last parsed response: lastSource holds the text and jsonObject its parse, so
     * several lookups on the same response parse it only once.
     */
    private static JSONObject jsonObject = null;
    private static String lastSource = null;

    /**
     * Synchronized because the cache fields are shared. Returns "-100" for null input and "-101"
     * when the text is not valid JSON or lacks the field; after a parse failure the previous cache
     * stays in place, since lastSource is updated only after a successful parse.
     */
    private static synchronized String extractField(String data, String field) {
        if (data == null) {
            return "-100";
        }
        if (!data.equals(lastSource)) {
            try {
                jsonObject = new JSONObject(data);
                lastSource = data;
            } catch (JSONException e) {
                e.printStackTrace();
                return "-101";
            }
        }
        try {
            return jsonObject.getString(field);
        } catch (JSONException e) {
            e.printStackTrace();
            return "-101";
        }
    }

    /**
     * Compares the stored expiry date with today's date in the default time zone: true means today
     * is on or before the expiry day, and false covers empty, malformed or past dates.
     */
    public static boolean isVipValid() {
        if (vipExpiry == null || vipExpiry.length() == 0) {
            return false;
        }
        // The label is 7 characters long; the 10 characters after it are a yyyy-MM-dd date, which
        // replaces vipExpiry so later calls skip this step.
        String prefix = vipExpiry.substring(0, 7);
        if (prefix.equals("VIP有效期:")) {
            vipExpiry = vipExpiry.substring(7, 17);
        }
        String[] parts = AppUtil.splitString(vipExpiry, "-");
        if (parts.length < 3) {
            return false;
        }
        int end;
        int year;
        int month;
        int day;
        int curYear;
        int curMonth;
        int curDay;
        try {
            // Drops a trailing time part, so a third part of "31 12:00" becomes "31".
            if ((end = parts[2].indexOf(' ')) != -1) {
                parts[2] = parts[2].substring(0, end);
            }
            year = Integer.parseInt(parts[0]);
            month = Integer.parseInt(parts[1]);
            day = Integer.parseInt(parts[2]);
            Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
            // Calendar field 1 is YEAR, 2 is the zero-based MONTH (hence the +1), and 5 is
            // DAY_OF_MONTH.
            curYear = calendar.get(1);
            curMonth = calendar.get(2) + 1;
            curDay = calendar.get(5);
            // Checked field by field: a later year fails here; within the same year a later month
            // fails below, and within the same month a later day fails. Example: an expiry of
            // month 3 day 10 with today at month 3 day 11 of the same year fails on the day test.
            if (curYear > year) {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        if (curYear == year && curMonth > month) {
            return false;
        }
        if (curYear == year && curMonth == month && curDay > day) {
            return false;
        }
        return true;
    }

    /**
     * Sets the thread's cancelled flag so it skips onComplete; the network call itself still runs
     * to its end.
     */
    public static void cancelRequest() {
        if (currentRequest != null) {
            currentRequest.cancel();
            currentRequest = null;
        }
    }

    /**
     * Sends the query built from params to the statistics endpoint on a separate HttpPostThread,
     * which is given basePath and the listener.
     */
    public static void postStatistics(Hashtable params, String basePath, StatListener listener) {
        currentStatRequest = new HttpPostThread("http://api.example:2011/mobile/action_statistics?", basePath, listener, buildQuery(params));
        currentStatRequest.start();
    }

    /**
     * method is the path segment after the host; actionTag is stored on the thread so the callback
     * can tell which request finished via getTag. The cmwap choice comes from RecordSettings.
     */
    public static void requestAsync(Hashtable params, String method, String actionTag, RequestListener callback) {
        String query = buildQuery(params);
        String url = new StringBuffer("http://api.example:2011/").append(method).append("?").append(query).toString();
        currentRequest = new HttpRequestThread(url, actionTag, callback);
        currentRequest.setUseCmwap(RecordSettings.getCmwap());
        currentRequest.start();
    }

    /**
     * Joins entries as key=value with & between them, in the Hashtable's unspecified enumeration
     * order; values are appended by string conversion without URL encoding. For {a=1, b=2} the
     * result is a=1&b=2 or b=2&a=1.
     */
    public static String buildQuery(Hashtable params) {
        StringBuffer buf = null;
        Enumeration enumeration = params.keys();
        while (enumeration.hasMoreElements()) {
            String key = (String)enumeration.nextElement();
            if (buf == null) {
                buf = new StringBuffer();
                buf.append(key).append("=").append(params.get(key));
            } else {
                buf.append("&").append(key).append("=").append(params.get(key));
            }
        }
        return buf.toString();
    }


    /**
     * Reads a bundled resource split on ':' and takes the server URL from its first part and the
     * channel id from its second. A missing resource leaves both unchanged, and any failure while
     * decoding or splitting is silently ignored.
     */
    public static void loadProperties() {
        String[] line;
        byte[] data = readResource("/new/keicei.properties");
        if (data == null) {
            return;
        }
        String content = null;
        try {
            content = new String(data, "UTF-8");
            line = AppUtil.splitString(content, ":");
            AppConfig.serverUrl = line[0];
            AppConfig.channelId = line[1];
        } catch (Exception e) {
        }
    }

    /**
     * Copies a JAR resource byte by byte into memory. Returns null when path is null, the resource
     * is absent or reading fails, with errors passed to RecordSettings.log.
     */
    public final static byte[] readResource(String path) {
        System.out.println(path);
        byte[] result = null;
        if (path != null) {
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            DataOutputStream dataOutStream = new DataOutputStream(outStream);
            InputStream inStream = MIDletKeepc.getInstance().getClass().getResourceAsStream(path);
            DataInputStream dataInStream = null;
            try {
                if (inStream != null) {
                    dataInStream = new DataInputStream(inStream);
                    int data = -1;
                    while ((data = dataInStream.read()) != -1) {
                        dataOutStream.writeByte(data);
                    }
                    result = outStream.toByteArray();
                }
            } catch (Exception e) {
                RecordSettings.log(e, null);
            } finally {
                if (dataInStream != null) {
                    try {
                        dataInStream.close();
                    } catch (Exception e) {
                        RecordSettings.log(e, null);
                    }
                }
                try {
                    dataOutStream.close();
                } catch (Exception e) {
                    RecordSettings.log(e, null);
                }
                try {
                    outStream.close();
                } catch (Exception e) {
                    RecordSettings.log(e, null);
                }
            }
        }
        return result;
    }

    /**
     * Gives "" instead of an exception when obj is null or the key is missing.
     */
    public static String getJsonString(JSONObject obj, String key) {
        if (obj == null) {
            return "";
        }
        try {
            return obj.getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Builds a registration request named by the device's unique id and signed with the MD5 of
     * that id plus a fixed suffix, then sends it to a separate registration host. Unlike
     * requestAsync it does not call setUseCmwap, so HttpRequestThread's default of true applies
     * unless connectedViaCmwap is already set.
     */
    public static void registerAuto(RequestListener callback) {
        Hashtable params = new Hashtable();
        String sid = RecordSettings.getUniqueId();
        params.put("sid", sid);
        params.put("pv", "java");
        params.put("v", AppConfig.version);
        params.put("invite", AppConfig.channelId);
        params.put("sign", Md5.md5(new StringBuffer(String.valueOf(sid)).append("SIGN_SALT").toString()));
        params.put("brandid", AppConfig.brandId);
        String query = buildQuery(params);
        String url = new StringBuffer("http://reg.example:8081/cmwap?").append(query).toString();
        currentRequest = new HttpRequestThread(url, "action.auto.reg", callback);
        currentRequest.start();
    }

    /**
     * Returns the server's result code, or "-1" for null or unparseable input. Only when the
     * result is "0" are the account fields replaced and saved; bind_phone and caller are passed
     * through AppUtil.decryptHex before being stored.
     */
    public static String parseLogin(String data) {
        String result = "-1";
        if (data == null) {
            return result;
        }
        try {
            JSONObject obj = new JSONObject(data);
            result = getJsonString(obj, "result");
            if (result.equals("0")) {
                kcid = getJsonString(obj, "kcid");
                password = getJsonString(obj, "pwd");
                String bind = getJsonString(obj, "bind_phone");
                if (bind != null) {
                    bindPhone = AppUtil.decryptHex(bind);
                    System.out.println(bindPhone);
                }
                String caller = getJsonString(obj, "caller");
                if (caller != null) {
                    ApiClient.caller = AppUtil.decryptHex(caller);
                    System.out.println(ApiClient.caller);
                }
                saveUser();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Stores the four account fields as one record: record id 1 is overwritten when any record
     * exists, otherwise the data is added as a new record. The write order must match loadUser's
     * read order. Failures are swallowed, so a failed save leaves the old record in place.
     */
    public static void saveUser() {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("RMS_SKY_USER", true);
            ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);
            DataOutputStream dos = new DataOutputStream(bos);
            writeSafeUTF(dos, kcid);
            writeSafeUTF(dos, password);
            writeSafeUTF(dos, caller);
            writeSafeUTF(dos, bindPhone);
            byte[] data = bos.toByteArray();
            if (store.getNumRecords() > 0) {
                store.setRecord(1, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }
            dos.close();
            bos.close();
        } catch (Exception e) {
        } finally {
            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Reads record 1 back in saveUser's field order. If the store cannot be opened, the current
     * static values are kept; a read failure partway through can leave only the first fields
     * updated.
     */
    public static void loadUser() {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("RMS_SKY_USER", true);
        } catch (Exception e) {
            return;
        }
        try {
            if (store.getNumRecords() > 0) {
                final byte[] data = store.getRecord(1);
                if (data != null) {
                    final ByteArrayInputStream bis = new ByteArrayInputStream(data);
                    final DataInputStream dis = new DataInputStream(bis);
                    kcid = dis.readUTF();
                    password = dis.readUTF();
                    caller = dis.readUTF();
                    bindPhone = dis.readUTF();
                    dis.close();
                    bis.close();
                }
            }
        } catch (Exception e) {
        } finally {
            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Null becomes "" because loadUser expects exactly four strings in the record.
     */
    private static void writeSafeUTF(DataOutputStream dos, String value) throws IOException {
        if (value == null) {
            value = "";
        }
        dos.writeUTF(value);
    }

    /**
     * A blank or whitespace-only kcid counts as logged out.
     */
    public static boolean isLoggedOut() {
        if (kcid.trim().length() > 0) {
            return false;
        } else {
            return true;
        }
    }
}
