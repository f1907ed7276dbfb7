// Stand-in for the app's own backend (which can't be had here): mock exams and rankings.
// Papers come from data.json "mockPapers" (questions from "questions"); each student's
// attempt (start, answers, voice intro played, hand-in) is kept here, and the transcript and the
// rankings are computed from the attempts, bullet progress and answers the server stores.
package stubserver;

import com.google.gson.*;
import stubserver.StubServer.*;

import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.function.ToDoubleFunction;

import static stubserver.Home.intOr;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.ok;
import static stubserver.Store.arr;
import static stubserver.Store.str;

final class Mocks {
    /** PaperQuestion decrypts enMongoContent with these (its literals, mended to 16 characters). */
    static final String QUESTION_KEY = "KEY_PLACEHOLDER1", QUESTION_IV = "KEY_PLACEHOLDER2";
    private static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm").withZone(ZoneOffset.UTC);

    private static final class Attempt {
        long started, submitted;
        boolean playedVoice;
        final Map<Integer, String> answers = new LinkedHashMap<>();   // questionId -> answer
    }

    private final StubServer srv;
    private final Store st;
    private final Map<Integer, Map<Integer, Attempt>> attempts = new HashMap<>();   // student -> paper -> attempt

    Mocks(StubServer srv) {
        this.srv = srv;
        this.st = srv.store;
    }

    void routes() {
        srv.get("nuxt/app/mock/paperlist", this::paperList);
        srv.get("nuxt/app/pzmock/paper/*", this::paper);
        srv.get("nuxt/app/pzmock/question/*/*", this::question);
        srv.post("nuxt/app/pzmock/question/answer", this::answer);
        srv.post("web/v3/pzmock/paper/voice/finish", r -> {
            attempt(srv.me(r), paper(intOr(r.param("paperId"), 0)), false).playedVoice = true;
            return ok(true);
        });
        srv.post("web/v3/pzmock/paper/submit", this::submit);
        srv.get("web/v3/pzmock/paper/result/*", this::result);
        srv.get("nuxt/ranking/list/*", this::rankings);
        srv.get("nuxt/ranking/*/*", this::ranking);
    }

    // ---------------------------------------------------------------- papers and attempts

    /** MockWrapper: the papers of the courses the student bought, with status, participants and champion. */
    private Reply paperList(Req r) {
        Store.Student me = srv.me(r);
        JsonArray papers = new JsonArray();
        for (JsonObject p : st.list("mockPapers")) {
            int courseId = p.get("courseId").getAsInt();
            if (me.purchase(courseId) == null) continue;
            Attempt mine = attempts(me).get(p.get("paperId").getAsInt());
            Map.Entry<Store.Student, Double> champion = null;
            int participants = 0;
            for (Store.Student s : st.students.values()) {
                Attempt a = attempts(s).get(p.get("paperId").getAsInt());
                if (a == null) continue;
                participants++;
                if (a.submitted > 0 && (champion == null || score(p, a) > champion.getValue())) champion = Map.entry(s, score(p, a));
            }
            papers.add(obj("paperId", p.get("paperId").getAsInt(), "paperName", str(p, "paperName"),
                    "examType", p.get("examType").getAsInt(), "examStatus", status(p, mine),
                    "questionsCount", arr(p, "questionIds").size(), "examDuration", p.get("examDuration").getAsInt(),
                    "examDurationString", p.get("examDuration").getAsInt() + "分钟",
                    "startDate", str(p, "startDate"), "endDate", str(p, "endDate"),
                    "startDateString", SHOWN.format(Instant.parse(str(p, "startDate"))),
                    "endDateString", SHOWN.format(Instant.parse(str(p, "endDate"))),
                    "courseId", courseId, "courseName", str(st.course(courseId), "courseName"),
                    "applyNumber", participants, "isApply", 1, "isParticipate", mine == null ? 0 : 1,
                    "mockScore", mine != null && mine.submitted > 0 ? score(p, mine) : 0,
                    "championNickName", champion == null ? null : champion.getKey().nickname,
                    "championAvatar", champion == null ? null : champion.getKey().avatar,
                    "examTimeStatus", status(p, null), "examStudentTimeStatus", status(p, mine)));
        }
        return ok(obj("papers", papers));
    }

    /** PaperInfo: starts (or continues) the attempt; each entry is [groupId, answered, questionId, number]. */
    private Reply paper(Req r) {
        Store.Student me = srv.me(r);
        JsonObject p = paper(intOr(r.arg(0), 0));
        Attempt a = attempt(me, p, true);
        JsonArray list = new JsonArray();
        List<Integer> ids = questionIds(p);
        for (int i = 0; i < ids.size(); i++) {
            JsonArray entry = new JsonArray();
            entry.add(i + 1);
            entry.add(a.answers.containsKey(ids.get(i)) ? 1 : 0);
            entry.add(ids.get(i));
            entry.add(i + 1);
            list.add(entry);
        }
        return ok(obj("list", list, "surplusTime", Math.max(0, deadline(p, a) - System.currentTimeMillis()),
                "playedVoice", a.playedVoice, "examType", p.get("examType").getAsInt(), "examStatus", status(p, a),
                "isSubmit", a.submitted > 0));
    }

    /** PaperQuestion: the question's text encrypted as PaperQuestion reads it; its answer only once handed in. */
    private Reply question(Req r) {
        Store.Student me = srv.me(r);
        JsonObject p = paper(intOr(r.arg(0), 0));
        Attempt a = attempt(me, p, false);
        int questionId = intOr(r.param("questionType"), 0);
        if (!questionIds(p).contains(questionId)) throw new Fail(404, "试卷中没有这道题");
        JsonObject q = catalogueQuestion(questionId);
        JsonObject content = q.getAsJsonObject("content");
        String mine = a.answers.get(questionId);
        JsonObject book = st.book(q.get("bookId").getAsInt());
        int options = arr(content, "options").size();                   // {title, options} or {imageQuestionHtml, imageOption?Html}
        for (char c = 'a'; content.has("imageOption" + c + "Html"); c++) options++;
        String title = str(content, "title") != null ? str(content, "title") : String.valueOf(str(content, "imageQuestionHtml")).replaceAll("<[^>]*>", "");
        return ok(obj("questionId", questionId, "groupId", intOr(r.arg(1), 0), "_type", 0, "list", new JsonArray(),
                "questionType", str(q, "questionType"),
                "enMongoContent", StubServer.aesEncrypt(QUESTION_KEY, QUESTION_IV, content.toString()),
                "answer", a.submitted > 0 ? str(q, "answer") : null, "studentAnswer", mine, "answered", mine != null,
                "questionStatus", a.submitted > 0 && mine != null ? (mine.equals(str(q, "answer")) ? 1 : -1) : 0,
                "noDefiniteQuestion", false, "numOfOption", options, "optionTitle", 0,
                "title", title, "bookName", str(book, "bookName"),
                "bookTagId", q.get("bookId").getAsInt(), "courseTagId", q.get("courseId").getAsInt()));
    }

    /** MockSubmitResponse: stores the answer, or answers timeout once the time is up. */
    private Reply answer(Req r) {
        Store.Student me = srv.me(r);
        JsonObject p = paper(intOr(r.param("paperId"), 0));
        Attempt a = attempt(me, p, false);
        if (a.submitted > 0) throw new Fail(400, "你已经交卷了");
        if (System.currentTimeMillis() >= deadline(p, a)) return ok(obj("timeout", true, "msg", "考试时间已到，系统已为你自动交卷"));
        int questionId = intOr(r.param("questionId"), 0);
        String answer = r.param("studentAnswer");
        if (!questionIds(p).contains(questionId)) throw new Fail(404, "试卷中没有这道题");
        if (answer == null || answer.isEmpty()) throw new Fail(400, "答案不能为空");
        a.answers.put(questionId, answer);
        return ok(obj("timeout", false, "msg", ""));
    }

    private Reply submit(Req r) {
        Store.Student me = srv.me(r);
        Attempt a = attempt(me, paper(intOr(r.param("paperId"), 0)), false);
        if (a.submitted == 0) a.submitted = System.currentTimeMillis();
        return ok(true);
    }

    /** MockResult: the student's score, the average, how many they beat, how many passed, and per book. */
    private Reply result(Req r) {
        Store.Student me = srv.me(r);
        JsonObject p = paper(intOr(r.arg(0), 0));
        Attempt mine = attempt(me, p, false);
        if (mine.submitted == 0) throw new Fail(400, "交卷后才能查看成绩");
        List<Attempt> all = new ArrayList<>();
        for (Store.Student s : st.students.values()) {
            Attempt a = attempts(s).get(p.get("paperId").getAsInt());
            if (a != null && a.submitted > 0) all.add(a);
        }
        double myScore = score(p, mine), pass = p.get("passScore").getAsDouble();
        long beaten = all.stream().filter(a -> score(p, a) <= myScore).count();
        long passed = all.stream().filter(a -> score(p, a) >= pass).count();
        JsonArray books = new JsonArray();
        Map<Integer, List<Integer>> byBook = new LinkedHashMap<>();
        for (int id : questionIds(p)) byBook.computeIfAbsent(catalogueQuestion(id).get("bookId").getAsInt(), k -> new ArrayList<>()).add(id);
        for (Map.Entry<Integer, List<Integer>> e : byBook.entrySet()) {
            JsonObject book = st.book(e.getKey());
            books.add(obj("bookId", e.getKey(), "bookName", str(book, "bookName"), "bookIcon", str(book, "bookIcon"),
                    "correctCount", correct(mine, e.getValue()), "totalsCount", e.getValue().size(),
                    "avgCorrect", round(average(all, a -> correct(a, e.getValue()))), "avgTotals", e.getValue().size()));
        }
        return ok(obj("paperName", str(p, "paperName"), "examType", str(st.course(p.get("courseId").getAsInt()), "courseType"),
                "totalScore", round(myScore), "avgTotalScore", round(average(all, a -> score(p, a))),
                "pzRate", round(100.0 * beaten / all.size()), "cfaRate", round(100.0 * passed / all.size()),
                "rateTitle", myScore >= pass ? "恭喜你通过了本次模考" : "离通过线还差" + round(pass - myScore) + "分",
                "bookScores", books));
    }

    // ---------------------------------------------------------------- rankings

    /** The course's rankings computed over every student who bought it; rankingType 1 progress, 2 answers, 3 accuracy. */
    private static final String[][] RANKINGS = {{"1", "学习进度", "%"}, {"2", "做题数量", "道"}, {"3", "做题正确率", "%"}};

    private Reply rankings(Req r) {
        Store.Student me = srv.me(r);
        JsonObject course = st.course(intOr(r.arg(0), 0));
        JsonArray list = new JsonArray();
        for (String[] type : RANKINGS) {
            List<Store.Student> order = ranked(course, Integer.parseInt(type[0]));
            Store.Student champion = order.get(0);
            list.add(obj("rankingType", Integer.parseInt(type[0]), "rankingName", type[1], "rankingUnit", type[2],
                    "ranking", String.valueOf(order.indexOf(me) + 1),
                    "rateORCount", format(value(course, me, Integer.parseInt(type[0]))),
                    "championNickName", champion.nickname, "championAvatar", champion.avatar,
                    "championAvatarFullPath", champion.avatar));
        }
        return ok(list);
    }

    private Reply ranking(Req r) {
        Store.Student me = srv.me(r);
        JsonObject course = st.course(intOr(r.arg(0), 0));
        int type = intOr(r.arg(1), 0);
        if (type < 1 || type > RANKINGS.length) throw new Fail(404, "没有这个排行榜");
        List<Store.Student> order = ranked(course, type);
        JsonArray all = new JsonArray();
        for (Store.Student s : order)
            all.add(obj("studentName", s.nickname, "avatar", s.avatar, "avatarFullPath", s.avatar,
                    "rateORCount", format(value(course, s, type))));
        return ok(obj("studentName", me.nickname, "avatar", me.avatar, "avatarFullPath", me.avatar,
                "rateORCount", format(value(course, me, type)), "rateORCountRanking", String.valueOf(order.indexOf(me) + 1),
                "rankingName", RANKINGS[type - 1][1], "rankingUnit", RANKINGS[type - 1][2], "rankingAllData", all));
    }

    /** The course's students (and the caller), best first. */
    private List<Store.Student> ranked(JsonObject course, int type) {
        int courseId = course.get("courseId").getAsInt();
        List<Store.Student> out = new ArrayList<>();
        for (Store.Student s : st.students.values()) if (s.purchase(courseId) != null) out.add(s);
        if (out.isEmpty()) throw new Fail(404, "这门课程还没有学员");
        out.sort(Comparator.comparingDouble((Store.Student s) -> -value(course, s, type)).thenComparingInt(s -> s.id));
        return out;
    }

    private double value(JsonObject course, Store.Student s, int type) {
        if (type == 1) {
            List<Integer> bullets = new ArrayList<>();
            for (JsonElement b : arr(course, "books")) bullets.addAll(Home.bulletIds(b.getAsJsonObject()));
            long done = bullets.stream().filter(id -> s.bulletStatus.getOrDefault(id, 0) == 2).count();
            return bullets.isEmpty() ? 0 : 100.0 * done / bullets.size();
        }
        int answered = 0, right = 0;
        for (JsonObject q : st.list("questions")) {
            if (q.get("courseId").getAsInt() != course.get("courseId").getAsInt()) continue;
            Integer status = s.answerStatus.get(q.get("questionId").getAsInt());
            if (status != null) answered++;
            if (status != null && status == 1) right++;
        }
        return type == 2 ? answered : answered == 0 ? 0 : 100.0 * right / answered;
    }

    // ---------------------------------------------------------------- helpers

    private Map<Integer, Attempt> attempts(Store.Student s) {
        return attempts.computeIfAbsent(s.id, k -> new HashMap<>());
    }

    /** The student's attempt; a new one only where the paper may be taken (bought, open, not handed in). */
    private Attempt attempt(Store.Student me, JsonObject p, boolean start) {
        if (me.purchase(p.get("courseId").getAsInt()) == null) throw new Fail(403, "你还没有购买这门课程，不能参加模考");
        Attempt a = attempts(me).get(p.get("paperId").getAsInt());
        if (a != null) return a;
        if (!start) throw new Fail(400, "你还没有开始这场模考");
        if (status(p, null) != 2) throw new Fail(400, "模考不在开放时间内");
        a = new Attempt();
        a.started = System.currentTimeMillis();
        attempts(me).put(p.get("paperId").getAsInt(), a);
        return a;
    }

    /** 1 not yet open, 2 open (to this student), 3 over (or handed in). */
    private static int status(JsonObject p, Attempt a) {
        long now = System.currentTimeMillis();
        if (now < Instant.parse(str(p, "startDate")).toEpochMilli()) return 1;
        if (now > Instant.parse(str(p, "endDate")).toEpochMilli() || a != null && a.submitted > 0) return 3;
        return 2;
    }

    private static long deadline(JsonObject p, Attempt a) {
        return Math.min(a.started + p.get("examDuration").getAsLong() * 60_000L, Instant.parse(str(p, "endDate")).toEpochMilli());
    }

    /** Percent of the paper's questions answered right. */
    private double score(JsonObject p, Attempt a) {
        List<Integer> ids = questionIds(p);
        return ids.isEmpty() ? 0 : 100.0 * correct(a, ids) / ids.size();
    }

    private int correct(Attempt a, List<Integer> ids) {
        int n = 0;
        for (int id : ids) if (String.valueOf(str(catalogueQuestion(id), "answer")).equals(a.answers.get(id))) n++;
        return n;
    }

    private static double average(List<Attempt> all, ToDoubleFunction<Attempt> f) {
        return all.stream().mapToDouble(f).average().orElse(0);
    }

    private static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private static String format(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    private static List<Integer> questionIds(JsonObject p) {
        List<Integer> ids = new ArrayList<>();
        for (JsonElement e : arr(p, "questionIds")) ids.add(e.getAsInt());
        return ids;
    }

    private JsonObject paper(int paperId) {
        for (JsonObject p : st.list("mockPapers")) if (p.get("paperId").getAsInt() == paperId) return p;
        throw new Fail(404, "试卷不存在");
    }

    private JsonObject catalogueQuestion(int questionId) {
        for (JsonObject q : st.list("questions")) if (q.get("questionId").getAsInt() == questionId) return q;
        throw new Fail(404, "题目不存在");
    }
}
