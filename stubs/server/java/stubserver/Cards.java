// Stand-in for the app's own backend (which can't be had here): flash cards.
// The decks come from data.json "flashCards"; each deck's zip (data.json + readings.json) is
// built from the catalogue and put in the object store bucket pz-flashcard. A student sees the decks of a
// live purchase with flash cards; the server keeps each student's card state (SM-2 as the app computes it),
// favourites and reports, and takes the app's offline changes (nuxt/card/uploaddata).
package stubserver;

import com.google.gson.*;
import stubserver.StubServer.*;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.zip.*;

import static stubserver.StubServer.obj;
import static stubserver.StubServer.ok;
import static stubserver.Store.arr;
import static stubserver.Store.str;

final class Cards {
    static final String BUCKET = "pz-flashcard";
    private static final DateTimeFormatter APP_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssX");

    private final StubServer srv;
    private final Store st;
    /** studentId -> cardDetailId -> StudentFlashCardDetail as the app reads it. */
    private final Map<Integer, Map<Long, JsonObject>> states = new HashMap<>();
    /** studentId -> reports {cardDetailId, comment}. */
    private final Map<Integer, JsonArray> reports = new HashMap<>();

    Cards(StubServer srv) {
        this.srv = srv;
        this.st = srv.store;
    }

    void routes() {
        for (JsonObject deck : st.list("flashCards")) st.putObject(BUCKET + "/" + resource(deck), "application/zip", zip(deck));
        srv.get("nuxt/card/cardlist/*", this::cardList);
        srv.get("nuxt/card/course/favorite/list/*", this::favoriteList);
        srv.get("nuxt/card/card/*", r -> ok(cardJson(liveDeck(srv.me(r), r.intArg(0)))));
        srv.get("nuxt/card/mpstudentcarddetails/*", this::studentDetails);
        srv.post("nuxt/card/answercard", this::answer);
        srv.post("nuxt/card/favorite/*/*", r -> {
            Store.Student s = srv.me(r);
            JsonObject deck = liveDeck(s, r.intArg(0));
            JsonObject card = card(deck, Long.parseLong(r.arg(1)));
            JsonObject state = state(s, deck, card);
            state.addProperty("favorite", Boolean.parseBoolean(r.param("favorite")));
            state.addProperty("lastStudyTime", Store.iso(Instant.now()));
            return ok(true);
        });
        srv.get("nuxt/card/detail/*/*", r -> {
            Store.Student s = srv.me(r);
            long id = Long.parseLong(r.arg(1));
            JsonObject deck = deckOfCard(id);
            liveDeck(s, deck.get("cardId").getAsInt());
            return ok(detailJson(deck, card(deck, id)));
        });
        srv.post("nuxt/card/report", r -> {
            Store.Student s = srv.me(r);
            String comment = r.param("comment");
            if (comment == null || comment.isBlank()) throw new Fail(400, "请填写反馈内容");
            deckOfCard((long) Double.parseDouble(r.param("cardDetailId")));
            reports.computeIfAbsent(s.id, k -> new JsonArray()).add(obj("cardDetailId", r.param("cardDetailId"), "comment", comment));
            return ok(true);
        });
        srv.post("nuxt/card/uploaddata", r -> {
            Store.Student s = srv.me(r);
            s.cardLogs.addAll(arr(r.json, "logs"));
            s.cardDetails.addAll(arr(r.json, "details"));
            for (JsonElement e : arr(r.json, "details")) takeOffline(s, e.getAsJsonObject());
            return ok(true);
        });
    }

    // ---------------------------------------------------------------- decks

    /** The object key of a deck's zip for its version (no leading '/': the SDK refuses such keys). */
    private static String resource(JsonObject deck) {
        return "cards/" + deck.get("courseId").getAsInt() + "/" + deck.get("cardId").getAsInt() + "-v" + deck.get("version").getAsInt() + ".zip";
    }

    /** The deck zip: data.json (FlashCardDetailModel list) and readings.json (FlashCardReading list of its book). */
    private byte[] zip(JsonObject deck) {
        JsonArray details = new JsonArray(), readings = new JsonArray();
        int order = 0;
        for (JsonElement e : arr(deck, "cards")) details.add(detailJson(deck, e.getAsJsonObject()));
        for (JsonElement rd : arr(st.book(deck.get("bookId").getAsInt()), "readings")) {
            JsonObject reading = rd.getAsJsonObject();
            int readingId = reading.get("readingId").getAsInt();
            long amount = details.asList().stream().filter(d -> d.getAsJsonObject().get("readingId").getAsInt() == readingId).count();
            readings.add(obj("readingId", readingId, "readingName", str(reading, "readingName"), "readingOrder", ++order,
                    "cardAmount", amount, "bookId", deck.get("bookId").getAsInt()));
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String[] f : new String[][]{{"data.json", details.toString()}, {"readings.json", readings.toString()}}) {
                zip.putNextEntry(new ZipEntry(f[0]));
                zip.write(f[1].getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    /** FlashCardDetailModel */
    private static JsonObject detailJson(JsonObject deck, JsonObject c) {
        int order = arr(deck, "cards").asList().indexOf(c) + 1;
        return obj("cardDetailId", c.get("cardDetailId").getAsLong(), "cardDetailName", str(c, "cardDetailName"),
                "cardDetailOrder", order, "cardId", deck.get("cardId").getAsInt(), "readingId", c.get("readingId").getAsInt(),
                "titleHtml", str(c, "titleHtml"), "subTitleHtml", str(c, "subTitleHtml"),
                "cardResult", str(c, "cardResult"), "cardTips", str(c, "cardTips"));
    }

    private JsonObject deckOfCard(long cardDetailId) {
        for (JsonObject deck : st.list("flashCards"))
            for (JsonElement c : arr(deck, "cards")) if (c.getAsJsonObject().get("cardDetailId").getAsLong() == cardDetailId) return deck;
        throw new Fail(404, "卡片不存在");
    }

    private static JsonObject card(JsonObject deck, long cardDetailId) {
        for (JsonElement c : arr(deck, "cards")) if (c.getAsJsonObject().get("cardDetailId").getAsLong() == cardDetailId) return c.getAsJsonObject();
        throw new Fail(404, "卡片不存在");
    }

    /** The live flash-card purchase of a course, or null. */
    private static Store.Purchase cardPurchase(Store.Student s, int courseId) {
        Store.Purchase p = s.purchase(courseId);
        return p != null && p.flashCard ? p : null;
    }

    /** The decks of a course the student may open: only under a live purchase with flash cards. */
    private List<JsonObject> liveDecks(Store.Student s, int courseId) {
        List<JsonObject> out = new ArrayList<>();
        if (cardPurchase(s, courseId) == null) return out;
        for (JsonObject deck : st.list("flashCards")) if (deck.get("courseId").getAsInt() == courseId) out.add(deck);
        return out;
    }

    private JsonObject liveDeck(Store.Student s, int cardId) {
        for (JsonObject deck : st.list("flashCards")) {
            if (deck.get("cardId").getAsInt() != cardId) continue;
            if (cardPurchase(s, deck.get("courseId").getAsInt()) == null) throw new Fail(400, "闪卡已过期或尚未购买");
            return deck;
        }
        throw new Fail(404, "闪卡不存在");
    }

    /** StudentFlashCard */
    private JsonObject cardJson(JsonObject deck) {
        JsonObject book = st.book(deck.get("bookId").getAsInt());
        return obj("cardId", deck.get("cardId").getAsInt(), "cardName", str(deck, "cardName"), "cardDesc", str(deck, "cardDesc"),
                "courseId", deck.get("courseId").getAsInt(), "courseName", str(st.course(deck.get("courseId").getAsInt()), "courseName"),
                "bookId", deck.get("bookId").getAsInt(), "bookName", str(book, "bookName"),
                "bookOrder", arr(st.course(deck.get("courseId").getAsInt()), "books").asList().indexOf(book) + 1,
                "iconUrl", str(book, "bookIcon"), "iconPath", str(book, "bookIcon"), "version", deck.get("version").getAsInt(),
                "resourse", resource(deck), "amonut", arr(deck, "cards").size(), "open", deck.get("open").getAsBoolean());
    }

    /** V2CourseFlashCard: the course's decks (live purchase only) and the favourites entry (cardId -1). */
    private Reply cardList(Req r) {
        Store.Student s = srv.me(r);
        JsonObject c = st.course(r.intArg(0));
        int courseId = c.get("courseId").getAsInt();
        JsonArray list = new JsonArray();
        List<JsonObject> decks = liveDecks(s, courseId);
        for (JsonObject deck : decks) list.add(cardJson(deck));
        if (!decks.isEmpty()) {
            list.add(obj("cardId", -1, "cardName", "我的收藏", "cardDesc", "收藏的卡片", "courseId", courseId,
                    "courseName", str(c, "courseName"), "bookId", -1, "bookName", "我的收藏", "bookOrder", 0,
                    "iconUrl", str(c, "courseIcon"), "iconPath", str(c, "courseIcon"), "version", 1, "resourse", "",
                    "amonut", favorites(s, decks).size(), "open", true));
        }
        Store.Purchase p = cardPurchase(s, courseId);
        return ok(obj("courseId", courseId, "courseName", str(c, "courseName"), "cssClassName", str(c, "cssClassName"),
                "iconUrl", str(c, "courseIcon"), "iconPath", str(c, "courseIcon"),
                "expireTime", p == null ? null : p.expireDate + "T23:59:59Z", "cardList", list));
    }

    private List<JsonObject> favorites(Store.Student s, List<JsonObject> decks) {
        List<JsonObject> out = new ArrayList<>();
        Map<Long, JsonObject> mine = states.getOrDefault(s.id, Map.of());
        for (JsonObject deck : decks)
            for (JsonElement e : arr(deck, "cards")) {
                JsonObject state = mine.get(e.getAsJsonObject().get("cardDetailId").getAsLong());
                if (state != null && state.get("favorite").getAsBoolean()) out.add(detailJson(deck, e.getAsJsonObject()));
            }
        return out;
    }

    /** V2CourseFlashCardFavorite */
    private Reply favoriteList(Req r) {
        Store.Student s = srv.me(r);
        JsonObject c = st.course(r.intArg(0));
        JsonArray list = new JsonArray();
        favorites(s, liveDecks(s, c.get("courseId").getAsInt())).forEach(list::add);
        return ok(obj("courseId", c.get("courseId").getAsInt(), "courseName", str(c, "courseName"),
                "cssClassName", str(c, "cssClassName"), "cardList", list));
    }

    // ---------------------------------------------------------------- study state

    /** The student's state of a card, a new one (n 0, factor 2.5) when never studied. */
    private JsonObject state(Store.Student s, JsonObject deck, JsonObject card) {
        long id = card.get("cardDetailId").getAsLong();
        return states.computeIfAbsent(s.id, k -> new HashMap<>()).computeIfAbsent(id, k -> obj(
                "studentId", s.id, "cardId", deck.get("cardId").getAsInt(), "cardDetailId", id,
                "readingId", card.get("readingId").getAsInt(), "status", 0, "favorite", false, "n", 0, "factor", 2.5,
                "lastStudyTime", "2000-01-01T00:00:00Z", "nextStudyTime", null));
    }

    /** [StudentFlashCardDetail]: every card of the deck with the student's state. */
    private Reply studentDetails(Req r) {
        Store.Student s = srv.me(r);
        JsonObject deck = liveDeck(s, r.intArg(0));
        JsonArray list = new JsonArray();
        for (JsonElement e : arr(deck, "cards")) list.add(state(s, deck, e.getAsJsonObject()));
        return ok(list);
    }

    /** A rating (1 forgot, 3, 5 easy) reschedules the card by SM-2, as the app's Sm2Scheduler does. */
    private Reply answer(Req r) {
        Store.Student s = srv.me(r);
        long id = (long) Double.parseDouble(r.param("cardDetailId"));
        int quality = (int) Double.parseDouble(r.param("answer"));
        JsonObject deck = deckOfCard(id);
        liveDeck(s, deck.get("cardId").getAsInt());
        JsonObject state = state(s, deck, card(deck, id));
        Instant now = Instant.now();
        Instant last = parse(str(state, "lastStudyTime"));
        int n = state.get("n").getAsInt();
        double ef = state.get("factor").getAsDouble();
        boolean sameDay = last != null && LocalDate.ofInstant(last, ZoneOffset.UTC).equals(LocalDate.ofInstant(now, ZoneOffset.UTC));
        if (!sameDay || quality < state.get("status").getAsInt()) {
            double next = ef + (0.1 - (5 - quality) * (0.08 + (5 - quality) * 0.02));
            state.addProperty("factor", n <= 2 ? 2.5 : Math.max(0.0, next));
        }
        Instant due = now;
        if (quality > 3) {
            if (last == null || Duration.between(last, now).toDays() >= n) state.addProperty("n", ++n);
            due = now.plus(Duration.ofDays(interval(n, ef)));
        }
        state.addProperty("nextStudyTime", Store.iso(due));
        state.addProperty("lastStudyTime", Store.iso(now));
        state.addProperty("status", quality);
        return ok(true);
    }

    private static int interval(int n, double ef) {
        return n <= 1 ? 1 : n == 2 ? 6 : (int) (interval(n - 1, ef) * ef);
    }

    /** An offline change (StudentFlashCardDetail) wins when it is newer than the stored state. */
    private void takeOffline(Store.Student s, JsonObject d) {
        long id = d.get("cardDetailId").getAsLong();
        JsonObject deck = deckOfCard(id);
        JsonObject state = state(s, deck, card(deck, id));
        Instant mine = parse(str(state, "lastStudyTime")), theirs = parse(str(d, "lastStudyTime"));
        if (theirs == null || mine != null && !theirs.isAfter(mine)) return;
        for (String key : new String[]{"status", "favorite", "n", "factor"}) if (d.has(key)) state.add(key, d.get(key));
        Instant next = parse(str(d, "nextStudyTime"));
        state.addProperty("nextStudyTime", Store.iso(next));
        state.addProperty("lastStudyTime", Store.iso(theirs));
    }

    private static Instant parse(String text) {
        if (text == null) return null;
        try {
            return OffsetDateTime.parse(text, APP_DATE).toInstant();
        } catch (Exception e) {
            return Instant.parse(text);
        }
    }
}
