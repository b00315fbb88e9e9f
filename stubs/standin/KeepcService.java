/*
 * Stand-in for the KeepC service (api.example:2011, auto.service.example:8081,
 * reg.example:8081 and the CMWAP gateway), which cannot be had here. The app reaches it
 * through the JVM's http.proxyHost/http.proxyPort settings; it answers each call the app
 * makes from what the request says and what it holds in memory. Charge orders stay unpaid
 * unless a test marks one paid with markPaid(). A plain socket server: the app sends
 * characters such as '|' unescaped in its URLs, which the JDK's HttpServer refuses.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class KeepcService implements Runnable {
    /** cost of one minute of calls, in fen */
    static final int MINUTE = 15;
    static final int SHOW_NUMBER_FEE = 600;
    static final String KEY = "SIGN_KEY_PLACEHOLDER";

    public static final class Account {
        public String kcid, pwd, phone = "", caller = "", vipUntil = "", showUntil = "", signDay = "";
        public String pendingPhone, pendingCode;
        public int balance = 60 * MINUTE, showStatus, showFlag, signCount;
    }

    public static final class Order {
        public String orderId, kcid;
        public int money;
        public boolean paid;
    }

    private final ServerSocket server;
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Account> bySid = new HashMap<>();
    private final Map<String, Order> orders = new HashMap<>();
    private final List<String> installs = new ArrayList<>();
    /** each request: path, then its parameters */
    public final List<Map<String, String>> requests = new ArrayList<>();
    /** each message sent: to, text */
    public final List<String[]> messages = new ArrayList<>();
    private int nextKcid = 80000001, nextOrder = 1;

    public KeepcService(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
    }

    public int port() {
        return server.getLocalPort();
    }

    public KeepcService start() {
        Thread t = new Thread(this, "keepc-service");
        t.setDaemon(true);
        t.start();
        return this;
    }

    public static void main(String[] args) throws IOException {
        KeepcService s = new KeepcService(args.length > 0 ? Integer.parseInt(args[0]) : 8099);
        System.out.println("KeepC service stand-in on 127.0.0.1:" + s.port());
        s.run();
    }

    public void run() {
        while (true) {
            try {
                Socket socket = server.accept();
                new Thread(() -> serve(socket)).start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            String line = readLine(in);
            if (line == null || line.isEmpty()) {
                return;
            }
            String[] parts = line.split(" ");
            String target = parts[1];
            Map<String, String> headers = new HashMap<>();
            for (String h = readLine(in); h != null && !h.isEmpty(); h = readLine(in)) {
                int i = h.indexOf(':');
                headers.put(h.substring(0, i).trim().toLowerCase(), h.substring(i + 1).trim());
            }
            byte[] body = new byte[Integer.parseInt(headers.getOrDefault("content-length", "0"))];
            for (int n = 0; n < body.length; ) {
                n += in.read(body, n, body.length - n);
            }
            // through the proxy the target is absolute; through the CMWAP gateway the real host is in X-Online-Host
            String path = target.replaceFirst("^http://[^/]*", "");
            String host = headers.containsKey("x-online-host") ? headers.get("x-online-host") : target.replaceFirst("^http://([^/]*).*$", "$1");
            String query = path.indexOf('?') >= 0 ? path.substring(path.indexOf('?') + 1) : "";
            path = path.indexOf('?') >= 0 ? path.substring(0, path.indexOf('?')) : path;
            Map<String, String> p = parse(query);
            p.putAll(parse(new String(body, "UTF-8")));
            p.put("path", path);
            p.put("host", host);
            p.put("gateway", String.valueOf(headers.containsKey("x-online-host")));
            String answer = handle(path, p);
            byte[] data = answer.getBytes("UTF-8");
            OutputStream out = s.getOutputStream();
            out.write(("HTTP/1.0 200 OK\r\nContent-Type: text/plain; charset=UTF-8\r\nContent-Length: " + data.length + "\r\n\r\n").getBytes("UTF-8"));
            out.write(data);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                b.write(c);
            }
        }
        return c == -1 && b.size() == 0 ? null : b.toString("UTF-8");
    }

    private static Map<String, String> parse(String query) throws IOException {
        Map<String, String> p = new HashMap<>();
        for (String pair : query.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                p.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1).replace("|", "%7C"), "UTF-8"));
            }
        }
        return p;
    }

    public synchronized String handle(String path, Map<String, String> p) throws Exception {
        requests.add(p);
        JSONObject r = new JSONObject();
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (name.equals("send")) {
            sms(p.get("to"), p.get("text"));
            return r.put("result", "0").toString();
        }
        if (name.equals("cmwap")) {
            return autoRegister(p.get("sid")).toString();
        }
        if (name.equals("recordinstall")) {
            boolean known = installs.contains(p.get("device_id"));
            installs.add(p.get("device_id"));
            return r.put("result", known ? "-1" : "0").toString();
        }
        if (name.equals("register")) {
            return register(p.get("phone")).toString();
        }
        if (name.equals("login")) {
            return login(p.get("account"), p.get("pwd")).toString();
        }
        if (name.equals("find_password")) {
            String phone = p.get("phone");
            Account a = byPhone(phone);
            if (!phone.matches("1\\d{10}")) {
                return r.put("result", "-9").toString();
            }
            if (a == null) {
                return r.put("result", "-5").toString();
            }
            sms(phone, "您的3G帐号：" + a.kcid + "，密码：" + a.pwd);
            return r.put("result", "0").toString();
        }
        if (name.equals("action_statistics")) {
            return r.put("result", "0").toString();
        }
        if (name.equals("traceorder")) {
            return traceOrders(p);
        }
        if (name.equals("change_password")) {
            Account a = accounts.get(p.get("uid"));
            if (a == null || !a.pwd.equals(rc4Hex(p.get("oldpwd"), false))) {
                return r.put("result", "-1").put("reason", "旧密码错误，密码修改失败！").toString();
            }
            a.pwd = rc4Hex(p.get("newpwd"), false);
            return r.put("result", "0").toString();
        }
        // the rest need the account and its md5 password
        Account a = accounts.get(p.containsKey("kcid") ? p.get("kcid") : p.get("uid"));
        if (name.equals("charge")) {
            return charge(a, p).toString();
        }
        if (a == null) {
            return r.put("result", name.equals("call") ? "-2" : "-1").put("reason", "帐号错误").toString();
        }
        if (!md5(a.pwd).equals(p.get("pwd"))) {
            return r.put("result", name.equals("call") || name.equals("change_phone") || name.equals("bind_new_phone") ? "-2" : "-1").put("reason", "密码错误").toString();
        }
        switch (name) {
            case "search_balance":
                return r.put("result", "0").put("calltime", a.balance / MINUTE)
                        .put("return_string", "我的3G号：" + a.kcid + "\n余额：" + money(a.balance) + "元\n可通话" + a.balance / MINUTE + "分钟")
                        .put("vip_validtime", a.vipUntil.length() > 0 ? "VIP有效期:" + a.vipUntil : "").toString();
            case "call":
                return call(a, p.get("called_number")).toString();
            case "setcaller":
                return setCaller(a, p.get("caller")).toString();
            case "change_phone":
                return changePhone(a, p.get("new_phone")).toString();
            case "bind_new_phone":
                if (a.pendingCode == null || !a.pendingCode.equals(p.get("code"))) {
                    return r.put("result", "-6").toString();
                }
                a.phone = a.pendingPhone;
                a.pendingCode = null;
                return r.put("result", "0").toString();
            case "shownumber":
                return showNumber(a, p.get("operate")).toString();
            case "sign_in":
                return signIn(a).toString();
            default:
                return r.put("result", "-10").put("reason", "未知请求").toString();
        }
    }

    private JSONObject autoRegister(String sid) throws JSONException {
        Account a = bySid.get(sid);
        if (a == null) {
            a = newAccount();
            bySid.put(sid, a);
        }
        return new JSONObject().put("result", "0").put("kcid", a.kcid).put("pwd", a.pwd)
                .put("bind_phone", rc4Hex(a.phone, true)).put("caller", rc4Hex(a.caller, true))
                .put("msg", "欢迎使用3G网络电话，您的帐号" + a.kcid + "已赠送" + a.balance / MINUTE + "分钟通话时长");
    }

    private Account newAccount() {
        Account a = new Account();
        a.kcid = String.valueOf(nextKcid++);
        a.pwd = String.valueOf(100000 + (a.kcid.hashCode() * 7919 & 0x7ffff) % 900000);
        accounts.put(a.kcid, a);
        return a;
    }

    private Account byPhone(String phone) {
        for (Account a : accounts.values()) {
            if (a.phone.equals(phone)) {
                return a;
            }
        }
        return null;
    }

    private JSONObject register(String phone) throws JSONException {
        if (phone == null || !phone.matches("1\\d{10}")) {
            return new JSONObject().put("result", "-3");
        }
        Account a = byPhone(phone);
        String result = a == null ? "0" : "2";
        if (a == null) {
            a = newAccount();
            a.phone = phone;
        }
        sms(phone, "您的3G帐号：" + a.kcid + "，密码：" + a.pwd);
        return new JSONObject().put("result", result);
    }

    private JSONObject login(String account, String pwd) throws JSONException {
        Account a = accounts.get(account);
        if (a == null && account.matches("1\\d{10}")) {
            a = byPhone(account);
            if (a == null) {
                return new JSONObject().put("result", "-8");
            }
        }
        if (a == null) {
            return new JSONObject().put("result", "-2");
        }
        if (!md5(a.pwd).equals(pwd)) {
            return new JSONObject().put("result", "-1");
        }
        return new JSONObject().put("result", "0").put("kcid", a.kcid).put("mobile", a.phone).put("caller", a.caller).put("msg", "");
    }

    private static boolean validNumber(String n) {
        return n != null && (n.matches("1\\d{10}") || n.matches("0[1-9]\\d{8,10}") || n.matches("00\\d{6,15}"));
    }

    private JSONObject call(Account a, String called) throws JSONException {
        JSONObject r = new JSONObject().put("calltime", a.balance / MINUTE);
        String answer = a.caller.length() > 0 ? a.caller : a.phone;
        if (!validNumber(called)) {
            return r.put("result", "-3");
        }
        if (called.equals(a.phone) || called.equals(a.caller)) {
            return r.put("result", "-4");
        }
        if (answer.length() == 0) {
            return r.put("result", "-5");
        }
        if (a.balance < MINUTE) {
            return r.put("result", "-1");
        }
        return r.put("result", "0");
    }

    private JSONObject setCaller(Account a, String caller) throws JSONException {
        if (!validNumber(caller)) {
            return new JSONObject().put("result", "-3");
        }
        if (caller.equals(a.caller)) {
            return new JSONObject().put("result", "-2");
        }
        a.caller = caller;
        return new JSONObject().put("result", "0");
    }

    private JSONObject changePhone(Account a, String phone) throws JSONException {
        if (phone == null || !phone.matches("1\\d{10}")) {
            return new JSONObject().put("result", "-3");
        }
        if (phone.equals(a.phone)) {
            return new JSONObject().put("result", "-4");
        }
        a.pendingPhone = phone;
        a.pendingCode = String.valueOf(100000 + Math.abs((phone + a.kcid + System.nanoTime()).hashCode()) % 900000);
        sms(phone, "您的3G绑定验证码：" + a.pendingCode);
        return new JSONObject().put("result", "0");
    }

    private JSONObject showNumber(Account a, String operate) throws JSONException {
        JSONObject r = new JSONObject();
        switch (operate) {
            case "search":
                // renewal_time: the end of the month paid, or of the month that opening would pay
                return r.put("result", "0").put("status", String.valueOf(a.showStatus)).put("flag", String.valueOf(a.showFlag))
                        .put("renewal_time", a.showStatus == 1 ? a.showUntil : monthFromToday());
            case "open":
                if (a.showStatus == 1) {
                    return r.put("result", "-2").put("reason", "已开通");
                }
                if (a.balance < SHOW_NUMBER_FEE) {
                    return r.put("result", "-1").put("reason", "余额不足");
                }
                a.balance -= SHOW_NUMBER_FEE;
                a.showStatus = 1;
                a.showFlag = 2;
                a.showUntil = monthFromToday();
                return r.put("result", "0");
            case "stop":
                if (a.showStatus != 1) {
                    return r.put("result", "-1").put("reason", "未开通来电显示");
                }
                a.showStatus = 0;
                a.showFlag = 0;
                return r.put("result", "0");
            case "cancel":
            case "recover":
                if (a.showStatus != 1) {
                    return r.put("result", "-1").put("reason", "未开通来电显示");
                }
                a.showFlag = operate.equals("cancel") ? 1 : 2;
                return r.put("result", "0");
            default:
                return r.put("result", "-10").put("reason", "操作失败");
        }
    }

    private static String monthFromToday() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, 1);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    private JSONObject signIn(Account a) throws JSONException {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        JSONObject r = new JSONObject();
        if (today.equals(a.signDay)) {
            return r.put("result", "1").put("sign_result", "您今天已经签到过了，明天再来吧！").put("sign_count_info", "本月已签到" + a.signCount + "次");
        }
        a.signDay = today;
        a.signCount++;
        int minutes = 1 + (a.signCount - 1) % 5;
        a.balance += minutes * MINUTE;
        return r.put("result", "0").put("sign_result", "签到成功，获得" + minutes + "分钟通话奖励！")
                .put("sign_count", "本月已签到" + a.signCount + "次").put("sign_count_info", "连续签到奖励更多，最高5分钟");
    }

    private JSONObject charge(Account a, Map<String, String> p) throws JSONException {
        JSONObject r = new JSONObject();
        if (a == null) {
            return r.put("result", "-3");
        }
        int money = Integer.parseInt(p.getOrDefault("money", "0"));
        if (!("," + "30,50,100,200,300,500,1000" + ",").contains("," + money + ",")) {
            return r.put("result", "-5");
        }
        String type = p.get("paytype");
        int no = p.get("cardno").length(), pwd = p.get("cardpwd").length();
        boolean noOk = type.equals("36") ? no == 15 : type.equals("203") ? no == 19 : no == 10 || no == 16 || no == 17;
        boolean pwdOk = type.equals("36") ? pwd == 19 : type.equals("203") ? pwd == 18 : pwd == 8 || pwd == 17 || pwd == 18 || pwd == 21;
        if (!noOk) {
            return r.put("result", "-6");
        }
        if (!pwdOk) {
            return r.put("result", "-7");
        }
        Order o = new Order();
        o.orderId = "KC" + (1000 + nextOrder++);
        o.kcid = a.kcid;
        o.money = money;
        orders.put(o.orderId, o);
        return r.put("result", "0").put("orderid", o.orderId);
    }

    private String traceOrders(Map<String, String> p) throws JSONException {
        Account a = accounts.get(p.get("uid"));
        JSONArray list = new JSONArray();
        for (String id : p.getOrDefault("order_list", "").split("\\|")) {
            Order o = orders.get(id);
            if (o != null && a != null && o.kcid.equals(a.kcid)) {
                list.put(new JSONObject().put("orderid", id).put("status", o.paid ? "1" : "0"));
            }
        }
        return new JSONObject().put("result", a == null ? "-1" : "0").put("calltime", a == null ? 0 : a.balance / MINUTE).put("order_list", list).toString();
    }

    /** The payment of an order arrives: only a test calls this. */
    public synchronized void markPaid(String orderId) {
        Order o = orders.get(orderId);
        if (!o.paid) {
            o.paid = true;
            accounts.get(o.kcid).balance += o.money * 100;
        }
    }

    public synchronized Account account(String kcid) {
        return accounts.get(kcid);
    }

    /** The parameters of the last request to the path ending so. */
    public synchronized Map<String, String> last(String pathEnd) {
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (requests.get(i).get("path").endsWith(pathEnd)) {
                return requests.get(i);
            }
        }
        return null;
    }

    private void sms(String to, String text) {
        messages.add(new String[] {to, text});
        System.out.println("SMS " + to + ": " + text);
    }

    private static String money(int fen) {
        return fen / 100 + "." + (fen % 100 < 10 ? "0" : "") + fen % 100;
    }

    static String md5(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
                b.append(String.format("%02x", x));
            }
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The app's RC4 with its key, as hex: encrypt a text, or decrypt hex back to text. */
    static String rc4Hex(String s, boolean encrypt) {
        try {
            byte[] data;
            if (encrypt) {
                data = s.getBytes("UTF-8");
            } else {
                data = new byte[s.length() / 2];
                for (int i = 0; i < data.length; i++) {
                    data[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
                }
            }
            int[] st = new int[256];
            for (int i = 0; i < 256; i++) {
                st[i] = i;
            }
            byte[] k = KEY.getBytes("UTF-8");
            for (int i = 0, j = 0; i < 256; i++) {
                j = (j + st[i] + k[i % k.length]) & 255;
                int t = st[i]; st[i] = st[j]; st[j] = t;
            }
            byte[] out = new byte[data.length];
            for (int n = 0, i = 0, j = 0; n < data.length; n++) {
                i = (i + 1) & 255;
                j = (j + st[i]) & 255;
                int t = st[i]; st[i] = st[j]; st[j] = t;
                out[n] = (byte) (data[n] ^ st[(st[i] + st[j]) & 255]);
            }
            if (!encrypt) {
                return new String(out, "UTF-8");
            }
            StringBuilder b = new StringBuilder();
            for (byte x : out) {
                b.append(String.format("%02x", x));
            }
            return b.toString();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
