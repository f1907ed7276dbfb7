// Stand-in for the app's own backend (which can't be had here): what V2HomeActivity and its tabs
// load: app config (AES), update check,
// important notices, the course list and study record, messages and Q&A tags/lists/counts.
// Answers are computed from the catalogue and the student's data.
package stubserver;

import com.google.gson.*;
import stubserver.StubServer.*;

import java.time.*;
import java.util.*;
import java.util.function.Predicate;

import static stubserver.StubServer.obj;
import static stubserver.StubServer.ok;
import static stubserver.Store.arr;
import static stubserver.Store.str;

final class Home {
    /** V2HomeActivity decrypts app/config's data with these (its literals, mended to 16 characters). */
    static final String CONFIG_KEY = "AES_KEY_PLACEHOL", CONFIG_IV = "AES_IV_PLACEHOLD";

    private final StubServer srv;
    private final Store st;

    Home(StubServer srv) {
        this.srv = srv;
        this.st = srv.store;
    }

    void routes() {
        srv.get("app/config", r -> ok(StubServer.aesEncrypt(CONFIG_KEY, CONFIG_IV, StubServer.GSON.toJson(st.data.get("config")))));
        srv.get("app/v1/android/apk/official", this::latestRelease);
        srv.get("app/v1/unread/important", this::unreadImportant);
        srv.post("app/v1/important/read", r -> {
            srv.me(r).readImportant.add(r.intParam("messageId"));
            return ok(true);
        });
        srv.post("app/v1/important/action", r -> {
            Store.Student s = srv.me(r);
            s.importantActions.put(r.intParam("messageId"), r.intParam("action"));
            s.readImportant.add(r.intParam("messageId"));
            return ok(true);
        });
        srv.get("nuxt/app/tree/allcoursesandcards", this::courses);
        srv.get("nuxt/app/tree/studyrecord/v2", r -> ok(srv.me(r).lastRecord));
        srv.get("message/unread", r -> ok(obj("count", unread(srv.me(r)))));
        srv.get("message", this::messages);
        srv.get("message/*", r -> {
            Store.Student s = srv.me(r);
            int id = Integer.parseInt(r.arg(0));
            if (st.list("messages").stream().noneMatch(m -> m.get("messageId").getAsInt() == id)) throw new Fail(404, "消息不存在");
            s.readMessages.add(id);
            return ok(true);
        });
        srv.post("questions/offline/sync", r -> {
            Store.Student s = srv.me(r);
            for (String key : new String[]{"questionLogs", "bulletLogs", "startBulletLogs", "offlineVideoLogs"}) {
                s.offlineLogs.addAll(arr(r.json, key));
            }
            srv.videos.applyOffline(s, r.json);
            return ok(true);
        });
        srv.get("web/v4/public/qa/tags", r -> ok(st.data.get("qaTags")));
        srv.get("nuxt/public/qa/question/list/*/*/*/*/*", r -> qaList(r, srv.meOrNull(r)));
        srv.get("nuxt/qa/question/list/*/*/*/*/*", r -> qaList(r, srv.me(r)));
        srv.get("web/v4/qa/changes/count", r -> {
            int[] c = qaCounts(srv.me(r));
            return ok(obj("myQuestionsCount", c[0], "myAnswersCount", c[1], "myFollowsCount", c[2],
                    "totalChangeCount", c[0] + c[1] + c[2]));
        });
    }

    // ---------------------------------------------------------------- config, update, notices

    /** UpdateModel of the stored latest release; newVersionCode says whether it is newer than the caller's. */
    private Reply latestRelease(Req r) {
        JsonObject rel = st.data.getAsJsonObject("latestRelease");
        int latest = rel.get("versionCode").getAsInt();
        String sent = r.param("versionCode") != null ? r.param("versionCode") : r.headers.getFirst("app-version");
        int mine = intOr(sent, -1);
        JsonObject m = rel.deepCopy();
        m.addProperty("newVersionCode", mine < 0 || latest > mine ? latest : mine);
        m.addProperty("disable", rel.has("disable") && rel.get("disable").getAsBoolean());
        Reply rep = ok(m);
        rep.message = mine >= 0 && latest <= mine ? "当前已是最新版本" : "最新版本 " + latest;
        return rep;
    }

    /** ListWraper<ImportantMessage>: unread notices; "after buy" ones only for students who bought something. */
    private Reply unreadImportant(Req r) {
        Store.Student s = srv.me(r);
        JsonArray list = new JsonArray();
        for (JsonObject m : st.list("importantMessages")) {
            boolean afterBuy = m.get("sentAfterBuy").getAsBoolean();
            if (s.readImportant.contains(m.get("messageId").getAsInt()) || afterBuy && s.purchases.isEmpty()) continue;
            list.add(m);
        }
        return ok(obj("list", list));
    }

    // ---------------------------------------------------------------- courses

    /** V2CourseGroupWrap: mock exams (0), bought (1), gift (2), free (3) and 0-yuan trial (4) rows, in that order. */
    private Reply courses(Req r) {
        Store.Student s = srv.me(r);
        JsonArray groups = new JsonArray();
        boolean anyBought = false;
        for (JsonObject c : st.list("courses")) {
            boolean free = c.has("free") && c.get("free").getAsBoolean();
            Store.Purchase p = s.purchase(c.get("courseId").getAsInt());
            if (!free && p == null || Courses.flag(c, "gift") || Courses.flag(c, "trial")) continue;
            anyBought |= p != null;
            groups.add(courseGroup(s, c, p, free));
        }
        List<JsonElement> rows = new ArrayList<>(groups.asList());
        rows.addAll(Courses.extraGroups(st, s, anyBought).asList());
        rows.sort(Comparator.comparingInt(g -> g.getAsJsonObject().get("groupType").getAsInt()));
        return ok(obj("courses", rows, "onlyFreeCourse", !anyBought));
    }

    /** V2CourseGroup, with progress computed from the student's bullet and answer records. */
    private JsonObject courseGroup(Store.Student s, JsonObject c, Store.Purchase p, boolean free) {
        int courseId = c.get("courseId").getAsInt();
        int bullets = 0, done = 0, books = 0, booksDone = 0, firstBook = 0, released = 0;
        for (JsonElement b : arr(c, "books")) {
            List<Integer> ids = bulletIds(b.getAsJsonObject());
            long finished = ids.stream().filter(id -> s.bulletStatus.getOrDefault(id, 0) == 2).count();
            bullets += ids.size();
            done += (int) finished;
            books++;
            if (Courses.released(b.getAsJsonObject())) released++;
            if (!ids.isEmpty() && finished == ids.size()) booksDone++;
            if (firstBook == 0) firstBook = b.getAsJsonObject().get("bookId").getAsInt();
        }
        int questions = 0, answered = 0, right = 0;
        for (JsonObject q : st.list("questions")) {
            if (q.get("courseId").getAsInt() != courseId) continue;
            questions++;
            Integer status = s.answerStatus.get(q.get("questionId").getAsInt());
            if (status != null) answered++;
            if (status != null && status == 1) right++;
        }
        int cards = c.has("flashCardCount") ? c.get("flashCardCount").getAsInt() : 0;
        String expire = p == null ? str(c, "expireDate") : p.expireDate.toString();
        return obj("courseId", courseId, "courseName", str(c, "courseName"), "courseType", str(c, "courseType"),
                "groupType", free ? 3 : 1, "groupName", free ? "免费公开课" : "我的课程",
                "cssClassName", str(c, "cssClassName"), "courseIcon", str(c, "courseIcon"),
                "courseStatus", p != null && p.course ? 1 : 0,
                "questionLibStatus", p != null && p.questionLib ? 1 : 0,
                "flashCardStatus", cards == 0 ? 1 : p != null && p.flashCard ? 3 : 2, "flashCardCount", cards,
                "identificationStatus", s.identificationStatus, "canMarkVideo", p != null && p.course,
                "hasRedeemed", p != null, "expireDate", expire, "questionExpireDate", expire, "flashCardExpireDate", expire,
                "completedRate", bullets == 0 ? 0f : (float) done / bullets, "completedBooks", booksDone, "totalBooks", books,
                "numOfBookReleased", released, "bookId", firstBook, "divisionLevel", 0,
                "totalQuestionsCount", questions, "questionsCount", answered, "totalQuestionsRightCount", right,
                "questionProcess", (questions == 0 ? 0 : answered * 100 / questions) + "%");
    }

    static List<Integer> bulletIds(JsonObject book) {
        List<Integer> ids = new ArrayList<>();
        for (JsonElement rd : arr(book, "readings"))
            for (JsonElement sj : arr(rd.getAsJsonObject(), "subjects"))
                for (JsonElement bl : arr(sj.getAsJsonObject(), "bullets"))
                    ids.add(bl.getAsJsonObject().get("bulletId").getAsInt());
        return ids;
    }

    // ---------------------------------------------------------------- messages

    private int unread(Store.Student s) {
        return (int) st.list("messages").stream().filter(m -> !s.readMessages.contains(m.get("messageId").getAsInt())).count();
    }

    /** NotificationMessageResponse{list, count}: 10 a page, newest first, check = read. */
    private Reply messages(Req r) {
        Store.Student s = srv.me(r);
        int page = Math.max(1, intOr(r.param("pageNo"), 1));
        List<JsonObject> all = st.list("messages");
        all.sort(Comparator.comparing((JsonObject m) -> str(m, "publishTime")).reversed());
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * 10; i < Math.min(all.size(), page * 10); i++) {
            JsonObject m = all.get(i).deepCopy();
            m.addProperty("check", s.readMessages.contains(m.get("messageId").getAsInt()));
            list.add(m);
        }
        return ok(obj("list", list, "count", all.size()));
    }

    // ---------------------------------------------------------------- Q&A

    /** QAList for latest | waiting (public) and myquestion | myanswer | myfollows; tag 0 = all; pages from 1. */
    private Reply qaList(Req r, Store.Student me) {
        String type = r.arg(0);
        int courseTag = intOr(r.arg(1), 0), bookTag = intOr(r.arg(2), 0);
        int page = Math.max(1, intOr(r.arg(3), 1)), size = Math.max(1, intOr(r.arg(4), 10));
        int myId = me == null ? -1 : me.id;
        Predicate<JsonObject> kind = switch (type) {
            case "latest" -> t -> true;
            case "waiting" -> t -> arr(t, "answers").isEmpty();
            case "myquestion" -> t -> t.get("studentId").getAsInt() == myId;
            case "myanswer" -> t -> answeredBy(t, myId) != null;
            case "myfollows" -> t -> ids(t, "followers").contains(myId);
            default -> throw new Fail(404, "未知的问答列表类型: " + type);
        };
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject t : st.list("qaThreads")) {
            if (courseTag != 0 && t.get("courseTagId").getAsInt() != courseTag) continue;
            if (bookTag != 0 && t.get("bookTagId").getAsInt() != bookTag) continue;
            if (kind.test(t)) found.add(t);
        }
        found.sort(Comparator.comparing((JsonObject t) -> str(t, "publishTime")).reversed());
        JsonArray questions = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(found.size(), page * size); i++) questions.add(qaBaseInfo(found.get(i), me));
        int[] c = me == null ? new int[3] : qaCounts(me);
        return ok(obj("itemsCount", found.size(), "pagesCount", (found.size() + size - 1) / size,
                "myQuestionsCount", c[0], "myAnswersCount", c[1], "myFollowsCount", c[2], "questions", questions));
    }

    /** QABaseInfo */
    private JsonObject qaBaseInfo(JsonObject t, Store.Student me) {
        int qid = t.get("questionId").getAsInt();
        Store.Student author = st.students.get(t.get("studentId").getAsInt());
        boolean mine = me != null && author == me;
        JsonArray tags = new JsonArray();
        for (JsonElement ct : arr(st.data, "qaTags")) {
            JsonObject cto = ct.getAsJsonObject();
            if (cto.get("courseTagId").getAsInt() != t.get("courseTagId").getAsInt()) continue;
            tags.add(obj("questionId", qid, "tagId", cto.get("courseTagId").getAsInt(), "tagName", str(cto, "courseTagName")));
            for (JsonElement bt : arr(cto, "tags")) {
                JsonObject bto = bt.getAsJsonObject();
                if (bto.get("bookTagId").getAsInt() == t.get("bookTagId").getAsInt())
                    tags.add(obj("questionId", qid, "tagId", bto.get("bookTagId").getAsInt(), "tagName", str(bto, "bookTagName")));
            }
        }
        boolean accepted = false;
        for (JsonElement a : arr(t, "answers")) accepted |= a.getAsJsonObject().get("accepted").getAsBoolean();
        return obj("questionId", qid, "qaTitle", str(t, "title"),
                "userNickName", author == null ? "学员" : author.nickname, "avatar", author == null ? null : author.avatar,
                "publishTime", Instant.parse(str(t, "publishTime")).toEpochMilli(),
                "numOfView", t.get("views").getAsInt(), "numOfAnswer", arr(t, "answers").size(),
                "numOfLikes", ids(t, "thumbers").size(), "numOfDislikes", t.get("dislikes").getAsInt(),
                "isAccept", accepted, "newMessage", me == null ? 0 : newAnswers(t, me),
                "thumbers", mine ? nicknames(ids(t, "thumbers")) : "", "followers", mine ? nicknames(ids(t, "followers")) : "",
                "tags", tags);
    }

    /** New answers by others since the student last saw the thread: {my questions, my answers, my follows}. */
    private int[] qaCounts(Store.Student me) {
        int[] c = new int[3];
        for (JsonObject t : st.list("qaThreads")) {
            int n = newAnswers(t, me);
            if (t.get("studentId").getAsInt() == me.id) c[0] += n;
            else if (answeredBy(t, me.id) != null) c[1] += n;
            else if (ids(t, "followers").contains(me.id)) c[2] += n;
        }
        return c;
    }

    private int newAnswers(JsonObject t, Store.Student me) {
        long since = me.qaSeen.getOrDefault(t.get("questionId").getAsInt(), 0L);
        JsonObject mine = answeredBy(t, me.id);
        if (t.get("studentId").getAsInt() != me.id && mine != null)
            since = Math.max(since, Instant.parse(str(mine, "time")).toEpochMilli());
        else if (t.get("studentId").getAsInt() != me.id && !ids(t, "followers").contains(me.id)) return 0;
        int n = 0;
        for (JsonElement e : arr(t, "answers")) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("studentId").getAsInt() != me.id && Instant.parse(str(a, "time")).toEpochMilli() > since) n++;
        }
        return n;
    }

    private static JsonObject answeredBy(JsonObject t, int studentId) {
        for (JsonElement e : arr(t, "answers"))
            if (e.getAsJsonObject().get("studentId").getAsInt() == studentId) return e.getAsJsonObject();
        return null;
    }

    static List<Integer> ids(JsonObject o, String key) {
        List<Integer> out = new ArrayList<>();
        for (JsonElement e : arr(o, key)) out.add(e.getAsInt());
        return out;
    }

    private String nicknames(List<Integer> ids) {
        List<String> names = new ArrayList<>();
        for (int id : ids) {
            Store.Student s = st.students.get(id);
            if (s != null) names.add(s.nickname);
        }
        return String.join("、", names);
    }

    // ---------------------------------------------------------------- helpers

    static int intOr(String v, int dflt) {
        try {
            return Integer.parseInt(v);
        } catch (Exception e) {
            return dflt;
        }
    }
}
