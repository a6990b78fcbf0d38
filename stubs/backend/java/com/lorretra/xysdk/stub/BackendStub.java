// Stand-in for the SDK's backend (sign-in, billing and game service), for tests and the example: see the class comment.
package com.lorretra.xysdk.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the SDK's backend (the sign-in, billing and game service behind https://account.sdk.example/):
 * init and pay-method list, accounts and passwords (MD5 as the client sends them), sessions, the SMS codes it
 * "sends" (kept for tests, never returned to the app), bound phones, real-name data, orders (unpaid until a
 * test calls {@link #markOrderPaid}), points, XY coins (in fen), coupons, and the catalogue data of
 * xysdk-backend.json (levels, privileges, welfare, gifts, messages, monthly card, market games, popups); it also
 * serves the web pages the SDK opens (agreement, disclaimer, QQ / WeChat sign-in, H5 charge), images and a small
 * download file. A JDK HTTP server on 127.0.0.1, port 0, state in memory. Signed requests are checked with the
 * game's appsecret: MD5 of the sorted non-empty "key=value" pairs joined by "&", then the appsecret (sign,
 * clientversion and property are not signed).
 */
public class BackendStub {

    public static class Account {
        public String name, password, phone = "", token = "", thirdType = "", openId = "";
        public String idName = "", idNumber = "";
        public int idState, points, experience, xyb, growth, loginFailures, levelShown, draws;
        public long cardEnd, cardWeekClaim;
        public String drawDay = "";
        public final List<JsonObject> coupons = new ArrayList<>();
        public final List<JsonObject> bill = new ArrayList<>();
        public final List<String> booked = new ArrayList<>(), games = new ArrayList<>(), gifts = new ArrayList<>();
        public final List<String> cardTickets = new ArrayList<>();
        public final List<Integer> presented = new ArrayList<>(); // ids of the coupons presented after a login
    }

    public static class Order {
        public String id, user, payType, subject, custom, couponId;
        public int amount;
        public long time;
        public boolean paid;
    }

    private final JsonObject data;
    private final JsonObject game;
    private final JsonObject switches;
    private final JsonObject points;
    private final HttpServer server;
    private final Random random = new Random();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, String[]> smsCodes = new HashMap<>(); // phone -> {code, type, time}
    private final Map<String, String> qqCodes = new HashMap<>(); // code -> openid
    private final Map<String, String> thirdTokens = new HashMap<>(); // access token -> type:openid
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final List<String> paths = Collections.synchronizedList(new ArrayList<String>());
    private final AtomicInteger active = new AtomicInteger();
    private final List<JsonObject> statistics = new ArrayList<>();
    private final List<JsonObject> installed = new ArrayList<>();
    private int nextId = 1000;

    public BackendStub() throws IOException {
        InputStream in = BackendStub.class.getResourceAsStream("/xysdk-backend.json");
        data = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        in.close();
        game = data.getAsJsonObject("game");
        switches = game.getAsJsonObject("switches").deepCopy();
        points = data.getAsJsonObject("points").deepCopy();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stub");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    // ---------------------------------------------------------------- public API for tests

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public synchronized String lastSmsCode(String phone) {
        String[] sms = smsCodes.get(phone);
        return sms == null ? null : sms[0];
    }

    /** Adds an account; the password is the plain text (stored as the MD5 the client sends). */
    public synchronized Account addAccount(String user, String password, String phone) {
        Account account = newAccount(user, md5(password));
        account.phone = phone == null ? "" : phone;
        return account;
    }

    public synchronized Account account(String userOrPhone) {
        return find(userOrPhone);
    }

    public synchronized void markOrderPaid(String orderId) {
        Order order = orders.get(orderId);
        if (order == null || order.paid) {
            return;
        }
        order.paid = true;
        Account account = accounts.get(order.user);
        if (account == null) {
            return;
        }
        if (order.custom != null && order.custom.contains("recharge")) {
            account.xyb += order.amount;
        }
        for (JsonElement e : data.getAsJsonObject("monthlycard").getAsJsonArray("options")) {
            if (e.getAsJsonObject().get("name").getAsString().equals(order.subject)) {
                long now = System.currentTimeMillis() / 1000;
                account.cardEnd = Math.max(account.cardEnd, now) + e.getAsJsonObject().get("duration").getAsLong() * 86400;
            }
        }
        addPoints(account, order.amount / 100, "充值");
        account.growth += order.amount / 100;
        useCoupon(account, order.couponId, order.id);
    }

    /** Gives the user an order (paid or not) as if the SDK had placed it. */
    public synchronized Order addOrder(String user, String subject, int fen, boolean paid) {
        Order order = new Order();
        order.id = "ch_" + (nextId++);
        order.user = user;
        order.payType = "alipay";
        order.subject = subject;
        order.amount = fen;
        order.time = System.currentTimeMillis() / 1000;
        orders.put(order.id, order);
        if (paid) {
            markOrderPaid(order.id);
        }
        return order;
    }

    public synchronized Order lastOrder() {
        Order last = null;
        for (Order order : orders.values()) {
            last = order;
        }
        return last;
    }

    public synchronized int balance(String user) {
        return accounts.get(user).xyb;
    }

    public synchronized void setBalance(String user, int fen) {
        accounts.get(user).xyb = fen;
    }

    public synchronized void setPoints(String user, int points) {
        accounts.get(user).points = points;
    }

    /** Records a real-name check result for the user: state 1 verified, 3 name/number mismatch. */
    public synchronized void setIdInfo(String user, String name, String idNumber, int state) {
        Account account = accounts.get(user);
        account.idName = name;
        account.idNumber = idNumber;
        account.idState = state;
    }

    /**
     * Sets one of the game's switches sent with the init reply: idverify (0 none, 1 real-name check, 2 forced),
     * recharge, qqlogin, wxlogin, hideusernamereg, qrdown (0/1), needbindphone (0/1, sent with each login).
     */
    public synchronized void setSwitch(String name, int value) {
        game.getAsJsonObject("switches").addProperty(name, value);
    }

    /** Sets how many points make one coin (convert info and exchange) until the next reset. */
    public synchronized void setPointsPerCoin(int value) {
        data.getAsJsonObject("points").addProperty("pointspercoin", value);
    }

    /** Makes the user a monthly-card member until endSeconds (0: not a member). */
    public synchronized void setMonthlyCardEnd(String user, long endSeconds) {
        accounts.get(user).cardEnd = endSeconds;
    }

    public List<String> requestedPaths() {
        synchronized (paths) {
            return new ArrayList<>(paths);
        }
    }

    public synchronized List<JsonObject> statistics() {
        return new ArrayList<>(statistics);
    }

    public synchronized List<JsonObject> installedApps() {
        return new ArrayList<>(installed);
    }

    public synchronized void reset() {
        accounts.clear();
        smsCodes.clear();
        qqCodes.clear();
        thirdTokens.clear();
        orders.clear();
        paths.clear();
        statistics.clear();
        installed.clear();
        game.add("switches", switches.deepCopy());
        data.add("points", points.deepCopy());
    }

    // ---------------------------------------------------------------- HTTP

    /** Requests being answered right now. */
    public int activeRequests() {
        return active.get();
    }

    private void handle(HttpExchange exchange) throws IOException {
        active.incrementAndGet();
        try {
            answer(exchange);
        } finally {
            active.decrementAndGet();
        }
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        paths.add(path);
        Map<String, String> params = new HashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        byte[] body = readAll(exchange.getRequestBody());
        String text = new String(body, StandardCharsets.UTF_8).trim();
        JsonObject json = null;
        if (text.startsWith("{")) {
            try {
                json = new JsonParser().parse(text).getAsJsonObject();
            } catch (RuntimeException e) {
                exchange.sendResponseHeaders(400, -1);
                exchange.close();
                return;
            }
            for (Map.Entry<String, JsonElement> e : json.entrySet()) {
                if (e.getValue().isJsonPrimitive()) {
                    params.put(e.getKey(), e.getValue().getAsString());
                }
            }
        } else {
            parseForm(text, params);
        }
        String type = "application/json; charset=utf-8";
        byte[] out;
        synchronized (this) {
            Object reply;
            try {
                reply = route(path, params, json);
            } catch (RuntimeException e) {
                e.printStackTrace();
                reply = null;
            }
            if (reply == null) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            if (reply instanceof byte[]) {
                out = (byte[]) reply;
                type = path.endsWith(".png") ? "image/png" : "application/octet-stream";
            } else {
                String s = reply.toString();
                if (s.startsWith("<")) {
                    type = "text/html; charset=utf-8";
                } else if (!s.startsWith("{") && !s.startsWith("[")) {
                    type = "text/plain; charset=utf-8";
                }
                out = s.getBytes(StandardCharsets.UTF_8);
            }
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, out.length);
        OutputStream os = exchange.getResponseBody();
        os.write(out);
        os.close();
    }

    private Object route(String path, Map<String, String> p, JsonObject json) {
        if (path.endsWith("/tbd.php")) {
            return thirdPartyPage(p);
        }
        switch (path) {
            case "/sdk/init.php":
                return init(p);
            case "/sdk/paylist.php":
                return signed(p) ? data.get("paymethods") : new JsonArray();
            case "/sms.php":
                return sendSms(p, p.get("phonenumber"), p.get("type"), null);
            case "/api.php":
                return api(p.get("action"), p);
            case "/pay/order.php":
                return createOrder(p);
            case "/pay/xypay.php":
                return xyPay(p);
            case "/pay/status.php": {
                Order order = orders.get(p.containsKey("orderid") ? p.get("orderid") : p.get("orderno"));
                if (!signed(p) || order == null) {
                    return rc(-1);
                }
                JsonObject r = ok();
                r.addProperty("paid", order.paid ? 1 : 0);
                return r;
            }
            case "/stat.php":
                statistics.add(json);
                return ok();
            case "/market/record.php":
                if (signed(p)) {
                    installed.add(json);
                    return ok();
                }
                return rc(-1);
            case "/h5/charge.php":
                return h5Charge(p);
            case "/web/agreement.html":
                return page("用户协议", "<p id=\"agreement\">欢迎使用本游戏平台。注册或登录即表示您同意本协议。</p>");
            case "/web/disclaimer.html":
                return page("免责声明", "<p id=\"disclaimer\">注销账号后，账号内的全部数据将被清除且无法恢复。</p>");
            case "/web/activity.html":
                return page("活动", "<p>活动 " + p.get("id") + "</p>");
            default:
                // Every path ending in .png gets the same 16x16 image, whatever picture the path
                // names.
                if (path.endsWith(".png")) {
                    return png();
                }
                if (path.endsWith(".apk")) {
                    // The download is 1,200,000 random bytes seeded from the path's hash code, so
                    // one path always gives the same bytes, but they are not a real package.
                    byte[] file = new byte[1200000];
                    new Random(path.hashCode()).nextBytes(file);
                    return file;
                }
                return null;
        }
    }

    // ---------------------------------------------------------------- init, SMS, accounts

    private JsonObject init(Map<String, String> p) {
        if (!signed(p)) {
            return rc(-1, "appid或签名错误");
        }
        JsonObject r = ok();
        r.addProperty("name", game.get("name").getAsString());
        r.addProperty("durationctrl", game.get("durationctrl").getAsInt());
        r.addProperty("path", game.get("path").getAsString());
        for (Map.Entry<String, JsonElement> e : game.getAsJsonObject("switches").entrySet()) {
            r.add(e.getKey(), e.getValue());
        }
        return r;
    }

    private Object api(String action, Map<String, String> p) {
        if ("GetInfoFromAppid".equals(action)) {
            JsonObject r = new JsonObject();
            JsonArray apps = new JsonArray();
            for (JsonElement e : data.getAsJsonObject("market").getAsJsonArray("qrapps")) {
                if (e.getAsJsonObject().get("id").getAsString().equals(p.get("appid"))) {
                    apps.add(absolute(e.getAsJsonObject().deepCopy(), "iconUrl"));
                }
            }
            r.add("apk", apps);
            return apps.size() == 0 ? rc(-1, "appid error") : r;
        }
        if (action == null || !signed(p)) {
            return rc(-100, "sign error");
        }
        Account user = session(p);
        switch (action) {
            case "logout":
                Account out = accounts.get(p.get("username"));
                if (out != null) {
                    out.token = "";
                }
                return ok();
            case "check_account":
                return checkAccount(p);
            case "sendsms":
                return sendSms(p, p.get("phonenumber"), p.get("type"), user);
            case "login":
                return login(p);
            case "register":
                return register(p);
            case "thirdlogin":
                return thirdLogin(p, false);
            case "thirdpartylogin":
                return thirdLogin(p, true);
            case "resetpwd": {
                Account account = find(p.get("phonenumber"));
                if (account == null) {
                    return rc(-3);
                }
                if (!codeOk(p.get("phonenumber"), p.get("smscode"), "2")) {
                    return rc(-8);
                }
                account.password = p.get("password");
                return ok();
            }
            case "autodownload":
            case "bookinglist":
                return marketList(action, p);
            default:
                if (user == null) {
                    return rc(-1, "请先登录");
                }
                return userAction(action, p, user);
        }
    }

    private JsonObject checkAccount(Map<String, String> p) {
        String phone = p.get("phonenumber");
        if (phone != null) {
            Account account = find(phone);
            if (account == null) {
                return ok();
            }
            return rc(account.password.equals(md5("")) ? -16 : -2);
        }
        return rc(accounts.containsKey(p.get("username")) ? -2 : 0);
    }

    /** SMS types: 1 register, 2 reset password, 4 bind, 5 bind a third-party account, 6 cancel account. */
    private JsonObject sendSms(Map<String, String> p, String phone, String type, Account user) {
        if (!signed(p)) {
            return sms(-100, "isv.SIGN_ERROR");
        }
        if (phone == null || !phone.matches("1\\d{10}")) {
            return sms(-100, "isv.MOBILE_NUMBER_ILLEGAL");
        }
        String[] last = smsCodes.get(phone);
        if (last != null && last[1].equals(type) && System.currentTimeMillis() - Long.parseLong(last[2]) < 60000) {
            return sms(-7, "isv.BUSINESS_LIMIT_CONTROL");
        }
        Account owner = find(phone);
        int rc = 0;
        if ("1".equals(type) && owner != null || "4".equals(type) && owner != null && owner != user) {
            return sms(-2, "isv.MOBILE_NUMBER_BOUND");
        } else if ("2".equals(type) && owner == null) {
            return sms(-6, "isv.MOBILE_NUMBER_NOT_EXIST");
        } else if ("6".equals(type) && (user == null || !phone.equals(user.phone))) {
            return sms(-2, "isv.MOBILE_NUMBER_ILLEGAL");
        } else if ("5".equals(type) && owner != null) {
            rc = 98; // the number already has an account: the client asks whether to keep its password
        }
        String code = String.format("%06d", random.nextInt(1000000));
        // No message goes out to the phone: the six-digit code is only stored with its type and
        // send time, where lastSmsCode reads it for tests and codeOk checks and then removes it.
        smsCodes.put(phone, new String[] {code, type, String.valueOf(System.currentTimeMillis())});
        JsonObject r = sms(rc, "");
        r.addProperty("success", true);
        return r;
    }

    private JsonObject sms(int rc, String errorCode) {
        JsonObject r = rc(rc);
        r.addProperty("success", false);
        r.addProperty("errorcode", errorCode);
        return r;
    }

    private boolean codeOk(String phone, String code, String... types) {
        String[] sms = smsCodes.get(phone);
        if (sms == null || !sms[0].equals(code)) {
            return false;
        }
        for (String type : types) {
            if (type.equals(sms[1])) {
                smsCodes.remove(phone);
                return true;
            }
        }
        return false;
    }

    private JsonObject login(Map<String, String> p) {
        Account account = find(p.get("username"));
        if (account == null) {
            return rc(-4);
        }
        if (account.loginFailures >= 5) {
            return rc(-5);
        }
        if (!account.password.equalsIgnoreCase(p.get("password"))) {
            account.loginFailures++;
            return rc(-4);
        }
        account.loginFailures = 0;
        return loggedIn(account);
    }

    private JsonObject register(Map<String, String> p) {
        if (Integer.parseInt(p.getOrDefault("clientversion", "0")) < game.get("minclientversion").getAsInt()) {
            return rc(-20);
        }
        String phone = p.get("phonenumber");
        String name = p.get("username");
        if (name == null || name.isEmpty()) {
            name = phone;
        }
        if (find(phone) != null || find(name) != null) {
            return rc(-3);
        }
        if (!codeOk(phone, p.get("smscode"), "1", "5", "4")) {
            return rc(-8);
        }
        Account account = newAccount(name, p.get("password"));
        account.phone = phone;
        JsonObject bonus = data.getAsJsonObject("newaccount");
        addPoints(account, bonus.get("bindphonepoints").getAsInt(), "绑定手机");
        account.experience += bonus.get("bindphoneexperience").getAsInt();
        JsonObject r = loggedIn(account);
        r.add("bindphonepoints", bonus.get("bindphonepoints"));
        r.add("bindphoneexperience", bonus.get("bindphoneexperience"));
        return r;
    }

    /** QQ and WeChat tokens come from the sign-in pages; an unknown openid gets a new account without a phone. */
    private JsonObject thirdLogin(Map<String, String> p, boolean bindPhone) {
        String type = bindPhone ? p.get("thirdlogintype") : p.get("type");
        String openId = thirdTokens.get(p.get("accesstoken"));
        if (openId == null || !openId.equals(type + ":" + p.get("openid"))) {
            return rc(-4);
        }
        Account account = null;
        for (Account a : accounts.values()) {
            if (openId.equals(a.thirdType + ":" + a.openId)) {
                account = a;
            }
        }
        if (account == null) {
            account = newAccount(type + "_" + p.get("openid"), md5(String.valueOf(random.nextLong())));
            account.thirdType = type;
            account.openId = p.get("openid");
        }
        if (bindPhone) {
            String phone = p.get("phonenumber");
            Account owner = find(phone);
            if (owner != null && owner != account && !owner.openId.isEmpty() || !codeOk(phone, p.get("smscode"), "5")) {
                return rc(-4);
            }
            if (owner != null && owner != account) { // the number has an account: the sign-in joins it
                accounts.remove(account.name);
                owner.thirdType = account.thirdType;
                owner.openId = account.openId;
                account = owner;
            }
            account.phone = phone;
            if (!p.getOrDefault("password", md5("")).equals(md5(""))) {
                account.password = p.get("password");
            }
        }
        JsonObject r = loggedIn(account);
        r.addProperty("password", account.password);
        return r;
    }

    private Object thirdPartyPage(Map<String, String> p) {
        String type = p.getOrDefault("type", "");
        String code = p.get("code");
        if (code != null) { // code exchange (LoginDialog.dealWith)
            String openId = qqCodes.remove(code);
            JsonObject r = new JsonObject();
            if (openId != null) {
                String token = "at" + (nextId++);
                thirdTokens.put(token, type + ":" + openId);
                r.addProperty("access_token", token);
                r.addProperty("openid", openId);
            }
            return r;
        }
        String openId = "oid" + (nextId++);
        if ("wx_qr".equals(type)) {
            String token = "wt" + (nextId++);
            thirdTokens.put(token, type + ":" + openId);
            return page("微信扫码登录", "<div id=\"qrcode\">请使用微信扫描二维码</div>"
                    + "<a id=\"authorize\" href=\"xysdk://oauth?token=" + token + "&openid=" + openId + "\">已扫码，确认登录</a>");
        }
        String qq = p.getOrDefault("qq", "");
        if (qq.isEmpty()) { // the player gives the QQ number first: one QQ user, one openid
            return page("QQ登录", "<form><input type=\"hidden\" name=\"type\" value=\"qq\">"
                    + "QQ号 <input name=\"qq\"> <button>下一步</button></form>");
        }
        String qqCode = "qc" + (nextId++);
        qqCodes.put(qqCode, "oid" + md5("qq" + qq).substring(0, 16));
        return page("QQ登录", "<p>授权示例游戏获取您的QQ昵称和头像</p>"
                + "<a id=\"authorize\" href=\"xysdk://oauth?code=" + qqCode + "\">授权并登录</a>");
    }

    private JsonObject loggedIn(Account account) {
        account.token = "tk" + (nextId++) + Long.toHexString(random.nextLong());
        JsonObject r = accountJson(account);
        r.addProperty("token", account.token);
        return r;
    }

    private JsonObject accountJson(Account a) {
        JsonObject r = ok();
        r.addProperty("username", a.name);
        r.addProperty("phonenumber", a.phone);
        r.addProperty("points", a.points);
        r.addProperty("experience", a.experience);
        r.addProperty("xyb", a.xyb);
        r.addProperty("level", level(a));
        r.addProperty("growth", a.growth);
        r.addProperty("levelupgrowth", nextLevelGrowth(a));
        r.addProperty("idverified", a.idState == 1 ? 1 : 0);
        r.addProperty("idname", a.idName);
        r.addProperty("thirdparty", a.thirdType.isEmpty() ? 0 : 1);
        r.addProperty("couponcount", unusedCoupons(a).size());
        r.addProperty("needbindphone", switchOn("needbindphone") ? 1 : 0);
        return r;
    }

    private Account newAccount(String name, String passwordMd5) {
        Account account = new Account();
        account.name = name;
        account.password = passwordMd5;
        JsonObject bonus = data.getAsJsonObject("newaccount");
        addPoints(account, bonus.get("points").getAsInt(), "注册");
        account.experience = bonus.get("experience").getAsInt();
        account.xyb = bonus.get("xyb").getAsInt();
        for (JsonElement e : data.getAsJsonArray("coupons")) {
            giveCoupon(account, e.getAsJsonObject().get("id").getAsInt());
        }
        accounts.put(name, account);
        return account;
    }

    private Account find(String userOrPhone) {
        if (userOrPhone == null || userOrPhone.isEmpty()) {
            return null;
        }
        Account account = accounts.get(userOrPhone);
        if (account == null) {
            for (Account a : accounts.values()) {
                if (userOrPhone.equals(a.phone)) {
                    account = a;
                }
            }
        }
        return account;
    }

    private Account session(Map<String, String> p) {
        Account account = accounts.get(p.get("username"));
        String token = p.get("token");
        return account != null && token != null && !token.isEmpty() && token.equals(account.token) ? account : null;
    }

    // ---------------------------------------------------------------- the logged-in user's actions

    private Object userAction(String action, Map<String, String> p, Account user) {
        JsonObject cfg = data.getAsJsonObject("points");
        switch (action) {
            case "bindphone": {
                String phone = p.get("phonenumber");
                Account owner = find(phone);
                if (owner != null && owner != user) {
                    return rc(-2);
                }
                if (!codeOk(phone, p.get("smscode"), "4", "5")) {
                    return rc(-8);
                }
                user.phone = phone;
                if (!p.getOrDefault("password", "").isEmpty()) {
                    user.password = p.get("password");
                }
                JsonObject bonus = data.getAsJsonObject("newaccount");
                addPoints(user, bonus.get("bindphonepoints").getAsInt(), "绑定手机");
                user.experience += bonus.get("bindphoneexperience").getAsInt();
                JsonObject r = accountJson(user);
                r.add("bindphonepoints", bonus.get("bindphonepoints"));
                r.add("bindphoneexperience", bonus.get("bindphoneexperience"));
                return r;
            }
            case "changepwd":
                if (!user.password.equalsIgnoreCase(p.get("oldpassword"))) {
                    return rc(-4);
                }
                user.password = p.get("password");
                return ok();
            case "cancelaccount":
                if (!user.password.equalsIgnoreCase(p.get("password"))) {
                    return rc(-4);
                }
                if (!codeOk(user.phone, p.get("smscode"), "6")) {
                    return rc(-8);
                }
                if (user.xyb > 0) {
                    return rc(-19);
                }
                accounts.remove(user.name);
                return ok();
            case "getidinfo": {
                JsonObject r = rc(user.idState == 3 ? 3 : 0);
                JsonObject id = new JsonObject();
                id.addProperty("name", user.idName);
                id.addProperty("idnumber", user.idNumber);
                r.add("idcard", id);
                return r;
            }
            case "saveidinfo": {
                String name = p.getOrDefault("name", "");
                String number = p.getOrDefault("idnumber", "").toUpperCase();
                user.idName = name;
                user.idNumber = number;
                user.idState = name.matches("[\\u4e00-\\u9fa5·]{2,15}") && idNumberValid(number) ? 1 : 3;
                return rc(user.idState == 1 ? 0 : 3);
            }
            case "accountinfo": {
                JsonObject r = accountJson(user);
                r.addProperty("maxconvertpoints", Math.min(user.points, cfg.get("maxconvert").getAsInt()));
                return r;
            }
            case "levelinfo": {
                return accountJson(user);
            }
            case "levellist": {
                JsonObject r = ok();
                r.add("levels", absolute(data.getAsJsonArray("levels"), "iconurl2"));
                r.add("privileges", data.get("privileges"));
                r.add("levelgroup", data.get("levelgroup"));
                return r;
            }
            case "convertinfo": {
                JsonObject r = ok();
                r.addProperty("points", user.points);
                r.addProperty("validmonths", cfg.get("validmonths").getAsInt());
                r.addProperty("pointspercoin", cfg.get("pointspercoin").getAsInt());
                return r;
            }
            case "exchangepoints": {
                int points;
                try {
                    points = Integer.parseInt(p.get("points"));
                } catch (NumberFormatException e) {
                    return rc(1);
                }
                if (user.phone.isEmpty()) {
                    return rc(2);
                }
                int max = Math.min(user.points, cfg.get("maxconvert").getAsInt());
                if (points < cfg.get("minconvert").getAsInt() || points > max) {
                    JsonObject r = rc(3);
                    r.addProperty("maxconvertpoints", max);
                    return r;
                }
                addPoints(user, -points, "兑换逍遥币");
                user.xyb += points * 100 / cfg.get("pointspercoin").getAsInt();
                JsonObject r = accountJson(user);
                r.addProperty("maxconvertpoints", Math.min(user.points, cfg.get("maxconvert").getAsInt()));
                return r;
            }
            case "pointbill": {
                int offset = parse(p.get("offset"));
                int count = 10;
                JsonArray list = new JsonArray();
                for (int i = offset; i < Math.min(offset + count, user.bill.size()); i++) {
                    list.add(user.bill.get(user.bill.size() - 1 - i));
                }
                JsonObject r = ok();
                r.addProperty("count", count);
                r.add("data", list);
                return r;
            }
            case "rechargerebate": {
                JsonObject rebate = data.getAsJsonObject("rebate");
                JsonObject r = ok();
                r.addProperty("userFirstPaid", ordersPaid(user) == 0);
                r.addProperty("status", 0);
                r.add("ratio", rebate.get("firstpayratio"));
                r.add("type", rebate.get("rebatetype"));
                r.add("maxrandom", rebate.get("maxrandomrebate"));
                r.add("monthrechargecount", rebate.get("monthrechargecount"));
                r.add("monthrebateratio", rebate.get("monthrebateratio"));
                r.add("rules", rebate.get("rules"));
                r.add("stages", rebate.get("stages"));
                return r;
            }
            case "internalrebate": {
                JsonObject r = ok();
                r.add("rebate", data.getAsJsonObject("rebate").get("internalrebate"));
                return r;
            }
            case "rebateresult": {
                Order order = null;
                for (Order o : orders.values()) {
                    if (o.user.equals(user.name) && o.paid) {
                        order = o;
                    }
                }
                if (order == null) {
                    return rc(1);
                }
                JsonObject r = ok();
                r.addProperty("amount", order.amount * stageRatio(order.amount) / 100);
                r.addProperty("expiry", "30天");
                r.addProperty("type", "pay_rebate");
                return r;
            }
            case "coupons":
                return coupons(user, parse(p.get("offset")), p.getOrDefault("filter", "0"));
            case "couponsforpay": {
                JsonObject r = ok();
                r.addProperty("count", unusedCoupons(user).size());
                return r;
            }
            case "coupondetail": {
                JsonObject coupon = null;
                for (JsonObject c : user.coupons) {
                    if (c.get("id").getAsString().equals(p.get("ticketid"))) {
                        coupon = c;
                    }
                }
                if (coupon == null) {
                    return rc(1);
                }
                JsonObject r = ok();
                r.add("limittype", coupon.get("limittype"));
                r.add("apps", coupon.get("apps"));
                return r;
            }
            case "welfareactivity": {
                JsonObject r = ok();
                r.add("list", absolute(data.getAsJsonArray("welfare"), "url"));
                return r;
            }
            case "welfaregift": {
                JsonArray list = new JsonArray();
                for (JsonElement e : data.getAsJsonArray("gifts")) {
                    JsonObject gift = e.getAsJsonObject().deepCopy();
                    String id = gift.get("giftId").getAsString();
                    gift.addProperty("status", user.gifts.contains(id) ? "1" : "0");
                    gift.addProperty("code", user.gifts.contains(id) ? giftCode(user, id) : "");
                    list.add(gift);
                }
                JsonObject r = ok();
                r.add("data", list);
                return r;
            }
            case "getgift": {
                String id = p.get("giftid");
                boolean known = false;
                for (JsonElement e : data.getAsJsonArray("gifts")) {
                    known |= e.getAsJsonObject().get("giftId").getAsString().equals(id);
                }
                if (!known) {
                    return rc(1);
                }
                if (!user.gifts.contains(id)) {
                    user.gifts.add(id);
                }
                JsonObject r = ok();
                r.addProperty("code", giftCode(user, id));
                return r;
            }
            case "message": {
                JsonObject r = ok();
                r.add("msg", data.get("messages"));
                return r;
            }
            case "monthlycard": {
                JsonObject card = data.getAsJsonObject("monthlycard").deepCopy();
                card.addProperty("endtime", String.valueOf(user.cardEnd));
                absolute(card.getAsJsonObject("agreement"), "link");
                for (JsonElement e : card.getAsJsonArray("apps")) {
                    absolute(e.getAsJsonObject(), "icon");
                }
                for (String benefit : new String[] {"firstBenefit", "secondBenefit"}) {
                    for (JsonElement e : card.getAsJsonObject(benefit).getAsJsonArray("tickets")) {
                        String id = e.getAsJsonObject().get("id").getAsString();
                        e.getAsJsonObject().addProperty("status", cardTicketClaimed(user, id) ? 1 : 0);
                    }
                }
                card.getAsJsonObject("secondBenefit").addProperty("startdate", user.cardWeekClaim);
                JsonObject r = ok();
                r.add("data", card);
                return r;
            }
            case "monthlyticket": {
                String id = p.get("ticketid");
                if (user.cardEnd <= System.currentTimeMillis() / 1000) {
                    return rc(1);
                }
                if (cardTicketClaimed(user, id)) {
                    return rc(2);
                }
                user.cardTickets.add(id);
                if (weekly(id)) {
                    user.cardWeekClaim = System.currentTimeMillis() / 1000;
                }
                return ok();
            }
            case "monthlygames": {
                JsonArray apps = new JsonArray();
                for (JsonElement e : data.getAsJsonObject("monthlycard").getAsJsonArray("apps")) {
                    apps.add(absolute(e.getAsJsonObject().deepCopy(), "icon"));
                }
                JsonObject r = ok();
                r.add("data", apps);
                return r;
            }
            case "bill": {
                JsonArray list = new JsonArray();
                for (Order o : orders.values()) {
                    if (o.user.equals(user.name)) {
                        JsonObject row = new JsonObject();
                        row.addProperty("orderid", o.id);
                        row.addProperty("productname", o.subject);
                        row.addProperty("amount", o.amount);
                        row.addProperty("time", o.time);
                        row.addProperty("status", o.paid ? 1 : 0);
                        list.add(row);
                    }
                }
                JsonArray newestFirst = new JsonArray();
                for (int i = list.size() - 1; i >= 0; i--) {
                    newestFirst.add(list.get(i));
                }
                JsonObject r = ok();
                r.add("data", newestFirst);
                return r;
            }
            case "luckdrawinfo":
            case "luckdraw": {
                JsonObject draw = data.getAsJsonObject("luckdraw");
                String today = String.valueOf(System.currentTimeMillis() / 86400000);
                if (!today.equals(user.drawDay)) {
                    user.drawDay = today;
                    user.draws = draw.get("perday").getAsInt();
                }
                JsonObject r = ok();
                if ("luckdraw".equals(action)) {
                    if (user.draws <= 0) {
                        r = rc(1);
                    } else {
                        JsonArray prizes = draw.getAsJsonArray("prizes");
                        String prize = prizes.get(random.nextInt(prizes.size())).getAsString();
                        user.draws--;
                        if (prize.endsWith("积分")) {
                            addPoints(user, Integer.parseInt(prize.replaceAll("\\D", "")), "抽奖");
                        }
                        for (JsonElement e : data.getAsJsonArray("coupons")) {
                            if (e.getAsJsonObject().get("name").getAsString().equals(prize)) {
                                giveCoupon(user, e.getAsJsonObject().get("id").getAsInt());
                            }
                        }
                        r.addProperty("prize", prize);
                    }
                }
                r.addProperty("times", user.draws);
                r.add("prizes", draw.get("prizes"));
                return r;
            }
            case "activityrecharge":
            case "activityshot": {
                JsonObject r = ok();
                JsonObject popups = data.getAsJsonObject("popups");
                JsonObject activity = popups.getAsJsonObject("activityrecharge".equals(action) ? "recharge" : "shot").deepCopy();
                for (String key : new String[] {"url", "imageurl", "link"}) {
                    absolute(activity, key);
                }
                r.add("activity", activity);
                return r;
            }
            case "presentcoupons": {
                JsonArray list = new JsonArray();
                for (JsonElement e : data.getAsJsonObject("popups").getAsJsonArray("presenttickets")) {
                    int ticket = e.getAsJsonObject().get("ticket").getAsInt();
                    if (user.presented.contains(ticket)) { // presented once to an account
                        continue;
                    }
                    user.presented.add(ticket);
                    for (int i = 0; i < e.getAsJsonObject().get("count").getAsInt(); i++) {
                        giveCoupon(user, ticket);
                    }
                    JsonObject item = new JsonObject();
                    item.add("count", e.getAsJsonObject().get("count"));
                    item.add("ticket", couponTemplate(ticket));
                    list.add(item);
                }
                JsonObject r = ok();
                r.add("presenttickets", list);
                return r;
            }
            case "levelup": {
                JsonObject r = ok();
                int level = Integer.parseInt(level(user));
                if (level > user.levelShown) {
                    user.levelShown = level;
                    JsonObject up = data.getAsJsonObject("popups").getAsJsonObject("levelup").deepCopy();
                    up.addProperty("level", level);
                    r.add("levelup", up);
                }
                return r;
            }
            case "bookgame":
                if (!user.booked.contains(p.get("subject"))) {
                    user.booked.add(p.get("subject"));
                }
                return ok();
            case "bookstatus": {
                JsonObject r = ok();
                r.addProperty("booked", user.booked.contains(p.get("subject")) || user.booked.contains(p.get("gameid")));
                return r;
            }
            case "userbooked":
            case "usergames": {
                JsonArray list = new JsonArray();
                for (JsonElement e : data.getAsJsonObject("market").getAsJsonArray("games")) {
                    String id = e.getAsJsonObject().get("id").getAsString();
                    if (("userbooked".equals(action) ? user.booked : user.games).contains(id)) {
                        list.add(marketGame(e.getAsJsonObject()));
                    }
                }
                JsonObject r = ok();
                r.add("data", list);
                return r;
            }
            case "downloadgame":
                for (JsonElement e : data.getAsJsonObject("market").getAsJsonArray("games")) {
                    if (e.getAsJsonObject().get("id").getAsString().equals(p.get("gameid"))) {
                        if (!user.games.contains(p.get("gameid"))) {
                            user.games.add(p.get("gameid"));
                        }
                        JsonObject r = ok();
                        r.add("data", marketGame(e.getAsJsonObject()));
                        return r;
                    }
                }
                return rc(1);
            default:
                return rc(-100, "unknown action");
        }
    }

    private JsonObject marketList(String action, Map<String, String> p) {
        JsonArray list = new JsonArray();
        String sign = "autodownload".equals(action) ? p.get("appsign") : "booking";
        for (JsonElement e : data.getAsJsonObject("market").getAsJsonArray("games")) {
            if (e.getAsJsonObject().get("sign").getAsString().equals(sign)) {
                list.add(marketGame(e.getAsJsonObject()));
            }
        }
        if (list.size() == 0 && "autodownload".equals(action)) { // no game of that appsign
            return rc(-1, "appsign error");
        }
        JsonObject r = ok();
        if ("bookinglist".equals(action)) {
            int size = Math.max(1, parse(p.get("pagesize")));
            int from = Math.max(0, parse(p.get("pagenum")) - 1) * size;
            JsonArray page = new JsonArray();
            for (int i = from; i < Math.min(from + size, list.size()); i++) {
                page.add(list.get(i));
            }
            r.addProperty("total", list.size());
            list = page;
        }
        r.add("data", list);
        return r;
    }

    private JsonObject marketGame(JsonObject g) {
        JsonObject r = absolute(absolute(g.deepCopy(), "iconUrl"), "apk");
        r.add("icon", r.get("iconUrl"));
        return r;
    }

    // ---------------------------------------------------------------- orders and coupons

    private Object createOrder(Map<String, String> p) {
        if (!game.get("appid").getAsString().equals(p.get("appid"))) {
            return rc(-1, "appid error");
        }
        Account user = accounts.get(p.get("username"));
        if (user == null) {
            return rc(3, "请先登录");
        }
        if (user.idState != 1 && switchOn("idverify")) {
            return rc(-18);
        }
        Integer amount = price(user, p);
        if (amount == null) {
            return " discount ticket error";
        }
        Order order = new Order();
        order.id = "ch_" + (nextId++);
        order.user = user.name;
        order.payType = p.get("paytype");
        order.subject = p.get("subject");
        order.custom = p.get("custom");
        order.couponId = p.getOrDefault("discountid", "0");
        order.amount = amount;
        order.time = System.currentTimeMillis() / 1000;
        orders.put(order.id, order);
        JsonObject r = new JsonObject();
        r.addProperty("id", order.id);
        r.addProperty("object", "charge");
        r.addProperty("channel", order.payType);
        r.addProperty("amount", amount);
        r.addProperty("subject", order.subject);
        r.addProperty("paid", false);
        JsonObject credential = new JsonObject();
        if ("wx_wap".equals(order.payType)) {
            credential.addProperty("wx_wap", baseUrl() + "h5/charge.php?orderid=" + order.id);
            r.addProperty("url", baseUrl() + "h5/charge.php?orderid=" + order.id);
        } else {
            credential.addProperty(order.payType, baseUrl() + "pay/qr?orderno=" + order.id);
        }
        r.add("credential", credential);
        return r;
    }

    /**
     * What the player pays (fen), as the pay page shows it: the game's discount rounded up, then the chosen coupon
     * (discountid), a discount rounded half up; null for a coupon the user can't use.
     */
    private Integer price(Account user, Map<String, String> p) {
        int amount = parse(p.get("amount"));
        if (p.get("custom") == null || !p.get("custom").contains("recharge")) { // the game's own discount
            amount = (amount * data.getAsJsonObject("rebate").get("internalrebate").getAsInt() + 99) / 100;
        }
        String couponId = p.getOrDefault("discountid", "0");
        if (!"0".equals(couponId) && !couponId.isEmpty()) {
            JsonObject coupon = ownedCoupon(user, couponId);
            if (coupon == null || amount < coupon.get("overamount").getAsInt()) {
                return null;
            }
            amount = "discount".equals(coupon.get("category").getAsString())
                    ? (amount * coupon.get("rate").getAsInt() + 50) / 100 : amount - coupon.get("reduceamount").getAsInt();
        }
        return amount;
    }

    private JsonObject xyPay(Map<String, String> p) {
        if (!signed(p)) {
            return rc(-1, "sign error");
        }
        Account user = session(p);
        if (user == null) {
            return rc(5, "请联系客服");
        }
        Integer amount = price(user, p);
        if (amount == null || amount <= 0 || user.xyb < amount) {
            return rc(4, "余额不足");
        }
        user.xyb -= amount;
        Order order = new Order();
        order.id = "xy_" + (nextId++);
        order.user = user.name;
        order.payType = "xypay";
        order.subject = p.get("subject");
        order.amount = amount;
        order.time = System.currentTimeMillis() / 1000;
        order.paid = true;
        orders.put(order.id, order);
        addPoints(user, amount / 100, "逍遥币支付");
        user.growth += amount / 100;
        JsonObject r = ok();
        r.addProperty("orderno", order.id);
        r.addProperty("balance", user.xyb);
        return r;
    }

    private Object h5Charge(Map<String, String> p) {
        Order order = orders.get(p.get("orderid"));
        if (order == null) {
            return page("充值", "<p id=\"info\">" + p.getOrDefault("title", "逍遥币充值") + "</p>"
                    + "<a id=\"cancel\" href=\"xysdk://pay?result=cancel\">返回</a>");
        }
        return page("微信支付", "<p id=\"order\">" + order.subject + " ￥" + (order.amount / 100.0) + "</p>"
                + "<p id=\"status\">" + (order.paid ? "已支付" : "等待支付") + "</p>"
                + "<a id=\"cancel\" href=\"xysdk://pay?result=" + (order.paid ? "success" : "cancel") + "\">返回游戏</a>");
    }

    private JsonObject coupons(Account user, int offset, String filter) {
        // filter: "0" usable (unused, not expired), "1" history (used or expired), "2" expired; above 2: an amount (fen)
        long now = System.currentTimeMillis() / 1000;
        List<JsonObject> list = new ArrayList<>();
        int amount = parse(filter);
        for (JsonObject c : user.coupons) {
            boolean used = c.get("usedid").getAsInt() > 0;
            boolean expired = c.get("enddate").getAsLong() < now;
            boolean usable = !used && !expired && (amount <= 2 || amount >= c.get("overamount").getAsInt());
            if ("1".equals(filter) ? used || expired : "2".equals(filter) ? expired && !used : usable) {
                list.add(c);
            }
        }
        JsonArray page = new JsonArray();
        for (int i = offset; i < Math.min(offset + 10, list.size()); i++) {
            page.add(list.get(i));
        }
        JsonObject r = rc(list.isEmpty() ? 1 : 0, list.isEmpty() ? "no coupons" : "");
        r.addProperty("count", 10);
        r.add("tickets", page);
        return r;
    }

    private List<JsonObject> unusedCoupons(Account user) {
        long now = System.currentTimeMillis() / 1000;
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : user.coupons) {
            if (c.get("usedid").getAsInt() == 0 && c.get("enddate").getAsLong() >= now) {
                list.add(c);
            }
        }
        return list;
    }

    private JsonObject couponTemplate(int id) {
        for (JsonElement e : data.getAsJsonArray("coupons")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private void giveCoupon(Account account, int templateId) {
        JsonObject coupon = couponTemplate(templateId).deepCopy();
        coupon.addProperty("enddate", System.currentTimeMillis() / 1000 + coupon.get("days").getAsLong() * 86400);
        coupon.addProperty("ticketid", templateId);
        coupon.addProperty("id", nextId++);
        coupon.addProperty("usedid", 0);
        account.coupons.add(coupon);
    }

    private JsonObject ownedCoupon(Account user, String id) {
        for (JsonObject c : unusedCoupons(user)) {
            if (c.get("id").getAsString().equals(id)) {
                return c;
            }
        }
        return null;
    }

    private void useCoupon(Account user, String id, String orderId) {
        JsonObject coupon = id == null ? null : ownedCoupon(user, id);
        if (coupon != null) {
            coupon.addProperty("usedid", parse(orderId.replaceAll("\\D", "")));
        }
    }

    // ---------------------------------------------------------------- helpers

    private boolean cardTicketClaimed(Account user, String id) {
        return user.cardTickets.contains(id) && !(weekly(id) && System.currentTimeMillis() / 1000 - user.cardWeekClaim >= 7 * 86400);
    }

    /** The second benefit's tickets can be claimed once a week. */
    private boolean weekly(String ticketId) {
        for (JsonElement e : data.getAsJsonObject("monthlycard").getAsJsonObject("secondBenefit").getAsJsonArray("tickets")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(ticketId)) {
                return true;
            }
        }
        return false;
    }

    /** Makes a relative address (a path) of the data file absolute (the stand-in's own base); other values stay. */
    private JsonObject absolute(JsonObject o, String key) {
        if (o.has(key) && o.get(key).getAsString().contains("/") && !o.get(key).getAsString().startsWith("http")) {
            o.addProperty(key, baseUrl() + o.get(key).getAsString());
        }
        return o;
    }

    private JsonArray absolute(JsonArray list, String key) {
        JsonArray copy = new JsonArray();
        for (JsonElement e : list) {
            copy.add(absolute(e.getAsJsonObject().deepCopy(), key));
        }
        return copy;
    }

    private boolean switchOn(String name) {
        return game.getAsJsonObject("switches").get(name).getAsInt() != 0;
    }

    private void addPoints(Account account, int points, String reason) {
        account.points += points;
        JsonObject row = new JsonObject();
        row.addProperty("points", points);
        row.addProperty("desc", reason);
        row.addProperty("time", System.currentTimeMillis() / 1000);
        account.bill.add(row);
    }

    private String level(Account a) {
        String level = "0";
        for (JsonElement e : data.getAsJsonArray("levels")) {
            if (a.growth >= e.getAsJsonObject().get("growth").getAsInt()) {
                level = e.getAsJsonObject().get("level").getAsString();
            }
        }
        return level;
    }

    private int nextLevelGrowth(Account a) {
        for (JsonElement e : data.getAsJsonArray("levels")) {
            if (a.growth < e.getAsJsonObject().get("growth").getAsInt()) {
                return e.getAsJsonObject().get("growth").getAsInt();
            }
        }
        return 0;
    }

    private int ordersPaid(Account user) {
        int n = 0;
        for (Order o : orders.values()) {
            n += o.user.equals(user.name) && o.paid ? 1 : 0;
        }
        return n;
    }

    private int stageRatio(int amount) {
        int ratio = 0;
        for (JsonElement e : data.getAsJsonObject("rebate").getAsJsonArray("stages")) {
            if (amount >= e.getAsJsonObject().get("minmoney").getAsInt()) {
                ratio = e.getAsJsonObject().get("rebateratio").getAsInt();
            }
        }
        return ratio;
    }

    private String giftCode(Account user, String giftId) {
        return md5(user.name + giftId).substring(0, 10).toUpperCase();
    }

    /** 18-digit resident ID with its ISO 7064 check digit, or the older 15-digit form. */
    static boolean idNumberValid(String id) {
        if (id.matches("\\d{15}")) {
            return true;
        }
        if (!id.matches("\\d{17}[\\dX]")) {
            return false;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        return "10X98765432".charAt(sum % 11) == id.charAt(17);
    }

    private boolean signed(Map<String, String> p) {
        if (!game.get("appid").getAsString().equals(p.get("appid")) || p.get("sign") == null) {
            return false;
        }
        TreeMap<String, String> map = new TreeMap<>(p);
        map.remove("clientversion");
        map.remove("property");
        return p.get("sign").equalsIgnoreCase(sign(map, game.get("appsecret").getAsString()));
    }

    /** The signature the SDK computes (SdkToolUtils.getSign): MD5 of "k1=v1&k2=v2...appsecret" without empty values. */
    public static String sign(Map<String, String> params, String secret) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if (!"sign".equals(e.getKey()) && e.getValue() != null && !e.getValue().isEmpty()) {
                sb.append(sb.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
            }
        }
        return md5(sb + secret);
    }

    public static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject ok() {
        return rc(0);
    }

    private static JsonObject rc(int rc) {
        JsonObject r = new JsonObject();
        r.addProperty("rc", rc);
        return r;
    }

    private static JsonObject rc(int rc, String msg) {
        JsonObject r = rc(rc);
        r.addProperty("msg", msg);
        return r;
    }

    private static int parse(String s) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return 0;
        }
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                + title + "</h3>" + body + "</body></html>";
    }

    /** A 16x16 solid PNG for image requests. */
    private static byte[] png() {
        return java.util.Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2AAAAFklEQVR4nGMwnvmfJMQwqmFUw/DVAAA4MssQTFf6UAAAAABJRU5ErkJggg==");
    }

    private static void parseForm(String s, Map<String, String> out) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            try {
                if (i > 0) {
                    out.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
