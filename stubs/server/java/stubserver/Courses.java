// Stand-in for the app's own backend (which can't be had here): the course and book trees,
// identity certification, the live and 0-yuan trial pages and the handout PDFs. Every answer is
// computed from the catalogue in data.json and the student's purchases (with expiry), progress and
// identity.
package stubserver;

import com.google.gson.*;
import stubserver.StubServer.*;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.*;
import java.util.*;

import static stubserver.StubServer.obj;
import static stubserver.StubServer.ok;
import static stubserver.Store.arr;
import static stubserver.Store.str;

final class Courses {
    /** CertificationActivity encrypts with AesUtils.encrypt(iv, key, ...): AES key = its iv literal, IV = its key literal. */
    static final String ID_KEY = "AES_IV_PLACEHOLD", ID_IV = "AES_KEY_PLACEHOL";
    /** The object store bucket that keeps passport photos (passport/{studentId}.jpg). */
    static final String PHOTO_BUCKET = "id-photos";

    private final StubServer srv;
    private final Store st;

    Courses(StubServer srv) {
        this.srv = srv;
        this.st = srv.store;
    }

    void routes() {
        srv.get("nuxt/app/tree/course/*", r -> ok(course(srv.me(r), course(r.arg(0)))));
        srv.get("nuxt/app/tree/bookrecommend/*", r -> bookRecommend(srv.me(r), r.intArg(0)));
        srv.get("nuxt/app/tree/minibook/*", r -> miniBook(srv.me(r), r.intArg(0)));
        srv.get("nuxt/app/tree/earlycourses/*", r -> earlyCourses(srv.me(r), course(r.arg(0))));
        srv.get("nuxt/app/tree/coursevideo/*", r -> courseVideo(srv.me(r), course(r.arg(0))));
        srv.get("app/v1/tree/book/*/*", r -> oldBook(srv.me(r), r.intArg(0)));
        srv.get("nuxt/app/tree/freebooks/*", r -> freeBooks(srv.me(r), course(r.arg(0))));
        srv.get("nuxt/app/public/freebooks", r -> freeBooks(srv.meOrNull(r), trialCourse()));
        srv.post("nuxt/student/idcheckandsave", this::idCheck);
        srv.post("nuxt/student/passportsubmit", this::passportSubmit);
        srv.get("pdf/course/*/book/*/file/*", this::handout);
        srv.get("/complimentary/course/*", this::trialPage);
        srv.get("/live/*", this::livePage);
    }

    // ---------------------------------------------------------------- catalogue look-ups

    private JsonObject course(String id) {
        for (JsonObject c : st.list("courses")) if (c.get("courseId").getAsString().equals(id)) return c;
        throw new Fail(404, "课程不存在");
    }

    private JsonObject trialCourse() {
        for (JsonObject c : st.list("courses")) if (flag(c, "trial")) return c;
        throw new Fail(404, "暂无试听课程");
    }

    /** {course, book} of a book in a course's books or early books. */
    private JsonObject[] book(int bookId) {
        for (JsonObject c : st.list("courses"))
            for (String key : new String[]{"books", "earlyBooks"})
                for (JsonElement b : arr(c, key))
                    if (b.getAsJsonObject().get("bookId").getAsInt() == bookId) return new JsonObject[]{c, b.getAsJsonObject()};
        throw new Fail(404, "书本不存在");
    }

    static boolean flag(JsonObject o, String key) {
        return o.has(key) && o.get(key).getAsBoolean();
    }

    /** Free and 0-yuan courses are open to all; others need a live purchase of the course part (gifts are purchases too). */
    static boolean canStudy(Store.Student s, JsonObject c) {
        if (flag(c, "free") || flag(c, "trial")) return true;
        Store.Purchase p = s == null ? null : s.purchase(c.get("courseId").getAsInt());
        return p != null && p.course;
    }

    /** A book opens on its release date (none = released). */
    static boolean released(JsonObject b) {
        String d = str(b, "releaseDate");
        return d == null || !LocalDate.parse(d).isAfter(LocalDate.now(ZoneOffset.UTC));
    }

    private static int bookStatus(Store.Student s, JsonObject c, JsonObject b) {
        return canStudy(s, c) && released(b) ? 1 : 0;
    }

    private static String expire(Store.Student s, JsonObject c) {
        Store.Purchase p = s == null ? null : s.purchase(c.get("courseId").getAsInt());
        return p == null ? null : p.expireDate.toString();
    }

    // ---------------------------------------------------------------- progress

    private static List<JsonObject> bullets(JsonObject book) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement rd : arr(book, "readings"))
            for (JsonElement sj : arr(rd.getAsJsonObject(), "subjects"))
                for (JsonElement bl : arr(sj.getAsJsonObject(), "bullets")) out.add(bl.getAsJsonObject());
        return out;
    }

    private static int seconds(JsonObject o) {
        int total = 0;
        for (JsonElement v : arr(o, "videos")) total += v.getAsJsonObject().get("duration").getAsInt();
        for (JsonElement e : arr(o, "readings")) total += seconds(e.getAsJsonObject());
        for (JsonElement e : arr(o, "subjects")) total += seconds(e.getAsJsonObject());
        for (JsonElement e : arr(o, "bullets")) total += seconds(e.getAsJsonObject());
        return total;
    }

    static String minutesText(int seconds) {
        int m = (seconds + 59) / 60;
        return m >= 60 ? m / 60 + "小时" + (m % 60 == 0 ? "" : m % 60 + "分钟") : m + "分钟";
    }

    static String clockText(int seconds) {
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
    }

    private static int finished(Store.Student s, List<JsonObject> bullets) {
        int n = 0;
        for (JsonObject b : bullets) if (s != null && s.bulletStatus.getOrDefault(b.get("bulletId").getAsInt(), 0) == 2) n++;
        return n;
    }

    private List<JsonObject> questions(String key, int id) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject q : st.list("questions")) if (q.has(key) && q.get(key).getAsInt() == id) out.add(q);
        return out;
    }

    private static int right(Store.Student s, List<JsonObject> questions) {
        int n = 0;
        for (JsonObject q : questions) if (s != null && s.answerStatus.getOrDefault(q.get("questionId").getAsInt(), 0) == 1) n++;
        return n;
    }

    /** Points: 10 a studied bullet and 10 a rightly answered question. {current, total} */
    private int[] points(Store.Student s, JsonObject b) {
        List<JsonObject> bl = bullets(b), qs = questions("bookId", b.get("bookId").getAsInt());
        return new int[]{10 * (finished(s, bl) + right(s, qs)), 10 * (bl.size() + qs.size())};
    }

    /** The three level bands of a book's points, each with how far the student got into it. */
    private static JsonArray levels(int current, int total) {
        JsonArray a = new JsonArray();
        for (int i = 0; i < 3; i++) {
            int start = total * i / 3, end = total * (i + 1) / 3;
            float rate = end <= start ? 0f : Math.max(0f, Math.min(1f, (float) (current - start) / (end - start)));
            a.add(obj("start", start, "end", end, "currentRate", rate));
        }
        return a;
    }

    private static int levelsDone(int current, int total) {
        int done = 0;
        for (int i = 1; i <= 3; i++) if (total > 0 && current >= total * i / 3) done++;
        return done;
    }

    // ---------------------------------------------------------------- V2Course, V2Book

    /** V2Course: its books, with the first open unfinished one current; the course's level is its weakest book's. */
    private JsonObject course(Store.Student s, JsonObject c) {
        JsonArray books = new JsonArray();
        int all = 0, done = 0, booksDone = 0, current = 0, level = 3;
        boolean currentSet = false;
        for (JsonElement e : arr(c, "books")) {
            JsonObject b = e.getAsJsonObject();
            JsonObject v = v2Book(s, c, b);
            List<JsonObject> bl = bullets(b);
            all += bl.size();
            done += finished(s, bl);
            if (!bl.isEmpty() && finished(s, bl) == bl.size()) booksDone++;
            current += v.get("currentPoints").getAsInt();
            if (v.get("totalPoints").getAsInt() > 0) level = Math.min(level, v.get("divisionLevel").getAsInt());
            if (!currentSet && v.get("bookStatus").getAsInt() == 1 && v.get("completedRate").getAsFloat() < 1f) {
                v.addProperty("isCurrent", true);
                currentSet = true;
            }
            books.add(v);
        }
        return obj("courseId", c.get("courseId").getAsInt(), "courseName", str(c, "courseName"),
                "courseType", str(c, "courseType"), "cssClassName", str(c, "cssClassName"), "courseIcon", str(c, "courseIcon"),
                "expireDate", expire(s, c), "divisionLevel", current == 0 ? 0 : level, "currentPoints", current,
                "completedRate", all == 0 ? 0f : (float) done / all, "totalBooks", books.size(), "completedBooks", booksDone,
                "hasLargeQuestions", flag(c, "hasLargeQuestions"), "hasEarlyCourses", !arr(c, "earlyBooks").isEmpty(),
                "books", books);
    }

    /** V2Book as the course tree lists it (readings with their video time). */
    private JsonObject v2Book(Store.Student s, JsonObject c, JsonObject b) {
        int[] pts = points(s, b);
        List<JsonObject> bl = bullets(b);
        int done = levelsDone(pts[0], pts[1]);
        JsonArray readings = new JsonArray();
        for (JsonElement e : arr(b, "readings")) {
            JsonObject rd = e.getAsJsonObject();
            readings.add(obj("readingId", rd.get("readingId").getAsInt(), "readingName", str(rd, "readingName"),
                    "readingDurationString", minutesText(seconds(rd))));
        }
        return obj("bookId", b.get("bookId").getAsInt(), "courseId", c.get("courseId").getAsInt(),
                "bookName", str(b, "bookName"), "bookIcon", str(b, "bookIcon"), "bookStatus", bookStatus(s, c, b),
                "bookLevel", pts[1] > 0 && pts[0] >= pts[1] ? 4 : done + 1, "currentColor", Math.min(3, done),
                "divisionLevel", done, "currentPoints", pts[0], "totalPoints", pts[1],
                "completedRate", bl.isEmpty() ? 0f : (float) finished(s, bl) / bl.size(), "isCurrent", false,
                "otherBook", flag(b, "otherBook"), "groupId", b.get("groupId").getAsInt(), "groupName", str(b, "groupName"),
                "expireDate", expire(s, c), "bookVideoDurationString", minutesText(seconds(b)), "readings", readings);
    }

    /** V2PdfFile list of a book: fetched through pdf/course/{courseId}/book/{nodeId}/file/{fileId}. */
    private static JsonArray files(JsonObject b) {
        JsonArray a = new JsonArray();
        int bookId = b.get("bookId").getAsInt();
        for (JsonElement e : arr(b, "files")) {
            JsonObject f = e.getAsJsonObject();
            a.add(obj("fileId", f.get("fileId").getAsInt(), "fileName", str(f, "fileName"), "filePath", str(f, "filePath"),
                    "nodeId", bookId, "bookId", bookId, "level", 0, "isStatic", false));
        }
        return a;
    }

    private JsonObject video(JsonObject v) {
        return obj("videoId", v.get("videoId").getAsInt(), "videoName", str(v, "videoName"), "vpath", str(v, "vpath"),
                "audioPath", str(v, "audioPath"), "isDemo", flag(v, "isDemo"), "lastProgress", 0,
                "videoDurationText", clockText(v.get("duration").getAsInt()));
    }

    /** V2Book with its level bands, handouts and reading groups (bullets, then the subject's practice). */
    private Reply bookRecommend(Store.Student s, int bookId) {
        JsonObject[] cb = book(bookId);
        JsonObject c = cb[0], b = cb[1];
        JsonObject v = v2Book(s, c, b);
        int[] pts = points(s, b);
        boolean pay = canStudy(s, c);
        JsonArray groups = new JsonArray();
        int order = 0;
        for (JsonElement e : arr(b, "readings")) {
            JsonObject rd = e.getAsJsonObject();
            JsonArray details = new JsonArray();
            for (JsonElement sj : arr(rd, "subjects")) {
                JsonObject subject = sj.getAsJsonObject();
                int subjectId = subject.get("subjectId").getAsInt();
                List<JsonObject> qs = questions("subjectId", subjectId);
                int right = right(s, qs);
                int subjectStatus = !qs.isEmpty() && right == qs.size() ? 1 : 0;
                for (JsonElement be : arr(subject, "bullets")) {
                    JsonObject bl = be.getAsJsonObject();
                    int status = s.bulletStatus.getOrDefault(bl.get("bulletId").getAsInt(), 0);
                    JsonArray videos = new JsonArray();
                    for (JsonElement ve : arr(bl, "videos")) videos.add(video(ve.getAsJsonObject()));
                    details.add(obj("detailType", 1, "bulletId", bl.get("bulletId").getAsInt(), "bulletName", str(bl, "bulletName"),
                            "bulletOrder", ++order, "bulletStatus", status, "bulletIsImportance", flag(bl, "bulletIsImportance"),
                            "collected", false, "difficulty", bl.get("difficulty").getAsInt(),
                            "examFrequence", bl.get("examFrequence").getAsInt(), "durationString", clockText(seconds(bl)),
                            "subjectId", subjectId, "subjectName", str(subject, "subjectName"),
                            "subjectCompletedStatus", subjectStatus, "isCurrent", false, "updateType", 0, "updateLabel", "",
                            "videos", videos));
                }
                details.add(obj("detailType", 2, "subjectId", subjectId, "subjectName", str(subject, "subjectName"),
                        "subjectOrder", ++order, "subjectCompletedStatus", subjectStatus, "currentPoints", 10 * right,
                        "totalPoints", 10 * qs.size(), "pointsReachLevel", 0, "isCurrent", false, "updateLabel", "",
                        "videos", new JsonArray()));
            }
            JsonObject group = obj("groupId", b.get("groupId").getAsInt(), "groupName", str(b, "groupName"),
                    "hasPay", pay, "details", details);
            groups.add(obj("readingId", rd.get("readingId").getAsInt(), "readingName", str(rd, "readingName"),
                    "selectedGroupId", b.get("groupId").getAsInt(), "groups", List.of(group)));
        }
        List<JsonObject> bl = bullets(b);
        v.add("points", levels(pts[0], pts[1]));
        v.add("files", files(b));
        v.add("readingGroupList", groups);
        JsonObject last = srv.practice.lastSubmitted(s, bookId);
        v.addProperty("haveChallengeHistory", last != null);
        v.addProperty("videoComplete", !bl.isEmpty() && finished(s, bl) == bl.size());
        v.add("preChallenge", last == null ? JsonNull.INSTANCE : last);
        return ok(v);
    }

    /** V2SimpleBook: one row a video; a bullet with a liveId is a live class on this server's /live page. */
    private Reply miniBook(Store.Student s, int bookId) {
        JsonObject[] cb = book(bookId);
        JsonObject c = cb[0], b = cb[1];
        if (!canStudy(s, c)) throw new Fail(400, "尚未购买该课程，请购买后学习");
        JsonArray groups = new JsonArray();
        for (JsonElement e : arr(b, "readings")) {
            JsonObject rd = e.getAsJsonObject();
            JsonArray videos = new JsonArray();
            for (JsonElement sj : arr(rd, "subjects")) {
                JsonObject subject = sj.getAsJsonObject();
                for (JsonElement be : arr(subject, "bullets")) {
                    JsonObject bl = be.getAsJsonObject();
                    String liveId = str(bl, "liveId");
                    List<JsonElement> vs = new ArrayList<>();
                    arr(bl, "videos").forEach(vs::add);
                    if (vs.isEmpty()) vs.add(new JsonObject());
                    for (JsonElement ve : vs) {
                        JsonObject vd = ve.getAsJsonObject();
                        int duration = vd.has("duration") ? vd.get("duration").getAsInt() : 0;
                        videos.add(obj("bulletId", bl.get("bulletId").getAsInt(), "bulletName", str(bl, "bulletName"),
                                "bulletIsImportance", flag(bl, "bulletIsImportance"),
                                "bulletStatus", s.bulletStatus.getOrDefault(bl.get("bulletId").getAsInt(), 0),
                                "collected", false, "duration", duration, "durationText", clockText(duration),
                                "isLiveBullet", liveId != null, "liveId", liveId,
                                "liveURL", liveId == null ? null : "https://live.school.example/live/" + liveId, "lastProgress", 0,
                                "subjectId", subject.get("subjectId").getAsInt(), "subjectName", str(subject, "subjectName"),
                                "subjectCompletedStatus", 0, "videoId", vd.has("videoId") ? vd.get("videoId").getAsInt() : 0));
                    }
                }
            }
            groups.add(obj("readingId", rd.get("readingId").getAsInt(), "readingName", str(rd, "readingName"), "videos", videos));
        }
        List<JsonObject> bl = bullets(b);
        return ok(obj("bookId", bookId, "bookName", str(b, "bookName"), "bookIcon", str(b, "bookIcon"),
                "courseId", c.get("courseId").getAsInt(), "courseName", str(c, "courseName"), "courseIcon", str(c, "courseIcon"),
                "expireDate", expire(s, c), "completedRate", bl.isEmpty() ? 0f : (float) finished(s, bl) / bl.size(),
                "files", files(b), "readingGroupList", groups));
    }

    /** V2EarlyBook list: the course's early (preparatory) books; -1 = not bought. */
    private Reply earlyCourses(Store.Student s, JsonObject c) {
        JsonArray a = new JsonArray();
        for (JsonElement e : arr(c, "earlyBooks")) {
            JsonObject b = e.getAsJsonObject();
            a.add(obj("bookId", b.get("bookId").getAsInt(), "bookName", str(b, "bookName"), "bookIcon", str(b, "bookIcon"),
                    "bookStatus", canStudy(s, c) ? 1 : -1, "groupId", b.get("groupId").getAsInt(), "groupName", str(b, "groupName"),
                    "bookVideoDurationString", minutesText(seconds(b))));
        }
        return ok(a);
    }

    /** V2CourseVideoWrap: the course's books by group, with the student's last record in this course. */
    private Reply courseVideo(Store.Student s, JsonObject c) {
        Map<Integer, JsonObject> groups = new LinkedHashMap<>();
        Map<Integer, int[]> progress = new HashMap<>();
        for (JsonElement e : arr(c, "books")) {
            JsonObject b = e.getAsJsonObject();
            int gid = b.get("groupId").getAsInt();
            JsonObject g = groups.computeIfAbsent(gid, k -> obj("groupId", gid, "groupName", str(b, "groupName"),
                    "completedRate", 0f, "books", new JsonArray()));
            g.getAsJsonArray("books").add(v2Book(s, c, b));
            List<JsonObject> bl = bullets(b);
            int[] p = progress.computeIfAbsent(gid, k -> new int[2]);
            p[0] += finished(s, bl);
            p[1] += bl.size();
        }
        JsonArray list = new JsonArray();
        for (JsonObject g : groups.values()) {
            int[] p = progress.get(g.get("groupId").getAsInt());
            g.addProperty("completedRate", p[1] == 0 ? 0f : (float) p[0] / p[1]);
            list.add(g);
        }
        JsonObject last = s.lastRecord != null && s.lastRecord.has("courseId")
                && s.lastRecord.get("courseId").getAsInt() == c.get("courseId").getAsInt() ? s.lastRecord : null;
        return ok(obj("Course", List.of(obj("courseId", c.get("courseId").getAsInt(), "courseName", str(c, "courseName"),
                "cssClassName", str(c, "cssClassName"), "groups", list)), "lastRecord", last));
    }

    /** Book (the video-only screen's tree): readings with their counts, handouts. */
    private Reply oldBook(Store.Student s, int bookId) {
        JsonObject[] cb = book(bookId);
        JsonObject c = cb[0], b = cb[1];
        JsonArray readings = new JsonArray();
        for (JsonElement e : arr(b, "readings")) {
            JsonObject rd = e.getAsJsonObject();
            List<JsonObject> bl = new ArrayList<>();
            for (JsonElement sj : arr(rd, "subjects"))
                for (JsonElement be : arr(sj.getAsJsonObject(), "bullets")) bl.add(be.getAsJsonObject());
            readings.add(obj("readingId", rd.get("readingId").getAsInt(), "readingName", str(rd, "readingName"),
                    "readingPassed", finished(s, bl), "readingTotal", bl.size(), "readingVideoCount", bl.size(),
                    "readingVideoDuration", seconds(rd), "subjectCount", arr(rd, "subjects").size()));
        }
        List<JsonObject> bl = bullets(b);
        JsonArray files = files(b);
        for (JsonElement f : files) f.getAsJsonObject().remove("bookId");
        return ok(obj("bookId", bookId, "bookName", str(b, "bookName"), "bookIcon", str(b, "bookIcon"),
                "bookStatus", bookStatus(s, c, b), "bookPassed", finished(s, bl), "bookTotal", bl.size(),
                "bookVideoCount", bl.size(), "bookVideoDuration", seconds(b), "files", files, "readings", readings));
    }

    /** V2FreeCourse list of a free course's books. */
    private Reply freeBooks(Store.Student s, JsonObject c) {
        if (!flag(c, "free") && !flag(c, "trial")) throw new Fail(400, "该课程不是免费课程");
        JsonArray a = new JsonArray();
        for (JsonElement e : arr(c, "books")) {
            JsonObject b = e.getAsJsonObject();
            a.add(obj("bookId", b.get("bookId").getAsInt(), "bookName", str(b, "bookName"), "bookIcon", str(b, "bookIcon"),
                    "bookStatus", bookStatus(s, c, b), "groupId", b.get("groupId").getAsInt(), "groupName", str(b, "groupName"),
                    "videoCount", bullets(b).size(), "videoDuration", minutesText(seconds(b))));
        }
        return ok(a);
    }

    // ---------------------------------------------------------------- allcoursesandcards rows (Home)

    /** The extra rows of the course list: mock exams (0) for buyers, gift courses (2), the 0-yuan trial (4) for non-buyers. */
    static JsonArray extraGroups(Store st, Store.Student s, boolean anyBought) {
        JsonArray rows = new JsonArray();
        if (anyBought) rows.add(obj("courseId", 0, "groupType", 0, "groupName", "模考", "courseName", "模考大赛"));
        for (JsonObject c : st.list("courses")) {
            Store.Purchase p = s.purchase(c.get("courseId").getAsInt());
            JsonArray books = arr(c, "books");
            int firstBook = books.isEmpty() ? 0 : books.get(0).getAsJsonObject().get("bookId").getAsInt();
            if (flag(c, "gift") && p != null) {
                List<JsonObject> bl = new ArrayList<>();
                for (JsonElement b : books) bl.addAll(bullets(b.getAsJsonObject()));
                rows.add(obj("courseId", c.get("courseId").getAsInt(), "groupType", 2, "groupName", "赠课",
                        "courseName", str(c, "courseName"), "courseIcon", str(c, "courseIcon"), "expireDate", p.expireDate.toString(),
                        "completedRate", bl.isEmpty() ? 0f : (float) finished(s, bl) / bl.size(), "bookId", firstBook,
                        "canMarkVideo", p.course, "identificationStatus", s.identificationStatus));
            }
            if (flag(c, "trial") && !anyBought) {
                rows.add(obj("courseId", c.get("courseId").getAsInt(), "groupType", 4, "groupName", "0元试听",
                        "courseName", str(c, "courseName"), "courseIcon", str(c, "courseIcon"), "bookId", firstBook,
                        "identificationStatus", s.identificationStatus));
            }
        }
        return rows;
    }

    // ---------------------------------------------------------------- identity

    /** CheckResult: a valid 18-digit resident ID (check digit) held by no other student certifies the student (status 1). */
    private Reply idCheck(Req r) {
        Store.Student s = srv.me(r);
        String no = r.param("cardNo") == null ? null : StubServer.aesDecrypt(ID_KEY, ID_IV, r.param("cardNo"));
        String name = r.param("realName") == null ? null : StubServer.aesDecrypt(ID_KEY, ID_IV, r.param("realName"));
        if (no == null || name == null || name.isBlank()) return ok(checkResult(false, "认证信息无法识别，请重新填写"));
        no = no.trim().toUpperCase();
        if (!validResidentId(no)) return ok(checkResult(false, "身份证号码不正确，请核对后重新填写"));
        for (Store.Student other : st.students.values()) {
            if (other != s && no.equals(other.passportNo) && other.identificationStatus == 1)
                return ok(checkResult(false, "该身份证号码已被其他账号认证"));
        }
        s.realName = name.trim();
        s.passportNo = no;
        s.identificationStatus = 1;
        return ok(checkResult(true, "认证成功"));
    }

    /** GB 11643: 17 digits, a real birth date, and the check character. */
    static boolean validResidentId(String no) {
        if (!no.matches("\\d{17}[\\dX]")) return false;
        try {
            LocalDate.parse(no.substring(6, 10) + "-" + no.substring(10, 12) + "-" + no.substring(12, 14));
        } catch (DateTimeException e) {
            return false;
        }
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (no.charAt(i) - '0') * w[i];
        return "10X98765432".charAt(sum % 11) == no.charAt(17);
    }

    /** CheckResult: name, passport number and the photo (an image part) are kept; the status becomes 2 (under review). */
    private Reply passportSubmit(Req r) {
        Store.Student s = srv.meOrNull(r);
        if (s == null) return ok(checkResult(false, "您还没有登录或登录已过期，请重新登录"));   // the upload screen reads data as is
        Part photo = r.files.get("file");
        String name = r.param("username"), no = r.param("passportNo");
        if (name == null || name.isBlank() || no == null || no.trim().length() <= 3)
            return ok(checkResult(false, "请填写姓名和护照号"));
        if (photo == null || photo.bytes().length == 0 || !String.valueOf(photo.contentType()).startsWith("image/"))
            return ok(checkResult(false, "请上传清晰的证件照片"));
        st.putObject(PHOTO_BUCKET + "/passport/" + s.id + ".jpg", photo.contentType(), photo.bytes());
        s.realName = name.trim();
        s.passportNo = no.trim();
        s.identificationStatus = 2;
        return ok(checkResult(true, "证件已提交，等待审核"));
    }

    private static JsonObject checkResult(boolean passed, String message) {
        return obj("checkResult", passed, "checkMessage", message);
    }

    // ---------------------------------------------------------------- handouts

    /** The handout as a PDF made from the catalogue, for a student who may study the course (else 401/403/404). */
    private Reply handout(Req r) {
        Store.Student s = srv.meOrNull(r);
        if (s == null) throw StubServer.refuse(401, "请先登录");
        JsonObject c = course(r.arg(0));
        if (!canStudy(s, c)) throw StubServer.refuse(403, "尚未购买该课程");
        for (String key : new String[]{"books", "earlyBooks"}) {
            for (JsonElement e : arr(c, key)) {
                JsonObject b = e.getAsJsonObject();
                if (!b.get("bookId").getAsString().equals(r.arg(1))) continue;
                for (JsonElement f : arr(b, "files")) {
                    if (!f.getAsJsonObject().get("fileId").getAsString().equals(r.arg(2))) continue;
                    String course = str(c, "courseName"), book = str(b, "bookName"), file = str(f.getAsJsonObject(), "fileName");
                    return StubServer.file("application/pdf",
                            pdf(file, course + " · " + book, "课程：" + course, "书本：" + book, "讲义：" + file));
                }
            }
        }
        throw StubServer.refuse(404, "讲义不存在");
    }

    /**
     * A one-page PDF 1.4 with these lines on its page (Adobe's predefined Chinese font) and this title and
     * subject in its document information.
     */
    static byte[] pdf(String title, String subject, String... lines) {
        StringBuilder page = new StringBuilder("BT /F1 16 Tf 72 760 Td");
        for (int i = 0; i < lines.length; i++) page.append(i == 0 ? " " : " 0 -28 Td ").append(utf16Hex(lines[i])).append(" Tj");
        String text = page.append(" ET").toString();
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type0 /BaseFont /STSong-Light /Encoding /UniGB-UCS2-H /DescendantFonts [7 0 R] >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
                "<< /Title <FEFF" + utf16Hex(title).substring(1) + " /Subject <FEFF" + utf16Hex(subject).substring(1)
                        + " /Creator (stubserver) >>",
                "<< /Type /Font /Subtype /CIDFontType0 /BaseFont /STSong-Light"
                        + " /CIDSystemInfo << /Registry (Adobe) /Ordering (GB1) /Supplement 4 >> /FontDescriptor 8 0 R >>",
                "<< /Type /FontDescriptor /FontName /STSong-Light /Flags 6 /FontBBox [-25 -254 1000 880] /ItalicAngle 0"
                        + " /Ascent 880 /Descent -120 /CapHeight 880 /StemV 93 >>"};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        List<Integer> offsets = new ArrayList<>();
        write(out, "%PDF-1.4\n");
        for (int i = 0; i < objects.length; i++) {
            offsets.add(out.size());
            write(out, (i + 1) + " 0 obj\n" + objects[i] + "\nendobj\n");
        }
        int xref = out.size();
        StringBuilder x = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int o : offsets) x.append(String.format("%010d 00000 n \n", o));
        x.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R /Info 6 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        write(out, x.toString());
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String s) {
        out.writeBytes(s.getBytes(StandardCharsets.ISO_8859_1));
    }

    /** A PDF hex string of the text in UTF-16BE (UCS-2 for the UniGB-UCS2-H encoding). */
    static String utf16Hex(String s) {
        return "<" + HexFormat.of().withUpperCase().formatHex(s.getBytes(StandardCharsets.UTF_16BE)) + ">";
    }

    // ---------------------------------------------------------------- pages

    /** The 0-yuan trial page: the trial course and its books. */
    private Reply trialPage(Req r) {
        JsonObject c = course(r.arg(0));
        if (!flag(c, "trial")) throw StubServer.refuse(404, "试听课程不存在");
        StringBuilder body = new StringBuilder("<ul class=\"books\">");
        for (JsonElement e : arr(c, "books")) {
            JsonObject b = e.getAsJsonObject();
            body.append("<li>").append(Pages.escape(str(b, "bookName"))).append("（").append(minutesText(seconds(b))).append("）</li>");
        }
        return StubServer.html(Pages.page(Pages.escape(str(c, "courseName")), body.append("</ul>").toString()));
    }

    /** The live class page of a live bullet. */
    private Reply livePage(Req r) {
        for (JsonObject c : st.list("courses"))
            for (JsonElement b : arr(c, "books"))
                for (JsonObject bl : bullets(b.getAsJsonObject()))
                    if (r.arg(0).equals(str(bl, "liveId")))
                        return StubServer.html(Pages.page(Pages.escape(str(bl, "bulletName")),
                                "<p class=\"course\">" + Pages.escape(str(c, "courseName")) + "</p>"
                                        + "<p class=\"start\">开播时间：" + Pages.escape(str(bl, "liveStart")) + "</p>"));
        throw StubServer.refuse(404, "直播不存在");
    }
}
