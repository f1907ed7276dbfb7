// Stand-in for the app's own backend (which can't be had here): the Q&A thread itself:
// detail, ask, answer, accept, likes, comments, follow, complaints, search, the tag
// picker's tags, and the uploaded images. Threads live in data.json "qaThreads" (the lists and counts
// in Home.java read the same threads); each question body carries its own answerId for likes and comments.
package stubserver;

import com.google.gson.*;
import stubserver.StubServer.*;

import java.time.*;
import java.time.temporal.ChronoUnit;
import java.util.*;

import static stubserver.Home.ids;
import static stubserver.Home.intOr;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.ok;
import static stubserver.Store.arr;
import static stubserver.Store.str;

/**
 * Registers each Q&A route on the StubServer in routes(), and every handler reads or edits the
 * JsonObjects of the store's "qaThreads" array in place, so a write shows up in the next request.
 * Writers go through paid(), which throws a 403 Fail unless the caller is a current student;
 * detail also serves a caller who is not signed in. Question bodies and answers draw ids from one
 * answerId range (the highest plus one), which lets item() serve both for votes and comments.
 * Failures are raised as Fail exceptions and not returned as replies.
 */
final class QA {
    private static final String NOT_PAID = "您还不是付费学员，不能使用此功能";

    private final StubServer srv;
    private final Store st;
    private final List<JsonObject> complaints = new ArrayList<>();

    QA(StubServer srv) {
        this.srv = srv;
        this.st = srv.store;
    }

    void routes() {
        srv.get("nuxt/public/qa/question/*", this::detail);
        srv.get("nuxt/qa/cpataginfo", this::tagInfo);
        srv.post("web/v2/qa/question/new", this::ask);
        srv.post("web/v2/qa/answer/new", this::answer);
        srv.post("web/v2/qa/answer/accept", this::accept);
        srv.post("web/v2/qa/thumb", this::thumb);
        srv.post("web/v2/qa/answer/comment", this::comment);
        srv.post("web/v4/qa/follow/confirm", r -> follow(r, true));
        srv.post("web/v4/qa/follow/cancel", r -> follow(r, false));
        srv.post("nuxt/qa/complain", this::complain);
        srv.post("web/v3/public/qa/search", this::search);
        srv.get("/*/android/*", r -> {                     // the editor's image address: qa-prod's object
            Store.StoredObject o = st.objects.get("qa-prod/" + r.path);
            if (o == null) throw StubServer.refuse(404, "NoSuchKey");
            return StubServer.file(o.contentType(), o.bytes());
        });
    }

    // ---------------------------------------------------------------- reading

    /** QADetail; counts the view and marks the thread seen by the caller. */
    private Reply detail(Req r) {
        Store.Student me = srv.meOrNull(r);
        JsonObject t = thread(intOr(r.arg(0), 0));
        t.addProperty("views", t.get("views").getAsInt() + 1);
        int myId = me == null ? -1 : me.id;
        if (me != null) me.qaSeen.put(t.get("questionId").getAsInt(), System.currentTimeMillis());
        Instant published = Instant.parse(str(t, "publishTime"));
        Store.Student author = st.students.get(t.get("studentId").getAsInt());
        JsonArray answers = new JsonArray(), tags = new JsonArray();
        boolean accepted = false;
        for (JsonElement e : arr(t, "answers")) {
            JsonObject a = e.getAsJsonObject();
            accepted |= a.get("accepted").getAsBoolean();
            Instant time = Instant.parse(str(a, "time"));
            JsonObject v = person(a.get("studentId").getAsInt());
            v.addProperty("qaAnswerId", a.get("answerId").getAsInt());
            v.addProperty("qaAnswerContent", str(a, "content"));
            v.addProperty("answerDate", time.toEpochMilli());
            v.addProperty("answerDateText", dateText(time));
            v.addProperty("answerDateDaysAgo", daysAgo(time));
            v.addProperty("isAccept", a.get("accepted").getAsBoolean());
            v.addProperty("isNewAnswer", me != null && time.toEpochMilli() > me.qaSeen.getOrDefault(t.get("questionId").getAsInt(), 0L));
            v.addProperty("isThumb", voted(a, myId) ? 1 : 0);
            v.addProperty("numOfLikes", arr(a, "thumbers").size());
            v.addProperty("numOfDislikes", arr(a, "dislikers").size());
            v.addProperty("numOfNewComment", 0);
            v.add("comments", comments(a));
            answers.add(v);
        }
        for (JsonElement e : tagsOf(t)) {
            JsonObject tag = e.getAsJsonObject();
            tags.add(obj("questionId", t.get("questionId").getAsInt(), "tagId", tag.get("tagId").getAsInt(), "tagName", str(tag, "tagName")));
        }
        return ok(obj("qaQuestionId", t.get("questionId").getAsInt(), "userId", t.get("studentId").getAsInt(),
                "userNickName", author == null ? "学员" : author.nickname, "avatar", author == null ? null : author.avatar,
                "qaTitle", str(t, "title"), "qaContent", str(t, "content"), "qaQuestionBody", str(t, "content"),
                "isFollowed", ids(t, "followers").contains(myId), "isAccept", accepted,
                "qaAnswerId", t.get("answerId").getAsInt(), "isThumb", voted(t, myId) ? 1 : 0,
                "numOfView", t.get("views").getAsInt(), "numOfAnswer", answers.size(),
                "numOfLikes", arr(t, "thumbers").size(), "numOfDislikes", t.get("dislikes").getAsInt(),
                "numOfNewAnswer", 0, "numOfNewComment", 0,
                "publishTime", Store.iso(published), "currentServerTime", Store.iso(Instant.now()),
                "publishTimeText", dateText(published), "publishTimeDaysAgo", daysAgo(published), "source", "app",
                "tags", tags, "answers", answers, "teacherAnswers", new JsonArray(), "comments", comments(t)));
    }

    /** V2TagResponse: the same course / book tag ids as web/v4/public/qa/tags, and the caller's CPA asking chances. */
    private Reply tagInfo(Req r) {
        Store.Student me = srv.me(r);
        JsonObject rules = st.data.getAsJsonObject("qaCpa");
        int free = rules.get("freeQuestions").getAsInt(), asked = 0;
        JsonArray tags = new JsonArray();
        for (JsonElement e : arr(st.data, "qaTags")) {
            JsonObject c = e.getAsJsonObject();
            JsonArray subs = new JsonArray();
            for (JsonElement b : arr(c, "tags"))
                subs.add(obj("tagId", b.getAsJsonObject().get("bookTagId").getAsInt(), "tagName", str(b.getAsJsonObject(), "bookTagName"),
                        "tagCategory", str(c, "category"), "subTags", new JsonArray()));
            tags.add(obj("tagId", c.get("courseTagId").getAsInt(), "tagName", str(c, "courseTagName"),
                    "tagCategory", str(c, "category"), "subTags", subs));
        }
        for (JsonObject t : st.list("qaThreads"))
            if (t.get("studentId").getAsInt() == me.id && "CPA".equals(category(t.get("courseTagId").getAsInt()))) asked++;
        return ok(obj("cpainfo", obj("askingChances", Math.max(0, free - asked), "bonusPoint", 0, "freeQuestions", free,
                "pointsPerQuestion", rules.get("pointsPerQuestion").getAsInt()), "tags", tags));
    }

    /** {total, qas:[{questionId, question, answer}]}: threads whose title, text or answers hold the words, newest first. */
    private Reply search(Req r) {
        String q = String.valueOf(r.param("queryString")).trim().toLowerCase();
        int page = Math.max(0, intOr(r.param("pageIndex"), 0)), size = Math.max(1, intOr(r.param("pageSize"), 0));
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject t : st.list("qaThreads")) {
            StringBuilder text = new StringBuilder(str(t, "title")).append(str(t, "content"));
            for (JsonElement a : arr(t, "answers")) text.append(str(a.getAsJsonObject(), "content"));
            if (!q.isEmpty() && text.toString().toLowerCase().contains(q)) found.add(t);
        }
        found.sort(Comparator.comparing((JsonObject t) -> str(t, "publishTime")).reversed());
        JsonArray qas = new JsonArray();
        for (int i = page * size; i < Math.min(found.size(), (page + 1) * size); i++) {
            JsonObject t = found.get(i);
            JsonArray answers = arr(t, "answers");
            qas.add(obj("questionId", t.get("questionId").getAsInt(), "question", "<p>" + Pages.escape(str(t, "title")) + "</p>",
                    "answer", answers.isEmpty() ? "" : str(answers.get(0).getAsJsonObject(), "content")));
        }
        return ok(obj("total", found.size(), "qas", qas));
    }

    // ---------------------------------------------------------------- writing

    /** A paid student asks: title ≤ 64, text ≤ 2000, a known course tag (and its book tag). */
    private Reply ask(Req r) {
        Store.Student me = paid(r);
        String title = String.valueOf(r.param("qaTitle")).trim(), content = r.param("qaContent");
        if (title.isEmpty() || title.length() > 64) throw new Fail(400, "标题不能为空且不能超过64个字");
        if (content == null || content.replaceAll("<[^>]*>", "").trim().length() > 2000) throw new Fail(400, "内容不能超过2000个字");
        int courseTag = 0, bookTag = 0;
        for (JsonElement e : arr(r.json, "tagIds")) {
            int id = e.getAsInt();
            for (JsonObject c : st.list("qaTags")) {
                if (c.get("courseTagId").getAsInt() == id) courseTag = id;
                for (JsonElement b : arr(c, "tags")) if (b.getAsJsonObject().get("bookTagId").getAsInt() == id) { courseTag = c.get("courseTagId").getAsInt(); bookTag = id; }
            }
        }
        if (courseTag == 0) throw new Fail(400, "请选择问题的标签");
        for (JsonObject t : st.list("qaThreads")) {
            if (t.get("studentId").getAsInt() == me.id && title.equals(str(t, "title"))) {
                Reply rep = ok(obj("hasQuestioned", true, "postSuccess", false));
                rep.message = "你已经提过相同的问题了";
                return rep;
            }
        }
        JsonObject t = obj("questionId", nextId("questionId", st.list("qaThreads")), "answerId", nextAnswerId(), "studentId", me.id,
                "title", title, "content", content, "courseTagId", courseTag, "bookTagId", bookTag,
                "publishTime", Store.iso(Instant.now()), "views", 0, "dislikes", 0, "thumbers", new JsonArray(), "dislikers", new JsonArray(),
                "followers", new JsonArray(), "comments", new JsonArray(), "answers", new JsonArray());
        st.data.getAsJsonArray("qaThreads").add(t);
        return ok(obj("hasQuestioned", false, "postSuccess", true));
    }

    /** A paid student answers a question once. */
    private Reply answer(Req r) {
        Store.Student me = paid(r);
        JsonObject t = thread(intOr(r.param("questionId"), 0));
        String content = r.param("answer");
        if (content == null || content.trim().isEmpty()) throw new Fail(400, "回答不能为空");
        for (JsonElement a : arr(t, "answers")) {
            if (a.getAsJsonObject().get("studentId").getAsInt() == me.id) {
                Reply rep = ok(obj("hasQuestioned", true));
                rep.message = "你已经回答过这个问题了";
                return rep;
            }
        }
        t.getAsJsonArray("answers").add(obj("answerId", nextAnswerId(), "studentId", me.id, "content", content,
                "time", Store.iso(Instant.now()), "accepted", false, "thumbers", new JsonArray(), "dislikers", new JsonArray(),
                "comments", new JsonArray()));
        return ok(obj("hasQuestioned", false));
    }

    /** The asker accepts one answer to their question. */
    private Reply accept(Req r) {
        Store.Student me = paid(r);
        int answerId = intOr(r.param("answerId"), 0);
        for (JsonObject t : st.list("qaThreads")) {
            for (JsonElement e : arr(t, "answers")) {
                JsonObject a = e.getAsJsonObject();
                if (a.get("answerId").getAsInt() != answerId) continue;
                if (t.get("studentId").getAsInt() != me.id) throw new Fail(403, "只有提问者可以采纳回答");
                for (JsonElement other : arr(t, "answers"))
                    if (other.getAsJsonObject().get("accepted").getAsBoolean()) throw new Fail(400, "这个问题已经采纳过回答了");
                a.addProperty("accepted", true);
                return ok(true);
            }
        }
        throw new Fail(404, "回答不存在");
    }

    /** One vote per student on a question body or an answer: 1 likes, anything else dislikes. */
    private Reply thumb(Req r) {
        Store.Student me = paid(r);
        JsonObject item = item(intOr(r.param("answerId"), 0));
        if (voted(item, me.id)) throw new Fail(400, "你已经评价过了");
        item.getAsJsonArray(intOr(r.param("thumbType"), 0) == 1 ? "thumbers" : "dislikers").add(me.id);
        if (item.has("dislikes")) item.addProperty("dislikes", arr(item, "dislikers").size());   // a question body's count, as the lists read it
        return ok(true);
    }

    /** A comment on a question body or an answer. */
    private Reply comment(Req r) {
        Store.Student me = paid(r);
        JsonObject item = item(intOr(r.param("answerId"), 0));
        String text = r.param("comment");
        if (text == null || text.isEmpty()) throw new Fail(400, "评论不能为空");
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject t : st.list("qaThreads")) {
            for (JsonElement c : arr(t, "comments")) all.add(c.getAsJsonObject());
            for (JsonElement a : arr(t, "answers")) for (JsonElement c : arr(a.getAsJsonObject(), "comments")) all.add(c.getAsJsonObject());
        }
        item.getAsJsonArray("comments").add(obj("commentId", nextId("commentId", all), "studentId", me.id, "content", text,
                "time", Store.iso(Instant.now())));
        return ok(true);
    }

    private Reply follow(Req r, boolean on) {
        Store.Student me = paid(r);
        JsonObject t = thread(intOr(r.param("questionId"), 0));
        if (t.get("studentId").getAsInt() == me.id) throw new Fail(400, "不能关注自己的问题");
        JsonArray followers = t.getAsJsonArray("followers");
        followers.remove(new JsonPrimitive(me.id));
        if (on) followers.add(me.id);
        return ok(true);
    }

    /** A complaint of at least 10 characters about a question, an answer or a comment, kept for review. */
    private Reply complain(Req r) {
        Store.Student me = srv.me(r);
        String content = r.param("content");
        if (content == null || content.trim().length() < 10) throw new Fail(400, "举报详细内容不能少于10个字");
        if (r.param("qaQuestionId") == null && r.param("qaAnswerId") == null) throw new Fail(400, "请指明举报的内容");
        complaints.add(obj("studentId", me.id, "qaQuestionId", r.param("qaQuestionId"), "qaAnswerId", r.param("qaAnswerId"),
                "qaCommentId", r.param("qaCommentId"), "content", content.trim(), "time", Store.iso(Instant.now())));
        Reply rep = ok(true);
        rep.message = "举报成功，我们会尽快处理";
        return rep;
    }

    // ---------------------------------------------------------------- helpers

    private Store.Student paid(Req r) {
        Store.Student me = srv.me(r);
        if (!me.currentStudent()) throw new Fail(403, NOT_PAID);
        return me;
    }

    private JsonObject thread(int questionId) {
        for (JsonObject t : st.list("qaThreads")) if (t.get("questionId").getAsInt() == questionId) return t;
        throw new Fail(404, "问题不存在");
    }

    /** A question body (by its answerId) or an answer. */
    private JsonObject item(int answerId) {
        for (JsonObject t : st.list("qaThreads")) {
            if (t.get("answerId").getAsInt() == answerId) return t;
            for (JsonElement a : arr(t, "answers")) if (a.getAsJsonObject().get("answerId").getAsInt() == answerId) return a.getAsJsonObject();
        }
        throw new Fail(404, "回答不存在");
    }

    private int nextAnswerId() {
        List<JsonObject> all = new ArrayList<>(st.list("qaThreads"));
        for (JsonObject t : st.list("qaThreads")) for (JsonElement a : arr(t, "answers")) all.add(a.getAsJsonObject());
        return nextId("answerId", all);
    }

    private static int nextId(String key, List<JsonObject> items) {
        return items.stream().mapToInt(o -> o.get(key).getAsInt()).max().orElse(0) + 1;
    }

    private JsonArray comments(JsonObject item) {
        JsonArray out = new JsonArray();
        int answerId = item.get("answerId").getAsInt();
        for (JsonElement e : arr(item, "comments")) {
            JsonObject c = e.getAsJsonObject();
            Instant time = Instant.parse(str(c, "time"));
            JsonObject v = person(c.get("studentId").getAsInt());
            v.addProperty("qaCommentId", c.get("commentId").getAsInt());
            v.addProperty("qaAnswerId", answerId);
            v.addProperty("content", str(c, "content"));
            v.addProperty("commentTime", time.toEpochMilli());
            v.addProperty("commentTimeText", dateText(time));
            v.addProperty("commentTimeDaysAgo", daysAgo(time));
            out.add(v);
        }
        return out;
    }

    private JsonObject person(int studentId) {
        Store.Student s = st.students.get(studentId);
        return obj("userId", studentId, "userNickName", s == null ? "学员" : s.nickname, "avatar", s == null ? null : s.avatar);
    }

    /** The thread's course tag and book tag as {tagId, tagName}. */
    private JsonArray tagsOf(JsonObject t) {
        JsonArray out = new JsonArray();
        for (JsonObject c : st.list("qaTags")) {
            if (c.get("courseTagId").getAsInt() != t.get("courseTagId").getAsInt()) continue;
            out.add(obj("tagId", c.get("courseTagId").getAsInt(), "tagName", str(c, "courseTagName")));
            for (JsonElement b : arr(c, "tags"))
                if (b.getAsJsonObject().get("bookTagId").getAsInt() == t.get("bookTagId").getAsInt())
                    out.add(obj("tagId", t.get("bookTagId").getAsInt(), "tagName", str(b.getAsJsonObject(), "bookTagName")));
        }
        return out;
    }

    private String category(int courseTagId) {
        for (JsonObject c : st.list("qaTags")) if (c.get("courseTagId").getAsInt() == courseTagId) return str(c, "category");
        return null;
    }

    private static boolean voted(JsonObject item, int studentId) {
        return ids(item, "thumbers").contains(studentId) || ids(item, "dislikers").contains(studentId);
    }

    private static String dateText(Instant t) {
        return LocalDate.ofInstant(t, ZoneOffset.UTC).toString();
    }

    private static int daysAgo(Instant t) {
        return (int) ChronoUnit.DAYS.between(t, Instant.now());
    }
}
