/*
 * Robolectric tests for flash-card study against the test server. buyer makes a new student with a
 * CFA level-one purchase and restores its session; tapCourseButton opens home and taps a button on
 * that course's row; openDeck continues to the 道德与职业标准 deck and waits until its zip is fetched and
 * its study state synced. The tests act as a user through row, texts, start and tap, then check
 * ratings and the review count, an expired purchase and a part that was not bought. tap pauses 850
 * ms before each tap, so tests using it run slowly.
 */
package com.valleto.classes.valleto;

import static com.valleto.classes.valleto.TestSupport.agreeLegal;
import static com.valleto.classes.valleto.TestSupport.open;
import static com.valleto.classes.valleto.TestSupport.nextStartedActivity;
import static com.valleto.classes.valleto.TestSupport.restoreSession;
import static com.valleto.classes.valleto.TestSupport.server;
import static com.valleto.classes.valleto.TestSupport.startFromLauncher;
import static com.valleto.classes.valleto.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.valleto.classes.valleto.activity.v2.V2CourseFlashCardActivity;
import com.valleto.classes.valleto.activity.v2.V2FlashCardActivity;
import com.valleto.classes.valleto.activity.v2.V2FlashCardDetailActivity;
import com.valleto.classes.valleto.activity.v2.V2FlashCardSelectReadingActivity;
import com.valleto.classes.valleto.activity.v2.V2HomeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Flash cards: 学习 tab → 卡片 → deck → download → sequence practice with SM-2 ratings → review. */
@RunWith(RobolectricTestRunner.class)
public class FlashCardTest {

    @Rule
    public final TestRule process = TestSupport.freshProcess();

    /**
     * Static, so it keeps counting across every buyer call in this JVM, and each call moves it on
     * at least once.
     */
    private static int students;

    /** A new student who bought CFA 一级 (101) with these parts, signed in as a past session left it; returns the login. */
    static String buyer(boolean questionLib, boolean flashCard) throws Exception {
        String mobile;
        // Numbers are tried until one the server does not know; for example, the first try is 1355
        // plus 0000001, giving 13550000001.
        do {
            mobile = "1355" + String.format("%07d", ++students);
        } while (server().findStudent(mobile) != null);
        // The account is added under the number with the 86 prefix and under the plain number,
        // with password pass1234.
        server().addStudent("86" + mobile, mobile, "pass1234", "学员");
        // Course 101 with the first flag set, question library and flash cards as asked, valid
        // until the end of 2030.
        server().grantPurchase(mobile, 101, true, questionLib, flashCard, "2030-12-31");
        agreeLegal();
        restoreSession(mobile, "pass1234");
        return mobile;
    }

    /** Start → home (学习 tab) → the CFA 一级 row's button. */
    static void tapCourseButton(int button) {
        // Home is started the way the launcher would start it, and its course list then shows the
        // bought course.
        V2HomeActivity home = Robolectric.buildActivity(V2HomeActivity.class, startFromLauncher()).setup().get();
        RecyclerView courses = home.findViewById(R.id.courseList);
        View row = row(courses, "CFA 一级");
        row.findViewById(button).performClick();
    }

    /** The row of a list that shows this text, waiting for it. */
    static View row(RecyclerView list, String text) {
        View[] found = new View[1];
        waitUntil(() -> {
            // A list with items but no children has not been laid out yet, so it is measured and
            // laid out at 1080 × 1920 to create its rows.
            if (list.getChildCount() == 0 && list.getAdapter() != null && list.getAdapter().getItemCount() > 0) {
                list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 1080, 1920);
            }
            for (int i = 0; i < list.getChildCount(); i++) {
                // Each visible row is scanned, and a later match replaces an earlier one.
                if (texts(list.getChildAt(i)).contains(text)) found[0] = list.getChildAt(i);
            }
            // Scrolling 400 px brings further rows into view on the next poll.
            if (found[0] == null) list.scrollBy(0, 400);             // the user scrolls down to it
            return found[0] != null;
        });
        // When the row never shows, the error lists every text in the list.
        if (found[0] == null) throw new AssertionError("no row " + text + " in " + texts(list));
        return found[0];
    }

    /** Every text in a view tree. */
    static java.util.List<String> texts(View view) {
        java.util.List<String> out = new java.util.ArrayList<>();
        // Buttons and other TextView subclasses are included; texts come depth-first in child
        // order.
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) out.addAll(texts(((android.view.ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    /** The screen the app started, as the host starts it. */
    static <T extends android.app.Activity> ActivityController<T> start(Class<T> screen) {
        Intent next = nextStartedActivity();
        // The next started activity must be this screen, or the test fails before building it from
        // that intent.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup();
    }

    /** The app ignores taps within 800 ms of the last one; the user taps at a human pace. */
    static void tap(View view) {
        try {
            // 850 ms is past the 800 ms window in which a tap would be ignored.
            Thread.sleep(850);
        } catch (InterruptedException e) {
            // The interrupt flag is set again so callers can still see it; the tap happens anyway.
            Thread.currentThread().interrupt();
        }
        assertTrue(view.performClick());
    }

    private static ActivityController<V2FlashCardActivity> openDeck() {
        tapCourseButton(R.id.v_flashcard_study);
        V2CourseFlashCardActivity decks = open(V2CourseFlashCardActivity.class);
        row(decks.findViewById(R.id.ls_card), "道德与职业标准").performClick();
        // Granted before the deck screen starts, so it can write the unpacked deck.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        ActivityController<V2FlashCardActivity> controller = start(V2FlashCardActivity.class);
        V2FlashCardActivity deck = controller.get();
        TextView revise = deck.findViewById(R.id.tv_revise_count);
        // The deck zip comes from the object store, is unpacked, and the study state is synced.
        assertTrue(waitUntil(() -> "0".equals(revise.getText().toString())
                && "共2张".equals(((TextView) deck.findViewById(R.id.tv_card_total_count)).getText().toString())
                && deck.findViewById(R.id.v_progressBar).getVisibility() == View.GONE));
        return controller;
    }

    private static String cardOnPage(V2FlashCardDetailActivity screen) {
        // The card's data is read from the JavaScript bridge the screen adds to its WebView, which
        // the WebView shadow keeps by name.
        WebView page = screen.findViewById(R.id.wv_content);
        Object bridge = shadowOf(page).getJavascriptInterface("cardDetailJsInterface");
        return ((V2FlashCardDetailActivity.CardDetailJsBridge) bridge).getCardDetailJson();
    }

    /** The user turns the card on the page (the page calls showResultFromJs) and rates it. */
    private static void turnAndRate(V2FlashCardDetailActivity screen, int button) {
        WebView page = screen.findViewById(R.id.wv_content);
        ((V2FlashCardDetailActivity.CardDetailJsBridge) shadowOf(page).getJavascriptInterface("cardDetailJsInterface")).showResultFromJs(true);
        // Runs the UI work the bridge posted, so the back side is showing before the rating tap.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.v_back).getVisibility());
        tap(screen.findViewById(button));
    }

    @Test
    public void ratedForgotComesBackForReviewAndEasyDoesNot() throws Exception {
        buyer(false, true);
        ActivityController<V2FlashCardActivity> controller = openDeck();
        V2FlashCardActivity deck = controller.get();

        tap(deck.findViewById(R.id.v_practice_sequence));
        V2FlashCardSelectReadingActivity readings = open(V2FlashCardSelectReadingActivity.class);
        ((SwitchCompat) readings.findViewById(R.id.switch_auto_randmon)).setChecked(false);   // no random cards in between
        tap(readings.findViewById(R.id.tv_toolbar_select_all));
        tap(readings.findViewById(R.id.tv_start));
        V2FlashCardDetailActivity cards = open(V2FlashCardDetailActivity.class);

        assertTrue(cardOnPage(cards).contains("职业行为准则有几大部分"));
        TextView counter = cards.findViewById(R.id.tv_card_count);
        assertEquals("1/2", counter.getText().toString());
        // tv_submit_1 is the forgot rating, the one that makes this card due again.
        turnAndRate(cards, R.id.tv_submit_1);                                // forgot
        assertTrue(waitUntil(() -> "2/2".equals(counter.getText().toString())));
        assertTrue(cardOnPage(cards).contains("Loyalty, Prudence, and Care"));
        // tv_submit_5 is the easy rating, so this card is not due in the review below.
        turnAndRate(cards, R.id.tv_submit_5);                                // easy: the last card asks to finish
        assertTrue(waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));

        // Back on the deck: only the forgotten card is due again; reviewing shows it.
        controller.pause().resume();
        assertEquals("1", ((TextView) deck.findViewById(R.id.tv_revise_count)).getText().toString());
        tap(deck.findViewById(R.id.v_revise));
        V2FlashCardDetailActivity review = open(V2FlashCardDetailActivity.class);
        // The review session holds exactly the one forgotten card.
        assertEquals("1/1", ((TextView) review.findViewById(R.id.tv_card_count)).getText().toString());
        assertTrue(cardOnPage(review).contains("职业行为准则有几大部分"));
    }

    @Test
    public void expiredDeckIsNotListed() throws Exception {
        String login = buyer(false, true);
        V2HomeActivity home = Robolectric.buildActivity(V2HomeActivity.class, startFromLauncher()).setup().get();
        View row = row(home.findViewById(R.id.courseList), "CFA 一级");
        // The expiry is moved into the past after home has shown the row and before its button is
        // tapped.
        server().grantPurchase(login, 101, true, false, true, "2020-01-01");   // the purchase ran out meanwhile
        row.findViewById(R.id.v_flashcard_study).performClick();
        V2CourseFlashCardActivity decks = open(V2CourseFlashCardActivity.class);
        View toolbar = decks.findViewById(R.id.toolbar);
        // The list arrived when the toolbar takes the course colour (the layout's is #2196F3).
        assertTrue(waitUntil(() -> ((ColorDrawable) toolbar.getBackground()).getColor() != 0xFF2196F3));
        // With the purchase expired, no deck appears in the list.
        assertEquals(0, ((RecyclerView) decks.findViewById(R.id.ls_card)).getAdapter().getItemCount());
    }

    @Test
    public void notBoughtCardsShowTheGate() throws Exception {
        // Bought with the question library but without flash cards.
        buyer(true, false);
        tapCourseButton(R.id.v_flashcard_study);
        assertEquals("尚未购买该部分，请购买后使用", ShadowToast.getTextOfLatestToast());
        // The gate shows a toast and starts no screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }
}
