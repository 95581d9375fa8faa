/*
 * Stand-in for the app's backend, which cannot be had here: the iLocalLife API (/ilocallife/..., /test/news/...),
 * its SMS gateway (an outbox of the codes sent, each one printed), the file storage's upload form API
 * (POST /ilocallife, signed the way FileServiceImpl signs) and the stored files (GET). JDK HttpServer + Gson,
 * data in memory, news and app news from seed.json beside this file. Replies are the envelope {code, msg, body}:
 * 1 ok, 2 a message for the user, 4 token expired, 2001/2002 moment missing/deleted.
 */
package stubserver;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.*;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.ToDoubleFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class StubServer {
    /** The app's R.string.sms_code_prefix: its SMS reader only takes texts that start with it. */
    static final String SMS_PREFIX = "【iLocalLife】";
    /** Bucket, operator and password of the upload form API, as FileServiceImpl signs with them. */
    static final String BUCKET = "ilocallife", OPERATOR = "upload", PASSWORD = "UPYUN_PASSWORD_PLACEHOLDER";
    static final String API = "/ilocallife/";
    static final double FIND_RADIUS_KM = 50;
    static final int OK = 1, MESSAGE = 2, TOKEN_EXPIRED = 4, MOMENT_MISSING = 2001, MOMENT_DELETED = 2002;
    /** Calls made before a login: they ignore the Authorization header. */
    static final Set<String> OPEN = new HashSet<>(Arrays.asList(API + "getSmsCode", API + "loginWithSmsCode"));

    static {
        ImageIO.setUseCache(false);
    }

    /** A reply other than ok: the envelope's code and msg (for the upload API: the HTTP status and message). */
    static final class ApiError extends Exception {
        final int code;
        ApiError(int code, String msg) { super(msg); this.code = code; }
    }

    interface Route { Object call(Req req) throws ApiError; }

    static final class User {
        long userId;
        String name, avatar, selfSign, homeBackground, imId, location, districtCode;
        int gender;
        Double lat, lng;
        transient String phone, token, imSign;
    }

    static final class Image {
        String imageUrl;
        Image(String imageUrl) { this.imageUrl = imageUrl; }
    }

    static final class Moment {
        long dynId, userId, gmtCreate, gmtModified;
        String content, location, address;
        Double latitude, longitude;
        List<Image> images = new ArrayList<>();
        transient boolean deleted;
        transient Set<Long> praisers = new HashSet<>();
    }

    static final class Comment {
        long commentId, dynId, gmtCreate, gmtModified, replyCommentId;
        int isDelete, praiseNum;
        String dynUserId, userId, replyUserId, content;
    }

    /** A help request, as the app's HelpInfo reads it; limitTime in ms after gmtCreate (0: none), orderId the order taking it. */
    static final class Help {
        long id, creatorId, reward, limitTime, gmtCreate, orderId;
        String title, content, helpTag, images, location;
        double lat, lng;
        int status;
    }

    /** A help order, as the app's HelpOrder reads it: orderCreatorId is the helper, orderHelpCreatorId the requester. */
    static final class Order {
        long orderId, orderHelpId, orderHelpCreatorId, orderCreatorId, orderCreateTime;
        int orderStatus;
    }

    static final class Stored {
        final byte[] data;
        final String mime;
        Stored(byte[] data, String mime) { this.data = data; this.mime = mime; }
    }

    static final class Part {
        String name, filename, type;
        byte[] data;
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final JsonObject seed;
    private final HttpServer http;
    private final ExecutorService executor;
    private final Map<String, Route> routes = new HashMap<>();

    final Map<Long, User> users = new LinkedHashMap<>();
    final Map<String, Long> phones = new HashMap<>();
    /** token -> user id; a login replaces the user's token, so an old one no longer counts */
    final Map<String, Long> sessions = new HashMap<>();
    /** the SMS outbox: last code sent per phone, and the codes not used yet */
    final Map<String, String> outbox = new HashMap<>(), pendingCodes = new HashMap<>();
    final Map<Long, Moment> moments = new LinkedHashMap<>();
    final Map<Long, Comment> comments = new LinkedHashMap<>();
    final Map<Long, Help> helps = new LinkedHashMap<>();
    final Map<Long, Order> orders = new LinkedHashMap<>();
    /** user id -> the target of the user's last payment sign-in request, and -> the bound payment account's auth code */
    final Map<Long, String> payTargets = new HashMap<>(), payAccounts = new HashMap<>();
    final List<Map<String, String>> reports = new ArrayList<>(), feedbacks = new ArrayList<>();
    final Map<String, Stored> files = new HashMap<>();
    long nextUserId = 10001, nextDynId = 1, nextCommentId = 1, nextHelpId = 1, nextOrderId = 1;

    private StubServer(int port) throws IOException {
        seed = JsonParser.parseString(new String(resource("seed.json"), UTF_8)).getAsJsonObject();
        route("getSmsCode", this::getSmsCode);
        route("loginWithSmsCode", this::login);
        route("userInfo", r -> userJson(user(r.longField("userId", 0)), r.tokenUser != null && r.tokenUser == r.longField("userId", 0)));
        route("findPeople", this::findPeople);
        route("updateUserInfo", this::updateUserInfo);
        route("news/app", this::appNews);
        route("feedback/post", this::feedback);
        route("upgrade", this::upgrade);
        route("helpInfo", this::helpInfo);
        route("help/nearby", this::nearbyHelps);
        route("help/publish", this::publishHelp);
        route("help/order/submit", this::submitOrder);
        route("help/order/detail", this::orderDetail);
        route("help/order/list", this::orderList);
        route("pay/alipay/authInfo", this::payAuthInfo);
        route("pay/alipay/bind", this::payBind);
        route("moment/list", r -> momentList(r, null));
        route("moment/list/user", r -> momentList(r, r.longField("userId", 0)));
        route("moment/detail", r -> momentJson(moment(r, "dynId"), r.viewer()));
        route("moment/comment/list", this::commentList);
        route("moment/comment/list/user", this::userComments);
        route("moment/post", this::post);
        route("moment/delete", this::delete);
        route("moment/praise", this::praise);
        route("moment/comment", this::comment);
        route("moment/report", this::report);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(executor = Executors.newCachedThreadPool(task -> {
            Thread t = new Thread(task, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        http.start();
    }

    /** Starts the server, with the IM relay at /im/, on the loopback address; port 0 takes a free port. */
    public static StubServer start(int port) {
        StubServer server;
        try { server = new StubServer(port); } catch (IOException e) { throw new UncheckedIOException(e); }
        server.addContext("/im/", new ImRelay(server::checkImSignature, server::imProfile));
        return server;
    }

    public static void main(String[] args) throws InterruptedException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in backend on http://localhost:" + server.port() + "/ (stop with Ctrl-C)");
        Thread.currentThread().join();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** Mounts another handler (e.g. the IM relay at "/im/"). */
    public void addContext(String path, HttpHandler handler) {
        http.createContext(path, handler);
    }

    /** The last SMS code sent to the phone, or null. */
    public synchronized String lastSmsCode(String phone) {
        return outbox.get(phone);
    }

    /** The newest help request as the app reads it (HelpInfo JSON), or null. */
    public synchronized String lastHelp() {
        Help last = null;
        for (Help h : helps.values()) last = h;
        return last == null ? null : gson.toJson(helpJson(last));
    }

    /** True when the signature is the one issued at the last SMS login of the user whose IM id is imId. */
    public synchronized boolean checkImSignature(String imId, String signature) {
        User u = imUser(imId);
        return u != null && u.imSign != null && u.imSign.equals(signature);
    }

    /** The IM profile ("nickname", "avatar") of the user whose IM id is imId, or null. */
    public synchronized Map<String, String> imProfile(String imId) {
        User u = imUser(imId);
        if (u == null) return null;
        Map<String, String> profile = new HashMap<>();
        profile.put("nickname", u.name);
        profile.put("avatar", u.avatar == null ? "" : u.avatar);
        return profile;
    }

    private User imUser(String imId) {
        for (User u : users.values()) if (u.imId.equals(imId)) return u;
        return null;
    }

    void route(String path, Route route) {
        routes.put(API + path, route);
    }

    // ---------------------------------------------------------------- HTTP

    /** One API call: its form fields, its path, the host it was sent to and the user its token names. */
    final class Req {
        final Map<String, String> form;
        final String path, host;
        final Long tokenUser;
        String msg = "成功";

        Req(Map<String, String> form, String path, String host, Long tokenUser) {
            this.form = form;
            this.path = path;
            this.host = host;
            this.tokenUser = tokenUser;
        }

        String field(String key) {
            return form.get(key);
        }

        String need(String key, String message) throws ApiError {
            if (blank(field(key))) throw new ApiError(MESSAGE, message);
            return field(key).trim();
        }

        long longField(String key, long def) throws ApiError {
            try { return blank(field(key)) ? def : Long.parseLong(field(key).trim()); } catch (NumberFormatException e) { throw bad(key); }
        }

        Double doubleField(String key) throws ApiError {
            try { return blank(field(key)) ? null : Double.valueOf(field(key).trim()); } catch (NumberFormatException e) { throw bad(key); }
        }

        /** The user the call acts for: it needs the token of the user its userId field names. */
        long actor() throws ApiError {
            if (tokenUser == null || tokenUser != longField("userId", tokenUser)) throw expired();
            return tokenUser;
        }

        long viewer() {
            return tokenUser == null ? 0 : tokenUser;
        }
    }

    static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    static ApiError bad(String key) {
        return new ApiError(MESSAGE, "参数有误：" + key);
    }

    static ApiError expired() {
        return new ApiError(TOKEN_EXPIRED, "登录已过期，请重新登录");
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            boolean post = "POST".equals(ex.getRequestMethod());
            if (post && path.equals("/" + BUCKET)) upload(ex);
            else if (post && routes.containsKey(path)) api(ex, routes.get(path), path);
            else if (!post && path.startsWith("/test/news/")) api(ex, this::news, path);
            else if (!post && path.startsWith("/page/")) page(ex, path);
            else if (!post) file(ex, path);
            else notFound(ex);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(UTF_8));
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, Route route, String path) throws IOException {
        Map<String, String> form = form(ex);
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        JsonObject envelope = new JsonObject();
        synchronized (this) {
            try {
                Req req = new Req(form, path, host(ex), OPEN.contains(path) ? null : tokenUser(auth));
                JsonElement body = gson.toJsonTree(route.call(req));
                envelope.addProperty("code", OK);
                envelope.addProperty("msg", req.msg);
                envelope.add("body", body);
            } catch (ApiError e) {
                envelope.addProperty("code", e.code);
                envelope.addProperty("msg", e.getMessage());
            }
        }
        send(ex, 200, "application/json; charset=utf-8", gson.toJson(envelope).getBytes(UTF_8));
    }

    /** The user of a "Bearer <token>" header; null without the header, code 4 for a wrong or old token. */
    private Long tokenUser(String auth) throws ApiError {
        if (auth == null) return null;
        Long user = auth.startsWith("Bearer ") ? sessions.get(auth.substring(7).trim()) : null;
        if (user != null) return user;
        throw expired();
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> form = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String body = type != null && type.startsWith("application/x-www-form-urlencoded")
                ? new String(readAll(ex.getRequestBody()), UTF_8) : "";
        for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            form.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return form;
    }

    private String host(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return host == null ? "localhost:" + port() : host;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        if (data.length > 0) ex.getResponseBody().write(data);
    }

    private static void notFound(HttpExchange ex) throws IOException {
        send(ex, 404, "text/plain", "not found".getBytes(UTF_8));
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** A file beside this class: from the class path, else from the source tree (run from the project root). */
    static byte[] resource(String name) throws IOException {
        InputStream in = StubServer.class.getResourceAsStream(name);
        if (in != null) try (InputStream i = in) {
            return readAll(i);
        }
        Path path = Paths.get("stubs/server/stubserver", name);
        return Files.exists(path) ? Files.readAllBytes(path) : null;
    }

    /** Stored files; the storage's thumbnail suffix ("!/format/...") is ignored and the file served as stored. */
    private void file(HttpExchange ex, String path) throws IOException {
        int cut = path.indexOf('!');
        if (cut >= 0) path = path.substring(0, cut);
        Stored f;
        synchronized (this) { f = files.get(path); }
        String seedName = path.substring(path.lastIndexOf('/') + 1);
        if (f == null && path.equals("/" + BUCKET + "/seed/" + seedName) && seedName.matches("[\\w-]+\\.png")) {
            byte[] data = resource("seed/" + seedName);
            if (data != null) f = new Stored(data, "image/png");
        }
        if (f == null) notFound(ex);
        else send(ex, 200, f.mime, f.data);
    }

    /** A small web page for the seed's contentUrl / displayUrl: /page/appNews/{id}, /page/news/{id}. */
    private void page(HttpExchange ex, String path) throws IOException {
        String[] p = path.split("/");
        if (p.length == 4 && seed.has(p[2])) for (JsonElement e : seed.getAsJsonArray(p[2])) {
            JsonObject o = e.getAsJsonObject();
            if (!o.get("id").getAsString().equals(p[3])) continue;
            String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + o.get("title").getAsString() + "</title></head><body><h1>" + o.get("title").getAsString()
                    + "</h1><p>" + o.get(o.has("summary") ? "summary" : "articleAbstract").getAsString() + "</p></body></html>";
            send(ex, 200, "text/html; charset=utf-8", html.getBytes(UTF_8));
            return;
        }
        notFound(ex);
    }

    // ---------------------------------------------------------------- users and SMS login

    private Object getSmsCode(Req r) throws ApiError {
        String phone = r.need("phone", "请填写手机号");
        if (!phone.matches("1\\d{10}")) throw new ApiError(MESSAGE, "手机号格式不正确");
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1_000_000));
        outbox.put(phone, code);
        pendingCodes.put(phone, code);
        System.out.println("SMS to " + phone + ": " + SMS_PREFIX + "您的验证码是" + code + "，请勿泄露给他人。");
        r.msg = "验证码已发送";
        return r.msg;
    }

    private Object login(Req r) throws ApiError {
        String phone = r.need("phone", "请填写手机号"), code = r.need("smsCode", "请填写验证码");
        String sent = pendingCodes.get(phone);
        if (sent == null) throw new ApiError(MESSAGE, "验证码已失效，请重新获取");
        if (!sent.equals(code)) throw new ApiError(MESSAGE, "验证码错误");
        pendingCodes.remove(phone);
        User u = phones.containsKey(phone) ? users.get(phones.get(phone)) : null;
        if (u == null) {
            u = new User();
            u.userId = nextUserId++;
            u.phone = phone;
            u.name = "用户" + phone.substring(phone.length() - 4);
            u.imId = "i" + u.userId;
            users.put(u.userId, u);
            phones.put(phone, u.userId);
        }
        sessions.remove(u.token);
        u.token = randomHex();
        u.imSign = randomHex();
        sessions.put(u.token, u.userId);
        r.msg = "登录成功";
        return userJson(u, true);
    }

    /** UserInfo; the token and IM signature only for the user's own. */
    JsonObject userJson(User u, boolean self) {
        JsonObject o = gson.toJsonTree(u).getAsJsonObject();
        if (self) {
            o.addProperty("token", u.token);
            o.addProperty("imSign", u.imSign);
        }
        return o;
    }

    User user(long userId) throws ApiError {
        User u = users.get(userId);
        if (u == null) throw new ApiError(MESSAGE, "用户不存在");
        return u;
    }

    private Object findPeople(Req r) throws ApiError {
        long me = r.longField("userId", r.viewer());
        return near(r, users.values().stream().filter(u -> u.userId != me && u.lat != null && u.lng != null), u -> u.lat, u -> u.lng)
                .map(u -> userJson(u, false)).collect(Collectors.toList());
    }

    /** Those of the items within FIND_RADIUS_KM of the call's lat and lng, nearest first. */
    static <T> Stream<T> near(Req r, Stream<T> items, ToDoubleFunction<T> itemLat, ToDoubleFunction<T> itemLng) throws ApiError {
        Double lat = r.doubleField("lat"), lng = r.doubleField("lng");
        if (lat == null || lng == null) throw new ApiError(MESSAGE, "缺少位置");
        return items.map(i -> new AbstractMap.SimpleEntry<>(i, km(lat, lng, itemLat.applyAsDouble(i), itemLng.applyAsDouble(i))))
                .filter(e -> e.getValue() <= FIND_RADIUS_KM)
                .sorted(Map.Entry.comparingByValue())
                .map(Map.Entry::getKey);
    }

    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371.0088 * 2 * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    private Object updateUserInfo(Req r) throws ApiError {
        User u = user(r.actor());
        Double lat = r.doubleField("lat"), lng = r.doubleField("lng");
        if (lat != null && lng != null) {
            u.lat = lat;
            u.lng = lng;
        }
        if (r.field("location") != null) u.location = r.field("location");
        if (r.field("districtCode") != null) u.districtCode = r.field("districtCode");
        if (r.field("nickname") != null) u.name = r.need("nickname", "昵称不能为空");
        if (r.field("avatar") != null) u.avatar = r.field("avatar");
        if (r.field("selfSign") != null) u.selfSign = r.field("selfSign");
        long gender = r.longField("gender", u.gender);
        if (gender < 0 || gender > 2) throw bad("gender");
        u.gender = (int) gender;
        r.msg = "保存成功";
        return r.msg;
    }

    // ---------------------------------------------------------------- news, feedback, help

    /** The seed's banner items, and a page of its other items (the seed lists them newest first). */
    private Object appNews(Req r) throws ApiError {
        List<JsonElement> banner = new ArrayList<>(), list = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("appNews")) {
            JsonObject o = e.getAsJsonObject();
            (o.has("banner") && o.get("banner").getAsBoolean() ? banner : list).add(o);
        }
        JsonObject o = new JsonObject();
        o.add("banner", hosted(banner, r.host));
        o.add("list", hosted(page(list, r.longField("pageIndex", 1), r.longField("pageSize", 20)), r.host));
        return o;
    }

    /** For the upgrade SDK's stand-in: the seed's newest version, when it is newer than the asked versionCode; else null. */
    private Object upgrade(Req r) throws ApiError {
        JsonObject newest = seed.getAsJsonObject("upgrade");
        return newest.get("versionCode").getAsLong() > r.longField("versionCode", 0) ? hosted(newest, r.host) : null;
    }

    private Object news(Req r) throws ApiError {
        String[] p = r.path.split("/");
        if (p.length != 5 || !p[3].matches("\\d{1,6}") || !p[4].matches("\\d{1,6}")) throw new ApiError(MESSAGE, "参数有误");
        List<JsonElement> all = new ArrayList<>(), page = new ArrayList<>();
        seed.getAsJsonArray("news").forEach(all::add);
        // an endless feed (the app asks for page 40): pages past the seed wrap around it
        long from = (Math.max(Long.parseLong(p[3]), 1) - 1) * Long.parseLong(p[4]);
        for (int i = 0; i < Math.min(Long.parseLong(p[4]), all.size()); i++) page.add(all.get((int) ((from + i) % all.size())));
        return hosted(page, r.host);
    }

    /** Seed items with "{host}" replaced by the host the request was sent to, so links come back to this server. */
    private JsonElement hosted(Object seedItems, String host) {
        return JsonParser.parseString(gson.toJson(seedItems).replace("{host}", host));
    }

    static <T> List<T> page(List<T> all, long pageIndex, long pageSize) {
        long from = (Math.max(pageIndex, 1) - 1) * pageSize;
        if (pageSize <= 0 || from >= all.size()) return new ArrayList<>();
        return new ArrayList<>(all.subList((int) from, (int) Math.min(all.size(), from + pageSize)));
    }

    private Object feedback(Req r) throws ApiError {
        String content = r.field("content");
        JsonElement images = parseJson(r.field("imageList"));
        boolean noImages = images == null || !images.isJsonArray() || images.getAsJsonArray().size() == 0;
        if (blank(content) && noImages) throw new ApiError(MESSAGE, "请填写反馈内容");
        feedbacks.add(stamped(r.form));
        r.msg = "提交成功";
        return r.msg;
    }

    /** A stored copy of a call's fields, with the time it came. */
    static Map<String, String> stamped(Map<String, String> form) {
        Map<String, String> copy = new HashMap<>(form);
        copy.put("time", String.valueOf(System.currentTimeMillis()));
        return copy;
    }

    private static JsonElement parseJson(String s) throws ApiError {
        try { return blank(s) ? null : JsonParser.parseString(s); } catch (RuntimeException e) { throw bad("JSON"); }
    }

    private Object helpInfo(Req r) throws ApiError {
        return helpJson(help(r.longField("helpId", 0)));
    }

    /** The open requests near the point, with their creators' avatars. */
    private Object nearbyHelps(Req r) throws ApiError {
        List<Help> open = new ArrayList<>();
        for (Help h : helps.values()) if (help(h.id).status == 0) open.add(h);
        return near(r, open.stream(), h -> h.lat, h -> h.lng).map(this::helpJson).collect(Collectors.toList());
    }

    /** The request; an open one past its time limit becomes expired (status 2). */
    Help help(long helpId) throws ApiError {
        Help h = helps.get(helpId);
        if (h == null) throw new ApiError(MESSAGE, "求助信息不存在");
        if (h.status == 0 && h.limitTime > 0 && System.currentTimeMillis() > h.gmtCreate + h.limitTime) h.status = 2;
        return h;
    }

    private Object publishHelp(Req r) throws ApiError {
        Help h = new Help();
        h.creatorId = r.actor();
        h.title = r.need("title", "请填写标题");
        Double lat = r.doubleField("lat"), lng = r.doubleField("lng");
        if (lat == null || lng == null) throw new ApiError(MESSAGE, "请选择地点");
        h.lat = lat;
        h.lng = lng;
        h.reward = r.longField("reward", 0);
        h.limitTime = r.longField("limitTime", 0);
        if (h.reward < 0) throw bad("reward");
        if (h.limitTime < 0) throw bad("limitTime");
        h.content = r.field("content");
        h.helpTag = r.field("helpTag");
        h.location = r.field("location");
        h.images = r.field("images");
        h.id = nextHelpId++;
        h.gmtCreate = System.currentTimeMillis();
        helps.put(h.id, h);
        r.msg = "发布成功";
        return String.valueOf(h.id);
    }

    /** The user takes on an open request of someone else: a new order (status 0), and the request is taken (status 1). */
    private Object submitOrder(Req r) throws ApiError {
        long me = r.actor();
        Help h = help(r.longField("helpId", 0));
        if (h.creatorId == me) throw new ApiError(MESSAGE, "不能帮助自己的求助");
        if (h.status != 0) throw new ApiError(MESSAGE, "该求助已不能帮助");
        Order o = new Order();
        o.orderId = nextOrderId++;
        o.orderHelpId = h.id;
        o.orderHelpCreatorId = h.creatorId;
        o.orderCreatorId = me;
        o.orderCreateTime = System.currentTimeMillis();
        orders.put(o.orderId, o);
        h.status = 1;
        h.orderId = o.orderId;
        r.msg = "已提交";
        return orderJson(o, me);
    }

    /** An order, for its helper or its requester only. */
    private Object orderDetail(Req r) throws ApiError {
        long me = r.actor();
        Order o = orders.get(r.longField("orderId", 0));
        if (o == null || (o.orderCreatorId != me && o.orderHelpCreatorId != me)) throw new ApiError(MESSAGE, "订单不存在");
        return orderJson(o, me);
    }

    /** Newest first: orderType 0 the orders the user helps with, 1 the orders on the user's requests. */
    private Object orderList(Req r) throws ApiError {
        long me = r.actor(), type = r.longField("orderType", 0);
        if (type != 0 && type != 1) throw bad("orderType");
        return orders.values().stream().filter(o -> (type == 0 ? o.orderCreatorId : o.orderHelpCreatorId) == me)
                .sorted((a, b) -> Long.compare(b.orderId, a.orderId)).map(o -> orderJson(o, me)).collect(Collectors.toList());
    }

    /** HelpOrder with its request; orderUser* name the other side for the viewer (the requester for the helper, else the helper). */
    JsonObject orderJson(Order o, long viewer) {
        JsonObject j = gson.toJsonTree(o).getAsJsonObject();
        User other = users.get(viewer == o.orderCreatorId ? o.orderHelpCreatorId : o.orderCreatorId);
        j.addProperty("orderUserName", other.name);
        j.addProperty("orderUserAvatar", other.avatar);
        j.addProperty("orderUserChatId", other.imId);
        j.addProperty("orderUserPhone", other.phone);
        j.add("helpInfo", helpJson(helps.get(o.orderHelpId)));
        return j;
    }

    /** HelpInfo, with the creator's current name and avatar. */
    JsonObject helpJson(Help h) {
        JsonObject o = gson.toJsonTree(h).getAsJsonObject();
        User creator = users.get(h.creatorId);
        if (creator != null) {
            o.addProperty("creatorName", creator.name);
            o.addProperty("creatorAvatar", creator.avatar);
        }
        return o;
    }

    // ---------------------------------------------------------------- payment account

    /** A payment sign-in request for the user: a fresh target id, kept until a bind uses it. */
    private Object payAuthInfo(Req r) throws ApiError {
        long me = r.actor();
        String target = randomHex();
        payTargets.put(me, target);
        return "target_id=" + target + "&user_id=" + me;
    }

    /** Binds the account the sign-in's auth code stands for; it needs the user's sign-in request first. */
    private Object payBind(Req r) throws ApiError {
        long me = r.actor();
        String code = r.need("authCode", "授权码为空");
        if (payTargets.remove(me) == null) throw new ApiError(MESSAGE, "请先授权");
        payAccounts.put(me, code);
        r.msg = "绑定成功";
        return "已绑定";
    }

    // ---------------------------------------------------------------- moments

    Moment moment(Req r, String field) throws ApiError {
        Moment m = moments.get(r.longField(field, 0));
        if (m == null) throw new ApiError(MOMENT_MISSING, "该瞬间不存在");
        if (m.deleted) throw new ApiError(MOMENT_DELETED, "该瞬间已被删除");
        return m;
    }

    /** Moment as the viewer sees it: the author's current name and avatar, counts from the data, praised. */
    JsonObject momentJson(Moment m, long viewer) {
        JsonObject o = gson.toJsonTree(m).getAsJsonObject();
        User u = users.get(m.userId);
        o.addProperty("userName", u.name);
        o.addProperty("userAvatar", u.avatar);
        o.addProperty("replyNum", commentsOf(m.dynId).size());
        o.addProperty("praiseNum", m.praisers.size());
        o.addProperty("praised", m.praisers.contains(viewer));
        return o;
    }

    List<Comment> commentsOf(long dynId) {
        return comments.values().stream().filter(c -> c.dynId == dynId && c.isDelete == 0).collect(Collectors.toList());
    }

    /** Newest first, paged; all users' moments, or one user's. */
    private Object momentList(Req r, Long owner) throws ApiError {
        List<Moment> all = moments.values().stream()
                .filter(m -> !m.deleted && (owner == null || m.userId == owner))
                .sorted((a, b) -> Long.compare(b.dynId, a.dynId)).collect(Collectors.toList());
        return page(all, r.longField("pageIndex", 1), r.longField("pageSize", 20)).stream()
                .map(m -> momentJson(m, r.viewer())).collect(Collectors.toList());
    }

    /** Oldest first, the page after the comment id given as pageIndex (0 for the first page). */
    private Object commentList(Req r) throws ApiError {
        Moment m = moment(r, "dynId");
        long after = r.longField("pageIndex", 0), size = r.longField("pageSize", 20);
        return commentsOf(m.dynId).stream().filter(c -> c.commentId > after).limit(Math.max(size, 0))
                .map(this::commentJson).collect(Collectors.toList());
    }

    /** The signed-in user's comments on moments still there, newest first: the page before the comment id given as
     *  pageIndex (0 for the first page). */
    private Object userComments(Req r) throws ApiError {
        String me = String.valueOf(r.actor());
        long before = r.longField("pageIndex", 0), size = r.longField("pageSize", 20);
        return comments.values().stream()
                .filter(c -> c.userId.equals(me) && c.isDelete == 0 && !moments.get(c.dynId).deleted && (before <= 0 || c.commentId < before))
                .sorted((a, b) -> Long.compare(b.commentId, a.commentId)).limit(Math.max(size, 0))
                .map(this::commentJson).collect(Collectors.toList());
    }

    JsonObject commentJson(Comment c) {
        JsonObject o = gson.toJsonTree(c).getAsJsonObject();
        User u = users.get(Long.parseLong(c.userId));
        o.addProperty("userName", u.name);
        o.addProperty("userAvatar", u.avatar);
        o.addProperty("userSex", u.gender);
        if (c.replyUserId != null) o.addProperty("replyUserName", users.get(Long.parseLong(c.replyUserId)).name);
        return o;
    }

    private Object post(Req r) throws ApiError {
        long me = r.actor();
        String content = r.field("content");
        List<Image> images = new ArrayList<>();
        JsonElement list = parseJson(r.field("imageList"));
        if (list != null) try { // the upload results, as the app's toCustomJson writes them
            for (JsonElement e : list.getAsJsonArray()) images.add(new Image(e.getAsJsonObject().get("imageUrl").getAsString()));
        } catch (RuntimeException e) { throw bad("imageList"); }
        if (blank(content) && images.isEmpty()) throw new ApiError(MESSAGE, "内容不能为空");
        Moment m = new Moment();
        m.dynId = nextDynId++;
        m.userId = me;
        m.gmtCreate = m.gmtModified = System.currentTimeMillis();
        m.content = content;
        m.images = images;
        m.latitude = r.doubleField("latitude");
        m.longitude = r.doubleField("longitude");
        m.location = r.field("location");
        m.address = r.field("address");
        moments.put(m.dynId, m);
        r.msg = "发布成功";
        return String.valueOf(m.dynId);
    }

    private Object delete(Req r) throws ApiError {
        long me = r.actor();
        Moment m = moment(r, "momId");
        if (m.userId != me) throw new ApiError(MESSAGE, "只能删除自己的瞬间");
        m.deleted = true;
        r.msg = "删除成功";
        return r.msg;
    }

    /** type 1 praises (once per user), 2 takes the praise back. */
    private Object praise(Req r) throws ApiError {
        long me = r.actor();
        Moment m = moment(r, "dynId");
        long type = r.longField("type", 1);
        if (type == 1) {
            if (!m.praisers.add(me)) throw new ApiError(MESSAGE, "已经赞过了");
            r.msg = "点赞成功";
        } else if (type == 2) {
            if (!m.praisers.remove(me)) throw new ApiError(MESSAGE, "还没有赞过");
            r.msg = "已取消点赞";
        } else {
            throw bad("type");
        }
        return String.valueOf(m.praisers.size());
    }

    /** A comment, or a reply to the comment replyCommentId (or to the user replyUserId). */
    private Object comment(Req r) throws ApiError {
        long me = r.actor();
        Moment m = moment(r, "dynId");
        Comment c = new Comment();
        c.content = r.need("content", "评论内容不能为空");
        long replyTo = r.longField("replyCommentId", 0), replyUser = r.longField("replyUserId", 0);
        if (replyTo > 0) {
            Comment target = comments.get(replyTo);
            if (target == null || target.dynId != m.dynId || target.isDelete != 0) throw new ApiError(MESSAGE, "回复的评论不存在");
            c.replyCommentId = replyTo;
            replyUser = Long.parseLong(target.userId);
        }
        if (replyUser > 0) c.replyUserId = String.valueOf(user(replyUser).userId);
        c.commentId = nextCommentId++;
        c.dynId = m.dynId;
        c.dynUserId = String.valueOf(m.userId);
        c.userId = String.valueOf(me);
        c.gmtCreate = c.gmtModified = System.currentTimeMillis();
        comments.put(c.commentId, c);
        r.msg = "评论成功";
        return commentJson(c);
    }

    /** The reports received so far (each call's fields and time), for a look from outside. */
    public synchronized List<Map<String, String>> reports() {
        return new ArrayList<>(reports);
    }

    private Object report(Req r) throws ApiError {
        r.actor();
        moment(r, "dynId");
        if (r.longField("type", 0) == 0 && blank(r.field("content"))) throw new ApiError(MESSAGE, "请填写举报理由");
        reports.add(stamped(r.form));
        r.msg = "举报成功，我们会尽快处理";
        return r.msg;
    }

    // ---------------------------------------------------------------- upload form API

    private void upload(HttpExchange ex) throws IOException {
        byte[] body = readAll(ex.getRequestBody());
        JsonObject reply = new JsonObject();
        int status = 200;
        try {
            reply = store(multipart(body, ex.getRequestHeaders().getFirst("Content-Type")));
        } catch (ApiError e) {
            status = e.code;
            reply.addProperty("code", e.code);
            reply.addProperty("message", e.getMessage());
        }
        send(ex, status, "application/json; charset=utf-8", gson.toJson(reply).getBytes(UTF_8));
    }

    /**
     * Checks the form as FileServiceImpl makes it: policy = Base64 JSON (bucket, save-key, content-md5, expiration),
     * authorization = "UPYUN upload:" + Base64(HMAC-SHA1(md5(password), "POST&/bucket[&date]&policy[&content-md5]")),
     * the file's md5 = content-md5; then stores the file under the expanded save-key.
     */
    private JsonObject store(Map<String, Part> parts) throws ApiError {
        Part file = parts.get("file"), policyPart = parts.get("policy"), auth = parts.get("authorization");
        if (file == null || policyPart == null || auth == null) throw new ApiError(400, "file, policy and authorization are required");
        String policy = new String(policyPart.data, UTF_8);
        JsonObject p;
        try { p = JsonParser.parseString(new String(Base64.getMimeDecoder().decode(policy.trim()), UTF_8)).getAsJsonObject(); }
        catch (RuntimeException e) { throw new ApiError(400, "policy is not Base64 JSON"); }
        String md5 = str(p, "content-md5"), date = str(p, "date"), key = str(p, "save-key");
        String sign = ("POST&/" + BUCKET + (date == null ? "" : "&" + date) + "&" + policy + (md5 == null ? "" : "&" + md5)).trim();
        String given = new String(auth.data, UTF_8).trim(), prefix = "UPYUN " + OPERATOR + ":";
        if (!given.startsWith(prefix) || !given.substring(prefix.length()).replaceAll("\\s", "").equals(signature(sign))) {
            throw new ApiError(401, "signature does not match the policy");
        }
        if (!BUCKET.equals(str(p, "bucket"))) throw new ApiError(403, "policy bucket is not " + BUCKET);
        String expiration = str(p, "expiration");
        if (expiration == null || !expiration.matches("\\d+") || Long.parseLong(expiration) < System.currentTimeMillis() / 1000) {
            throw new ApiError(403, "policy has expired");
        }
        if (md5 != null && !md5.equalsIgnoreCase(hex(digest("MD5", file.data)))) throw new ApiError(403, "content-md5 does not match the file");
        if (key == null || !key.startsWith("/") || key.contains("..")) throw new ApiError(403, "policy needs a save-key");

        JsonObject reply = new JsonObject();
        reply.addProperty("code", 200);
        reply.addProperty("message", "ok");
        reply.addProperty("time", System.currentTimeMillis() / 1000);
        reply.addProperty("file_size", file.data.length);
        reply.addProperty("mimetype", file.type == null ? "application/octet-stream" : file.type);
        String format = "";
        try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(file.data))) {
            Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
            if (readers.hasNext()) {
                ImageReader reader = readers.next();
                reader.setInput(in);
                reply.addProperty("image-width", reader.getWidth(0));
                reply.addProperty("image-height", reader.getHeight(0));
                reply.addProperty("image-frames", reader.getNumImages(true));
                reply.addProperty("image-type", format = reader.getFormatName().toUpperCase(Locale.ROOT));
                reply.addProperty("mimetype", reader.getOriginatingProvider().getMIMETypes()[0]);
                reader.dispose();
            }
        } catch (IOException | RuntimeException e) {
            format = ""; // an image that cannot be read: stored as a plain file
        }
        String name = file.filename == null ? "" : file.filename, ymd = DateTimeFormatter.BASIC_ISO_DATE.format(LocalDate.now());
        String suffix = name.lastIndexOf('.') > 0 ? name.substring(name.lastIndexOf('.') + 1)
                : format.equals("JPEG") ? "jpg" : format.toLowerCase(Locale.ROOT);
        key = key.replace("{year}", ymd.substring(0, 4)).replace("{mon}", ymd.substring(4, 6)).replace("{day}", ymd.substring(6, 8))
                .replace("{random32}", randomHex()).replace("{.suffix}", suffix.isEmpty() ? "" : "." + suffix);
        reply.addProperty("url", key);
        synchronized (this) { files.put(key, new Stored(file.data, reply.get("mimetype").getAsString())); }
        return reply;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static String signature(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(digest("MD5", PASSWORD.getBytes(UTF_8)), "HmacSHA1"));
            return Base64.getEncoder().encodeToString(mac.doFinal(data.getBytes(UTF_8)));
        } catch (GeneralSecurityException e) { throw new IllegalStateException(e); }
    }

    static byte[] digest(String algorithm, byte[] data) {
        try { return MessageDigest.getInstance(algorithm).digest(data); } catch (GeneralSecurityException e) { throw new IllegalStateException(e); }
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format(Locale.ROOT, "%02x", b));
        return sb.toString();
    }

    private String randomHex() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        return hex(b);
    }

    /** The parts of a multipart/form-data body by name. */
    static Map<String, Part> multipart(byte[] body, String contentType) {
        Map<String, Part> parts = new HashMap<>();
        Matcher bm = contentType == null ? null : Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (bm == null || !bm.find()) return parts;
        byte[] delimiter = ("--" + bm.group(1)).getBytes(UTF_8), headEnd = "\r\n\r\n".getBytes(UTF_8);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length + 2; // past the delimiter and its CRLF ("--" ends the body)
            int next = indexOf(body, delimiter, start), head = indexOf(body, headEnd, start);
            if (start > body.length || body[start - 2] == '-' || next < 0 || head < 0 || head > next) break;
            Part part = new Part();
            part.data = Arrays.copyOfRange(body, head + 4, Math.max(head + 4, next - 2));
            for (String line : new String(body, start, head - start, UTF_8).split("\r\n")) {
                String lower = line.toLowerCase(Locale.ROOT);
                if (lower.startsWith("content-disposition:")) {
                    part.name = param(line, "name");
                    part.filename = param(line, "filename");
                } else if (lower.startsWith("content-type:")) {
                    part.type = line.substring(13).trim();
                }
            }
            if (part.name != null) parts.put(part.name, part);
            pos = next;
        }
        return parts;
    }

    static String param(String header, String key) {
        Matcher m = Pattern.compile("[;\\s]" + key + "=\"([^\"]*)\"").matcher(header);
        return m.find() ? m.group(1) : null;
    }

    static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }
}
