/*
 * Drives the app from launch to home as a signed-in student and checks three message paths. The
 * bell opens a message list, and its first row opens a detail page that reads the message through
 * a JavaScript bridge. An important notice dialog, once confirmed, does not come back on the next
 * start. For a buyer, a must-read page opens on launch; tapping its link finishes the page and
 * records the action on the server. Each test seeds the server through homeAs, and the notice
 * tests remove their notice in finally so it cannot leak into later tests.
 */
package com.valleto.classes.valleto;

import static com.valleto.classes.valleto.TestSupport.shownDialogWith;
import static com.valleto.classes.valleto.TestSupport.agreeLegal;
import static com.valleto.classes.valleto.TestSupport.nextStartedActivity;
import static com.valleto.classes.valleto.TestSupport.restoreSession;
import static com.valleto.classes.valleto.TestSupport.server;
import static com.valleto.classes.valleto.TestSupport.startFromLauncher;
import static com.valleto.classes.valleto.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valleto.classes.valleto.activity.PopActivity;
import com.valleto.classes.valleto.activity.v2.PopV2Activity;
import com.valleto.classes.valleto.activity.v2.V2HomeActivity;
import com.valleto.classes.valleto.fragment.MessageDetailFragment;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The message centre and important notices, from the app's start, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    @Rule
    public final TestRule process = TestSupport.freshProcess();

    /** A new student signed in from an earlier session; the app starts at home. */
    static V2HomeActivity homeAs(String shortMobile, boolean bought) throws Exception {
        // The full number is the short number with 86 in front, e.g. "137…" becomes "86137…"; the
        // password given here must match the one restoreSession uses below, or the session would
        // not restore.
        server().addStudent("86" + shortMobile, shortMobile, "pass1234", "学员" + shortMobile);
        if (bought) {
            // Only buyers get course 101, and the must-read test relies on that to reach its page
            // on launch.
            server().grantPurchase(shortMobile, 101, true, true, true, "2030-12-31");
        }
        // The legal agreement and the restored session must both be in place before the launch
        // intent is built; the assertion below checks that the launcher then resolves to
        // V2HomeActivity.
        agreeLegal();
        restoreSession(shortMobile, "pass1234");
        Intent start = startFromLauncher();
        assertEquals(V2HomeActivity.class.getName(), start.getComponent().getClassName());
        // setup() runs the activity through create, start, post-create, resume and visible, so
        // home begins its requests before the test continues.
        return Robolectric.buildActivity(V2HomeActivity.class, start).setup().get();
    }

    @Test
    public void bellListsMessagesAndOneOpensOnTheMessagePage() throws Exception {
        // A non-buyer is enough here; only the bell and the message list are exercised.
        V2HomeActivity home = homeAs("13700001201", false);
        View bell = home.findViewById(R.id.iv_message_center);
        // The && short-circuits, so the bell is clicked only once it is shown. The poll repeats
        // until a started activity is queued; peekNextStartedActivity does not consume it, so
        // nextStartedActivity below still receives it.
        assertTrue(waitUntil(() -> bell.isShown() && bell.performClick()
                && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        PopV2Activity list = Robolectric.buildActivity(PopV2Activity.class, nextStartedActivity()).setup().get();
        // The list id holds a SuperRecyclerView, and the rows live in the RecyclerView it wraps.
        RecyclerView rows = ((com.malinskiy.superrecyclerview.SuperRecyclerView) list.findViewById(R.id.messageList)).getRecyclerView();
        // The new student is expected to see exactly two messages from the server.
        assertTrue(waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 2));
        // Without an explicit measure and layout the RecyclerView has no children, and
        // findViewHolderForAdapterPosition(0) would return null.
        rows.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 720, 1280);
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();

        Intent detail = nextStartedActivity();
        assertEquals(PopActivity.class.getName(), detail.getComponent().getClassName());
        PopActivity page = Robolectric.buildActivity(PopActivity.class, detail).setup().get();
        assertTrue(page.getSupportFragmentManager().findFragmentById(R.id.fragment_content) instanceof MessageDetailFragment);
        WebView web = page.findViewById(R.id.wv_message_content);
        // The detail page loads one fixed asset template, whatever the message; the message itself
        // reaches the page only through the bridge checked below.
        assertEquals("file:///android_asset/message/message-template.html", shadowOf(web).getLastLoadedUrl());
        // The page reads the message through the bridge the fragment registers.
        String pageSource;
        // The template is read from the app's assets to confirm that it calls the bridge under the
        // same name the fragment registers; if the two names drifted apart, the page would show no
        // message.
        try (InputStream in = page.getAssets().open("message/message-template.html")) {
            pageSource = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        assertTrue(pageSource.contains("messageJsInterface.getMessageObject()"));
        MessageDetailFragment.MessageJsInterface bridge =
                (MessageDetailFragment.MessageJsInterface) shadowOf(web).getJavascriptInterface("messageJsInterface");
        // getMessageObject returns the message as a JSON string, and its title, HTML body, type
        // and publish time are checked field by field.
        JsonObject message = JsonParser.parseString(bridge.getMessageObject()).getAsJsonObject();
        assertEquals("课程更新提醒", message.get("messageTitle").getAsString());
        assertEquals("<p>CFA 一级「数量分析」新增视频。</p>", message.get("messageContent").getAsString());
        assertEquals(2, message.get("messageType").getAsInt());
        // Only the date part of publishTime is pinned; any time of day after it passes.
        assertTrue(message.get("publishTime").getAsString().startsWith("2024-06-10"));
    }

    @Test
    public void noticeMarkedReadDoesNotShowAgain() throws Exception {
        // The returned id is what the finally block uses to remove the notice again.
        int id = server().addImportantMessage("考试报名提醒", "<p>报名将于月底截止。</p>", false);
        try {
            homeAs("13700001202", false);
            // The dialog's title is the notice title prefixed with "(1/1)", so the lookup uses
            // that full text.
            assertTrue(waitUntil(() -> shownDialogWith("(1/1)考试报名提醒") != null));
            AlertDialog dialog = (AlertDialog) shownDialogWith("(1/1)考试报名提醒");
            // The positive button dismisses the dialog, and the assertion below requires that it
            // is no longer showing.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            assertFalse(dialog.isShowing());

            // The next start asks again; the server no longer lists the notice.
            ShadowDialog.reset();
            V2HomeActivity again = Robolectric.buildActivity(V2HomeActivity.class, startFromLauncher()).setup().get();
            assertTrue(waitUntil(() -> again.findViewById(R.id.courseList).isShown()));
            // After home shows its course list, another 1.5 s passes so that a late dialog would
            // have time to appear; the waitUntil result is not asserted because it only passes
            // time.
            long settle = System.currentTimeMillis() + 1500;
            waitUntil(() -> System.currentTimeMillis() > settle);
            assertEquals(null, shownDialogWith("(1/1)考试报名提醒"));
        } finally {
            // Removing the notice even on failure keeps it from showing up in later tests.
            server().removeImportantMessage(id);
        }
    }

    @Test
    public void afterPurchaseTheMustReadPagePostsTheChosenAction() throws Exception {
        int id = server().addImportantMessage("购课须知", "<p>请阅读须知。</p><a href=\"pz://yes\">同意</a>", true);
        try {
            homeAs("13700001203", true);
            Intent mustRead = nextStartedActivity();
            assertEquals(PopActivity.class.getName(), mustRead.getComponent().getClassName());
            // The must-read intent must carry 8002 as its FRAGMENT_ID extra.
            assertEquals(8002, mustRead.getIntExtra(PopActivity.FRAGMENT_ID, 0));
            PopActivity page = Robolectric.buildActivity(PopActivity.class, mustRead).setup().get();
            WebView web = page.findViewById(R.id.webview);
            // The notice HTML is loaded with loadDataWithBaseURL, so its link shows up in the
            // recorded data.
            assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("pz://yes"));
            // The must-read page's address went to the stand-in through the setting before the notice replaced it.
            assertTrue(web.getOriginalUrl(), web.getOriginalUrl()
                    .startsWith(server().baseUrl() + "/api/nuxt/students/mustread.html?timestamp="));
            // The user taps the page's 同意 link.
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "pz://yes");
            assertTrue(waitUntil(page::isFinishing));
            // The server records action 1 for this student and this notice id.
            assertEquals(Integer.valueOf(1), server().importantAction("13700001203", id));
        } finally {
            server().removeImportantMessage(id);
        }
    }
}
