// Stand-in for the app's own backend (which can't be had here): the state the server keeps.
// Students (password hashes, devices, purchases, progress), sessions, SMS codes it "sent", WeChat
// users, and the catalogue / Q&A / messages loaded from data.json. Everything is changed only by
// requests (or by the test-facing methods of StubServer); callers hold the Store's lock.
package stubserver;

import com.google.gson.*;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.*;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.*;

final class Store {
    static final int MAX_DEVICES = 2;
    private static final SecureRandom RANDOM = new SecureRandom();

    static final class Device { String address, property; int type; Instant bondTime; }

    static final class Purchase {
        int courseId;
        boolean course, questionLib, flashCard;
        LocalDate expireDate;

        boolean active() {
            return !expireDate.isBefore(LocalDate.now(ZoneOffset.UTC));
        }
    }

    static final class Student {
        int id, riskLevel, videoSpeed, questionFontSize, identificationStatus;
        String studentNo, username, nickname, email, mobile, shortMobile, avatar, referalCode;
        String realName, passportNo, unionId, salt, passwordHash, imToken;
        boolean turnOnVoice, autoRemoveWronglist, turnOnContinuous, mobileValided;
        List<String> tags = new ArrayList<>();
        final List<Device> devices = new ArrayList<>();
        final List<Purchase> purchases = new ArrayList<>();
        final Map<Integer, Integer> bulletStatus = new HashMap<>();   // bulletId -> 0/1/2
        final Map<Integer, Integer> answerStatus = new HashMap<>();   // questionId -> 1 / -1 (last answer)
        final Set<Integer> readMessages = new HashSet<>(), readImportant = new HashSet<>();
        final Map<Integer, Integer> importantActions = new HashMap<>();
        final Map<Integer, Long> qaSeen = new HashMap<>();           // Q&A thread -> last seen (ms)
        final JsonArray cardLogs = new JsonArray(), cardDetails = new JsonArray();
        final JsonArray offlineLogs = new JsonArray();                // questions answered and bullets studied offline
        JsonObject lastRecord;                                        // V2LastRecord, set by study progress

        void setPassword(String password) {
            salt = Store.token(8);
            passwordHash = hash(salt + password);
        }

        boolean checkPassword(String password) {
            return password != null && passwordHash != null && passwordHash.equals(hash(salt + password));
        }

        Device device(String address) {
            for (Device d : devices) if (d.address.equals(address)) return d;
            return null;
        }

        Purchase purchase(int courseId) {
            for (Purchase p : purchases) if (p.courseId == courseId && p.active()) return p;
            return null;
        }

        boolean currentStudent() {
            for (Purchase p : purchases) if (p.active()) return true;
            return false;
        }
    }

    enum State { PENDING_DEVICE, PENDING_RISK, ACTIVE, KICKED }

    /** state: waiting on the device limit / the risk check, live, or ended by a later login (403). */
    static final class Session { String token; int studentId; State state; Device device; long created; }

    static final class Sms { String code; long expires; boolean used; }

    static final class WechatUser { String unionid, nickname, headimgurl; }

    record StoredObject(String contentType, byte[] bytes) { }

    final Map<Integer, Student> students = new LinkedHashMap<>();
    final Map<String, Session> sessions = new HashMap<>();
    final Map<String, List<Sms>> sms = new HashMap<>();             // mobile digits -> codes sent
    final Map<String, Long> verifiedMobiles = new HashMap<>();      // mobile digits -> until (after precheck)
    final Map<String, WechatUser> wechatUsers = new HashMap<>();    // unionid -> user
    final Map<String, WechatUser> wechatCodes = new HashMap<>();    // one-time OAuth code -> user
    final Set<String> buckets = new HashSet<>();                    // object store buckets (data.json)
    final Map<String, StoredObject> objects = new HashMap<>();      // "bucket/key" -> object
    final Map<String, Long> ossKeys = new HashMap<>();              // STS access key id -> valid until (ms)
    long smsTtlMillis = 5 * 60_000L;
    JsonObject data;                                                // the catalogue file as loaded

    static Store load(Path file) throws IOException {
        Store st = new Store();
        st.data = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement e : st.data.getAsJsonArray("students")) st.addSeed(e.getAsJsonObject());
        for (JsonElement e : arr(st.data, "wechatUsers")) {
            JsonObject w = e.getAsJsonObject();
            st.wechatUser(str(w, "unionid"), str(w, "nickname"), str(w, "headimgurl"));
        }
        for (JsonElement e : arr(st.data, "buckets")) st.buckets.add(e.getAsString());
        return st;
    }

    private void addSeed(JsonObject o) {
        Student s = new Student();
        s.id = o.get("studentId").getAsInt();
        s.username = str(o, "username");
        s.nickname = str(o, "nickname");
        s.email = str(o, "email");
        s.mobile = str(o, "mobile");
        s.shortMobile = str(o, "shortMobile");
        s.realName = str(o, "realName");
        s.passportNo = str(o, "passportNo");
        s.unionId = str(o, "unionId");
        s.riskLevel = o.has("riskLevel") ? o.get("riskLevel").getAsInt() : 0;
        s.identificationStatus = o.has("identificationStatus") ? o.get("identificationStatus").getAsInt() : 0;
        s.mobileValided = !o.has("mobileValided") || o.get("mobileValided").getAsBoolean();
        for (JsonElement t : arr(o, "tags")) s.tags.add(t.getAsString());
        s.setPassword(str(o, "password"));
        for (JsonElement e : arr(o, "purchases")) {
            JsonObject p = e.getAsJsonObject();
            addPurchase(s, p.get("courseId").getAsInt(), p.get("course").getAsBoolean(),
                    p.get("questionLib").getAsBoolean(), p.get("flashCard").getAsBoolean(), str(p, "expireDate"));
        }
        fillDefaults(s);
        students.put(s.id, s);
    }

    Student addStudent(String mobile, String shortMobile, String password, String nickname) {
        Student s = new Student();
        s.id = students.keySet().stream().mapToInt(Integer::intValue).max().orElse(10000) + 1;
        s.mobile = mobile;
        s.shortMobile = shortMobile;
        s.nickname = nickname;
        s.mobileValided = mobile != null;
        s.setPassword(password);
        fillDefaults(s);
        students.put(s.id, s);
        return s;
    }

    private void fillDefaults(Student s) {
        s.studentNo = "S" + s.id;
        s.referalCode = "R" + Integer.toString(s.id * 7919, 36).toUpperCase();
        if (s.username == null) s.username = s.mobile != null ? digits(s.mobile) : "user" + s.id;
        if (s.nickname == null || s.nickname.isEmpty()) s.nickname = "学员" + s.id;
        if (s.avatar == null) s.avatar = "https://learning.example/img/avatar.png";
        s.questionFontSize = 16;
        s.turnOnContinuous = true;
    }

    static void addPurchase(Student s, int courseId, boolean course, boolean questionLib, boolean flashCard, String expireDate) {
        Purchase p = new Purchase();
        p.courseId = courseId;
        p.course = course;
        p.questionLib = questionLib;
        p.flashCard = flashCard;
        p.expireDate = LocalDate.parse(expireDate);
        s.purchases.removeIf(q -> q.courseId == courseId);
        s.purchases.add(p);
    }

    // ---- look-ups ----

    Student byMobile(String mobile) {
        String d = digits(mobile);
        if (d.isEmpty()) return null;
        for (Student s : students.values()) if (d.equals(digits(s.mobile))) return s;
        return null;
    }

    /** What the sign-in screen accepts as user name: user name, e-mail, student number, full or short mobile. */
    Student byLogin(String name) {
        if (name == null || name.trim().isEmpty()) return null;
        String n = name.trim();
        for (Student s : students.values()) {
            if (n.equalsIgnoreCase(s.username) || n.equalsIgnoreCase(s.email) || n.equalsIgnoreCase(s.studentNo)
                    || n.equals(s.shortMobile)) return s;
        }
        return byMobile(n);
    }

    Student byUnionId(String unionId) {
        if (unionId == null) return null;
        for (Student s : students.values()) if (unionId.equals(s.unionId)) return s;
        return null;
    }

    // ---- sessions ----

    Session newSession(Student s, Device device) {
        Session ses = new Session();
        ses.token = token(16);
        ses.studentId = s.id;
        ses.device = device;
        ses.created = System.nanoTime();
        sessions.put(ses.token, ses);
        return ses;
    }

    /** Makes a login live: binds its device (room permitting) and ends the student's other sessions. */
    void activate(Session ses) {
        Student s = students.get(ses.studentId);
        ses.state = State.ACTIVE;
        if (ses.device != null && s.device(ses.device.address) == null && s.devices.size() < MAX_DEVICES) {
            ses.device.bondTime = Instant.now();
            s.devices.add(ses.device);
        }
        for (Iterator<Session> it = sessions.values().iterator(); it.hasNext(); ) {
            Session other = it.next();
            if (other == ses || other.studentId != ses.studentId) continue;
            String a = other.device == null ? null : other.device.address;
            String b = ses.device == null ? null : ses.device.address;
            if (a != null && a.equals(b)) it.remove();          // same device signing in again
            else other.state = State.KICKED;                    // single session: the other one is told 403
        }
    }

    /** The newest known session named by any SESSION=... part of the Cookie headers (attributes tolerated). */
    Session sessionFromCookies(List<String> cookieHeaders) {
        Session best = null;
        if (cookieHeaders == null) return null;
        for (String header : cookieHeaders) {
            for (String part : header.split("[;,]")) {
                String p = part.trim();
                if (!p.startsWith("SESSION=")) continue;
                Session s = sessions.get(p.substring("SESSION=".length()).trim());
                if (s != null && (best == null || s.created > best.created)) best = s;
            }
        }
        return best;
    }

    // ---- SMS gateway ----

    String sendSms(String mobile) {
        String code = String.format("%06d", RANDOM.nextInt(1_000_000));
        Sms m = new Sms();
        m.code = code;
        m.expires = System.currentTimeMillis() + smsTtlMillis;
        sms.computeIfAbsent(digits(mobile), k -> new ArrayList<>()).add(m);
        // Unlike a real SMS gateway, this sends nothing to a phone. The code is only printed to
        // standard output and kept in sms, where lastSmsCode reads it back.
        System.out.println("[stub sms] to " + digits(mobile) + ": 您的验证码是 " + code + "（" + smsTtlMillis / 1000 + "秒内有效）");
        return code;
    }

    String lastSmsCode(String mobile) {
        List<Sms> list = sms.get(digits(mobile));
        return list == null || list.isEmpty() ? null : list.get(list.size() - 1).code;
    }

    /** Checks (and uses up) a code sent to this number; a wrong, used or expired code is a business error. */
    void checkSms(String mobile, String code) {
        List<Sms> list = sms.get(digits(mobile));
        if (list == null || list.isEmpty()) throw new StubServer.Fail(400, "请先获取短信验证码");
        Sms last = list.get(list.size() - 1);
        if (code == null || !code.trim().equals(last.code) || last.used) throw new StubServer.Fail(400, "短信验证码错误");
        if (System.currentTimeMillis() > last.expires) throw new StubServer.Fail(400, "短信验证码已过期，请重新获取");
        last.used = true;
    }

    void markVerified(String mobile) {
        verifiedMobiles.put(digits(mobile), System.currentTimeMillis() + 30 * 60_000L);
    }

    boolean takeVerified(String mobile) {
        Long until = verifiedMobiles.remove(digits(mobile));
        return until != null && until >= System.currentTimeMillis();
    }

    // ---- WeChat (the server plays WeChat's OAuth side: code -> user) ----

    WechatUser wechatUser(String unionid, String nickname, String headimgurl) {
        WechatUser w = wechatUsers.computeIfAbsent(unionid, k -> new WechatUser());
        w.unionid = unionid;
        w.nickname = nickname;
        w.headimgurl = headimgurl;
        return w;
    }

    String wechatCode(String unionid, String nickname) {
        WechatUser w = wechatUsers.get(unionid);
        if (w == null || nickname != null) w = wechatUser(unionid, nickname, w == null ? null : w.headimgurl);
        String code = token(8);
        wechatCodes.put(code, w);
        return code;
    }

    // ---- object store ----

    void putObject(String name, String contentType, byte[] bytes) {
        objects.put(name, new StoredObject(contentType, bytes));
    }

    // ---- catalogue helpers ----

    List<JsonObject> list(String key) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : arr(data, key)) out.add(e.getAsJsonObject());
        return out;
    }

    /** A course of the catalogue; a business error (404) when there is none. */
    JsonObject course(int courseId) {
        for (JsonObject c : list("courses")) if (c.get("courseId").getAsInt() == courseId) return c;
        throw new StubServer.Fail(404, "课程不存在");
    }

    /** A book of a course of the catalogue; a business error (404) when there is none. */
    JsonObject book(int bookId) {
        for (JsonObject c : list("courses"))
            for (JsonElement b : arr(c, "books")) if (b.getAsJsonObject().get("bookId").getAsInt() == bookId) return b.getAsJsonObject();
        throw new StubServer.Fail(404, "书不存在");
    }

    // ---- small utilities ----

    static JsonArray arr(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }

    static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    static String digits(String s) {
        return s == null ? "" : s.replaceAll("\\D", "");
    }

    static String iso(Instant t) {
        return t == null ? null : DateTimeFormatter.ISO_INSTANT.format(t.truncatedTo(ChronoUnit.SECONDS));
    }

    static String token(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    static String hash(String s) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
