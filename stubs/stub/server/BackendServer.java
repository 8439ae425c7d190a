// Replacement for the app's backend server (the real one cannot be had): a small working server on loopback.
// Run: java -cp <classes>:<gson jar> stub.server.BackendServer [port]   (default 8080, 0 = a free port); the app reads
// its address from the system property "wyb.base_url" (e.g. http://127.0.0.1:8080/). Tests: BackendServer.start(0).
package stub.server;

import com.google.gson.*;
import com.sun.net.httpserver.*;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;

/**
 * Serves every path of cn.qy.wyb.http.ServiceApi with in-memory state seeded from seed.json.
 * Answers are {"code":200,"message":..,"result":..}; a refusal carries another code and a message.
 */
public class BackendServer {
    static final int OK = 200, BAD = 400, NO_LOGIN = 401, NOT_FOUND = 404;
    static final int ORDER_CANCEL = 0, ORDER_NOT_PAY = 10, ORDER_PAID = 20, ORDER_COMPLETE = 40, ORDER_DELETE = 60;
    static final int COUPON_UNUSED = 1, COUPON_USED = 2, COUPON_EXPIRED = 3;

    /** A refused request: code and message go back to the app. */
    static class Refusal extends RuntimeException {
        final int code;

        Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    final JsonObject seed;
    final Map<String, JsonObject> users = new LinkedHashMap<>();      // phone -> user
    private final Map<String, String> tokens = new HashMap<>();               // token -> phone
    private final Map<String, String[]> smsCodes = new HashMap<>();           // phone -> {code, millis}
    final List<JsonObject> coupons = new ArrayList<>();
    final List<JsonObject> identities = new ArrayList<>();
    final Map<String, Store.File> files = new HashMap<>();
    final Map<Integer, JsonObject> orders = new LinkedHashMap<>();    // print orders
    final Map<Integer, JsonObject> serviceOrders = new HashMap<>();   // charge and paper orders
    private final Map<String, JsonObject> prepays = new LinkedHashMap<>();
    private int nextId = 1000;
    private String lastPrepayId;
    private HttpServer http;

    BackendServer(JsonObject seed) {
        this.seed = seed;
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject().deepCopy();
            users.put(u.get("phone").getAsString(), u);
        }
        for (JsonElement e : seed.getAsJsonArray("coupons")) coupons.add(e.getAsJsonObject().deepCopy());
        for (JsonElement e : seed.getAsJsonArray("wx_identities")) identities.add(e.getAsJsonObject().deepCopy());
    }

    /** Starts a server with the seed data on 127.0.0.1:port (0: a free port). */
    public static BackendServer start(int port) throws IOException {
        InputStream in = BackendServer.class.getResourceAsStream("seed.json");
        if (in == null) throw new IOException("stub/server/seed.json not on the class path");
        JsonObject seed = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        in.close();
        BackendServer server = new BackendServer(seed);
        server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.http.createContext("/", server::handle);
        server.http.start();
        return server;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** The base URL for the app's "wyb.base_url" setting. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** The SMS gateway's stand-in: the last code sent to this phone, null if none. */
    public synchronized String lastSmsCode(String phone) {
        String[] sms = smsCodes.get(phone);
        return sms == null ? null : sms[0];
    }

    /** WeChat's pay notice: marks the prepay paid and applies it. False for an unknown or already paid prepay. */
    public synchronized boolean confirmPay(String prepayId) {
        JsonObject prepay = prepays.get(prepayId);
        if (prepay == null || prepay.get("paid").getAsBoolean()) return false;
        prepay.addProperty("paid", true);
        String kind = prepay.get("kind").getAsString();
        if ("print".equals(kind)) {
            for (JsonElement oid : prepay.getAsJsonArray("oids")) orders.get(oid.getAsInt()).addProperty("state", ORDER_PAID);
        } else if ("member".equals(kind)) {
            users.get(prepay.get("phone").getAsString()).addProperty("member", prepay.get("member").getAsInt());
        } else {
            serviceOrders.get(prepay.getAsJsonArray("oids").get(0).getAsInt()).addProperty("paid", true);
        }
        return true;
    }

    /** The prepay id of the last pay request (what the app hands to WeChat), null before any. */
    public synchronized String lastPrepayId() {
        return lastPrepayId;
    }

    public static void main(String[] args) throws IOException {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend replacement listening on " + server.getBaseUrl());
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/static/")) {
                send(ex, 200, "image/png", Store.placeholderPng(path));
            } else if (path.startsWith("/files/")) {
                Store.File f;
                synchronized (this) {
                    f = files.get(path.substring("/files/".length()).split("/")[0]);
                }
                if (f == null) send(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, f.contentType(), f.data);
            } else {
                JsonObject answer = new JsonObject();
                try {
                    JsonElement result;
                    synchronized (this) {
                        result = api(path, ex);
                    }
                    answer.addProperty("code", OK);
                    answer.addProperty("message", "success");
                    answer.add("result", result == null ? JsonNull.INSTANCE : result);
                } catch (Refusal r) {
                    answer.addProperty("code", r.code);
                    answer.addProperty("message", r.getMessage());
                    answer.add("result", JsonNull.INSTANCE);
                }
                send(ex, 200, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private JsonElement api(String path, HttpExchange ex) throws IOException {
        byte[] raw = readAll(ex.getRequestBody());
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");
        JsonObject p = new JsonObject();
        if (contentType != null && contentType.startsWith("application/json") && raw.length > 0) {
            p = new JsonParser().parse(new String(raw, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) p.addProperty(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String token = ex.getRequestHeaders().getFirst("token");
        String host = ex.getRequestHeaders().getFirst("Host");
        String base = "http://" + (host == null ? "127.0.0.1:" + getPort() : host) + "/";
        switch (path) {
            case "/api/sms/send": return Account.sendSms(this, str(p, "phone"));
            case "/api/login": return Account.loginByCode(this, str(p, "mobile"), str(p, "msgCode"));
            case "/api/login/pwd": return Account.loginByPassword(this, str(p, "mobile"), str(p, "pwd"));
            case "/api/logout": user(token); tokens.remove(token); return new JsonObject();
            case "/api/user/info": return Account.userInfo(this, user(token), base);
            case "/api/wx/login": return Account.wxLogin(this, str(p, "code"));
            case "/api/wx/bind": return Account.bindWx(this, user(token), str(p, "code"));
            case "/api/wx/bindMobile": return Account.bindMobile(this, p);
            case "/api/login/hidePwd": {
                JsonObject r = new JsonObject();
                r.addProperty("type", str(p, "type"));
                r.addProperty("is_hide", seed.get("password_login").getAsBoolean() ? 0 : 1);
                return r;
            }
            case "/api/banners": {
                JsonArray list = new JsonArray();
                for (JsonElement e : seed.getAsJsonArray("banners")) {
                    JsonObject b = new JsonObject();
                    b.addProperty("image", base + e.getAsJsonObject().get("image").getAsString());
                    list.add(b);
                }
                return list;
            }
            case "/api/device/near": return Orders.nearPoints(this, p);
            case "/api/file/upload": return Store.upload(this, user(token), str(p, "print_type"), contentType, raw, base);
            case "/api/order/create": return Orders.create(this, user(token), p);
            case "/api/order/list": return Orders.list(this, user(token), p);
            case "/api/order/state": return Orders.changeState(this, user(token), str(p, "oid"), str(p, "order_state"));
            case "/api/order/pay": return Orders.pay(this, user(token), str(p, "orderId"), str(p, "orderMachineCode"), str(p, "orderPrice"));
            case "/api/task/print": return Orders.printTask(this, user(token), str(p, "oid"), str(p, "machine_code"));
            case "/api/charge/create": return Orders.createService(this, user(token), "charge");
            case "/api/paper/create": return Orders.createService(this, user(token), "paper");
            case "/api/charge/pay": return Orders.payService(this, user(token), "charge", str(p, "oid"), str(p, "machine_code"));
            case "/api/paper/pay": return Orders.payService(this, user(token), "paper", str(p, "oid"), str(p, "machine_code"));
            case "/api/task/charge": return Orders.serviceTask(this, user(token), "charge", str(p, "oid"), str(p, "machine_code"));
            case "/api/task/paper": return Orders.serviceTask(this, user(token), "paper", str(p, "oid"), str(p, "machine_code"));
            case "/api/coupon/list": return Account.couponList(this, user(token), p);
            case "/api/member/list": return Account.memberList(this, user(token), p);
            case "/api/member/pay": return Account.payMember(this, user(token), str(p, "memberId"));
            default: throw new Refusal(NOT_FOUND, "接口不存在: " + path);
        }
    }

    // ---- shared state helpers (called under the server's lock) ----

    /** The user of a valid token, else a refusal asking to log in. */
    JsonObject user(String token) {
        String phone = token == null ? null : tokens.get(token);
        if (phone == null) throw new Refusal(NO_LOGIN, "登录已失效，请重新登录");
        return users.get(phone);
    }

    String issueToken(String phone) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, phone);
        return token;
    }

    String newSmsCode(String phone) {
        String code = String.format("%04d", random.nextInt(10000));
        smsCodes.put(phone, new String[]{code, String.valueOf(System.currentTimeMillis())});
        return code;
    }

    /** Checks and uses up the phone's SMS code. */
    void checkSmsCode(String phone, String code) {
        String[] sms = smsCodes.get(phone);
        long ttl = seed.get("sms_code_minutes").getAsLong() * 60000L;
        if (sms == null || code == null || !sms[0].equals(code.trim())) throw no("验证码错误");
        if (System.currentTimeMillis() - Long.parseLong(sms[1]) > ttl) throw no("验证码已过期");
        smsCodes.remove(phone);
    }

    JsonObject userFor(String phone) {
        JsonObject u = users.get(phone);
        if (u == null) {
            u = new JsonObject();
            u.addProperty("phone", phone);
            u.addProperty("nickname", "用户" + phone.substring(phone.length() - 4));
            u.addProperty("avatar", "static/avatar0.png");
            u.addProperty("member", 0);
            users.put(phone, u);
        }
        return u;
    }

    /** A prepay record (nothing is paid until confirmPay) and the WeChat pay parameters for it. */
    JsonObject prepay(JsonObject user, String kind, List<Integer> oids, double amount, int member) {
        String id = "wx" + UUID.randomUUID().toString().replace("-", "").substring(0, 26);
        JsonObject rec = new JsonObject();
        rec.addProperty("kind", kind);
        rec.addProperty("phone", user.get("phone").getAsString());
        rec.add("oids", gson.toJsonTree(oids));
        rec.addProperty("amount", amount);
        rec.addProperty("member", member);
        rec.addProperty("paid", false);
        prepays.put(id, rec);
        lastPrepayId = id;
        JsonObject wx = seed.getAsJsonObject("wx_pay");
        Map<String, String> pay = new TreeMap<>();
        pay.put("appid", wx.get("appid").getAsString());
        pay.put("partnerid", wx.get("partnerid").getAsString());
        pay.put("prepayid", id);
        pay.put("package", "Sign=WXPay");
        pay.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
        pay.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        StringBuilder s = new StringBuilder();
        for (Map.Entry<String, String> e : pay.entrySet()) s.append(e.getKey()).append('=').append(e.getValue()).append('&');
        s.append("key=").append(wx.get("key").getAsString());
        JsonObject info = new JsonObject();
        for (Map.Entry<String, String> e : pay.entrySet()) info.addProperty(e.getKey(), e.getValue());
        info.addProperty("sign", md5(s.toString()));
        return info;
    }

    int newId() {
        return nextId++;
    }

    // ---- small utilities ----

    static Refusal no(String message) {
        return new Refusal(BAD, message);
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    static int intOf(String s, String what) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            throw no(what + "无效");
        }
    }

    static String money(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    static double round2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static JsonArray page(List<JsonObject> all, int page, int size) {
        JsonArray list = new JsonArray();
        int from = Math.max(0, (Math.max(page, 1) - 1) * size);
        for (int i = from; i < all.size() && i < from + size; i++) list.add(all.get(i));
        return list;
    }

    static List<Integer> ids(String csv) {
        List<Integer> ids = new ArrayList<>();
        if (!empty(csv)) for (String s : csv.split(",")) if (!s.trim().isEmpty()) ids.add(intOf(s, "订单号"));
        if (ids.isEmpty()) throw no("未选择订单");
        return Collections.unmodifiableList(ids);
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02X", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
