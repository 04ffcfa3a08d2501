// Stand-in for the game platform's server, which this project cannot have (see the class comment).
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the game platform's server (login, accounts, binding, inherit codes, config
 * updates, orders, Google purchase checks, the user-center pages and the c.gif event tracker),
 * which this project cannot have. One JDK HttpServer on 127.0.0.1:18080, the address urls.json
 * and game_config.json name. Every answer is computed from the request and the in-memory state
 * below; apps and trackers are registered by the caller (addApp, addTracker).
 */
public class PlatformServer {

    public static final String BASE = "http://127.0.0.1:18080";
    static final String CONFIG_VERSION = "1.0.1";
    static final Map<String, String> INAPP = Map.of("gold_60", "com.branefen.sdk.gold60", "gold_300", "com.branefen.sdk.gold300");
    static final Map<String, String> SUBS = Map.of("monthly", "com.branefen.sdk.monthly");

    private static PlatformServer instance;

    static class Account {
        String username, token, cookie;
        final Set<String> bound = new LinkedHashSet<>(); // GOOGLE, TWITTER, FB
        boolean applyDel;
    }

    static class Order {
        String id, token, serverId;
    }

    private final Map<String, String> apps = new HashMap<>();
    private final Map<String, String> trackers = new HashMap<>();
    private final Map<String, Account> accounts = new HashMap<>();   // username -> account
    private final Map<String, Account> devices = new HashMap<>();    // uuid -> guest account
    private final Map<String, Account> identities = new HashMap<>(); // "GOOGLE:token" -> account
    private final Map<String, Account> inheritCodes = new HashMap<>();
    private final Map<String, Order> orders = new HashMap<>();
    private final Random random = new Random();
    private int nextId = 10001;
    private int nextOrder = 1;
    private final byte[] configZip;   // holds channel_sdkconfig.json, pay.google.INAPP and SUBS
    private final String configMd5;

    private PlatformServer() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("channel_sdkconfig.json"));
            zip.write(new JSONObject().put("pay", new JSONObject().put("google", new JSONObject()
                    .put("INAPP", new JSONObject(INAPP)).put("SUBS", new JSONObject(SUBS))))
                    .toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        configZip = bytes.toByteArray();
        configMd5 = md5(configZip);
    }

    public static synchronized PlatformServer getInstance() {
        if (instance == null) {
            instance = new PlatformServer();
            instance.start();
        }
        return instance;
    }

    private void start() {
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 18080), 0);
            server.createContext("/", this::handle);
            server.start();
        } catch (IOException e) {
            // another class loader's instance already serves the port
            System.err.println("PlatformServer: port 18080 not bound here (" + e + "), going on");
        }
    }

    public synchronized void addApp(String appId, String appKey) {
        apps.put(appId, appKey);
    }

    public synchronized void addTracker(String gn, String trackKey) {
        trackers.put(gn, trackKey);
    }

    /** Marks the account pending deletion, as the user-center web page does. */
    public synchronized void applyDelete(String username) {
        Account a = accounts.get(username);
        if (a != null) a.applyDel = true;
    }

    // ---- HTTP plumbing ----

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Object out; // JSONObject, HTML String or zip bytes
        int status = HttpURLConnection.HTTP_OK;
        try {
            Map<String, String> p = parse(exchange.getRequestURI().getRawQuery());
            if ("POST".equals(exchange.getRequestMethod())) p.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            if (path.equals("/sdk/getTime")) {
                out = new JSONObject().put("time", System.currentTimeMillis() / 1000);
            } else if (path.equals("/sdk/updateVersion")) {
                out = updateVersion(p);
            } else if (path.equals("/static/" + CONFIG_VERSION + ".zip")) {
                out = configZip;
            } else if (path.startsWith("/sdk/pay/google/")) {
                out = googlePay(path.substring("/sdk/pay/google/".length()), p);
            } else if (path.equals("/sdk/createOrder")) {
                out = createOrder(p);
            } else if (path.equals("/c.gif")) {
                String key = trackers.get(p.get("appId"));
                Map<String, String> signed = Map.of("appId", str(p, "appId"), "data", str(p, "data"), "r", str(p, "r"));
                out = key != null && sign(signed, key).equals(p.get("c"))
                        ? new JSONObject().put("error_code", 0) : new JSONObject().put("error_code", 1).put("msg", "bad sign");
            } else if (path.equals("/user/center")) {
                out = signOk(p, p.get("appid")) ? html("User center", "action: " + str(p, "action")) : html("Bad sign", "");
            } else if (path.equals("/user/agreement") || path.equals("/user/privacy")) {
                out = html(path.endsWith("agreement") ? "User agreement" : "Privacy policy", "");
            } else if (path.startsWith("/sdk/")) {
                out = signed(path.substring("/sdk/".length()), p);
            } else {
                status = HttpURLConnection.HTTP_NOT_FOUND;
                out = ret(404, "not found: " + path);
            }
        } catch (Exception e) {
            status = HttpURLConnection.HTTP_INTERNAL_ERROR;
            out = "{\"errornu\":500,\"errordesc\":" + JSONObject.quote(String.valueOf(e)) + "}";
        }
        byte[] bytes = out instanceof byte[] ? (byte[]) out : out.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", out instanceof byte[] ? "application/zip"
                : out instanceof String && status == HttpURLConnection.HTTP_OK ? "text/html; charset=utf-8" : "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static Map<String, String> parse(String raw) throws IOException {
        Map<String, String> m = new HashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return m;
    }

    private static String str(Map<String, String> p, String k) {
        String v = p.get(k);
        return v == null ? "" : v;
    }

    private static String html(String title, String text) {
        return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1><p>" + text.replace("<", "&lt;") + "</p></body></html>";
    }

    /** md5 hex of every param except "sign", sorted by key, as key=value with no separator, + key. */
    static String sign(Map<String, String> params, String appKey) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if (!e.getKey().equals("sign")) sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return md5(sb.append(appKey).toString().getBytes(StandardCharsets.UTF_8));
    }

    static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private boolean signOk(Map<String, String> p, String appId) {
        String key = apps.get(appId);
        return key != null && sign(p, key).equals(p.get("sign"));
    }

    private static JSONObject ret(int errornu, String errordesc) throws Exception {
        return new JSONObject().put("errornu", errornu).put("errordesc", errordesc);
    }

    private String random(int len, String chars) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; i++) sb.append(chars.charAt(random.nextInt(chars.length())));
        return sb.toString();
    }

    private Account accountByToken(String token) {
        if (token == null || token.isEmpty()) return null;
        for (Account a : accounts.values()) if (token.equals(a.token)) return a;
        return null;
    }

    private Account newAccount() {
        Account a = new Account();
        a.username = "user" + nextId++;
        a.cookie = random(32, "0123456789abcdef");
        a.token = random(16, "0123456789abcdef");
        accounts.put(a.username, a);
        return a;
    }

    private static JSONObject answer(Account a, String desc) throws Exception {
        return ret(0, desc).put("data", new JSONObject().put("username", a.username).put("token", a.token)
                .put("cookie", a.cookie).put("password", "").put("bindSsos", a.bound.isEmpty() ? 0 : 1)
                .put("bindSsosType", new JSONArray(a.bound)).put("applyDel", a.applyDel ? "1" : "0"));
    }

    private JSONObject login(Account a) throws Exception {
        a.token = random(16, "0123456789abcdef");
        return answer(a, "login success");
    }

    // ---- config version and zip ----

    private static int compare(String v1, String v2) {
        String[] a = v1.split("\\."), b = v2.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int d = Integer.parseInt(i < a.length ? a[i] : "0") - Integer.parseInt(i < b.length ? b[i] : "0");
            if (d != 0) return d;
        }
        return 0;
    }

    private JSONObject updateVersion(Map<String, String> p) throws Exception {
        if (!apps.containsKey(p.get("appid"))) {
            return ret(1001, "unknown appid").put("data", new JSONObject().put("status", 3));
        }
        int newer;
        try {
            newer = compare(CONFIG_VERSION, str(p, "version")) > 0 ? 1 : 0;
        } catch (NumberFormatException e) {
            return ret(1002, "bad version").put("data", new JSONObject().put("status", 3));
        }
        return ret(0, "").put("data", new JSONObject().put("status", newer).put("version", CONFIG_VERSION)
                .put("md5", configMd5).put("master_static_path_url", BASE + "/static/" + CONFIG_VERSION + ".zip")
                .put("slave_static_path_url", ""));
    }

    // ---- signed /sdk/ endpoints (common params) ----

    private JSONObject signed(String endpoint, Map<String, String> p) throws Exception {
        if (!signOk(p, p.get("appid"))) return ret(1001, "bad sign");
        String action = str(p, "action");
        switch (endpoint) {
            case "login":
                if (action.equals("devicelogin")) return deviceLogin(p);
                if (action.equals("cookielogin")) {
                    Account a = accounts.get(p.get("username"));
                    if (a == null || !a.cookie.equals(p.get("cookie"))) return ret(1003, "cookie expired, please log in again");
                    return login(a);
                }
                if (action.equals("google") || action.equals("twitter") || action.equals("fb")) {
                    String token = str(p, action.equals("fb") ? "fbtoken" : "token");
                    if (token.isEmpty()) return ret(1002, "missing token");
                    String type = action.equals("fb") ? "FB" : action.toUpperCase();
                    Account a = identities.get(type + ":" + token);
                    if (a == null) {
                        a = newAccount();
                        a.bound.add(type);
                        identities.put(type + ":" + token, a);
                    }
                    return login(a);
                }
                return ret(1002, "unknown action: " + action);
            case "inherit":
                if (action.equals("getcode")) {
                    Account a = accountByToken(p.get("token"));
                    if (a == null) return ret(1004, "bad token");
                    String code = random(8, "ABCDEFGHJKLMNPQRSTUVWXYZ23456789");
                    inheritCodes.put(code, a);
                    return ret(0, "").put("data", new JSONObject().put("inheritcode", code));
                }
                if (action.equals("inherit")) {
                    if (str(p, "uuid").isEmpty()) return ret(1002, "missing uuid");
                    Account a = inheritCodes.remove(str(p, "inheritcode"));
                    if (a == null) return ret(1005, "inherit code not found");
                    devices.values().remove(a);
                    devices.put(p.get("uuid"), a);
                    return ret(0, "inherit success");
                }
                return ret(1002, "unknown action: " + action);
            case "agreement":
                return ret(0, "").put("data", new JSONObject().put("status", 1).put("version", "1")
                        .put("agreeUrl", BASE + "/user/agreement").put("privacyUrl", BASE + "/user/privacy")
                        .put("entranceUrl", BASE + "/user/agreement"));
            case "bindUser":
                return bind(p);
            case "cancelBind": {
                Account a = accountByToken(p.get("sdk_token"));
                if (a == null) return ret(1004, "bad token");
                String type = bindType(str(p, "bind_type").toUpperCase());
                if (type == null || !a.bound.remove(type)) return ret(1007, "not bound");
                dropIdentity(a, type);
                return ret(0, "unbind success");
            }
            default:
                return ret(404, "unknown endpoint: " + endpoint);
        }
    }

    private static String bindType(String t) {
        return t.equals("FACEBOOK") ? "FB" : t.equals("GOOGLE") || t.equals("TWITTER") ? t : null;
    }

    private void dropIdentity(Account a, String type) {
        identities.entrySet().removeIf(e -> e.getValue() == a && e.getKey().startsWith(type + ":"));
    }

    private JSONObject deviceLogin(Map<String, String> p) throws Exception {
        String uuid = str(p, "uuid");
        if (uuid.isEmpty()) return ret(1002, "missing uuid");
        Account a = devices.get(uuid);
        if (a == null) devices.put(uuid, a = newAccount());
        if (!a.bound.isEmpty()) {
            return ret(1052, "this guest account is bound, log in with " + a.bound.iterator().next())
                    .put("data", new JSONObject().put("bindSsosType", new JSONArray(a.bound)));
        }
        return login(a);
    }

    private JSONObject bind(Map<String, String> p) throws Exception {
        Account a = accounts.get(p.get("username"));
        if (a == null || !a.token.equals(p.get("sdk_token"))) return ret(1004, "bad token");
        String type = bindType(str(p, "bind_type"));
        if (type == null) return ret(1002, "bad bind_type");
        String token = str(p, "account_token");
        if (token.isEmpty()) return ret(1002, "missing account_token");
        Account other = identities.get(type + ":" + token);
        if (other != null && other != a) return ret(1006, "this account is already bound to another user");
        dropIdentity(a, type);
        identities.put(type + ":" + token, a);
        a.bound.add(type);
        return answer(a, "bind success");
    }

    // ---- orders and Google purchases ----

    private JSONObject createOrder(Map<String, String> p) throws Exception {
        if (!signOk(p, p.get("appid"))) return refuse("bad sign");
        Account a = accountByToken(p.get("token"));
        if (a == null) return refuse("bad token");
        String id = str(p, "product_id");
        String skuType = INAPP.containsValue(id) ? "inapp" : SUBS.containsValue(id) ? "subs" : null;
        if (skuType == null) return refuse("no product " + id);
        Order o = new Order();
        // 23 chars: "GP" + yyyyMMddHHmmss + 7-digit sequence
        o.id = "GP" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%07d", nextOrder++);
        o.token = a.token;
        o.serverId = str(p, "group_id");
        orders.put(o.id, o);
        return new JSONObject().put("ret", "ok").put("id", o.id).put("skuType", skuType);
    }

    private static JSONObject refuse(String msg) throws Exception {
        return new JSONObject().put("ret", "fail").put("msg", msg);
    }

    private JSONObject googlePay(String appId, Map<String, String> p) throws Exception {
        String action = str(p, "action");
        String desc = null;
        Order o = orders.get(p.get("sdk_order_id"));
        if (!signOk(p, appId)) desc = "bad sign";
        else if (!action.equals("purchasepost") && !action.equals("purchaseconfirm")) desc = "unknown action: " + action;
        else if (o == null) desc = "order not found";
        else if (!(o.id + "_" + o.token + "_" + o.serverId).equals(p.get("developer_payload"))) desc = "payload mismatch";
        return desc == null ? new JSONObject().put("errorno", 0)
                : new JSONObject().put("errorno", 1).put("errordesc", desc);
    }
}
