// Stand-in for the app's own backend (which can't be had here): the question bank (practices,
// knowledge-point practice, book challenges, the profile settings). Questions come from data.json
// "questions"; their content goes out AES-encrypted with the key V2Practices decrypts with. The app
// grades on the device and posts the status; the server checks it against the stored key, keeps each
// student's answers, wrong counts, marks, notes, reports, the running practice / subject practice /
// book challenge, and computes points and levels from the answers it stored. Only a live
// question-bank purchase opens a course's questions.
package stubserver;

import com.google.gson.*;
import stubserver.StubServer.*;

import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.function.Predicate;

import static stubserver.StubServer.obj;
import static stubserver.StubServer.ok;
import static stubserver.Store.arr;
import static stubserver.Store.str;

final class Practice {
    /** V2Practices.getDecryptContent decrypts with these (its key literal mended to 16 characters). */
    static final String QUESTION_KEY = "QUESTION_KEY_PLH", QUESTION_IV = "KEY_PLACEHOLDER_";
    private static final int POINTS = 10;                                   // points per question answered right

    private final StubServer srv;
    private final Store st;
    private final Map<Integer, Mine> mine = new HashMap<>();

    /** A student's question-bank state. */
    private static final class Mine {
        final Map<Integer, Integer> wrongTimes = new HashMap<>();          // questionId -> times answered wrong
        final Map<Integer, String> answers = new HashMap<>();              // questionId -> last answer
        final Set<Integer> marked = new HashSet<>();
        final Map<Integer, JsonObject> notes = new HashMap<>();            // questionId -> QuestionNote
        final JsonArray reports = new JsonArray();
        Map<Integer, Integer> before;                                       // answers when the running practice began
        int practiceCourse;
        final Map<Integer, Map<Integer, Integer>> subjectBefore = new HashMap<>();   // subjectId -> answers before
        final List<Challenge> challenges = new ArrayList<>();
        Challenge running;
    }

    private static final class Challenge {
        int id, bookId;
        long startTime, submitTime;
        boolean submitted;
        final List<Integer> questions = new ArrayList<>();
        final Map<Integer, Integer> status = new LinkedHashMap<>();        // questionId -> 1 / -1
        Map<Integer, Integer> before;
    }

    Practice(StubServer srv) {
        this.srv = srv;
        this.st = srv.store;
    }

    void routes() {
        srv.post("nuxt/app/question/commonlist", this::commonList);
        srv.get("nuxt/app/question/commonlist/after", this::commonAfter);
        srv.get("nuxt/app/question/commonlist/filter/*/*", this::filter);
        srv.get("nuxt/app/question/typelist/*", this::typeList);
        srv.get("nuxt/app/tree/dropdown/*", r -> ok(tree(srv.me(r), courseArg(r), q -> true)));
        srv.get("nuxt/app/question/mywronglisttree/*", this::wrongTree);
        srv.get("nuxt/app/question/mycollectiontree/*", r -> {
            Store.Student s = srv.me(r);
            return ok(tree(s, courseArg(r), q -> mine(s).marked.contains(id(q))));
        });
        srv.get("nuxt/app/question/mycollection/remove/*", r -> {
            Store.Student s = srv.me(r);
            int courseId = courseArg(r);
            mine(s).marked.removeIf(id -> question(id).get("courseId").getAsInt() == courseId);
            return ok(true);
        });
        srv.get("nuxt/app/question/subject/before/*", r -> {
            Store.Student s = srv.me(r);
            int subjectId = r.intArg(0);
            openSubject(s, subjectId);
            mine(s).subjectBefore.put(subjectId, new HashMap<>(s.answerStatus));
            return ok(subjectLevel(subjectId, s.answerStatus));
        });
        srv.get("nuxt/app/question/subject/after/*", this::subjectAfter);
        srv.get("nuxt/app/question/subject/*", r -> {
            Store.Student s = srv.me(r);
            int subjectId = r.intArg(0);
            openSubject(s, subjectId);
            mine(s).subjectBefore.putIfAbsent(subjectId, new HashMap<>(s.answerStatus));
            return ok(rows(s, questions(q -> q.get("subjectId").getAsInt() == subjectId)));
        });
        srv.post("nuxt/app/question/report", r -> {
            Store.Student s = srv.me(r);
            String comment = r.param("comment");
            if (comment == null || comment.isBlank()) throw new Fail(400, "请填写纠错内容");
            int questionId = (int) Double.parseDouble(r.param("questionId"));
            questionOrSub(questionId);
            mine(s).reports.add(obj("questionId", questionId, "comment", comment));
            return ok(true);
        });
        srv.post("nuxt/app/question/*/answer", r -> ok(answer(srv.me(r), r, r.intArg(0), null)));
        srv.post("nuxt/app/question/*/challegeanswer", r -> ok(answer(srv.me(r), r, r.intArg(0), null)));
        srv.post("nuxt/app/question/*/mark", r -> {
            Store.Student s = srv.me(r);
            int questionId = r.intArg(0);
            open(s, course(questionOrSub(questionId)));
            if ((int) Double.parseDouble(r.param("isMark")) == 1) mine(s).marked.add(questionId);
            else mine(s).marked.remove(questionId);
            return ok("success");
        });
        srv.get("nuxt/app/question/*/*", r -> ok(practices(srv.me(r), r.intArg(0), r.intArg(1))));
        srv.get("notes/question/*", r -> {
            Store.Student s = srv.me(r);
            int questionId = r.intArg(0);
            JsonObject q = questionOrSub(questionId);
            JsonObject note = mine(s).notes.get(questionId);
            return ok(note != null ? note : obj("questionId", questionId, "groupId", 0, "courseId", course(q), "content", ""));
        });
        srv.post("notes/question/save", r -> {
            Store.Student s = srv.me(r);
            int questionId = (int) Double.parseDouble(r.param("questionId"));
            JsonObject q = questionOrSub(questionId);
            String group = r.param("groupId");
            mine(s).notes.put(questionId, obj("questionId", questionId, "groupId", group == null ? 0 : (int) Double.parseDouble(group),
                    "courseId", course(q), "content", r.param("content") == null ? "" : r.param("content")));
            return ok(true);
        });
        srv.get("nuxt/qa/question/list/referal/*", this::related);
        srv.post("nuxt/student/profile/update", r -> {
            Store.Student s = srv.me(r);
            if (r.param("turnOnVoice") != null) s.turnOnVoice = Boolean.parseBoolean(r.param("turnOnVoice"));
            if (r.param("autoRemoveWronglist") != null) s.autoRemoveWronglist = Boolean.parseBoolean(r.param("autoRemoveWronglist"));
            if (r.param("videoSpeed") != null) s.videoSpeed = (int) Double.parseDouble(r.param("videoSpeed"));
            return ok(srv.profileJson(s));
        });
        srv.get("nuxt/app/challenge/before/*", this::challengeBefore);
        srv.get("nuxt/app/challenge/detail/*/*", this::challengeDetail);
        srv.get("nuxt/app/challenge/question/*/*", r -> ok(practices(srv.me(r), r.intArg(0), r.intArg(1))));
        srv.post("nuxt/app/challenge/answer", r -> {
            Store.Student s = srv.me(r);
            Challenge c = mine(s).running;
            if (c == null || c.submitted) throw new Fail(400, "没有进行中的挑战");
            int questionId = (int) Double.parseDouble(r.param("questionId"));
            if (!c.questions.contains(questionId)) throw new Fail(400, "该题不在本次挑战中");
            return ok(answer(s, r, questionId, c));
        });
        srv.get("nuxt/app/challenge/save", r -> {
            if (mine(srv.me(r)).running == null) throw new Fail(400, "没有进行中的挑战");
            return ok(true);
        });
        srv.get("nuxt/app/challenge/after/*", this::challengeAfter);
        srv.get("nuxt/app/challenge/history/*", r -> {
            Store.Student s = srv.me(r);
            int bookId = r.intArg(0);
            JsonArray list = new JsonArray();
            DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm").withZone(ZoneOffset.UTC);
            for (Challenge c : mine(s).challenges) {
                if (c.bookId != bookId || !c.submitted) continue;
                int right = (int) c.status.values().stream().filter(v -> v == 1).count();
                list.add(obj("id", c.id, "startTime", f.format(Instant.ofEpochMilli(c.startTime)),
                        "submitTime", f.format(Instant.ofEpochMilli(c.submitTime)), "totalCount", c.questions.size(),
                        "correctCount", right, "wrongCount", c.status.size() - right));
            }
            return ok(list);
        });
    }

    // ---------------------------------------------------------------- catalogue

    private Mine mine(Store.Student s) {
        return mine.computeIfAbsent(s.id, k -> new Mine());
    }

    private static int id(JsonObject q) {
        return q.get("questionId").getAsInt();
    }

    private static int course(JsonObject q) {
        return q.get("courseId").getAsInt();
    }

    private List<JsonObject> questions(Predicate<JsonObject> which) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject q : st.list("questions")) if (which.test(q)) out.add(q);
        return out;
    }

    private JsonObject question(int questionId) {
        for (JsonObject q : st.list("questions")) if (id(q) == questionId) return q;
        throw new Fail(404, "题目不存在");
    }

    /** A question, or for a sub-question its parent. */
    private JsonObject questionOrSub(int questionId) {
        for (JsonObject q : st.list("questions")) {
            if (id(q) == questionId) return q;
            for (JsonElement sub : arr(q.getAsJsonObject("content"), "subQuestions"))
                if (sub.getAsJsonObject().get("questionId").getAsInt() == questionId) return q;
        }
        throw new Fail(404, "题目不存在");
    }

    /** The sub-question's own record, or the question itself. */
    private JsonObject answerKey(int questionId) {
        JsonObject q = questionOrSub(questionId);
        if (id(q) == questionId) return q;
        for (JsonElement sub : arr(q.getAsJsonObject("content"), "subQuestions"))
            if (sub.getAsJsonObject().get("questionId").getAsInt() == questionId) return sub.getAsJsonObject();
        throw new Fail(404, "题目不存在");
    }

    private List<JsonObject> books(int courseId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement b : arr(st.course(courseId), "books")) out.add(b.getAsJsonObject());
        return out;
    }

    private int courseOfBook(int bookId) {
        for (JsonObject c : st.list("courses"))
            for (JsonElement b : arr(c, "books")) if (b.getAsJsonObject().get("bookId").getAsInt() == bookId) return c.get("courseId").getAsInt();
        throw new Fail(404, "书不存在");
    }

    /** subjectId -> {subjectName, bookId, courseId} */
    private JsonObject subject(int subjectId) {
        for (JsonObject c : st.list("courses"))
            for (JsonElement b : arr(c, "books"))
                for (JsonElement rd : arr(b.getAsJsonObject(), "readings"))
                    for (JsonElement sj : arr(rd.getAsJsonObject(), "subjects"))
                        if (sj.getAsJsonObject().get("subjectId").getAsInt() == subjectId)
                            return obj("subjectId", subjectId, "subjectName", str(sj.getAsJsonObject(), "subjectName"),
                                    "bookId", b.getAsJsonObject().get("bookId").getAsInt(), "courseId", c.get("courseId").getAsInt());
        throw new Fail(404, "知识点不存在");
    }

    /** The question bank of a course opens only under a live purchase with it. */
    private void open(Store.Student s, int courseId) {
        Store.Purchase p = s.purchase(courseId);
        if (p == null || !p.questionLib) throw new Fail(400, "尚未购买该课程的题库或已过期");
    }

    private void openSubject(Store.Student s, int subjectId) {
        open(s, subject(subjectId).get("courseId").getAsInt());
    }

    private int courseArg(Req r) {
        int courseId = r.intArg(0);
        st.course(courseId);
        return courseId;
    }

    // ---------------------------------------------------------------- lists

    /** [V2PracticesQuestionList] */
    private JsonArray rows(Store.Student s, List<JsonObject> qs) {
        JsonArray list = new JsonArray();
        for (JsonObject q : qs) {
            int bookId = q.get("bookId").getAsInt();
            list.add(obj("questionId", id(q), "bookId", bookId, "bookName", str(st.book(bookId), "bookName"),
                    "bookOrder", books(course(q)).indexOf(st.book(bookId)) + 1,
                    "questionStatus", s.answerStatus.getOrDefault(id(q), 0), "marked", mine(s).marked.contains(id(q)),
                    "isCurrent", false));
        }
        return list;
    }

    private static boolean any(JsonObject q, String key, int value) {
        return value == -1 || value == 0 || q.get(key).getAsInt() == value;
    }

    /** In the wrong list: answered wrong at least once (and, with auto-remove, not since answered right). */
    private boolean wrong(Store.Student s, JsonObject q) {
        int times = mine(s).wrongTimes.getOrDefault(id(q), 0);
        return times > 0 && !(s.autoRemoveWronglist && s.answerStatus.getOrDefault(id(q), 0) == 1);
    }

    private static boolean wrongTimes(int times, int wanted) {
        return wanted == -1 || (wanted >= 3 ? times >= 3 : times == wanted);
    }

    private boolean hasAttributes(JsonObject q, JsonArray wanted) {
        for (JsonElement w : wanted) {
            JsonObject a = w.getAsJsonObject();
            boolean found = false;
            for (JsonElement e : arr(q, "attributes")) {
                JsonObject qa = e.getAsJsonObject();
                found |= qa.get("group").getAsInt() == (int) a.get("group").getAsDouble()
                        && str(qa, "typeValue").equals(a.get("typeValue").getAsString());
            }
            if (!found) return false;
        }
        return true;
    }

    /** The questions of a practice; starts the running practice that commonlist/after sums up. */
    private Reply commonList(Req r) {
        Store.Student s = srv.me(r);
        int courseId = (int) Double.parseDouble(r.param("courseId"));
        st.course(courseId);
        open(s, courseId);
        int type = (int) Double.parseDouble(r.param("practiceType"));
        int book = num(r, "bookId"), reading = num(r, "readingId"), subject = num(r, "subjectId"), bullet = num(r, "bulletId");
        int wrongCount = num(r, "wrongCount"), limit = num(r, "limit");
        JsonArray attribute = r.json.has("attribute") && r.json.get("attribute").isJsonArray() ? r.json.getAsJsonArray("attribute") : new JsonArray();
        Mine m = mine(s);
        Predicate<JsonObject> where = q -> course(q) == courseId;
        Predicate<JsonObject> place = q -> any(q, "bookId", book) && any(q, "readingId", reading) && any(q, "subjectId", subject);
        where = switch (type) {
            case 1, 4, 5, 7 -> where;
            case 2 -> where.and(place).and(q -> m.marked.contains(id(q)));
            case 3 -> where.and(place).and(q -> wrong(s, q) && wrongTimes(m.wrongTimes.get(id(q)), wrongCount));
            case 6 -> where.and(q -> hasAttributes(q, attribute));
            case 8 -> where.and(place).and(q -> any(q, "bulletId", bullet) && hasAttributes(q, attribute));
            case 9 -> where.and(place);
            default -> throw new Fail(400, "错误的练习类型: " + type);
        };
        List<JsonObject> qs = questions(where);
        if (Boolean.parseBoolean(r.param("random"))) Collections.shuffle(qs);
        if (limit > 0 && qs.size() > limit) qs = qs.subList(0, limit);
        m.before = new HashMap<>(s.answerStatus);
        m.practiceCourse = courseId;
        return ok(rows(s, qs));
    }

    /** V2Practices, its content encrypted. */
    private JsonObject practices(Store.Student s, int courseId, int questionId) {
        JsonObject q = question(questionId);
        if (course(q) != courseId) throw new Fail(404, "题目不属于该课程");
        open(s, courseId);
        Mine m = mine(s);
        JsonObject courseTag = courseTag(courseId), bookTag = bookTag(courseTag, q.get("bookId").getAsInt());
        JsonArray subs = new JsonArray();
        for (JsonElement e : arr(q.getAsJsonObject("content"), "subQuestions")) {
            JsonObject sub = e.getAsJsonObject();
            int subId = sub.get("questionId").getAsInt();
            subs.add(obj("questionId", subId, "questionType", str(sub, "questionType"), "answer", str(sub, "answer"),
                    "isMarked", m.marked.contains(subId), "questionStatus", s.answerStatus.getOrDefault(subId, 0)));
        }
        JsonObject note = m.notes.get(questionId);
        return obj("questionId", questionId, "questionType", str(q, "questionType"), "answer", str(q, "answer"),
                "enMongoContent", StubServer.aesEncrypt(QUESTION_KEY, QUESTION_IV, q.get("content").toString()),
                "isMarked", m.marked.contains(questionId), "groupId", note == null ? 0 : note.get("groupId").getAsInt(),
                "questionStatus", s.answerStatus.getOrDefault(questionId, 0),
                "courseTagId", courseTag == null ? 0 : courseTag.get("courseTagId").getAsInt(),
                "courseTagName", courseTag == null ? str(st.course(courseId), "courseName") : str(courseTag, "courseTagName"),
                "bookTagId", bookTag == null ? 0 : bookTag.get("bookTagId").getAsInt(),
                "bookTagName", bookTag == null ? str(st.book(q.get("bookId").getAsInt()), "bookName") : str(bookTag, "bookTagName"),
                "noDefiniteQuestion", false, "wrongCount", m.wrongTimes.getOrDefault(questionId, 0), "list", subs);
    }

    /** The Q&A tag of a course / book: the tag of the same name (spaces aside). */
    private JsonObject courseTag(int courseId) {
        String name = str(st.course(courseId), "courseName").replace(" ", "");
        for (JsonElement t : arr(st.data, "qaTags"))
            if (str(t.getAsJsonObject(), "courseTagName").replace(" ", "").equals(name)) return t.getAsJsonObject();
        return null;
    }

    private JsonObject bookTag(JsonObject courseTag, int bookId) {
        if (courseTag == null) return null;
        for (JsonElement t : arr(courseTag, "tags"))
            if (str(t.getAsJsonObject(), "bookTagName").equals(str(st.book(bookId), "bookName"))) return t.getAsJsonObject();
        return null;
    }

    /**
     * Checks the app's status against the stored key, stores it (a wrong answer counts in the
     * wrong list), and answers V2QuestionStatus with the levels before and after.
     */
    private JsonObject answer(Store.Student s, Req r, int questionId, Challenge challenge) {
        JsonObject q = questionOrSub(questionId), key = answerKey(questionId);
        open(s, course(q));
        String given = r.param("answer") == null ? "" : r.param("answer");
        String type = str(key, "questionType");
        int status = type.startsWith("QA") ? 1 : given.equals(str(key, "answer")) ? 1 : -1;
        int sent = r.param("questionStatus") == null ? status : (int) Double.parseDouble(r.param("questionStatus"));
        if (sent != status) throw new Fail(400, "作答结果与答案不符");
        int subjectId = q.get("subjectId").getAsInt(), bookId = q.get("bookId").getAsInt();
        Map<Integer, Integer> before = new HashMap<>(s.answerStatus);
        Mine m = mine(s);
        if (challenge != null) challenge.status.put(questionId, status);
        m.answers.put(questionId, given);
        if (status == -1) m.wrongTimes.merge(questionId, 1, Integer::sum);
        s.answerStatus.put(questionId, status);
        if (id(q) != questionId) s.answerStatus.put(id(q), parentStatus(s, q));
        return obj("questionStatus", status,
                "subjectBeforeLevel", subjectLevel(subjectId, before).get("layerLevel").getAsInt(),
                "subjectCurrentLevel", subjectLevel(subjectId, s.answerStatus).get("layerLevel").getAsInt(),
                "bookBeforeLevel", level(points(qsOfBook(bookId), before), total(qsOfBook(bookId))),
                "bookCurrentLevel", level(points(qsOfBook(bookId), s.answerStatus), total(qsOfBook(bookId))),
                "courseBeforeLevel", courseLevel(course(q), before), "courseCurrentLevel", courseLevel(course(q), s.answerStatus),
                "reachDivisionUpLevel", courseLevel(course(q), s.answerStatus) > courseLevel(course(q), before));
    }

    /** A compound question counts right when all its sub-questions were answered right. */
    private int parentStatus(Store.Student s, JsonObject q) {
        int status = 1;
        for (JsonElement sub : arr(q.getAsJsonObject("content"), "subQuestions")) {
            int v = s.answerStatus.getOrDefault(sub.getAsJsonObject().get("questionId").getAsInt(), 0);
            if (v == 0) return 0;
            if (v == -1) status = -1;
        }
        return status;
    }

    // ---------------------------------------------------------------- points and levels

    private List<JsonObject> qsOfBook(int bookId) {
        return questions(q -> q.get("bookId").getAsInt() == bookId);
    }

    private static int total(List<JsonObject> qs) {
        return qs.size() * POINTS;
    }

    private static int points(List<JsonObject> qs, Map<Integer, Integer> answers) {
        return (int) qs.stream().filter(q -> answers.getOrDefault(id(q), 0) == 1).count() * POINTS;
    }

    /** 0 nothing right yet, 1 some, 2 from 60%, 3 all. */
    private static int level(int points, int total) {
        return points == 0 || total == 0 ? 0 : points >= total ? 3 : points * 10 >= total * 6 ? 2 : 1;
    }

    private int courseLevel(int courseId, Map<Integer, Integer> answers) {
        List<JsonObject> qs = questions(q -> course(q) == courseId);
        return level(points(qs, answers), total(qs));
    }

    /** V2SubjectLevelup */
    private JsonObject subjectLevel(int subjectId, Map<Integer, Integer> answers) {
        List<JsonObject> qs = questions(q -> q.get("subjectId").getAsInt() == subjectId);
        int points = points(qs, answers), total = total(qs), layer2 = (total * 6 + 9) / 10;
        return obj("subjectId", subjectId, "subjectName", str(subject(subjectId), "subjectName"), "layerLevel", level(points, total),
                "currentPoints", points, "totalPoints", total, "subPoints", Math.max(0, layer2 - points),
                "pointsReachLevel", points >= layer2 ? 3 : 2, "questionsCount", qs.size(),
                "layer2Points", layer2, "layer2QuestionCount", (layer2 + POINTS - 1) / POINTS,
                "layer3Points", total, "layer3QuestionCount", qs.size());
    }

    /** V2LevelUpResult / V2CommonSubjectResult of a subject between two answer sets. */
    private JsonObject subjectChange(int subjectId, Map<Integer, Integer> before, Map<Integer, Integer> after) {
        JsonObject b = subjectLevel(subjectId, before), a = subjectLevel(subjectId, after);
        int was = b.get("layerLevel").getAsInt(), now = a.get("layerLevel").getAsInt();
        return obj("subjectId", subjectId, "subjectName", str(a, "subjectName"), "beforeLayerLevel", was, "layerLevel", now,
                "layerStatus", Integer.compare(now, was), "beforePoint", b.get("currentPoints").getAsInt(),
                "currentPoints", a.get("currentPoints").getAsInt(), "totalPoints", a.get("totalPoints").getAsInt(),
                "subPoints", a.get("subPoints").getAsInt(), "subPointsBefore", b.get("subPoints").getAsInt());
    }

    /** V2Book of each book of the course with its points and level. */
    private JsonArray bookList(int courseId, Map<Integer, Integer> answers) {
        JsonArray list = new JsonArray();
        for (JsonObject b : books(courseId)) {
            int bookId = b.get("bookId").getAsInt();
            List<JsonObject> qs = qsOfBook(bookId);
            list.add(obj("bookId", bookId, "bookName", str(b, "bookName"), "bookIcon", str(b, "bookIcon"), "courseId", courseId,
                    "groupId", b.get("groupId").getAsInt(), "groupName", str(b, "groupName"),
                    "currentPoints", points(qs, answers), "totalPoints", total(qs), "bookLevel", level(points(qs, answers), total(qs)),
                    "currentColor", level(points(qs, answers), total(qs)), "divisionLevel", courseLevel(courseId, answers),
                    "points", levelPoints(total(qs))));
        }
        return list;
    }

    /** [V2BookLevel] of the three levels of a book. */
    private static JsonArray levelPoints(int total) {
        JsonArray a = new JsonArray();
        int layer2 = (total * 6 + 9) / 10;
        a.add(obj("start", 0, "end", Math.max(0, layer2 - 1), "currentRate", 0f));
        a.add(obj("start", layer2, "end", Math.max(layer2, total - 1), "currentRate", 0.6f));
        a.add(obj("start", total, "end", total, "currentRate", 1f));
        return a;
    }

    private Set<Integer> subjectsOf(List<JsonObject> qs) {
        Set<Integer> ids = new LinkedHashSet<>();
        for (JsonObject q : qs) ids.add(q.get("subjectId").getAsInt());
        return ids;
    }

    /** V2CommonResult of the running practice (the answers since its list was loaded). */
    private Reply commonAfter(Req r) {
        Store.Student s = srv.me(r);
        Mine m = mine(s);
        if (m.before == null) throw new Fail(400, "没有进行中的练习");
        int courseId = m.practiceCourse;
        Map<Integer, Integer> before = m.before, after = s.answerStatus;
        List<JsonObject> touched = questions(q -> course(q) == courseId && !Objects.equals(before.get(id(q)), after.get(id(q))));
        JsonArray books = new JsonArray();
        int gain = 0, lost = 0, up = 0, down = 0, skills = 0;
        for (JsonObject b : books(courseId)) {
            int bookId = b.get("bookId").getAsInt();
            List<JsonObject> mineInBook = touched.stream().filter(q -> q.get("bookId").getAsInt() == bookId).toList();
            if (mineInBook.isEmpty()) continue;
            JsonArray subjects = new JsonArray();
            for (int subjectId : subjectsOf(mineInBook)) {
                JsonObject c = subjectChange(subjectId, before, after);
                subjects.add(c);
                skills++;
                int delta = c.get("currentPoints").getAsInt() - c.get("beforePoint").getAsInt();
                if (delta > 0) gain += delta;
                else lost -= delta;
                if (c.get("layerStatus").getAsInt() > 0) up++;
                if (c.get("layerStatus").getAsInt() < 0) down++;
            }
            List<JsonObject> qs = qsOfBook(bookId);
            int was = level(points(qs, before), total(qs)), now = level(points(qs, after), total(qs));
            books.add(obj("bookId", bookId, "bookName", str(b, "bookName"), "beforeBookLevel", was, "bookLevelUpTo", now,
                    "bookLevelUp", now > was, "layerStatus", Integer.compare(now, was), "currentColor", now, "subjectsList", subjects));
        }
        List<JsonObject> all = questions(q -> course(q) == courseId);
        m.before = null;
        return ok(obj("courseId", courseId, "totalPoints", points(all, after), "gainPoints", gain, "lostPoint", lost,
                "skillsCount", skills, "upSkillsCount", up, "downSkillsCount", down,
                "isCourseLevelUp", courseLevel(courseId, after) > courseLevel(courseId, before),
                "courseLevelUpTo", courseLevel(courseId, after), "books", books, "bookList", bookList(courseId, after)));
    }

    /** V2SubjectLevelupResult of the subject practice. */
    private Reply subjectAfter(Req r) {
        Store.Student s = srv.me(r);
        int subjectId = r.intArg(0);
        openSubject(s, subjectId);
        Map<Integer, Integer> before = mine(s).subjectBefore.remove(subjectId);
        if (before == null) before = new HashMap<>(s.answerStatus);
        JsonObject sub = subject(subjectId);
        int bookId = sub.get("bookId").getAsInt(), courseId = sub.get("courseId").getAsInt();
        List<JsonObject> qs = qsOfBook(bookId);
        int was = level(points(qs, before), total(qs)), now = level(points(qs, s.answerStatus), total(qs));
        return ok(obj("beforeSubject", subjectLevel(subjectId, before), "afterSubject", subjectLevel(subjectId, s.answerStatus),
                "bookCurrentPoints", points(qs, s.answerStatus), "bookTotalPoints", total(qs), "bookLevel", was,
                "bookLevelUpTo", now, "isBookLevelUp", now > was,
                "isCourseLevelUp", courseLevel(courseId, s.answerStatus) > courseLevel(courseId, before),
                "courseLevelUpTo", courseLevel(courseId, s.answerStatus), "currentColor", now,
                "divisionLevel", courseLevel(courseId, s.answerStatus), "bookIcon", str(st.book(bookId), "bookIcon"),
                "bookList", bookList(courseId, s.answerStatus), "points", levelPoints(total(qs))));
    }

    // ---------------------------------------------------------------- trees and filters

    /** [V2PracticeBookQuestionCount] of the course's questions that pass `which` (readings and subjects never null). */
    private JsonArray tree(Store.Student s, int courseId, Predicate<JsonObject> which) {
        open(s, courseId);
        Mine m = mine(s);
        JsonArray books = new JsonArray();
        for (JsonObject b : books(courseId)) {
            JsonArray readings = new JsonArray();
            int bookCount = 0;
            for (JsonElement rd : arr(b, "readings")) {
                JsonArray subjects = new JsonArray();
                int readingCount = 0;
                for (JsonElement sj : arr(rd.getAsJsonObject(), "subjects")) {
                    int subjectId = sj.getAsJsonObject().get("subjectId").getAsInt();
                    List<JsonObject> qs = questions(q -> q.get("subjectId").getAsInt() == subjectId && which.test(q));
                    int[] times = new int[4];
                    for (JsonObject q : qs) times[Math.min(3, m.wrongTimes.getOrDefault(id(q), 0))]++;
                    subjects.add(obj("subjectId", subjectId, "subjectName", str(sj.getAsJsonObject(), "subjectName"),
                            "subjectQuesttionCount", qs.size(), "questionWrongCount1", times[1],
                            "questionWrongCount2", times[2], "questionWrongCount3", times[3]));
                    readingCount += qs.size();
                }
                JsonObject reading = rd.getAsJsonObject();
                readings.add(obj("readingId", reading.get("readingId").getAsInt(), "readingName", str(reading, "readingName"),
                        "questionCount", readingCount, "subjects", subjects));
                bookCount += readingCount;
            }
            books.add(obj("bookId", b.get("bookId").getAsInt(), "bookName", str(b, "bookName"), "questionCount", bookCount,
                    "readings", readings));
        }
        return books;
    }

    /** V2PracticeWrongResponse */
    private Reply wrongTree(Req r) {
        Store.Student s = srv.me(r);
        int courseId = courseArg(r);
        JsonArray counts = new JsonArray();
        for (String[] kv : new String[][]{{"1", "错1次"}, {"2", "错2次"}, {"3", "错3次及以上"}}) counts.add(obj("key", kv[0], "value", kv[1]));
        return ok(obj("mywrongCountList", counts, "mywrongQuestionTree", tree(s, courseId, q -> wrong(s, q))));
    }

    /** [V2SepcailQuestionCount] of the attribute types of the course's questions. */
    private Reply typeList(Req r) {
        Store.Student s = srv.me(r);
        int courseId = courseArg(r);
        open(s, courseId);
        Map<String, JsonObject> types = new LinkedHashMap<>();
        for (JsonObject q : questions(q -> course(q) == courseId))
            for (JsonElement e : arr(q, "attributes")) {
                JsonObject a = e.getAsJsonObject();
                JsonObject t = types.computeIfAbsent(a.get("group").getAsInt() + "/" + str(a, "typeValue"), k -> obj(
                        "group", a.get("group").getAsInt(), "groupName", str(a, "groupName"), "typeName", str(a, "typeName"),
                        "typeValue", str(a, "typeValue"), "questionCount", 0));
                t.addProperty("questionCount", t.get("questionCount").getAsInt() + 1);
            }
        JsonArray list = new JsonArray();
        types.values().forEach(list::add);
        return ok(list);
    }

    /** [V2PracticeFreedomSelectBox]: 1 books of a course, 2 readings of a book, 3 subjects of a reading, 4 bullets of a subject. */
    private Reply filter(Req r) {
        srv.me(r);
        int type = r.intArg(0), parent = r.intArg(1);
        String[][] levels = {{"books", "bookId", "bookName"}, {"readings", "readingId", "readingName"},
                {"subjects", "subjectId", "subjectName"}, {"bullets", "bulletId", "bulletName"}};
        if (type < 1 || type > 4) throw new Fail(400, "错误的筛选类型");
        List<JsonObject> level = st.list("courses");
        String parentKey = "courseId";
        for (int i = 0; i < type - 1; i++) {
            List<JsonObject> next = new ArrayList<>();
            for (JsonObject o : level) for (JsonElement e : arr(o, levels[i][0])) next.add(e.getAsJsonObject());
            level = next;
            parentKey = levels[i][1];
        }
        JsonArray list = new JsonArray();
        for (JsonObject o : level) {
            if (o.get(parentKey).getAsInt() != parent) continue;
            int order = 0;
            for (JsonElement e : arr(o, levels[type - 1][0])) {
                JsonObject c = e.getAsJsonObject();
                list.add(obj("filterId", c.get(levels[type - 1][1]).getAsInt(), "filterName", str(c, levels[type - 1][2]), "filterOrder", ++order));
            }
        }
        return ok(list);
    }

    // ---------------------------------------------------------------- related Q&A threads

    /** [RelatedQuestion] of the Q&A threads asked about this question (data.json "questionThreads" or a thread's questionId link). */
    private Reply related(Req r) {
        srv.me(r);
        int questionId = r.intArg(0);
        questionOrSub(questionId);
        Set<Integer> threads = new HashSet<>();
        for (JsonObject link : st.list("questionThreads"))
            if (link.get("questionId").getAsInt() == questionId) threads.add(link.get("qaQuestionId").getAsInt());
        JsonArray list = new JsonArray();
        for (JsonObject t : st.list("qaThreads")) {
            boolean linked = t.has("practiceQuestionId") && t.get("practiceQuestionId").getAsInt() == questionId;
            if (!linked && !threads.contains(t.get("questionId").getAsInt())) continue;
            Store.Student author = st.students.get(t.get("studentId").getAsInt());
            list.add(obj("qaQuestionId", t.get("questionId").getAsInt(), "qaTitle", str(t, "title"), "formatQATitle", str(t, "title"),
                    "qaContent", str(t, "content"), "nickname", author == null ? "学员" : author.nickname,
                    "avatar", author == null ? null : author.avatar, "studentId", t.get("studentId").getAsInt(),
                    "numOfAnswer", arr(t, "answers").size(), "numOfLikes", arr(t, "thumbers").size(),
                    "numOfDislikes", t.get("dislikes").getAsInt(), "publishTime", str(t, "publishTime").replace(".000", "")));
        }
        return ok(list);
    }

    // ---------------------------------------------------------------- book challenge

    private Challenge lastOf(Mine m, int bookId) {
        Challenge last = null;
        for (Challenge c : m.challenges) if (c.bookId == bookId) last = c;
        return last;
    }

    /** The student's last handed-in challenge of a book (V2Challenge), or null: bookrecommend's history. */
    JsonObject lastSubmitted(Store.Student s, int bookId) {
        Challenge last = null;
        for (Challenge c : mine(s).challenges) if (c.bookId == bookId && c.submitted) last = c;
        return challengeJson(s, last);
    }

    private JsonObject challengeJson(Store.Student s, Challenge c) {
        if (c == null) return null;
        int right = (int) c.status.values().stream().filter(v -> v == 1).count();
        return obj("id", c.id, "bookId", c.bookId, "studentId", s.id, "startTime", c.startTime, "submitTime", c.submitTime,
                "submitted", c.submitted, "totalCount", c.questions.size(), "correctCount", right, "wrongCount", c.status.size() - right);
    }

    /** V2ChallengeLevelUp of a book. */
    private Reply challengeBefore(Req r) {
        Store.Student s = srv.me(r);
        int bookId = r.intArg(0);
        open(s, courseOfBook(bookId));
        Mine m = mine(s);
        List<JsonObject> qs = qsOfBook(bookId);
        JsonArray subjects = new JsonArray();
        for (int subjectId : subjectsOf(qs)) {
            JsonObject l = subjectLevel(subjectId, s.answerStatus);
            subjects.add(obj("subjectId", subjectId, "subjectName", str(l, "subjectName"), "layerLevel", l.get("layerLevel").getAsInt(),
                    "currentPoints", l.get("currentPoints").getAsInt(), "totalPoints", l.get("totalPoints").getAsInt(),
                    "subPoints", l.get("subPoints").getAsInt()));
        }
        Challenge last = lastOf(m, bookId);
        long passed = m.challenges.stream().filter(c -> c.bookId == bookId && c.submitted
                && c.status.values().stream().filter(v -> v == 1).count() * 10 >= c.questions.size() * 6L).count();
        long done = m.challenges.stream().filter(c -> c.bookId == bookId && c.submitted).count();
        return ok(obj("subjectsList", subjects, "passRate", done == 0 ? "0%" : passed * 100 / done + "%",
                "preChallenge", challengeJson(s, last), "totalQuestionsCount", qs.size(),
                "haveUnSubmitChallenge", last != null && !last.submitted));
    }

    /** A new (1) or the unsubmitted (0) challenge of a book: its questions, the next one to answer isCurrent. */
    private Reply challengeDetail(Req r) {
        Store.Student s = srv.me(r);
        int bookId = r.intArg(0);
        open(s, courseOfBook(bookId));
        Mine m = mine(s);
        Challenge c = lastOf(m, bookId);
        if (r.intArg(1) == 1 || c == null || c.submitted) {
            if (c != null && !c.submitted) m.challenges.remove(c);
            c = new Challenge();
            c.id = m.challenges.size() + 1 + s.id * 100;
            c.bookId = bookId;
            c.startTime = System.currentTimeMillis();
            c.before = new HashMap<>(s.answerStatus);
            for (JsonObject q : qsOfBook(bookId)) c.questions.add(id(q));
            m.challenges.add(c);
        }
        m.running = c;
        JsonArray rows = rows(s, c.questions.stream().map(this::question).toList());
        boolean marked = false;
        for (JsonElement e : rows) {
            JsonObject row = e.getAsJsonObject();
            Integer status = c.status.get(row.get("questionId").getAsInt());
            row.addProperty("questionStatus", status == null ? 0 : status);
            if (status == null && !marked) {
                row.addProperty("isCurrent", true);
                marked = true;
            }
        }
        return ok(rows);
    }

    /** Submits the running challenge and answers V2ChallenageLevelUpResult. */
    private Reply challengeAfter(Req r) {
        Store.Student s = srv.me(r);
        int bookId = r.intArg(0);
        Mine m = mine(s);
        Challenge c = m.running;
        if (c == null || c.bookId != bookId) throw new Fail(400, "没有进行中的挑战");
        c.submitted = true;
        c.submitTime = System.currentTimeMillis();
        m.running = null;
        int courseId = courseOfBook(bookId);
        List<JsonObject> qs = qsOfBook(bookId);
        int right = (int) c.status.values().stream().filter(v -> v == 1).count(), wrong = c.status.size() - right;
        JsonArray subjects = new JsonArray();
        int gain = 0, lost = 0, up = 0, down = 0;
        for (int subjectId : subjectsOf(qs)) {
            JsonObject ch = subjectChange(subjectId, c.before, s.answerStatus);
            subjects.add(ch);
            int delta = ch.get("currentPoints").getAsInt() - ch.get("beforePoint").getAsInt();
            if (delta > 0) gain += delta;
            else lost -= delta;
            if (ch.get("layerStatus").getAsInt() > 0) up++;
            if (ch.get("layerStatus").getAsInt() < 0) down++;
        }
        JsonArray readings = new JsonArray();
        int order = 0;
        for (JsonElement rd : arr(st.book(bookId), "readings")) {
            JsonObject reading = rd.getAsJsonObject();
            int readingId = reading.get("readingId").getAsInt(), ok = 0, bad = 0;
            for (JsonObject q : qs) {
                if (q.get("readingId").getAsInt() != readingId || !c.status.containsKey(id(q))) continue;
                if (c.status.get(id(q)) == 1) ok++;
                else bad++;
            }
            readings.add(obj("readingId", readingId, "readingName", str(reading, "readingName"), "readingOrder", ++order,
                    "correctCount", ok, "incorrectCount", bad));
        }
        int was = level(points(qs, c.before), total(qs)), now = level(points(qs, s.answerStatus), total(qs));
        return ok(obj("challengeResult", right * 10 >= c.questions.size() * 6, "challengeAccuracy", c.questions.isEmpty() ? 0f : (float) right / c.questions.size(),
                "correctQuestions", right, "incorrectQuestions", wrong, "totalQuestionsCount", c.questions.size(),
                "totalPoints", points(qs, s.answerStatus), "bookTotalPoints", total(qs), "gainPoints", gain, "lostPoint", lost,
                "skillsCount", subjects.size(), "upSkillsCount", up, "downSkillsCount", down, "currentColor", now, "bookId", bookId,
                "bookIcon", str(st.book(bookId), "bookIcon"), "isBookLevelUp", now > was, "bookLevelUpTo", now,
                "isCourseLevelUp", courseLevel(courseId, s.answerStatus) > courseLevel(courseId, c.before),
                "courseLevelUpTo", courseLevel(courseId, s.answerStatus), "subjectsList", subjects, "readingList", readings));
    }

    // ---------------------------------------------------------------- helpers

    private static int num(Req r, String name) {
        String v = r.param(name);
        return v == null ? -1 : (int) Double.parseDouble(v);
    }
}
