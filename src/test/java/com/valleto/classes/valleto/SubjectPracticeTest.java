/*
 * Walks from the home screen's course list through a course and a book into
 * PracticeDetailSubjectActivity, in two modes. One is a knowledge point's practice started from a
 * book row, the other a book challenge started from the book's challenge button. Each test makes a
 * buyer login on the StubServer, gives it an identity, and reaches the screen through CoursesTest
 * helpers. It then answers questions with PracticeTest and FlashCardTest helpers and reads the
 * level-up popup. That popup is a PopupWindow kept in the screen's private resultDialog field. Its
 * WebView loads an asset page and exposes a levelUpJsInterface bridge whose getters return the
 * JSON the tests check.
 */
package com.valleto.classes.valleto;

import static com.valleto.classes.valleto.FlashCardTest.buyer;
import static com.valleto.classes.valleto.TestSupport.open;
import static com.valleto.classes.valleto.FlashCardTest.tap;
import static com.valleto.classes.valleto.PracticeTest.pick;
import static com.valleto.classes.valleto.PracticeTest.questionOnPage;
import static com.valleto.classes.valleto.TestSupport.server;
import static com.valleto.classes.valleto.TestSupport.startFromLauncher;
import static com.valleto.classes.valleto.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valleto.classes.valleto.activity.v2.PracticeDetailSubjectActivity;
import com.valleto.classes.valleto.activity.v2.V2BookActivity;
import com.valleto.classes.valleto.activity.v2.V2ChallengeHistoryActivity;
import com.valleto.classes.valleto.activity.v2.V2CourseActivity;
import com.valleto.classes.valleto.activity.v2.V2HomeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Knowledge-point practice: 学习 → course → book → a knowledge point's 练习 row → levels before and after. */
@RunWith(RobolectricTestRunner.class)
public class SubjectPracticeTest {

    @Rule
    public final TestRule process = TestSupport.freshProcess();

    /** The clickable row around the text view that shows exactly this text. */
    private static View rowWithText(View view, String text) {
        // A match must be a shown TextView whose whole text equals the argument; a view that only
        // contains the text does not count.
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            // Climbs parents until one has a click listener, so the caller gets the view whose
            // click the row handles rather than the bare label.
            View row = view;
            while (!row.hasOnClickListeners()) row = (View) row.getParent();
            return row;
        }
        // Searches depth-first with children in order and returns the first match, so with
        // duplicate texts the earliest in the tree wins; null when nothing matches.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = rowWithText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Start → home (学习 tab) → CFA 一级's 学习 → the course screen with its book tree. */
    private static V2CourseActivity openCourse() {
        // CoursesTest's preparation for the course screen runs before any screen is built.
        CoursesTest.provideDownloadService();
        V2HomeActivity home = Robolectric.buildActivity(V2HomeActivity.class, startFromLauncher()).setup().get();
        RecyclerView list = home.findViewById(R.id.courseList);
        // The course list fills only once the server's answer is delivered on the main looper;
        // looking for a course row before that would find none.
        assertTrue(waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0));
        return CoursesTest.openCourse(list, "CFA 一级");
    }

    /** The level-up popup the screen shows (the host's window list holds it; the screen keeps it as resultDialog). */
    private static PopupWindow popup(PracticeDetailSubjectActivity screen) throws Exception {
        // The popup is reachable only through the screen's private field, so it is read by
        // reflection; a renamed field makes this throw NoSuchFieldException.
        java.lang.reflect.Field field = PracticeDetailSubjectActivity.class.getDeclaredField("resultDialog");
        field.setAccessible(true);
        return (PopupWindow) field.get(screen);
    }

    /** Waits for the level-up popup's page and returns the JSON its getter hands the page. */
    private static JsonObject popupPage(PracticeDetailSubjectActivity screen, String page, String getter) throws Exception {
        PopupWindow popup = popup(screen);
        WebView web = popup.getContentView().findViewById(R.id.wv_levelup);
        // Both conditions are needed: the popup must be showing and its WebView must have last
        // loaded this exact asset page, because the same screen shows a start page and later an
        // end page.
        assertTrue(waitUntil(() -> popup.isShowing()
                && ("file:///android_asset/" + page).equals(shadowOf(web).getLastLoadedUrl())));
        // Calls the bridge's getter by name through reflection, as the page's script would, and
        // parses its String result as a JSON object; a non-JSON result makes the parse throw.
        Object bridge = shadowOf(web).getJavascriptInterface("levelUpJsInterface");
        return JsonParser.parseString((String) bridge.getClass().getMethod(getter).invoke(bridge)).getAsJsonObject();
    }

    /** The knowledge point's practice, its first question answered right. */
    private static PracticeDetailSubjectActivity answeredKnowledgePoint() throws Exception {
        // The login returned here is the key that setIdentity and markStudied use on the server.
        String login = buyer(true, false);
        server().setIdentity(login, "赵六", "110101199003070011", 1);
        V2CourseActivity course = openCourse();
        CoursesTest.tapBook(course, "道德与职业标准");
        V2BookActivity book = open(V2BookActivity.class);
        // The row found inside the wait is discarded, so it is looked up again for the click.
        assertTrue(waitUntil(() -> rowWithText(book.getWindow().getDecorView(), "职业准则概述") != null));
        rowWithText(book.getWindow().getDecorView(), "职业准则概述").performClick();

        PracticeDetailSubjectActivity practice = open(PracticeDetailSubjectActivity.class);
        JsonObject before = popupPage(practice, "v2_subject_levelup_start.html", "getSubjectLevelUp");
        assertEquals(0, before.get("currentPoints").getAsInt());
        assertEquals(2, before.get("questionsCount").getAsInt());
        ViewGroup dots = practice.findViewById(R.id.v_indicator);
        assertTrue(waitUntil(() -> dots.getChildCount() == 2));     // once the question list has arrived
        // Start is tapped only after both indicator dots exist, so the first page shown is
        // question 70001 of the loaded list.
        popup(practice).getContentView().findViewById(R.id.tv_start).performClick();

        questionOnPage(practice, 70001);
        pick(practice, "B");
        TextView check = practice.findViewById(R.id.tv_check);
        tap(check);
        // The check button reads 下一题 only once the answer is graded, and the WebView's last URL
        // shows the success script ran, so B counts as right for 70001.
        assertTrue(waitUntil(() -> "下一题".equals(check.getText().toString())));
        assertEquals("javascript:showSuccess();", shadowOf(practice.webView).getLastLoadedUrl());
        return practice;
    }

    @Test
    public void subjectPracticeShowsItsLevelBeforeAndAfter() throws Exception {
        PracticeDetailSubjectActivity practice = answeredKnowledgePoint();
        tap(practice.findViewById(R.id.tv_back));                  // leaving shows the result
        // Leaving the practice swaps the popup to the end page, whose JSON holds the level before
        // and after: one right answer moves 0 points to 10 and reaches layer level 1.
        JsonObject after = popupPage(practice, "v2_subject_levelup_end.html", "getSubjectLevelUpResult");
        assertEquals(0, after.getAsJsonObject("beforeSubject").get("currentPoints").getAsInt());
        assertEquals(10, after.getAsJsonObject("afterSubject").get("currentPoints").getAsInt());
        assertEquals(1, after.getAsJsonObject("afterSubject").get("layerLevel").getAsInt());
    }

    @Test
    public void backedOutBeforeTheResultComesTheScreenOpensNoPopup() throws Exception {
        PracticeDetailSubjectActivity practice = answeredKnowledgePoint();
        tap(practice.findViewById(R.id.tv_back));                  // leaving asks for the result
        practice.onBackPressed();                                   // and a second back leaves at once
        assertTrue(practice.isFinishing());
        // The popup object survives finishing; the check is that the result arriving later does
        // not show it, so waitUntil runs its full 15 seconds and returns false.
        PopupWindow result = popup(practice);
        assertFalse(waitUntil(result::isShowing));                  // the result comes meanwhile
    }

    @Test
    public void bookChallengeOpensOnceTheVideosAreDoneAndShowsItsResult() throws Exception {
        String login = buyer(true, false);
        server().setIdentity(login, "赵六", "110101199003070011", 1);
        server().markStudied(login, 1011111, 1011112);                 // the book's videos are done
        V2CourseActivity course = openCourse();
        CoursesTest.tapBook(course, "道德与职业标准");
        V2BookActivity book = open(V2BookActivity.class);
        assertTrue(waitUntil(() -> rowWithText(book.getWindow().getDecorView(), "职业准则概述") != null));
        // With both videos marked studied, the book's challenge button leads into the same
        // practice screen in challenge mode.
        book.findViewById(R.id.tv_start_challenge).performClick();

        PracticeDetailSubjectActivity challenge = open(PracticeDetailSubjectActivity.class);
        JsonObject before = popupPage(challenge, "v2_challenge_start.html", "getChallengeLevelUp");
        // The challenge covers the same two questions, 70001 and 70002, that the knowledge point
        // had.
        assertEquals(2, before.get("totalQuestionsCount").getAsInt());
        popup(challenge).getContentView().findViewById(R.id.tv_challenge_start).performClick();
        questionOnPage(challenge, 70001);
        pick(challenge, "B");
        TextView check = challenge.findViewById(R.id.tv_check);
        tap(check);
        assertTrue(waitUntil(() -> "下一题".equals(check.getText().toString())));

        tap(challenge.findViewById(R.id.tv_back));                 // finish it now rather than save it
        // Leaving a challenge after an answer asks through a dialog; the latest dialog shown is
        // used, and its option row is found by text.
        assertTrue(waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        rowWithText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "结束挑战，查看结果").performClick();
        JsonObject result = popupPage(challenge, "v2_challenge_end.html", "getChallengeLevelUpResult");
        // One of two answered right gives correctQuestions 1 against totalQuestionsCount 2.
        assertEquals(1, result.get("correctQuestions").getAsInt());
        assertEquals(2, result.get("totalQuestionsCount").getAsInt());

        Thread.sleep(850);                                          // back on the course, the book again: its history
        CoursesTest.tapBook(course, "道德与职业标准");
        V2BookActivity again = open(V2BookActivity.class);
        View history = again.findViewById(R.id.tv_challenge_history);
        assertTrue(waitUntil(history::isShown));
        tap(history);
        RecyclerView records = open(V2ChallengeHistoryActivity.class).findViewById(R.id.ls_challenge_history);
        // One finished challenge gives exactly one history record.
        assertTrue(waitUntil(() -> records.getAdapter().getItemCount() == 1));
    }

    /** The course's book, its 挑战 button, and the challenge screen once its start page shows. */
    private static PracticeDetailSubjectActivity openChallenge(V2CourseActivity course) throws Exception {
        CoursesTest.tapBook(course, "道德与职业标准");
        V2BookActivity book = open(V2BookActivity.class);
        // Waits for the challenge button itself to be shown before clicking it, because no book
        // row is awaited here.
        assertTrue(waitUntil(() -> book.findViewById(R.id.tv_start_challenge).isShown()));
        book.findViewById(R.id.tv_start_challenge).performClick();
        PracticeDetailSubjectActivity challenge = open(PracticeDetailSubjectActivity.class);
        // Only the wait for the start page matters here; its JSON is not used.
        popupPage(challenge, "v2_challenge_start.html", "getChallengeLevelUp");
        return challenge;
    }

    @Test
    public void aSavedChallengeWithEveryQuestionAnsweredResumesAtItsLast() throws Exception {
        String login = buyer(true, false);
        server().setIdentity(login, "赵六", "110101199003070011", 1);
        server().markStudied(login, 1011111, 1011112);
        V2CourseActivity course = openCourse();
        PracticeDetailSubjectActivity challenge = openChallenge(course);
        popup(challenge).getContentView().findViewById(R.id.tv_challenge_start).performClick();
        TextView check = challenge.findViewById(R.id.tv_check);
        questionOnPage(challenge, 70001);                               // both answered
        pick(challenge, "B");
        tap(check);
        assertTrue(waitUntil(() -> "下一题".equals(check.getText().toString())));
        tap(check);
        questionOnPage(challenge, 70002);
        pick(challenge, "B");
        tap(check);
        // After the last question the check button reads 查看结果 in place of 下一题.
        assertTrue(waitUntil(() -> "查看结果".equals(check.getText().toString())));
        tap(challenge.findViewById(R.id.tv_back));                     // saved, to go on later
        assertTrue(waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        rowWithText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "保存进度，下次继续").performClick();
        // Choosing to save finishes the screen without showing the result popup.
        assertTrue(waitUntil(challenge::isFinishing));

        Thread.sleep(850);
        PracticeDetailSubjectActivity resumed = openChallenge(course);
        // The resumed challenge's start page offers continue; with every question answered it
        // reopens on the last one, 70002, not the first.
        popup(resumed).getContentView().findViewById(R.id.tv_challenge_continue).performClick();
        questionOnPage(resumed, 70002);
    }
}
