// Stand-in for the app's own backend (which can't be had here): a small HTTP server on 127.0.0.1
// (JDK com.sun.net.httpserver + Gson) serving the app's /api/ paths, its web pages and files, and an
// object store in path style (/{bucket}/{key}) for the Aliyun OSS SDK. API answers are HTTP 200 with
// {"status":..,"message":..,"data":..}; an unknown path is HTTP 404, a refused file or object a real
// HTTP status. Sessions are one SESSION cookie. It stores what the app sends (Store) and computes
// its answers from that; Accounts, Home and Pages hold the endpoints.
// Run: java -cp <classes>:gson.jar stubserver.StubServer [port]   (-Dstubserver.data=path/to/data.json)
package stubserver;

import com.google.gson.*;
import com.sun.net.httpserver.*;

import javax.crypto.Cipher;
import javax.crypto.spec.*;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.*;
import java.util.concurrent.*;

public final class StubServer {
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    /** 1x1 PNG served for /img/** (avatars, course icons). */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");

    final Store store;
    /** Course videos, bookmarks, downloads and media (test-facing: progress and bullet status). */
    public final Videos videos;
    /** The question bank and the book challenges (bookrecommend reads a book's last challenge). */
    final Practice practice;
    private final HttpServer http;
    private final ExecutorService pool = Executors.newFixedThreadPool(4);
    private final List<Route> routes = new ArrayList<>();
    private final java.util.concurrent.atomic.AtomicInteger requests = new java.util.concurrent.atomic.AtomicInteger();

    // ---------------------------------------------------------------- life cycle

    private StubServer(Store store, int port) throws IOException {
        this.store = store;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        new Accounts(this).routes();
        new Home(this).routes();
        new Pages(this).routes();
        new QA(this).routes();
        new Courses(this).routes();
        new Camp(this).routes();
        (videos = new Videos(this)).routes();
        new Mocks(this).routes();
        new Cards(this).routes();
        (practice = new Practice(this)).routes();
        http.start();
    }

    /** Starts on 127.0.0.1:port (0 = any free port) with the data file named by -Dstubserver.data. */
    public static StubServer start(int port) {
        try {
            String file = System.getProperty("stubserver.data", "stubs/server/data.json");
            return new StubServer(Store.load(Paths.get(file)), port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The value for -Dvalleto.server, e.g. http://127.0.0.1:8080 */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stub server listening on " + s.baseUrl() + "  (app: -Dvalleto.server=" + s.baseUrl() + ")");
    }

    // ---------------------------------------------------------------- what a test may ask or seed

    /** How many requests the server has received so far. */
    public int requestCount() {
        return requests.get();
    }

    /** The last SMS code the server "sent" to this number (any formatting; digits compared), or null. */
    public String lastSmsCode(String mobile) {
        synchronized (store) { return store.lastSmsCode(mobile); }
    }

    /** How long SMS codes stay valid (default 300 s). */
    public void setSmsTtlSeconds(int seconds) {
        synchronized (store) { store.smsTtlMillis = seconds * 1000L; }
    }

    /** Adds a student as registration would (mobile validated); returns the studentId. */
    public int addStudent(String mobile, String shortMobile, String password, String nickname) {
        synchronized (store) { return store.addStudent(mobile, shortMobile, password, nickname).id; }
    }

    /** The student (as nuxt/student/info answers it) for a user name, e-mail, student number or mobile; null if none. */
    public JsonObject findStudent(String login) {
        synchronized (store) {
            Store.Student s = store.byLogin(login);
            return s == null ? null : studentJson(s);
        }
    }

    /** Bound devices of a student (as the app's DeviceModel list). */
    public JsonArray devices(String login) {
        synchronized (store) { return devicesJson(need(login)); }
    }

    /** Gives a student a purchase of a course (parts: course videos, question bank, flash cards), expiring yyyy-MM-dd. */
    public void grantPurchase(String login, int courseId, boolean course, boolean questionLib, boolean flashCard, String expireDate) {
        synchronized (store) { Store.addPurchase(need(login), courseId, course, questionLib, flashCard, expireDate); }
    }

    /** Marks bullets as studied to the end (status 2), as the student's study records from the video screens would. */
    public void markStudied(String login, int... bulletIds) {
        synchronized (store) { for (int id : bulletIds) need(login).bulletStatus.put(id, 2); }
    }

    /** Sets the risk level the next sign-in answers with (0 none, 2 identity check, 3 SMS check). */
    public void setRiskLevel(String login, int level) {
        synchronized (store) { need(login).riskLevel = level; }
    }

    /** Sets the identity on file (checked by nuxt/protect/exclude/check) and the certification status. */
    public void setIdentity(String login, String realName, String passportNo, int identificationStatus) {
        synchronized (store) {
            Store.Student s = need(login);
            s.realName = realName;
            s.passportNo = passportNo;
            s.identificationStatus = identificationStatus;
        }
    }

    /** Sets whether the mobile on file counts as validated (false: the app asks to validate it after sign-in). */
    public void setMobileValided(String login, boolean validated) {
        synchronized (store) { need(login).mobileValided = validated; }
    }

    /** Binds a WeChat user (see wechatCode) to a student, as an earlier binding would have. */
    public void bindWechat(String login, String unionid) {
        synchronized (store) { need(login).unionId = unionid; }
    }

    /** Plays WeChat's OAuth side: a one-time code for this WeChat user, to hand to WXEntryActivity. */
    public String wechatCode(String unionid, String nickname) {
        synchronized (store) { return store.wechatCode(unionid, nickname); }
    }

    /** Sets the release app/v1/android/apk/official reports. */
    public void setLatestRelease(int versionCode, boolean forceUpdate, String apkUrl, String updateLog) {
        synchronized (store) {
            JsonObject r = store.data.getAsJsonObject("latestRelease");
            r.addProperty("versionCode", versionCode);
            r.addProperty("forceUpdate", forceUpdate);
            r.addProperty("apkUrl", apkUrl);
            r.addProperty("updateLog", updateLog);
        }
    }

    /** Adds an important notice; "sent after buy" ones go only to students who bought something. Returns its id. */
    public int addImportantMessage(String title, String html, boolean sentAfterBuy) {
        synchronized (store) {
            JsonArray list = store.data.getAsJsonArray("importantMessages");
            int id = 9000 + list.size() + 1;
            list.add(obj("messageId", id, "messageTitle", title, "messageContent", html, "sentAfterBuy", sentAfterBuy));
            return id;
        }
    }

    /** Withdraws an important notice, so that no student is shown it any more. */
    public void removeImportantMessage(int messageId) {
        synchronized (store) {
            JsonArray list = store.data.getAsJsonArray("importantMessages");
            for (int i = list.size() - 1; i >= 0; i--) {
                if (list.get(i).getAsJsonObject().get("messageId").getAsInt() == messageId) list.remove(i);
            }
        }
    }

    /** The action (1 yes, -1 no, 0 skip) a student took on an important notice's page, or null. */
    public Integer importantAction(String login, int messageId) {
        synchronized (store) { return need(login).importantActions.get(messageId); }
    }

    /** Signs the latest release's APK with another signer's key (Camp.RELEASE_SIGNER: the app's own). */
    public void setReleaseSigner(String signer) {
        synchronized (store) { store.data.getAsJsonObject("latestRelease").addProperty("signer", signer); }
    }

    /** The DER certificate of a signer of APKs (Camp.RELEASE_SIGNER: the one the app is signed with). */
    public byte[] signerCertificate(String signer) {
        return Camp.certificate(signer);
    }

    Store.Student need(String login) {
        Store.Student s = store.byLogin(login);
        if (s == null) throw new IllegalArgumentException("no student " + login);
        return s;
    }

    // ---------------------------------------------------------------- requests and answers

    interface Handler {
        Reply handle(Req r) throws Exception;
    }

    private record Route(String method, String[] pattern, Handler handler) { }

    static final class Req {
        String method, path;
        final List<String> args = new ArrayList<>();          // the '*' segments of the route ('**': the rest)
        final Map<String, String> params = new HashMap<>();   // query + form + multipart fields
        final Map<String, Part> files = new HashMap<>();      // multipart file parts by field name
        byte[] body = new byte[0];                            // the raw request body
        JsonObject json = new JsonObject();                   // JSON body
        com.sun.net.httpserver.Headers headers;
        Store.Session session;

        String arg(int i) {
            return args.get(i);
        }

        /** The i-th '*' segment as a whole number; a business error (400) otherwise. */
        int intArg(int i) {
            try {
                return Integer.parseInt(args.get(i));
            } catch (NumberFormatException e) {
                throw new Fail(400, "参数不是数字: " + args.get(i));
            }
        }

        /** A parameter as a number (decimals cut); a business error (400) when it is missing or no number. */
        int intParam(String name) {
            String v = param(name);
            if (v == null) throw new Fail(400, "缺少参数 " + name);
            return number(v);
        }

        /** A form/query parameter, else a JSON body member, as text. */
        String param(String name) {
            if (params.containsKey(name)) return params.get(name);
            JsonElement e = json.get(name);
            return e == null || e.isJsonNull() ? null : e.getAsString();
        }
    }

    /** A multipart file part. */
    record Part(String filename, String contentType, byte[] bytes) { }

    static final class Reply {
        int status = 200;
        String message = "success";
        JsonElement data = JsonNull.INSTANCE;
        Integer riskLevel;
        String maskMobile, cookie;
        int http = 200;                                       // the HTTP status
        String contentType;                                   // set with bytes: a file or page, not the envelope
        byte[] bytes;
    }

    /** A business error: answered as the envelope with this status and message (HTTP 200, or http). */
    static final class Fail extends RuntimeException {
        final int status, http;

        Fail(int status, String message) {
            this(status, message, 200);
        }

        Fail(int status, String message, int http) {
            super(message);
            this.status = status;
            this.http = http;
        }
    }

    /** A refusal with a real HTTP status (files, pages, objects; unknown paths). */
    static Fail refuse(int http, String message) {
        return new Fail(http, message, http);
    }

    /** A file or page answer: these bytes with this content type. */
    static Reply file(String contentType, byte[] bytes) {
        Reply r = new Reply();
        r.contentType = contentType;
        r.bytes = bytes;
        return r;
    }

    static Reply html(String page) {
        return file("text/html;charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
    }

    /** A number as the app writes it ("3" or "3.0"); a business error (400) otherwise. */
    static int number(String v) {
        try {
            return (int) Double.parseDouble(v);
        } catch (NumberFormatException e) {
            throw new Fail(400, "参数不是数字: " + v);
        }
    }

    static Reply ok(Object data) {
        Reply r = new Reply();
        r.data = data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data);
        return r;
    }

    /** Builds a JSON object from name/value pairs. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v));
        }
        return o;
    }

    /** A route under /api/; a pattern that starts with '/' is a path of its own (a page or file). */
    void get(String pattern, Handler h) {
        route("GET", pattern, h);
    }

    void post(String pattern, Handler h) {
        route("POST", pattern, h);
    }

    void put(String pattern, Handler h) {
        route("PUT", pattern, h);
    }

    private void route(String method, String pattern, Handler h) {
        routes.add(new Route(method, (pattern.startsWith("/") ? pattern.substring(1) : "api/" + pattern).split("/"), h));
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = "";
        requests.incrementAndGet();
        Reply reply;
        try {
            path = normalize(ex.getRequestURI().getPath());
            if (path.startsWith("img/")) {
                send(ex, 200, "image/png", PNG);
                return;
            }
            reply = dispatch(ex, path);
        } catch (Fail f) {
            reply = new Reply();
            reply.status = f.status;
            reply.message = f.getMessage();
            reply.http = f.http;
        } catch (Exception e) {
            e.printStackTrace();
            reply = new Reply();
            reply.status = 500;
            reply.message = "服务器内部错误: " + e;
        }
        if (reply.cookie != null) ex.getResponseHeaders().set("Set-Cookie", "SESSION=" + reply.cookie + "; Path=/; HttpOnly");
        System.out.println("[stub] " + ex.getRequestMethod() + " /" + path + " -> " + reply.status
                + (reply.status == 200 ? "" : " " + reply.message));
        if (reply.bytes != null) {
            send(ex, reply.http, reply.contentType, reply.bytes);
            return;
        }
        JsonObject body = obj("status", reply.status, "message", reply.message, "data", reply.data);
        if (reply.riskLevel != null) body.addProperty("riskLevel", reply.riskLevel);
        if (reply.maskMobile != null) body.addProperty("maskMobile", reply.maskMobile);
        send(ex, reply.http, "application/json;charset=UTF-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private Reply dispatch(HttpExchange ex, String path) throws Exception {
        String[] segs = path.split("/");
        if (!path.startsWith("api/") && store.buckets.contains(segs[0])) {
            Req r = read(ex);
            synchronized (store) {
                return objectStore(r, segs[0], path.substring(segs[0].length() + 1));
            }
        }
        boolean pathKnown = false;
        for (Route route : routes) {
            List<String> args = match(route.pattern, segs);
            if (args == null) continue;
            pathKnown = true;
            if (!route.method.equals(ex.getRequestMethod())) continue;
            Req r = read(ex);
            r.path = path;
            r.args.addAll(args);
            synchronized (store) {
                r.session = store.sessionFromCookies(ex.getRequestHeaders().get("Cookie"));
                return route.handler.handle(r);
            }
        }
        throw pathKnown ? refuse(405, "不支持的请求方法: " + ex.getRequestMethod())
                : refuse(404, "接口不存在: /" + path);
    }

    private static List<String> match(String[] pattern, String[] segs) {
        boolean rest = pattern[pattern.length - 1].equals("**");
        if (rest ? segs.length < pattern.length : pattern.length != segs.length) return null;
        List<String> args = new ArrayList<>();
        for (int i = 0; i < pattern.length; i++) {
            if (rest && i == pattern.length - 1) args.add(String.join("/", Arrays.copyOfRange(segs, i, segs.length)));
            else if (pattern[i].equals("*")) args.add(segs[i]);
            else if (!pattern[i].equals(segs[i])) return null;
        }
        return args;
    }

    // ---------------------------------------------------------------- object store (Aliyun OSS, path style)

    /**
     * PUT stores an object, GET returns it. The request must be signed ("OSS id:signature") with an access key
     * that app/v1/oss/config handed out and that hasn't expired; the signature itself isn't checked.
     */
    private Reply objectStore(Req r, String bucket, String key) {
        String auth = String.valueOf(r.headers.getFirst("Authorization"));
        String id = auth.startsWith("OSS ") && auth.contains(":") ? auth.substring(4, auth.indexOf(':')) : "";
        Long until = store.ossKeys.get(id);
        if (until == null || until < System.currentTimeMillis()) throw refuse(403, "AccessDenied");
        String name = bucket + "/" + key;
        if (r.method.equals("PUT")) {
            String type = r.headers.getFirst("Content-Type");
            store.putObject(name, type == null ? "application/octet-stream" : type, r.body);
            Reply rep = file("text/plain", new byte[0]);
            System.out.println("[stub oss] stored " + name + " (" + r.body.length + " bytes)");
            return rep;
        }
        if (!r.method.equals("GET") && !r.method.equals("HEAD")) throw refuse(405, "MethodNotAllowed");
        Store.StoredObject o = store.objects.get(name);
        if (o == null) throw refuse(404, "NoSuchKey");
        return file(o.contentType(), o.bytes());
    }

    /** Puts an object into the store, as an upload would (a deck zip, say). */
    public void putObject(String bucket, String key, String contentType, byte[] bytes) {
        synchronized (store) { store.putObject(bucket + "/" + key, contentType, bytes); }
    }

    /** An object's bytes, or null. */
    public byte[] object(String bucket, String key) {
        synchronized (store) {
            Store.StoredObject o = store.objects.get(bucket + "/" + key);
            return o == null ? null : o.bytes();
        }
    }

    /** "/api//web/v2/files/", "/api/../img/x" -> "api/web/v2/files", "img/x": empty and ".." segments dropped. */
    private static String normalize(String rawPath) {
        List<String> out = new ArrayList<>();
        for (String s : rawPath.split("/")) {
            if (s.isEmpty() || s.equals(".")) continue;
            if (s.equals("..")) {
                if (!out.isEmpty()) out.remove(out.size() - 1);
            } else out.add(s);
        }
        return String.join("/", out);
    }

    private static Req read(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        r.headers = ex.getRequestHeaders();
        parseForm(ex.getRequestURI().getRawQuery(), r.params);
        r.body = ex.getRequestBody().readAllBytes();
        String body = new String(r.body, StandardCharsets.UTF_8);
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.toLowerCase().contains("multipart")) {
            parseMultipart(type, r);
        } else if (type.toLowerCase().contains("json") || body.trim().startsWith("{")) {
            if (!body.isBlank()) {
                JsonElement e = JsonParser.parseString(body);
                if (e.isJsonObject()) r.json = e.getAsJsonObject();
            }
        } else if (!r.method.equals("PUT")) {
            parseForm(body, r.params);
        }
        return r;
    }

    /** multipart/form-data: fields into params, file parts (those with a filename) into files. */
    private static void parseMultipart(String contentType, Req r) {
        int at = contentType.indexOf("boundary=");
        if (at < 0) return;
        String boundary = contentType.substring(at + 9).split(";")[0].trim().replace("\"", "");
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(r.body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < r.body.length && r.body[start] == '-' && r.body[start + 1] == '-') break;
            start += 2;                                                        // CRLF after the delimiter
            int headersEnd = indexOf(r.body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(r.body, delimiter, start);
            if (headersEnd < 0 || next < 0) break;
            String headers = new String(r.body, start, headersEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(r.body, headersEnd + 4, Math.max(headersEnd + 4, next - 2));
            String name = headerParam(headers, "name"), filename = headerParam(headers, "filename");
            String partType = null;
            for (String line : headers.split("\r\n")) {
                if (line.toLowerCase().startsWith("content-type:")) partType = line.substring(13).trim();
            }
            if (name != null && filename != null) r.files.put(name, new Part(filename, partType, content));
            else if (name != null) r.params.put(name, new String(content, StandardCharsets.UTF_8));
            pos = next;
        }
    }

    private static String headerParam(String headers, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = from; i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) if (data[i + j] != what[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int http, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if (ex.getRequestMethod().equals("HEAD")) {
            ex.sendResponseHeaders(http, -1);
            ex.close();
            return;
        }
        ex.sendResponseHeaders(http, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ---------------------------------------------------------------- sessions as endpoints need them

    /** The signed-in student; status 401 without a live session, 403 when it was ended by a later login. */
    Store.Student me(Req r) {
        Store.Session s = r.session;
        if (s != null && s.state == Store.State.KICKED) throw new Fail(403, "你的账号在其他地方登陆，请重新登陆。");
        if (s == null || s.state != Store.State.ACTIVE) throw new Fail(401, "您还没有登录或登录已过期，请重新登录");
        return store.students.get(s.studentId);
    }

    /** The signed-in student, or null for a public endpoint called without a live session. */
    Store.Student meOrNull(Req r) {
        Store.Session s = r.session;
        return s != null && s.state == Store.State.ACTIVE ? store.students.get(s.studentId) : null;
    }

    // ---------------------------------------------------------------- JSON views (keys = the app's field names)

    /** model.Student */
    JsonObject studentJson(Store.Student s) {
        boolean paid = s.currentStudent();
        return obj("studentId", s.id, "studentNo", s.studentNo, "username", s.username, "nickname", s.nickname,
                "email", s.email, "mobile", s.mobile, "avatar", s.avatar, "avatarUrl", s.avatar,
                "passportNo", s.passportNo, "referalCode", s.referalCode, "tags", s.tags,
                "hasPay", paid, "currentStudent", paid, "payedInHistory", !s.purchases.isEmpty(),
                "infoValided", s.identificationStatus == 1 || s.identificationStatus == 2,
                "profile", profileJson(s));
    }

    /** model.StudentSetting */
    JsonObject profileJson(Store.Student s) {
        return obj("videoSpeed", s.videoSpeed, "mobileValided", s.mobileValided, "turnOnVoice", s.turnOnVoice,
                "autoRemoveWronglist", s.autoRemoveWronglist, "identificationStatus", s.identificationStatus,
                "questionFontSize", s.questionFontSize, "turnOnContinuous", s.turnOnContinuous);
    }

    /** List of model.DeviceModel */
    JsonArray devicesJson(Store.Student s) {
        JsonArray a = new JsonArray();
        for (Store.Device d : s.devices) {
            a.add(obj("studentId", s.id, "deviceAddress", d.address, "deviceProperty", d.property,
                    "deviceType", d.type, "isBond", true, "bondTime", Store.iso(d.bondTime), "unbondTime", null));
        }
        return a;
    }

    // ---------------------------------------------------------------- AES/CBC/PKCS5Padding, Base64 (utils.AesUtils)

    static String aesEncrypt(String key, String iv, String plain) {
        try {
            return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE, key, iv)
                    .doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** null when the text is not this key's ciphertext. */
    static String aesDecrypt(String key, String iv, String base64) {
        try {
            return new String(cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(Base64.getMimeDecoder().decode(base64)),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static Cipher cipher(int mode, String key, String iv) throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        return c;
    }
}
