/*
 * Holds the program's shared static settings and the loaders that fill them. loadFeeRules builds
 * the fee list from two parallel arrays, loadVersion reads the MIDlet version with a fallback, and
 * loadProperties parses a bundled resource into the properties table. The fields are plain public
 * statics that other classes read and write, such as callTime, which is set after a balance query,
 * and channelId and version, which are sent when the install is recorded.
 */
package app.info;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.Vector;

import unnamed.ApiClient;
import unnamed.ParamPair;

public final class AppConfig {
    public static boolean enabled = false;

    public static String chargeTip = "充值100元送100元，夜间免费打电话（2点-6点）";

    /**
     * Key/value pairs filled by loadProperties; a key seen twice keeps its last value.
     */
    public static Hashtable properties = new Hashtable(10);
    public static String latestOffers = "";
    public static String offersInfo = "";

    public static String serverUrl;
    public static String sessionId = "";

    public static Vector historyItems = new Vector();

    public static String brandId = "3g";
    public static String version;

    public static Vector feeItems = new Vector();
    public static Vector pendingOrders = new Vector();
    public static String channelId;

    /**
     * Parallel to feeDescriptions: entry i of each array becomes one fee item, so both arrays must
     * keep the same length.
     */
    private static String[] feeTitles = new String[] {"", "", "", "", "", ""};
    private static String[] feeDescriptions = new String[] {
        "1.不存在漫游费,若您出差在外,建议在软件中将接听号改为无漫游的本地手机.长途市话资费一样.",
        "2.国内标准资费为0.15元/分钟,但您可通过充值获得更多优惠服务(详情登录官方网站查询).",
        "3.采用双向呼出模式,接听完全免费.拨打电话从对方接通开始计费,不接通不计费;",
        "4.使用3G网络电话过程中需支付少量GPRS上网费,建议您开通相关GPRS包年套餐,每拨通一次流量小于1K,通话过程无需流量,详细情况请咨询您手机所属运营商;",
        "5.3G网络电话话费用完后不会在手机上扣费,需充值继续使用;",
        "6.若您需要使用国际长途电话,您可登录http://wap.example了解相关国际电话资费标准"
        };

    public static int callTime;

    public static void loadFeeRules() {
        // Clearing first lets the loader run again without doubling the list.
        feeItems.removeAllElements();
        for(int i = 0; i < feeTitles.length; i++) {
            ParamPair pp = new ParamPair();
            pp.name = feeTitles[i];
            pp.value = feeDescriptions[i];
            feeItems.addElement(pp);
        }
    }

    public static void loadVersion() {
        version = MIDletKeepc.getProperty("MIDlet-Version");
        if (version == null || version.length() == 0) {
            // Used when the MIDlet-Version attribute is missing or empty.
            version = "2.3.1";
        }
    }

    public static void loadProperties() {
        byte[] data = ApiClient.readResource("/new/sp.properties");
        if (data == null) {
            return;
        }
        try {
            String content = new String(data, "UTF-8");
            // Rows are split only on CRLF, so a file with bare LF line ends is read as a single
            // row.
            String[] rows = AppUtil.splitString(content, "\r\n");
            if (rows == null) {
                return;
            }
            for(int j = 0; j < rows.length; j++) {
                String row = rows[j];
                row = row.trim();
                if (row.length() == 0) continue;
                if (row.startsWith("//")) continue;
                // Only the first colon splits a row, so "a:b:c" gives key "a" and value "b:c";
                // spaces around the colon stay in the key and value.
                int idx = row.indexOf(':');
                if (idx == -1) continue;
                String key = row.substring(0, idx);
                String value = row.substring(idx + 1);
                System.out.println(key + ":" + value);
                properties.put(key, value);
            }
        }
        catch (UnsupportedEncodingException e) {
            // Decoding fails before any row is stored, so the table is left as it was.
            e.printStackTrace();
        }
    }
}
