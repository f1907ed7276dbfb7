// Stand-in for the app's own backend (which can't be had here): the training camps
// (taskstatus, taskinfo, checkandadd, taskvideos), the team pages the IM kit's Html5Activity
// opens (class notice, class ranking), and the update APK that UpdateService downloads. Camps, their
// teams and tasks are in data.json "camps"; joining is decided from the student's purchase; task
// status comes from the student's stored progress; the APK is built by code from "latestRelease".
package stubserver;

import com.google.gson.*;
import jdk.security.jarsigner.JarSigner;
import stubserver.StubServer.*;

import static stubserver.StubServer.obj;
import static stubserver.StubServer.ok;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.*;
import java.security.cert.*;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.zip.*;

/**
 * Serves the camp, team-page and update-APK routes from data.json, the students' stored progress
 * and this object's own maps, not from a real backend. Joins made through checkAndAdd are held
 * only in the in-memory joined map. The update APK is built on each request.
 */
final class Camp {
    /** The signer whose key signs the app's releases; other names stand for other keys. */
    static final String RELEASE_SIGNER = "release";

    private final StubServer srv;
    private final Store st;
    /** Signing keys by signer name, made on first use. */
    private static final Map<String, KeyStore.PrivateKeyEntry> SIGNERS = new HashMap<>();
    /** Per student: the courses whose camp the student joined here (besides the camps' seeded "members"). */
    private final Map<Integer, Set<Integer>> joined = new HashMap<>();

    Camp(StubServer srv) {
        this.srv = srv;
        this.st = srv.store;
    }

    void routes() {
        srv.get("nuxt/web/tree/taskstatus/*", this::taskStatus);
        srv.get("nuxt/app/tree/taskinfo/*", this::taskInfo);
        srv.get("nuxt/xly/checkandadd/*", this::checkAndAdd);
        srv.get("nuxt/app/tree/taskvideos/*/*/*", this::taskVideos);
        srv.get("/im-team-announcement/*", this::noticePage);
        srv.get("/rankingpage/*/*", this::rankingPage);
        srv.get("/apk/*", this::apk);
    }

    // ---------------------------------------------------------------- camps

    private JsonObject camp(int courseId) {
        for (JsonObject c : st.list("camps")) if (c.get("courseId").getAsInt() == courseId) return c;
        return null;
    }

    private JsonObject campOfTeam(String teamId) {
        for (JsonObject c : st.list("camps")) if (Store.str(c, "teamId").equals(teamId)) return c;
        throw StubServer.refuse(404, "Not Found");
    }

    private boolean member(Store.Student s, JsonObject camp) {
        int courseId = camp.get("courseId").getAsInt();
        for (JsonElement m : Store.arr(camp, "members")) if (m.getAsInt() == s.id) return true;
        return joined.getOrDefault(s.id, Set.of()).contains(courseId);
    }

    /** TrainCampInfo of the course's camp for a student who has the course (null: no camp panel). */
    private Reply taskStatus(Req r) {
        Store.Student s = srv.me(r);
        int courseId = Integer.parseInt(r.arg(0));
        JsonObject camp = camp(courseId);
        if (camp == null || s.purchase(courseId) == null) return ok(null);
        List<JsonObject> details = details(s, camp, null);
        long done = details.stream().filter(Camp::finished).count();
        return ok(obj("className", Store.str(camp, "className"), "finishedItem", done, "totalItem", details.size()));
    }

    /** TrainCampResponse: the camp, whether the student is in it, its tasks with their rows. */
    private Reply taskInfo(Req r) {
        Store.Student s = srv.me(r);
        JsonObject camp = camp(Integer.parseInt(r.arg(0)));
        if (camp == null) throw new Fail(404, "该课程没有训练营");
        JsonArray tasks = new JsonArray();
        for (JsonElement t : Store.arr(camp, "tasks")) {
            JsonObject task = t.getAsJsonObject();
            JsonArray details = new JsonArray();
            for (JsonObject d : details(s, camp, task)) details.add(d);
            tasks.add(obj("taskId", task.get("taskId").getAsInt(), "taskName", Store.str(task, "taskName"),
                    "reportMonth", Store.str(task, "reportMonth"), "comment", Store.str(task, "comment"), "details", details));
        }
        return ok(obj("className", Store.str(camp, "className"), "classDescription", Store.str(camp, "classDescription"),
                "cssClassName", Store.str(camp, "cssClassName"), "alreadyInClass", member(s, camp),
                "teamId", Store.str(camp, "teamId"), "taskList", tasks));
    }

    private static final Map<String, String> PARTS = Map.of("course", "课程视频", "questionLib", "题库", "flashCard", "闪卡");

    /** AddTrainCamp: a student who bought the parts of the course the camp needs joins; others are told what is missing. */
    private Reply checkAndAdd(Req r) {
        Store.Student s = srv.me(r);
        int courseId = Integer.parseInt(r.arg(0));
        JsonObject camp = camp(courseId);
        if (camp == null) return ok(null);
        Store.Purchase p = s.purchase(courseId);
        List<String> missing = new ArrayList<>();
        for (JsonElement need : Store.arr(camp, "needs")) {
            boolean has = p != null && switch (need.getAsString()) {
                case "course" -> p.course;
                case "questionLib" -> p.questionLib;
                default -> p.flashCard;
            };
            if (!has) missing.add(PARTS.get(need.getAsString()));
        }
        if (!missing.isEmpty()) {
            return ok(obj("checkResult", 0, "checkMessage", "<p>购买「" + Store.str(st.course(courseId), "courseName") + "」的"
                    + String.join("和", missing) + "后才能加入" + Store.str(camp, "className") + "。</p>"));
        }
        joined.computeIfAbsent(s.id, k -> new HashSet<>()).add(courseId);
        return ok(obj("checkResult", 1, "checkMessage", "已加入" + Store.str(camp, "className") + "，点击“进入训练营”和同学们一起学习。"));
    }

    /** V2VideoWrap of one task's bullets in one reading, ordered by subject. */
    private Reply taskVideos(Req r) {
        Store.Student s = srv.me(r);
        int taskId = Integer.parseInt(r.arg(0)), courseId = Integer.parseInt(r.arg(1)), readingId = Integer.parseInt(r.arg(2));
        JsonObject camp = camp(courseId), task = null;
        for (JsonElement t : camp == null ? new JsonArray() : Store.arr(camp, "tasks"))
            if (t.getAsJsonObject().get("taskId").getAsInt() == taskId) task = t.getAsJsonObject();
        if (task == null || !member(s, camp)) throw new Fail(404, "没有这个训练营任务");
        Set<Integer> wanted = new HashSet<>();
        for (JsonElement n : Store.arr(task, "nodes"))
            if (n.getAsJsonObject().has("bulletId")) wanted.add(n.getAsJsonObject().get("bulletId").getAsInt());
        JsonObject c = st.course(courseId);
        Store.Purchase p = s.purchase(courseId);
        JsonArray details = new JsonArray();
        JsonObject wrap = null;
        for (JsonElement b : Store.arr(c, "books")) {
            for (JsonElement rd : Store.arr(b.getAsJsonObject(), "readings")) {
                if (rd.getAsJsonObject().get("readingId").getAsInt() != readingId) continue;
                wrap = obj("courseId", courseId, "courseName", Store.str(c, "courseName"), "bookId", b.getAsJsonObject().get("bookId").getAsInt(),
                        "bookName", Store.str(b.getAsJsonObject(), "bookName"), "readingId", readingId,
                        "readingName", Store.str(rd.getAsJsonObject(), "readingName"), "canMarkVideo", p != null && p.course,
                        "expireDate", p == null ? null : p.expireDate.toString(), "details", details);
                int subjectOrder = 0;
                for (JsonElement sj : Store.arr(rd.getAsJsonObject(), "subjects")) {
                    JsonObject subject = sj.getAsJsonObject();
                    subjectOrder++;
                    int bulletOrder = 0;
                    for (JsonElement bl : Store.arr(subject, "bullets")) {
                        JsonObject bullet = bl.getAsJsonObject();
                        bulletOrder++;
                        int bulletId = bullet.get("bulletId").getAsInt();
                        if (!wanted.contains(bulletId)) continue;
                        JsonObject v = Store.arr(bullet, "videos").get(0).getAsJsonObject();
                        details.add(obj("bulletId", bulletId, "bulletName", Store.str(bullet, "bulletName"), "bulletOrder", bulletOrder,
                                "bulletStatus", s.bulletStatus.getOrDefault(bulletId, 0),
                                "bulletIsImportance", Courses.flag(bullet, "bulletIsImportance"), "detailType", 1,
                                "subjectId", subject.get("subjectId").getAsInt(), "subjectName", Store.str(subject, "subjectName"),
                                "subjectOrder", subjectOrder, "difficulty", bullet.get("difficulty").getAsInt(),
                                "examFrequence", bullet.get("examFrequence").getAsInt(),
                                "durationString", Courses.minutesText(v.get("duration").getAsInt()),
                                "videos", StubServer.GSON.toJsonTree(List.of(obj("videoId", v.get("videoId").getAsInt(),
                                        "videoName", Store.str(v, "videoName"), "vpath", Store.str(v, "vpath"),
                                        "audioPath", Store.str(v, "audioPath"), "isDemo", Courses.flag(v, "isDemo"), "lastProgress", 0,
                                        "videoDurationText", Courses.clockText(v.get("duration").getAsInt()))))));
                    }
                }
            }
        }
        if (wrap == null) throw new Fail(404, "没有这个学程");
        return ok(wrap);
    }

    /** TaskDetail rows of one task (all tasks when null), from the catalogue and the student's progress. */
    private List<JsonObject> details(Store.Student s, JsonObject camp, JsonObject onlyTask) {
        int courseId = camp.get("courseId").getAsInt();
        JsonObject c = st.course(courseId);
        Store.Purchase p = s.purchase(courseId);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement t : Store.arr(camp, "tasks")) {
            JsonObject task = t.getAsJsonObject();
            if (onlyTask != null && onlyTask != task) continue;
            for (JsonElement n : Store.arr(task, "nodes")) {
                JsonObject node = n.getAsJsonObject();
                for (JsonElement b : Store.arr(c, "books"))
                    for (JsonElement rd : Store.arr(b.getAsJsonObject(), "readings"))
                        for (JsonElement sj : Store.arr(rd.getAsJsonObject(), "subjects")) {
                            JsonObject book = b.getAsJsonObject(), reading = rd.getAsJsonObject(), subject = sj.getAsJsonObject();
                            JsonObject row = obj("taskId", task.get("taskId").getAsInt(), "bookId", book.get("bookId").getAsInt(),
                                    "bookName", Store.str(book, "bookName"), "readingId", reading.get("readingId").getAsInt(),
                                    "readingName", Store.str(reading, "readingName"), "subjectId", subject.get("subjectId").getAsInt(),
                                    "subjectName", Store.str(subject, "subjectName"));
                            if (node.has("subjectId") && node.get("subjectId").getAsInt() == subject.get("subjectId").getAsInt()) {
                                int total = 0, right = 0;
                                for (JsonObject q : st.list("questions")) {
                                    if (q.get("subjectId").getAsInt() != subject.get("subjectId").getAsInt()) continue;
                                    total++;
                                    if (s.answerStatus.getOrDefault(q.get("questionId").getAsInt(), 0) == 1) right++;
                                }
                                row.addProperty("nodeType", "s");
                                row.addProperty("currentPoint", right);
                                row.addProperty("totalPoint", total);
                                row.addProperty("layerLevel", total == 0 ? 0 : right * 4 / total);
                                row.addProperty("canAccess", p != null && p.questionLib);
                                rows.add(row);
                            }
                            for (JsonElement bl : Store.arr(subject, "bullets")) {
                                JsonObject bullet = bl.getAsJsonObject();
                                if (!node.has("bulletId") || node.get("bulletId").getAsInt() != bullet.get("bulletId").getAsInt()) continue;
                                JsonObject v = Store.arr(bullet, "videos").get(0).getAsJsonObject();
                                row.addProperty("nodeType", "b");
                                row.addProperty("bulletId", bullet.get("bulletId").getAsInt());
                                row.addProperty("bulletName", Store.str(bullet, "bulletName"));
                                row.addProperty("bulletStatus", s.bulletStatus.getOrDefault(bullet.get("bulletId").getAsInt(), 0));
                                row.addProperty("durationX1", v.get("duration").getAsInt());
                                row.addProperty("durationX1String", Courses.minutesText(v.get("duration").getAsInt()));
                                row.addProperty("canAccess", p != null && p.course || Courses.flag(v, "isDemo"));
                                row.addProperty("videoId", v.get("videoId").getAsInt());
                                row.addProperty("vpath", Store.str(v, "vpath"));
                                row.addProperty("audioPath", Store.str(v, "audioPath"));
                                rows.add(row);
                            }
                        }
            }
        }
        return rows;
    }

    private static boolean finished(JsonObject row) {
        return "b".equals(Store.str(row, "nodeType")) ? row.get("bulletStatus").getAsInt() == 2 : row.get("layerLevel").getAsInt() == 4;
    }

    // ---------------------------------------------------------------- the team pages (IM kit's Html5Activity)

    /** 班级公告: the camp's notice. */
    private Reply noticePage(Req r) {
        JsonObject camp = campOfTeam(r.arg(0));
        return StubServer.html(Pages.page(Pages.escape(Store.str(camp, "className")) + " 班级公告", Store.str(camp, "notice")));
    }

    /** 班级排名: the team's members ranked by finished camp items; the viewing account (stu + studentId) is marked. */
    private Reply rankingPage(Req r) {
        JsonObject camp = campOfTeam(r.arg(0));
        List<Store.Student> members = new ArrayList<>();
        for (Store.Student s : st.students.values()) if (member(s, camp)) members.add(s);
        Map<Store.Student, Long> done = new HashMap<>();
        for (Store.Student s : members) done.put(s, details(s, camp, null).stream().filter(Camp::finished).count());
        members.sort(Comparator.comparing((Store.Student s) -> done.get(s)).reversed().thenComparing(s -> s.id));
        StringBuilder rows = new StringBuilder("<ol>");
        for (Store.Student s : members) {
            rows.append(("stu" + s.id).equals(r.arg(1)) ? "<li class=\"me\">" : "<li>").append(Pages.escape(s.nickname))
                    .append(" 完成 ").append(done.get(s)).append(" 项</li>");
        }
        return StubServer.html(Pages.page(Pages.escape(Store.str(camp, "className")) + " 班级排名", rows.append("</ol>").toString()));
    }

    // ---------------------------------------------------------------- the update APK

    /** The APK of the latest release: its manifest (package, version) and a v1 (JAR) signature by its signer. */
    private Reply apk(Req r) throws Exception {
        JsonObject rel = st.data.getAsJsonObject("latestRelease");
        String url = rel.get("apkUrl").getAsString();
        if (!url.substring(url.lastIndexOf('/') + 1).equals(r.arg(0))) throw StubServer.refuse(404, "Not Found");
        String signer = rel.has("signer") ? rel.get("signer").getAsString() : RELEASE_SIGNER;
        String versionName = url.replaceAll(".*-([0-9.]+)\\.apk$", "$1");
        byte[] manifest = manifestXml(st.data.get("appPackage").getAsString(), rel.get("versionCode").getAsInt(), versionName);
        Path unsigned = Files.createTempFile("release", ".zip");
        try {
            // The archive holds only the binary AndroidManifest.xml, with no code or resources,
            // unlike a real release APK. It gets only a v1 (JAR) signature.
            try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(unsigned))) {
                zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
                zip.write(manifest);
                zip.closeEntry();
            }
            KeyStore.PrivateKeyEntry key = signer(signer);
            CertPath path = CertificateFactory.getInstance("X.509").generateCertPath(List.of(key.getCertificate()));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipFile zip = new ZipFile(unsigned.toFile())) {
                new JarSigner.Builder(key.getPrivateKey(), path).signerName("CERT").digestAlgorithm("SHA-256")
                        .signatureAlgorithm("SHA256withRSA").build().sign(zip, out);
            }
            return StubServer.file("application/vnd.android.package-archive", out.toByteArray());
        } finally {
            Files.deleteIfExists(unsigned);
        }
    }

    /** The DER certificate of a signer (made with its key on first use). */
    static byte[] certificate(String signer) {
        try {
            return signer(signer).getCertificate().getEncoded();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** An RSA key and a self-signed X.509 (v1) certificate for CN=signer. */
    private static synchronized KeyStore.PrivateKeyEntry signer(String name) throws Exception {
        KeyStore.PrivateKeyEntry entry = SIGNERS.get(name);
        if (entry != null) return entry;
        // A new 2048-bit RSA key and self-signed certificate are made per signer name the first
        // time that name is asked for, and kept only in memory. So the release certificate changes
        // from one server run to the next, whereas a real release key stays fixed.
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(2048);
        KeyPair keys = gen.generateKeyPair();
        byte[] sha256WithRsa = der(0x30, der(0x06, new byte[]{0x2a, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xf7, 0x0d, 1, 1, 11}), der(0x05));
        byte[] cn = der(0x30, der(0x31, der(0x30, der(0x06, new byte[]{0x55, 0x04, 0x03}),
                der(0x0c, name.getBytes(StandardCharsets.UTF_8)))));
        SimpleDateFormat utc = new SimpleDateFormat("yyMMddHHmmss'Z'");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        long now = System.currentTimeMillis();
        byte[] validity = der(0x30, der(0x17, utc.format(new Date(now - 86_400_000L)).getBytes(StandardCharsets.US_ASCII)),
                der(0x17, utc.format(new Date(now + 3650 * 86_400_000L)).getBytes(StandardCharsets.US_ASCII)));
        byte[] tbs = der(0x30, der(0x02, new byte[]{1}), sha256WithRsa, cn, validity, cn, keys.getPublic().getEncoded());
        Signature sig = Signature.getInstance("SHA256withRSA");
        sig.initSign(keys.getPrivate());
        sig.update(tbs);
        byte[] signature = sig.sign();
        byte[] bits = new byte[signature.length + 1];
        System.arraycopy(signature, 0, bits, 1, signature.length);
        byte[] cert = der(0x30, tbs, sha256WithRsa, der(0x03, bits));
        X509Certificate x509 = (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(cert));
        entry = new KeyStore.PrivateKeyEntry(keys.getPrivate(), new java.security.cert.Certificate[]{x509});
        SIGNERS.put(name, entry);
        return entry;
    }

    /** DER: a tag, its length, and the parts as its content. */
    private static byte[] der(int tag, byte[]... parts) {
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        for (byte[] p : parts) content.writeBytes(p);
        int n = content.size();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tag);
        if (n < 128) {
            out.write(n);
        } else {
            int bytes = n < 256 ? 1 : n < 65536 ? 2 : 3;
            out.write(0x80 | bytes);
            for (int i = bytes - 1; i >= 0; i--) out.write(n >> (8 * i));
        }
        out.writeBytes(content.toByteArray());
        return out.toByteArray();
    }

    /**
     * Android's binary XML for {@code <manifest package=.. android:versionCode=.. android:versionName=..>
     * <application/></manifest>}: a UTF-16 string pool, the resource ids of the android: attributes,
     * and the namespace and element chunks.
     */
    static byte[] manifestXml(String packageName, int versionCode, String versionName) {
        String ns = "http://schemas.android.com/apk/res/android";
        String[] strings = {"versionCode", "versionName", "android", ns, "package", packageName, "manifest", versionName, "application"};
        int[] resIds = {0x0101021b, 0x0101021c};
        ByteArrayOutputStream pool = new ByteArrayOutputStream();
        int[] offsets = new int[strings.length];
        for (int i = 0; i < strings.length; i++) {
            offsets[i] = pool.size();
            le16(pool, strings[i].length());
            for (char c : strings[i].toCharArray()) le16(pool, c);
            le16(pool, 0);
        }
        while (pool.size() % 4 != 0) pool.write(0);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        int stringsStart = 28 + 4 * strings.length;
        le16(body, 0x0001); le16(body, 28); le32(body, stringsStart + pool.size());
        le32(body, strings.length); le32(body, 0); le32(body, 0); le32(body, stringsStart); le32(body, 0);
        for (int o : offsets) le32(body, o);
        body.writeBytes(pool.toByteArray());
        le16(body, 0x0180); le16(body, 8); le32(body, 8 + 4 * resIds.length);
        for (int id : resIds) le32(body, id);
        node(body, 0x0100, 2, 3);                                               // xmlns:android
        element(body, 6, new int[][]{{3, 0, -1, 0x10, versionCode}, {3, 1, 7, 0x03, 7}, {-1, 4, 5, 0x03, 5}});
        element(body, 8, new int[0][]);
        node(body, 0x0103, -1, 8);                                              // </application>
        node(body, 0x0103, -1, 6);                                              // </manifest>
        node(body, 0x0101, 2, 3);
        ByteArrayOutputStream xml = new ByteArrayOutputStream();
        le16(xml, 0x0003); le16(xml, 8); le32(xml, 8 + body.size());
        xml.writeBytes(body.toByteArray());
        return xml.toByteArray();
    }

    /** A namespace or end-element chunk: line, no comment, then two string indexes. */
    private static void node(ByteArrayOutputStream out, int type, int first, int second) {
        le16(out, type); le16(out, 16); le32(out, 24); le32(out, 1); le32(out, -1); le32(out, first); le32(out, second);
    }

    /** A start-element chunk; each attribute is {namespace, name, raw value, value type, value}. */
    private static void element(ByteArrayOutputStream out, int name, int[][] attrs) {
        le16(out, 0x0102); le16(out, 16); le32(out, 36 + 20 * attrs.length); le32(out, 1); le32(out, -1);
        le32(out, -1); le32(out, name); le16(out, 20); le16(out, 20); le16(out, attrs.length);
        le16(out, 0); le16(out, 0); le16(out, 0);
        for (int[] a : attrs) {
            le32(out, a[0]); le32(out, a[1]); le32(out, a[2]);
            le16(out, 8); out.write(0); out.write(a[3]); le32(out, a[4]);
        }
    }

    private static void le16(ByteArrayOutputStream out, int v) {
        out.write(v);
        out.write(v >> 8);
    }

    private static void le32(ByteArrayOutputStream out, int v) {
        le16(out, v);
        le16(out, v >> 16);
    }
}
