// Stand-in for the app's own backend (which can't be had here): course videos and what the player
// reports: a reading's video list, bullet study/finish, start / pause /
// stop, last progress, default speed, bookmarks and their three lists, bullet notes, the download batch,
// the downloadable files list, and the bytes: video at /polyv/<vid> (the Polyv stand-in's host), audio at
// /resource/audio/<id>.mp3 and /<id>.mp3 (in the app's XOR-18 file form), files at /materials/... All made from the
// catalogue and what the student sent: media is a tone as long as the video, files are a PDF or a zip of one.
package stubserver;

import com.google.gson.*;
import stubserver.StubServer.*;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.zip.*;

import static stubserver.StubServer.obj;
import static stubserver.StubServer.ok;
import static stubserver.Store.arr;
import static stubserver.Store.str;

public final class Videos {
    /** Speed index (0..3) -> vid / audio path suffix and playback rate. */
    private static final String[] SPEED_SUFFIX = {"", "_1_3", "_1_5", "_2"};
    private static final double[] SPEED_RATE = {1.0, 1.3, 1.5, 2.0};
    private static final int SAMPLE_RATE = 1000;                      // 8-bit mono samples a second

    /** One bullet of the catalogue with the nodes above it. */
    record Loc(JsonObject course, JsonObject book, JsonObject reading, JsonObject subject, JsonObject bullet,
               JsonObject video, int order) {
        int id(JsonObject o, String key) { return o.get(key).getAsInt(); }
        int courseId() { return id(course, "courseId"); }
        int bookId() { return id(book, "bookId"); }
        int readingId() { return id(reading, "readingId"); }
        int subjectId() { return id(subject, "subjectId"); }
        int bulletId() { return id(bullet, "bulletId"); }
        int videoId() { return id(video, "videoId"); }
        int groupId() { return book.has("groupId") ? id(book, "groupId") : 0; }
    }

    /** What a student's player has sent. */
    static final class State {
        final Map<Integer, int[]> watched = new HashMap<>();          // videoId -> {lastProgress s, videoSpeed, playCount}
        final Set<Integer> collected = new LinkedHashSet<>();         // bookmarked bulletIds
        final Map<Integer, JsonObject> notes = new HashMap<>();       // bulletId -> BulletNote
        final List<JsonObject> downloads = new ArrayList<>();         // download batches: {type, videoId, vpath, speed}
    }

    private final StubServer srv;
    private final Store st;
    private final Map<Integer, State> states = new HashMap<>();
    private int lastNoteId;

    Videos(StubServer srv) {
        this.srv = srv;
        this.st = srv.store;
    }

    void routes() {
        srv.get("nuxt/app/tree/videos/*/*", r -> videoList(r, r.arg(0)));
        srv.get("nuxt/app/tree/videosrecommend/*/*", r -> videoList(r, r.arg(0)));
        srv.get("nuxt/app/tree/purevideos/*", r -> videoList(r, r.arg(0)));
        srv.post("nuxt/bullets/*/*", this::bulletStatus);
        srv.post("nuxt/videos/start", r -> {
            Store.Student s = srv.me(r);
            Loc at = bullet(r.intParam("bulletId"));
            s.lastRecord = record(at, "true".equals(r.param("videoMode")));
            return ok(true);
        });
        srv.post("nuxt/videos/pause", r -> {
            Store.Student s = srv.me(r);
            Loc at = bullet(r.intParam("bulletId"));
            int[] w = watched(s, r.intParam("videoId"));
            w[0] = r.intParam("lastProgress");
            if (r.param("videoSpeed") != null) w[1] = r.intParam("videoSpeed");
            if (s.lastRecord == null || s.lastRecord.get("bulletId").getAsInt() != at.bulletId()) s.lastRecord = record(at, false);
            return ok(true);
        });
        srv.post("nuxt/videos/stop", r -> {
            Store.Student s = srv.me(r);
            bullet(r.intParam("bulletId"));
            watched(s, r.intParam("videoId"))[2]++;
            return ok(true);
        });
        srv.post("videos/lastprogress", r -> {
            int[] w = watched(srv.me(r), r.intParam("videoId"));
            w[0] = r.intParam("lastProgress");
            w[1] = r.intParam("videoSpeed");
            return ok(true);
        });
        srv.post("students/defaultspeed", r -> {
            int speed = r.intParam("videoSpeed");
            if (speed < 0 || speed >= SPEED_RATE.length) throw new Fail(400, "倍速不存在");
            srv.me(r).videoSpeed = speed;
            return ok(true);
        });
        srv.post("nuxt/videos/collect", r -> {
            Store.Student s = srv.me(r);
            int bulletId = bullet(r.intParam("bulletId")).bulletId();
            if ("true".equals(r.param("toCollect"))) state(s).collected.add(bulletId);
            else state(s).collected.remove(bulletId);
            return ok(true);
        });
        srv.get("nuxt/videos/collect/list/*", r -> ok(collectTree(srv.me(r), StubServer.number(r.arg(0)))));
        srv.get("nuxt/videos/collect/purevideo/*", r -> ok(collectTree(srv.me(r), StubServer.number(r.arg(0)))));
        srv.get("nuxt/app/videos/allcollection/v2/*/*", this::allCollection);
        srv.get("nuxt/videos/allcollection/coursebooktree", this::courseBookTree);
        srv.get("app/v1/bullets/notes/*", r -> ok(note(srv.me(r), bullet(StubServer.number(r.arg(0))).bulletId())));
        srv.post("app/v1/bullets/notes/*/*", r -> {
            JsonObject note = note(srv.me(r), bullet(StubServer.number(r.arg(0))).bulletId());
            if (note.get("noteId").getAsInt() != StubServer.number(r.arg(1))) throw new Fail(404, "笔记不存在");
            note.addProperty("content", r.param("content"));
            return ok(true);
        });
        srv.post("app/v1/download/batchInsert", this::batchInsert);
        srv.get("web/v2/files", this::files);
        srv.get("/materials/**", r -> material(r.arg(0)));
        srv.get("/polyv/*", r -> videoBytes(r, r.arg(0)));
        srv.get("/resource/audio/*", r -> audioBytes(r.arg(0)));
        for (Loc l : bullets()) {                        // a download resumed from the centre: <audio host>/<id>.mp3
            for (int i = 0; i < 3; i++) {
                String name = str(l.video(), "audioPath").replace("/audio/", "").replace(".mp3", SPEED_SUFFIX[i] + ".mp3");
                srv.get("/" + name, r -> audioBytes(name));
            }
        }
    }

    // ---------------------------------------------------------------- catalogue

    private List<Loc> bullets() {
        List<Loc> out = new ArrayList<>();
        for (JsonObject c : st.list("courses")) {
            List<JsonElement> books = new ArrayList<>(arr(c, "earlyBooks").asList());
            books.addAll(arr(c, "books").asList());
            for (JsonElement b : books)
                for (JsonElement rd : arr(b.getAsJsonObject(), "readings")) {
                    int order = 0;
                    for (JsonElement sj : arr(rd.getAsJsonObject(), "subjects"))
                        for (JsonElement bl : arr(sj.getAsJsonObject(), "bullets")) {
                            JsonArray videos = arr(bl.getAsJsonObject(), "videos");
                            if (videos.isEmpty()) continue;                  // a live lesson, not a video
                            out.add(new Loc(c, b.getAsJsonObject(), rd.getAsJsonObject(), sj.getAsJsonObject(),
                                    bl.getAsJsonObject(), videos.get(0).getAsJsonObject(), ++order));
                        }
                }
        }
        return out;
    }

    private Loc bullet(int bulletId) {
        for (Loc l : bullets()) if (l.bulletId() == bulletId) return l;
        throw new Fail(404, "知识点不存在");
    }

    /** The course's purchase; refused unless the student may study the course (Courses.canStudy). */
    private Store.Purchase access(Store.Student s, JsonObject course) {
        if (!Courses.canStudy(s, course)) throw new Fail(403, "您还没有购买该课程");
        return s.purchase(course.get("courseId").getAsInt());
    }

    // ---------------------------------------------------------------- the video list (V2VideoWrap)

    private Reply videoList(Req r, String readingArg) {
        Store.Student s = srv.me(r);
        int readingId = StubServer.number(readingArg);
        List<Loc> locs = new ArrayList<>();
        for (Loc l : bullets()) if (l.readingId() == readingId) locs.add(l);
        if (locs.isEmpty()) throw new Fail(404, "章节不存在");
        Loc first = locs.get(0);
        Store.Purchase p = access(s, first.course());
        JsonArray details = new JsonArray();
        for (Loc l : locs) details.add(detail(s, l));
        return ok(obj("courseId", first.courseId(), "courseName", str(first.course(), "courseName"), "courseOrder", 1,
                "bookId", first.bookId(), "bookName", str(first.book(), "bookName"), "bookIcon", str(first.book(), "bookIcon"),
                "bookOrder", 1, "readingId", readingId, "readingName", str(first.reading(), "readingName"), "readingOrder", 1,
                "canMarkVideo", p != null && p.course,
                "expireDate", p == null ? null : p.expireDate + "T23:59:59Z", "details", details));
    }

    /** V2ReadingDetail of a video bullet (detailType 1). */
    private JsonObject detail(Store.Student s, Loc l) {
        JsonObject b = l.bullet(), v = l.video();
        int[] w = state(s).watched.getOrDefault(l.videoId(), new int[]{0, s.videoSpeed, 0});
        int duration = v.get("duration").getAsInt();
        JsonObject video = obj("videoId", l.videoId(), "videoName", str(v, "videoName"), "isDemo", v.get("isDemo").getAsBoolean(),
                "videoDurationText", Courses.clockText(duration), "lastProgress", w[0], "videoSpeed", w[1], "playCount", w[2]);
        for (int i = 0; i < SPEED_SUFFIX.length; i++) video.addProperty("vpath" + SPEED_SUFFIX[i], str(v, "vpath") + SPEED_SUFFIX[i]);
        for (int i = 0; i < 3; i++) video.addProperty("audioPath" + SPEED_SUFFIX[i], str(v, "audioPath").replace(".mp3", SPEED_SUFFIX[i] + ".mp3"));
        JsonArray videos = new JsonArray();
        videos.add(video);
        return obj("bulletId", l.bulletId(), "bulletName", str(b, "bulletName"), "bulletOrder", l.order(),
                "bulletIsImportance", b.get("bulletIsImportance").getAsBoolean(), "difficulty", b.get("difficulty").getAsInt(),
                "examFrequence", b.get("examFrequence").getAsInt(), "bulletStatus", s.bulletStatus.getOrDefault(l.bulletId(), 0),
                "collected", state(s).collected.contains(l.bulletId()), "detailType", 1,
                "subjectId", l.subjectId(), "subjectName", str(l.subject(), "subjectName"), "subjectOrder", 1,
                "durationString", Courses.clockText(duration), "updateLabel", "", "videos", videos);
    }

    // ---------------------------------------------------------------- progress

    /** POST nuxt/bullets/{bulletId}/study|finish: the bullet's status 1 (studying) or 2 (finished, kept). */
    private Reply bulletStatus(Req r) {
        Store.Student s = srv.me(r);
        Loc l = bullet(StubServer.number(r.arg(0)));
        access(s, l.course());
        int status = switch (r.arg(1)) {
            case "study" -> 1;
            case "finish" -> 2;
            default -> throw new Fail(404, "未知的学习状态: " + r.arg(1));
        };
        s.bulletStatus.merge(l.bulletId(), status, Math::max);
        return ok(s.bulletStatus.get(l.bulletId()));
    }

    /** V2LastRecord of a bullet: what the home screen's "continue" banner reopens. */
    private static JsonObject record(Loc l, boolean videoMode) {
        return obj("courseIcon", str(l.course(), "courseIcon"), "groupId", l.groupId(), "courseId", l.courseId(),
                "courseName", str(l.course(), "courseName"), "bookId", l.bookId(), "bookName", str(l.book(), "bookName"),
                "subjectId", l.subjectId(), "subjectName", str(l.subject(), "subjectName"), "readingId", l.readingId(),
                "readingName", str(l.reading(), "readingName"), "bulletId", l.bulletId(),
                "bulletName", str(l.bullet(), "bulletName"), "videoMode", videoMode);
    }

    /** Applies the offline sync's study logs: started (1) and finished (2) bullets, the last one watched. */
    void applyOffline(Store.Student s, JsonObject sync) {
        for (JsonElement e : arr(sync, "startBulletLogs")) s.bulletStatus.merge(e.getAsJsonObject().get("bulletId").getAsInt(), 1, Math::max);
        for (JsonElement e : arr(sync, "bulletLogs")) s.bulletStatus.put(e.getAsJsonObject().get("bulletId").getAsInt(), 2);
        long latest = -1;
        for (JsonElement e : arr(sync, "offlineVideoLogs")) {
            JsonObject log = e.getAsJsonObject();
            if (log.get("actionTime").getAsLong() < latest) continue;
            for (Loc l : bullets()) {
                if (l.bulletId() != log.get("bulletId").getAsInt()) continue;
                latest = log.get("actionTime").getAsLong();
                s.lastRecord = record(l, false);
            }
        }
    }

    private State state(Store.Student s) {
        return states.computeIfAbsent(s.id, k -> new State());
    }

    private int[] watched(Store.Student s, int videoId) {
        return state(s).watched.computeIfAbsent(videoId, k -> new int[]{0, s.videoSpeed, 0});
    }

    private JsonObject note(Store.Student s, int bulletId) {
        return state(s).notes.computeIfAbsent(bulletId, k -> obj("bulletId", bulletId, "noteId", ++lastNoteId, "content", ""));
    }

    // ---------------------------------------------------------------- bookmarks

    private List<Loc> collected(Store.Student s, int courseId, int bookId) {
        List<Loc> out = new ArrayList<>();
        for (Loc l : bullets()) {
            if (!state(s).collected.contains(l.bulletId())) continue;
            if (courseId != 0 && l.courseId() != courseId || bookId != 0 && l.bookId() != bookId) continue;
            out.add(l);
        }
        return out;
    }

    /** List<FavoriteVideoBook>: a course's bookmarks by book and reading. */
    private JsonArray collectTree(Store.Student s, int courseId) {
        Map<Integer, JsonObject> books = new LinkedHashMap<>();
        Map<Integer, JsonObject> readings = new LinkedHashMap<>();
        for (Loc l : collected(s, courseId, 0)) {
            JsonObject book = books.computeIfAbsent(l.bookId(), k -> obj("bookId", l.bookId(), "bookName", str(l.book(), "bookName"),
                    "bookIcon", str(l.book(), "bookIcon"), "readingList", new JsonArray()));
            JsonObject reading = readings.computeIfAbsent(l.readingId(), k -> {
                JsonObject o = obj("readingId", l.readingId(), "readingName", str(l.reading(), "readingName"), "bulletList", new JsonArray());
                book.getAsJsonArray("readingList").add(o);
                return o;
            });
            reading.getAsJsonArray("bulletList").add(obj("bulletId", l.bulletId(), "bulletName", str(l.bullet(), "bulletName"),
                    "groupId", l.groupId()));
        }
        JsonArray out = new JsonArray();
        books.values().forEach(out::add);
        return out;
    }

    /** List<V2FavoriteVideoItem> of a course and book (0 = all). */
    private Reply allCollection(Req r) {
        JsonArray out = new JsonArray();
        for (Loc l : collected(srv.me(r), StubServer.number(r.arg(0)), StubServer.number(r.arg(1)))) {
            out.add(obj("courseId", l.courseId(), "courseName", str(l.course(), "courseName"), "bookId", l.bookId(),
                    "bookName", str(l.book(), "bookName"), "bookIcon", str(l.book(), "bookIcon"), "readingId", l.readingId(),
                    "readingName", str(l.reading(), "readingName"), "subjectId", l.subjectId(),
                    "subjectName", str(l.subject(), "subjectName"), "bulletId", l.bulletId(),
                    "bulletName", str(l.bullet(), "bulletName"), "groupId", l.groupId(),
                    "durationString", Courses.clockText(l.video().get("duration").getAsInt())));
        }
        return ok(out);
    }

    /** List<V2CourseBookTree>: the courses and books that hold bookmarks. */
    private Reply courseBookTree(Req r) {
        Map<Integer, JsonObject> courses = new LinkedHashMap<>();
        Set<Integer> books = new HashSet<>();
        for (Loc l : collected(srv.me(r), 0, 0)) {
            JsonObject c = courses.computeIfAbsent(l.courseId(), k -> obj("courseId", l.courseId(),
                    "courseName", str(l.course(), "courseName"), "books", new JsonArray()));
            if (books.add(l.bookId())) c.getAsJsonArray("books").add(obj("bookId", l.bookId(), "bookName", str(l.book(), "bookName")));
        }
        JsonArray out = new JsonArray();
        courses.values().forEach(out::add);
        return ok(out);
    }

    // ---------------------------------------------------------------- downloads and files

    /** form params "videoId#path#speed,..." and type 1 (video) / 2 (audio): kept as the student's download records. */
    private Reply batchInsert(Req r) {
        Store.Student s = srv.me(r);
        int type = r.intParam("type");
        String params = r.param("params");
        if (params == null || params.isEmpty()) throw new Fail(400, "缺少参数 params");
        for (String item : params.split(",")) {
            String[] f = item.split("#");
            if (f.length < 3) throw new Fail(400, "参数格式错误: " + item);
            state(s).downloads.add(obj("type", type, "videoId", StubServer.number(f[0]), "vpath", f[1], "speed", StubServer.number(f[2])));
        }
        return ok(true);
    }

    /** List<DownloadFileResponse> of the courses the student bought (data.json "downloadFiles"). */
    private Reply files(Req r) {
        Store.Student s = srv.me(r);
        JsonArray out = new JsonArray();
        for (JsonObject f : st.list("downloadFiles")) {
            int courseId = f.get("courseId").getAsInt();
            if (s.purchase(courseId) == null) continue;
            String path = str(f, "filePath");
            String courseName = str(st.course(courseId), "courseName");
            out.add(obj("fileId", f.get("fileId").getAsInt(), "fileName", str(f, "fileName"), "filePath", path,
                    "fileType", path.substring(path.lastIndexOf('.') + 1), "courseId", courseId, "courseName", courseName));
        }
        return ok(out);
    }

    /** A listed file's bytes: a one-page PDF naming it, or a zip holding that PDF. */
    private Reply material(String rest) throws IOException {
        for (JsonObject f : st.list("downloadFiles")) {
            String path = str(f, "filePath");
            if (!path.equals("/materials/" + rest)) continue;
            String name = path.substring(path.lastIndexOf('/') + 1);
            String courseName = str(st.course(f.get("courseId").getAsInt()), "courseName");
            byte[] pdf = Courses.pdf(name, courseName, "课程：" + courseName, "资料：" + name);
            if (!name.endsWith(".zip")) return StubServer.file("application/pdf", pdf);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                zip.putNextEntry(new ZipEntry(name.replace(".zip", ".pdf")));
                zip.write(pdf);
                zip.closeEntry();
            }
            return StubServer.file("application/zip", bytes.toByteArray());
        }
        throw StubServer.refuse(404, "文件不存在");
    }

    // ---------------------------------------------------------------- media

    /** GET /polyv/{vid}[_1_3|_1_5|_2]: a tone as long as the video at that speed; Range "bytes=n-" answers 206. */
    private Reply videoBytes(Req r, String vid) {
        for (Loc l : bullets()) {
            String base = str(l.video(), "vpath");
            for (int i = 0; i < SPEED_SUFFIX.length; i++) {
                if (!vid.equals(base + SPEED_SUFFIX[i])) continue;
                byte[] wav = tone((int) Math.ceil(l.video().get("duration").getAsInt() / SPEED_RATE[i]));
                String range = r.headers.getFirst("Range");
                // The bytes are an 8-bit WAV tone sent as video/mp4, unlike a real video host,
                // which sends an encoded MP4 video; a client that decodes the stream itself gets
                // audio data, not a video track.
                if (range == null || !range.startsWith("bytes=")) return StubServer.file("video/mp4", wav);
                // Only the first byte position of the Range header is read, and the reply runs
                // from there to the end of the tone. An end position ("bytes=0-99") is ignored,
                // and the 206 reply carries no Content-Range header. An HTTP server following RFC
                // 7233 stops at the end position and sends Content-Range with a 206.
                int from = StubServer.number(range.substring(6, range.indexOf('-')));
                if (from >= wav.length) throw StubServer.refuse(416, "Range Not Satisfiable");
                Reply rep = StubServer.file("video/mp4", Arrays.copyOfRange(wav, from, wav.length));
                rep.http = 206;
                return rep;
            }
        }
        throw StubServer.refuse(404, "视频不存在");
    }

    /** GET /resource/audio/{id}[_1_3|_1_5].mp3: the tone in the app's download form (first 200 KiB XOR 18). */
    private Reply audioBytes(String name) {
        for (Loc l : bullets()) {
            String base = str(l.video(), "audioPath");
            for (int i = 0; i < 3; i++) {
                if (!("/audio/" + name).equals(base.replace(".mp3", SPEED_SUFFIX[i] + ".mp3"))) continue;
                byte[] bytes = tone((int) Math.ceil(l.video().get("duration").getAsInt() / SPEED_RATE[i]));
                for (int b = 0; b < Math.min(bytes.length, 200 * 1024); b++) bytes[b] ^= 18;
                // As with the video, the body is a WAV tone with its first 200 KiB XORed, labelled
                // audio/mpeg, not MP3 data as a real audio host would send.
                return StubServer.file("audio/mpeg", bytes);
            }
        }
        throw StubServer.refuse(404, "音频不存在");
    }

    /** An 8-bit mono WAV of a 250 Hz square tone, this many seconds long. */
    static byte[] tone(int seconds) {
        int n = seconds * SAMPLE_RATE;
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + n).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + n).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(SAMPLE_RATE).putInt(SAMPLE_RATE)
                .putShort((short) 1).putShort((short) 8).put("data".getBytes(StandardCharsets.US_ASCII)).putInt(n);
        for (int i = 0; i < n; i++) b.put((byte) ((i / 2) % 2 == 0 ? 0xA0 : 0x60));
        return b.array();
    }

    // ---------------------------------------------------------------- what a test may ask

    /** The student's stored progress of a video: {lastProgress seconds, videoSpeed, playCount}; null if none. */
    public int[] watched(String login, int videoId) {
        synchronized (st) { return state(srv.need(login)).watched.get(videoId); }
    }

    /** The student's bullet status (0 none, 1 studying, 2 finished). */
    public int bulletStatus(String login, int bulletId) {
        synchronized (st) { return srv.need(login).bulletStatus.getOrDefault(bulletId, 0); }
    }

    // ---------------------------------------------------------------- helpers
}
