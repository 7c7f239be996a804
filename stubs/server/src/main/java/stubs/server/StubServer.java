// Stand-in for the app's back end (not available): an HTTPS server on 127.0.0.1 that serves the app API
// ({"ret":..,"msg":..}) and the plug-in host API ({"errcode":..,"errmsg":..,"result":..}) below
// https://<host>/<file>/api/<version>/, images under /img/ and the plug-in archive under /plugin/.
// Fixed data comes from stubs/server/data (system property stub.data); users, sessions, orders and
// balances live in memory.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {
    private static final String[] PROFILE_TEXT = {"signature", "hobby", "places"};
    private static final String[] PROFILE_INT = {"emotional_state", "temperament", "height", "weight"};

    private static final class ApiError extends Exception {
        final int code;

        ApiError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private static final class Account {
        long id;
        String token, rcToken, nickname, birthday, city = "", headUrl;
        int sex, age;
        double coins;
        long diamonds;
        boolean vip;
        final JsonObject profile = new JsonObject();
        final Set<String> closedStrategies = new HashSet<>();
    }

    private final HttpsServer server;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Path dataDir;
    private final JsonObject config;
    private JsonArray anchors;
    private final List<Map<String, String>> hotAnchorRequests = new ArrayList<>();
    private final JsonArray payOptions;
    private final JsonObject presents;
    private volatile byte[] pluginArchive;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> sessions = new HashMap<>();
    private final Map<Long, Account> users = new HashMap<>();
    private final List<JsonObject> orders = new ArrayList<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Set<String> activations = new HashSet<>();
    private final Map<String, ApiError> refusals = new HashMap<>();
    private long nextUserId = 100001;
    private int orderSeq;

    private StubServer() throws IOException, GeneralSecurityException {
        dataDir = Paths.get(System.getProperty("stub.data", "stubs/server/data"));
        config = read("config.json").getAsJsonObject();
        anchors = read("anchors.json").getAsJsonArray();
        payOptions = read("pay_options.json").getAsJsonArray();
        presents = read("presents.json").getAsJsonObject();
        pluginArchive = makePluginArchive(config.getAsJsonObject("plugin"));

        char[] pass = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance(new File(System.getProperty("stub.keystore", "target/stub-server.jks")), pass);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(pool);
        server.createContext("/", this::handle);
    }

    public static StubServer start() {
        try {
            StubServer s = new StubServer();
            s.server.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String host() {
        return "localhost:" + port();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    // ---- test hooks ----

    public synchronized void setCoins(String userId, double coins) {
        user(userId).coins = coins;
    }

    public synchronized void setDiamonds(String userId, long diamonds) {
        user(userId).diamonds = diamonds;
    }

    public synchronized void setPresentsEnabled(String type, boolean enabled) {
        presents.getAsJsonObject("scenes").addProperty(type, enabled);
    }

    /** Serves archive as the plug-in download in place of the built one; null makes the download answer 404. */
    public void setPluginArchive(byte[] archive) {
        pluginArchive = archive;
    }

    /** Replaces the anchors (a JSON array of anchor objects, as in anchors.json). */
    public synchronized void setAnchors(String json) {
        anchors = JsonParser.parseString(json).getAsJsonArray();
    }

    /** The parameters of each getHotAnchors request, oldest first. */
    public synchronized List<Map<String, String>> hotAnchorRequests() {
        return new ArrayList<>(hotAnchorRequests);
    }

    public synchronized void setPhoneRegisterOpen(boolean open) {
        config.addProperty("phone_register_open", open);
    }

    public synchronized String city(String userId) {
        return user(userId).city;
    }

    /** The next request to the route (e.g. "app/oneKeyRegister.do") is refused with this code and message. */
    public synchronized void refuseNext(String route, int code, String msg) {
        refusals.put(route, new ApiError(code, msg));
    }

    /** The orders recorded for the user, oldest first, as JSON text. */
    public synchronized List<String> orders(String userId) {
        List<String> out = new ArrayList<>();
        for (JsonObject o : orders) {
            if (o.get("userId").getAsString().equals(userId)) {
                out.add(o.toString());
            }
        }
        return out;
    }

    /** The user's nickname, head image path and the profile fields updateSpectatorInfo stored, as JSON text. */
    public synchronized String profile(String userId) {
        Account a = user(userId);
        JsonObject out = a.profile.deepCopy();
        out.addProperty("nickname", a.nickname);
        out.addProperty("headUrl", a.headUrl);
        return out.toString();
    }

    public synchronized void setRedPoints(int comments, int likes, int notices, boolean hasReminder, boolean reminderChecked) {
        JsonObject r = config.getAsJsonObject("red_points");
        r.addProperty("comments", comments);
        r.addProperty("likes", likes);
        r.addProperty("notices", notices);
        r.addProperty("hasReminder", hasReminder);
        r.addProperty("reminderChecked", reminderChecked);
    }

    private Account user(String userId) {
        Account a = users.get(Long.valueOf(userId));
        if (a == null) {
            throw new IllegalArgumentException("no user " + userId);
        }
        return a;
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String base = "https://" + ex.getRequestHeaders().getFirst("Host");
            if (path.startsWith("/img/")) {
                byte[] img = image(path.substring(5));
                reply(ex, img == null ? 404 : 200, "image/png", img == null ? new byte[0] : img);
                return;
            }
            if (path.equals("/plugin/" + config.getAsJsonObject("plugin").get("fname").getAsString())) {
                byte[] archive = pluginArchive;
                System.out.println("[stub-server] GET " + path + " -> " + (archive == null ? "404" : archive.length + " bytes"));
                reply(ex, archive == null ? 404 : 200, "application/octet-stream", archive == null ? new byte[0] : archive);
                return;
            }
            int api = path.indexOf("/api/");
            int slash = api < 0 ? -1 : path.indexOf('/', api + 5);
            if (slash < 0) {
                reply(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String route = path.substring(slash + 1);
            Map<String, String> params = new HashMap<>();
            Map<String, byte[]> files = new HashMap<>();
            readParams(ex, params, files);
            JsonObject body;
            boolean app = route.startsWith("app/");
            synchronized (this) {
                try {
                    if (refusals.containsKey(route)) {
                        throw refusals.remove(route);
                    }
                    if (app) {
                        body = appApi(route, params, base);
                        body.addProperty("ret", 0);
                        body.addProperty("msg", "success");
                    } else {
                        body = new JsonObject();
                        body.add("result", hostApi(route, params, files, base));
                        body.addProperty("errcode", 0);
                        body.addProperty("errmsg", "success");
                    }
                } catch (ApiError e) {
                    body = new JsonObject();
                    body.addProperty(app ? "ret" : "errcode", e.code);
                    body.addProperty(app ? "msg" : "errmsg", e.getMessage());
                }
            }
            String text = body.toString();
            System.out.println("[stub-server] " + ex.getRequestMethod() + " " + route + " " + params + " -> "
                    + (text.length() > 400 ? text.substring(0, 400) + "..." : text));
            reply(ex, 200, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        } catch (NoRoute e) {
            reply(ex, 404, "text/plain", e.getMessage().getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static final class NoRoute extends RuntimeException {
        NoRoute(String route) {
            super("no such path: " + route);
        }
    }

    private static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            ex.getResponseBody().write(body);
        }
    }

    private synchronized byte[] image(String name) throws IOException {
        if (uploads.containsKey(name)) {
            return uploads.get(name);
        }
        Path file = dataDir.resolve("img").resolve(name);
        return name.matches("[A-Za-z0-9_.-]+") && Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
    }

    /** Query and form parameters; a multipart body gives its text fields as parameters and its files apart. */
    private static void readParams(HttpExchange ex, Map<String, String> params, Map<String, byte[]> files) throws IOException {
        decodeForm(ex.getRequestURI().getRawQuery(), params);
        byte[] raw = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
            String all = new String(raw, StandardCharsets.ISO_8859_1);
            for (String part : all.split(Pattern.quote(boundary))) {
                int split = part.indexOf("\r\n\r\n");
                if (split < 0) {
                    continue;
                }
                String head = part.substring(0, split);
                String content = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
                String name = attr(head, "name");
                if (name == null) {
                    continue;
                }
                byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
                if (attr(head, "filename") != null) {
                    files.put(name, bytes);
                } else {
                    params.put(name, new String(bytes, StandardCharsets.UTF_8));
                }
            }
        } else {
            decodeForm(new String(raw, StandardCharsets.UTF_8), params);
        }
    }

    private static String attr(String head, String key) {
        int i = head.indexOf(" " + key + "=\"");
        if (i < 0) {
            i = head.indexOf(";" + key + "=\"");
        }
        if (i < 0) {
            return null;
        }
        int start = i + key.length() + 3;
        return head.substring(start, head.indexOf('"', start));
    }

    private static void decodeForm(String form, Map<String, String> params) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    // ---- app API: {"ret":0,"msg":..,fields} ----

    private JsonObject appApi(String route, Map<String, String> p, String base) throws ApiError {
        JsonObject out = new JsonObject();
        switch (route) {
            case "app/getServerTime.do": {
                long now = System.currentTimeMillis();
                out.addProperty("time4", dateFormat().format(new Date(now)));
                out.addProperty("time", now);
                return out;
            }
            case "app/getRandomName.do": {
                List<String> names = new ArrayList<>();
                for (JsonElement e : config.getAsJsonArray("random_names")) {
                    names.add(e.getAsString());
                }
                Collections.shuffle(names, random);
                JsonArray picked = new JsonArray();
                names.stream().limit(config.get("names_per_reply").getAsInt()).forEach(picked::add);
                out.add("names", picked);
                out.addProperty("isOpenPhoneRegister", config.get("phone_register_open").getAsBoolean());
                out.addProperty("isOpenFemaleRegister", config.get("female_register_open").getAsBoolean());
                return out;
            }
            case "app/oneKeyRegister.do":
                return register(p, base);
            case "app/uploadLocation.do": {
                Account a = session(p);
                number(p, "latitude");
                number(p, "longitude");
                if (!p.getOrDefault("city", "").isEmpty()) {
                    a.city = p.get("city");
                }
                out.addProperty("city", a.city);
                return out;
            }
            case "app/uploadActivate.do":
            case "app/uploadOCPAActivate.do": {
                String device = p.getOrDefault("imei", "") + "/" + p.getOrDefault("deviceId", "") + "/" + p.getOrDefault("serial", "");
                out.addProperty("isNew", activations.add(route + device));
                return out;
            }
            case "app/presentConfig.do": {
                session(p);
                String scene = String.valueOf(integer(p, "type"));
                JsonObject scenes = presents.getAsJsonObject("scenes");
                if (!scenes.has(scene)) {
                    throw new ApiError(1003, "未知的礼物类型");
                }
                JsonArray list = new JsonArray();
                for (JsonElement e : presents.getAsJsonArray("presents")) {
                    JsonObject present = e.getAsJsonObject();
                    if (inScene(present, scene)) {
                        JsonObject copy = present.deepCopy();
                        copy.remove("scenes");
                        list.add(absolute(copy, base));
                    }
                }
                out.addProperty("is_enable", scenes.get(scene).getAsBoolean());
                out.add("presents", list);
                return out;
            }
            case "app/sendGift.do":
                return sendGift(p, base);
            case "app/dataConfig.do":
                session(p);
                out.add("config", config.getAsJsonObject("data_config").deepCopy());
                return out;
            case "app/redPointNews.do":
                session(p);
                return config.getAsJsonObject("red_points").deepCopy();
            default:
                throw new NoRoute(route);
        }
    }

    private JsonObject register(Map<String, String> p, String base) throws ApiError {
        String nickname = required(p, "nickname");
        int sex = integer(p, "sex");
        if (sex != 0 && sex != 1) {
            throw new ApiError(1002, "性别错误");
        }
        String birthday = required(p, "birthday");
        Calendar birth = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        try {
            SimpleDateFormat format = dateFormat();
            format.setLenient(false);
            birth.setTime(format.parse(birthday));
        } catch (ParseException e) {
            throw new ApiError(1002, "生日格式错误");
        }
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR)
                - (now.get(Calendar.DAY_OF_YEAR) < birth.get(Calendar.DAY_OF_YEAR) ? 1 : 0);
        if (age < 18) {
            throw new ApiError(1004, "未满18岁不能注册");
        }
        String invite = p.get("inviteCode");
        if (invite != null && !invite.isEmpty() && !users.containsKey(parseLong(invite))) {
            throw new ApiError(1003, "邀请码无效");
        }
        Account a = new Account();
        a.id = nextUserId++;
        a.token = hex(16);
        a.rcToken = hex(16);
        a.nickname = nickname;
        a.sex = sex;
        a.birthday = birthday;
        a.age = age;
        a.headUrl = sex == 1 ? "/img/user_male.png" : "/img/user_female.png";
        users.put(a.id, a);
        sessions.put(a.token, a);
        JsonObject out = new JsonObject();
        out.addProperty("token", a.token);
        out.addProperty("rctoken", a.rcToken);
        out.add("user", userJson(a, base));
        return out;
    }

    private JsonObject sendGift(Map<String, String> p, String base) throws ApiError {
        Account a = session(p);
        int presentId = integer(p, "presentId");
        anchor(required(p, "anchorId"));
        JsonObject present = null;
        double cheapest = Double.MAX_VALUE;
        String scene = p.get("consumptionScene");
        for (JsonElement e : presents.getAsJsonArray("presents")) {
            JsonObject o = e.getAsJsonObject();
            if (scene == null || inScene(o, scene)) {
                cheapest = Math.min(cheapest, o.get("price").getAsDouble());
                if (o.get("id").getAsInt() == presentId) {
                    present = o;
                }
            }
        }
        if (present == null) {
            throw new ApiError(1003, "礼物不存在");
        }
        double price = present.get("price").getAsDouble();
        if (a.coins < price) {
            throw new ApiError(2, "余额不足");
        }
        a.coins -= price;
        JsonObject out = new JsonObject();
        out.addProperty("coins", a.coins);
        out.addProperty("presentId", presentId);
        out.addProperty("presentName", present.get("name").getAsString());
        out.addProperty("path", base + present.get("src").getAsString());
        out.addProperty("presentType", present.get("type").getAsInt());
        out.addProperty("presentPrice", present.get("price").getAsInt());
        out.addProperty("isShowDialog", a.coins < cheapest);
        return out;
    }

    private static boolean inScene(JsonObject present, String scene) {
        for (JsonElement s : present.getAsJsonArray("scenes")) {
            if (s.getAsString().equals(scene)) {
                return true;
            }
        }
        return false;
    }

    // ---- plug-in host API: {"errcode":0,"errmsg":..,"result":..} ----

    private JsonElement hostApi(String route, Map<String, String> p, Map<String, byte[]> files, String base) throws ApiError {
        switch (route) {
            case "spectator/plaza/getHotAnchors.do":
                return hotAnchors(p, base);
            case "spectator/chat/getNewestAnchorsById.do": {
                session(p);
                JsonObject anchor = absolute(anchor(required(p, "anchorId")).deepCopy(), base);
                anchor.addProperty("liveState", anchor.get("live_status").getAsInt());
                return anchor;
            }
            case "spectator/getPayOptions.do": {
                session(p);
                JsonArray list = options(integer(p, "type"));
                for (JsonElement e : list) {
                    e.getAsJsonObject().remove("types");
                }
                return list;
            }
            case "spectator/createPayOrder.do":
                return createOrder(p);
            case "spectator/video/strategy/closeStrategyMsg.do": {
                Account a = session(p);
                String id = required(p, "strategyId");
                JsonObject out = new JsonObject();
                out.addProperty("strategyId", id);
                out.addProperty("closed", a.closedStrategies.add(id));
                return out;
            }
            case "spectator/mine/getLatestDiamonds.do": {
                JsonObject out = new JsonObject();
                out.addProperty("diamonds", String.valueOf(session(p).diamonds));
                return out;
            }
            case "noss/checkUpdate.do":
                return pluginUpdate(p, base);
            case "spectator/updateSpectatorInfo.do":
                return updateProfile(session(p), p, base);
            case "spectator/updateSpectatorThumb.do": {
                Account a = session(p);
                if (files.isEmpty()) {
                    throw new ApiError(1002, "缺少图片");
                }
                String name = "thumb_" + a.id + "_" + hex(4) + ".png";
                uploads.put(name, files.values().iterator().next());
                a.headUrl = "/img/" + name;
                JsonObject out = new JsonObject();
                out.addProperty("avatar", base + a.headUrl);
                out.addProperty("mini_avatar", base + a.headUrl);
                return out;
            }
            default:
                throw new NoRoute(route);
        }
    }

    /** Page 1 starts at the top; a later page starts after the pageId anchor, or at (pagenum-1)*pagesize without one. */
    private JsonArray hotAnchors(Map<String, String> p, String base) throws ApiError {
        hotAnchorRequests.add(new HashMap<>(p));
        session(p);
        int page = integer(p, "pagenum");
        int size = integer(p, "pagesize");
        if (page < 1 || size < 1 || size > 100) {
            throw new ApiError(1002, "分页参数错误");
        }
        if (p.containsKey("type")) {
            integer(p, "type");
        }
        String cursor = p.getOrDefault("pageId", "");
        int from = (page - 1) * size;
        if (page > 1 && !cursor.isEmpty()) {
            from = indexOfAnchor(cursor) + 1;
            if (from == 0) {
                throw new ApiError(1003, "主播不存在");
            }
        }
        JsonArray out = new JsonArray();
        for (int i = from; i < anchors.size() && out.size() < size; i++) {
            out.add(absolute(anchors.get(i).getAsJsonObject().deepCopy(), base));
        }
        return out;
    }

    private JsonArray options(int type) throws ApiError {
        JsonArray list = new JsonArray();
        for (JsonElement e : payOptions) {
            for (JsonElement t : e.getAsJsonObject().getAsJsonArray("types")) {
                if (t.getAsInt() == type) {
                    list.add(e.deepCopy());
                }
            }
        }
        if (list.size() == 0) {
            throw new ApiError(1003, "没有该类型的充值选项");
        }
        return list;
    }

    private JsonObject createOrder(Map<String, String> p) throws ApiError {
        Account a = session(p);
        int poid = integer(p, "poid");
        int payMode = integer(p, "pay_mode");
        int type = integer(p, "type");
        JsonObject option = null;
        for (JsonElement e : options(type)) {
            if (e.getAsJsonObject().get("poid").getAsInt() == poid) {
                option = e.getAsJsonObject();
            }
        }
        if (option == null) {
            throw new ApiError(1003, "充值选项不存在");
        }
        if (payMode != 1 && payMode != 2) {
            throw new ApiError(1002, "不支持的支付方式");
        }
        JsonObject pay = config.getAsJsonObject("pay");
        String orderId = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", ++orderSeq);
        String amount = option.get("pay_amount").getAsString();
        JsonObject order = new JsonObject();
        order.addProperty("orderId", orderId);
        order.addProperty("userId", String.valueOf(a.id));
        order.addProperty("poid", poid);
        order.addProperty("pay_mode", payMode);
        order.addProperty("type", type);
        order.addProperty("pay_amount", amount);
        order.addProperty("diamonds", option.get("diamonds").getAsString());
        order.addProperty("give_diamonds", option.get("give_diamonds").getAsString());
        order.addProperty("fromChannel", p.getOrDefault("fromChannel", ""));
        order.addProperty("packageName", p.getOrDefault("packageName", ""));
        order.addProperty("payCode", p.getOrDefault("payCode", ""));
        order.addProperty("status", "unpaid");
        orders.add(order);

        JsonObject out = order.deepCopy();
        out.remove("userId");
        if (payMode == 2) {
            Map<String, String> wx = new TreeMap<>();
            wx.put("appid", pay.get("wechat_appid").getAsString());
            wx.put("partnerid", pay.get("wechat_partnerid").getAsString());
            wx.put("prepayid", "wx" + orderId + hex(6));
            wx.put("noncestr", hex(16));
            wx.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            wx.put("package", "Sign=WXPay");
            StringBuilder signed = new StringBuilder();
            wx.forEach((k, v) -> signed.append(k).append('=').append(v).append('&'));
            signed.append("key=").append(pay.get("wechat_key").getAsString());
            JsonObject params = new JsonObject();
            wx.forEach(params::addProperty);
            params.addProperty("sign", digest("MD5", signed.toString()).toUpperCase());
            params.addProperty("trade_type", "APP");
            out.add("payparams", params);
        } else {
            JsonObject biz = new JsonObject();
            biz.addProperty("out_trade_no", orderId);
            biz.addProperty("total_amount", amount);
            biz.addProperty("subject", pay.get("subject").getAsString());
            biz.addProperty("product_code", "QUICK_MSECURITY_PAY");
            Map<String, String> ali = new TreeMap<>();
            ali.put("app_id", pay.get("alipay_appid").getAsString());
            ali.put("biz_content", biz.toString());
            ali.put("charset", "utf-8");
            ali.put("method", "alipay.trade.app.pay");
            ali.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            ali.put("version", "1.0");
            StringBuilder body = new StringBuilder();
            ali.forEach((k, v) -> body.append(k).append('=').append(URLEncoder.encode(v, StandardCharsets.UTF_8)).append('&'));
            // The sign here is a SHA-256 hex digest of the encoded fields plus a key, and no
            // sign_type is sent, unlike an Alipay app pay string, which carries an RSA or RSA2
            // signature.
            body.append("sign=").append(digest("SHA-256", body + pay.get("alipay_key").getAsString()));
            JsonObject params = new JsonObject();
            params.addProperty("body", body.toString());
            out.add("aliPayParams", params);
        }
        return out;
    }

    /** Answer to the plug-in version check: purl names the archive when the caller's pv is older than the served plug-in. */
    private JsonObject pluginUpdate(Map<String, String> p, String base) throws ApiError {
        JsonObject plugin = config.getAsJsonObject("plugin");
        JsonObject app = config.getAsJsonObject("app");
        if (!plugin.get("type").getAsString().equals(required(p, "pt"))) {
            throw new ApiError(1003, "未知的插件类型");
        }
        String pver = plugin.get("high").getAsInt() + "." + plugin.get("low").getAsInt() + "." + plugin.get("version").getAsInt();
        String pv = p.getOrDefault("pv", "");
        JsonObject out = new JsonObject();
        out.addProperty("otype", p.getOrDefault("os", "android"));
        out.addProperty("pver", pver);
        out.addProperty("pdes", plugin.get("des").getAsString());
        out.addProperty("pdate", plugin.get("date").getAsString());
        out.addProperty("pfname", plugin.get("fname").getAsString());
        byte[] archive = pluginArchive;
        out.addProperty("pfsize", String.valueOf(archive == null ? 0 : archive.length));
        out.addProperty("purl", pv.isEmpty() || compareVersions(pv, pver) < 0
                ? base + "/plugin/" + plugin.get("fname").getAsString() : "");
        out.addProperty("uver", app.get("version").getAsString());
        out.addProperty("udes", app.get("des").getAsString());
        out.addProperty("udate", app.get("date").getAsString());
        return out;
    }

    private JsonObject updateProfile(Account a, Map<String, String> p, String base) throws ApiError {
        boolean changed = false;
        if (p.containsKey("nickName")) {
            a.nickname = required(p, "nickName");
            changed = true;
        }
        if (p.containsKey("birthday")) {
            a.profile.addProperty("birthday", parseLong(p.get("birthday")));
            changed = true;
        }
        for (String k : PROFILE_TEXT) {
            if (p.containsKey(k)) {
                a.profile.addProperty(k, p.get(k));
                changed = true;
            }
        }
        for (String k : PROFILE_INT) {
            if (p.containsKey(k)) {
                a.profile.addProperty(k, integer(p, k));
                changed = true;
            }
        }
        if (!changed) {
            throw new ApiError(1002, "没有要修改的资料");
        }
        JsonObject out = a.profile.deepCopy();
        out.addProperty("id", String.valueOf(a.id));
        out.addProperty("nickname", a.nickname);
        out.addProperty("sex", a.sex);
        out.addProperty("age", a.age);
        out.addProperty("avatar", base + a.headUrl);
        out.addProperty("mini_avatar", base + a.headUrl);
        out.addProperty("ry_id", a.rcToken);
        return out;
    }

    // ---- helpers ----

    private Account session(Map<String, String> p) throws ApiError {
        Account a = sessions.get(p.getOrDefault("ss", ""));
        if (a == null) {
            throw new ApiError(1001, "登录已失效，请重新登录");
        }
        return a;
    }

    private JsonObject anchor(String id) throws ApiError {
        int i = indexOfAnchor(id);
        if (i < 0) {
            throw new ApiError(1003, "主播不存在");
        }
        return anchors.get(i).getAsJsonObject();
    }

    private int indexOfAnchor(String id) {
        for (int i = 0; i < anchors.size(); i++) {
            if (anchors.get(i).getAsJsonObject().get("id").getAsString().equals(id)) {
                return i;
            }
        }
        return -1;
    }

    private static JsonObject userJson(Account a, String base) {
        JsonObject u = new JsonObject();
        u.addProperty("userId", a.id);
        u.addProperty("nickname", a.nickname);
        u.addProperty("headUrl", base + a.headUrl);
        u.addProperty("city", a.city);
        u.addProperty("coins", a.coins);
        u.addProperty("sex", a.sex);
        u.addProperty("age", a.age);
        u.addProperty("birthday", a.birthday);
        u.addProperty("vip", a.vip);
        return u;
    }

    /** Rewrites the object's server-relative image paths into URLs on this server. */
    private static JsonObject absolute(JsonObject o, String base) {
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            JsonElement v = e.getValue();
            if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isString() && v.getAsString().startsWith("/img/")) {
                e.setValue(new JsonPrimitive(base + v.getAsString()));
            }
        }
        return o;
    }

    private static String required(Map<String, String> p, String key) throws ApiError {
        String v = p.get(key);
        if (v == null || v.trim().isEmpty()) {
            throw new ApiError(1002, "缺少参数 " + key);
        }
        return v.trim();
    }

    private static int integer(Map<String, String> p, String key) throws ApiError {
        try {
            return Integer.parseInt(required(p, key));
        } catch (NumberFormatException e) {
            throw new ApiError(1002, "参数错误 " + key);
        }
    }

    private static double number(Map<String, String> p, String key) throws ApiError {
        try {
            return Double.parseDouble(required(p, key));
        } catch (NumberFormatException e) {
            throw new ApiError(1002, "参数错误 " + key);
        }
    }

    private static long parseLong(String s) throws ApiError {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            throw new ApiError(1002, "参数错误 " + s);
        }
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(part(x, i), part(y, i));
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int part(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static SimpleDateFormat dateFormat() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        f.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        return f;
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    private static String digest(String algorithm, String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", x));
            }
            return sb.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private JsonElement read(String name) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(dataDir.resolve(name)), StandardCharsets.UTF_8));
    }

    /**
     * The plug-in archive: a zip holding plugin.properties, with the lines
     * package=&lt;plug-in package&gt;, version=&lt;int&gt;, high=&lt;int&gt;, low=&lt;int&gt; (UTF-8), and payload.bin,
     * &lt;size&gt; zero bytes stored uncompressed that stand for the plug-in's code, so the download has a
     * plug-in's size. The plug-in's version string, as PluginManager.getPluginVersion builds it, is
     * high.low.version.
     */
    private static byte[] makePluginArchive(JsonObject plugin) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("plugin.properties"));
            String props = "package=" + plugin.get("package").getAsString() + "\nversion=" + plugin.get("version").getAsInt()
                    + "\nhigh=" + plugin.get("high").getAsInt() + "\nlow=" + plugin.get("low").getAsInt() + "\n";
            zip.write(props.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
            zip.setLevel(Deflater.NO_COMPRESSION);
            zip.putNextEntry(new ZipEntry("payload.bin"));
            zip.write(new byte[plugin.get("size").getAsInt()]);
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }
}
