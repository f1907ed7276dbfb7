/*
 * Drives the training-camp flow under Robolectric, starting from the app's launch. Each test signs
 * a student in and walks from the course list into the camp's task screen through openCamp. It
 * then checks joining and opening a task video, a join the server refuses, or the team chat
 * reached from the camp. Students are created on TestSupport.server() with newBuyer, while the
 * already-joined case uses the demo account. The class rule and imStateOfANewProcess run before
 * every test, so app and IM state start over each time.
 */
package com.valleto.classes.valleto;

import static com.valleto.classes.valleto.TestSupport.nextStartedActivity;
import static com.valleto.classes.valleto.TestSupport.server;
import static com.valleto.classes.valleto.TestSupport.visibleTexts;
import static com.valleto.classes.valleto.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.activity.TeamMessageActivity;
import com.netease.nim.uikit.common.activity.Html5Activity;
import com.valleto.classes.valleto.activity.v2.V2CourseActivity;
import com.valleto.classes.valleto.activity.v2.V2VideoActivity;
import com.valleto.classes.valleto.activity.v3.RecentContactActivity;
import com.valleto.classes.valleto.activity.v3.TrainCampTaskActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Training camp (and the team chat reached from it), from the app's start, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CampTest {

    @Rule
    public final TestRule process = TestSupport.freshProcess();

    @Before
    public void imStateOfANewProcess() throws Exception {
        // JUnit applies the rule around @Before methods, so this IM reset runs inside the new
        // process the rule sets up, before any sign-in.
        ImTest.newImProcess();
    }

    /** Start → 学习 → CFA 一级 → the camp panel's task button → the camp's task screen, loaded. */
    static TrainCampTaskActivity openCamp(String login, String password) throws Exception {
        // Reuses CoursesTest's sign-in and launch path, so camp tests reach the course screen
        // exactly as the course tests do.
        RecyclerView list = CoursesTest.courseList(login, password);
        V2CourseActivity course = CoursesTest.openCourse(list, "CFA 一级");
        // The camp panel is filled in after the course screen loads. waitUntil polls until it is
        // shown, and assertTrue fails the test if it never is.
        assertTrue(waitUntil(() -> course.findViewById(R.id.v_train_camp).isShown()));
        assertTrue(((android.widget.TextView) course.findViewById(R.id.tv_train_camp)).getText().toString().contains("CFA 一级魔鬼训练营"));
        // Uses the retrying tap because this click can follow the 学习 tap closely; a single ignored
        // click would leave no started activity for TestSupport.open.
        tapUntilStarted(course.findViewById(R.id.tv_train_camp_task));
        TrainCampTaskActivity camp = TestSupport.open(TrainCampTaskActivity.class);
        RecyclerView tasks = camp.findViewById(R.id.recyclerView);
        // Tasks arrive asynchronously, and an empty adapter means nothing has loaded yet. Waiting
        // for a count above zero lets later visibleTexts checks see the task titles.
        assertTrue(waitUntil(() -> tasks.getAdapter() != null && tasks.getAdapter().getItemCount() > 0));
        return camp;
    }

    /** The app ignores a tap within 800 ms of the previous one; the user taps again. */
    private static void tapUntilStarted(View view) {
        // performClick returns true only when a listener ran, and the tap is repeated on every
        // poll until an activity has been started. peekNextStartedActivity does not consume the
        // intent, so the caller's next TestSupport.open still finds it.
        assertTrue(waitUntil(() -> view.performClick()
                && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
    }

    /**
     * Returns the short mobile unchanged, so the caller can pass it straight to openCamp as the
     * login. The password is always pass1234 to match.
     */
    private static String newBuyer(String shortMobile, boolean questionLib) {
        // The first argument is the short mobile prefixed with 86, for example 8613700001401. The
        // second is the short form that sign-in uses.
        server().addStudent("86" + shortMobile, shortMobile, "pass1234", "学员" + shortMobile);
        // Course 101 is the one CoursesTest sees in the CFA 一级 book intent's courseId. questionLib
        // decides whether the camp join later succeeds or shows the server's refusal.
        server().grantPurchase(shortMobile, 101, true, questionLib, false, "2030-12-31");
        // Sets identity status 1, the status CertificationTest reads after a successful check.
        // With it, 学习 opens the course directly instead of asking for certification.
        server().setIdentity(shortMobile, "王五", "110101199003071234", 1);
        return shortMobile;
    }

    @Test
    public void buyerJoinsTheCampAndOpensATaskVideo() throws Exception {
        TrainCampTaskActivity camp = openCamp(newBuyer("13700001401", true), "pass1234");
        assertTrue(visibleTexts(camp).contains("第一周 道德与职业标准"));
        // Before joining, the screen offers only the join button.
        assertTrue(camp.findViewById(R.id.tv_join_train_camp).isShown());

        camp.findViewById(R.id.tv_join_train_camp).performClick();
        // The go-to-camp button appears only after the server accepts the join, so the test waits
        // for it rather than checking right away.
        assertTrue(waitUntil(() -> camp.findViewById(R.id.tv_goto_camp).isShown()));
        assertEquals(View.GONE, camp.findViewById(R.id.tv_join_train_camp).getVisibility());

        // Taps the task row by its text. The video extras below carry the task id and reading id
        // the server sent for that task.
        CoursesTest.tap(camp, "准则的七大部分");
        // nextStartedActivity consumes the intent, so it must be the video, the first activity
        // started after the join.
        Intent video = nextStartedActivity();
        assertEquals(V2VideoActivity.class.getName(), video.getComponent().getClassName());
        assertTrue(video.getBooleanExtra("from-camp", false));
        assertEquals(1, video.getIntExtra("task-id", 0));
        assertEquals(10111, video.getIntExtra("readingId", 0));
    }

    @Test
    public void aCampTheStudentMayNotJoinShowsTheServersMessage() throws Exception {
        // questionLib is false, so the server refuses the join and the app shows the server's own
        // message.
        TrainCampTaskActivity camp = openCamp(newBuyer("13700001402", false), "pass1234");
        camp.findViewById(R.id.tv_join_train_camp).performClick();
        String message = "购买「CFA 一级」的题库后才能加入CFA 一级魔鬼训练营。";
        // Searches every dialog Robolectric recorded for one still showing whose visible texts
        // contain the message. This means the check does not depend on which dialog happened to be
        // shown last.
        assertTrue(waitUntil(() -> org.robolectric.shadows.ShadowDialog.getShownDialogs().stream()
                .anyMatch(d -> d.isShowing() && visibleTexts(d.getWindow().getDecorView()).stream().anyMatch(t -> t.contains(message)))));
        // A refused join must not reveal the go-to-camp button.
        assertEquals(View.GONE, camp.findViewById(R.id.tv_goto_camp).getVisibility());
    }

    @Test
    public void memberEntersTheTeamChatItsPagesAndFindsItInTheMessageCentre() throws Exception {
        // The demo account is already a camp member, which is why the go-to-camp button is shown
        // without joining.
        TrainCampTaskActivity camp = openCamp("demo", "demo1234");
        // IM sign-in completes asynchronously under the account stu10001, so the test waits until
        // the kit reports it before entering the chat.
        assertTrue(waitUntil(() -> "stu10001".equals(NimUIKit.getAccount())));
        assertTrue(camp.findViewById(R.id.tv_goto_camp).isShown());
        tapUntilStarted(camp.findViewById(R.id.tv_goto_camp));
        TeamMessageActivity chat = TestSupport.open(TeamMessageActivity.class);

        // Each of these taps starts a web page screen that html5Page opens and consumes in turn.
        // That is why the notice is read before the ranking is tapped.
        chat.findViewById(R.id.tv_class_notice).performClick();
        String notice = html5Page();
        assertTrue(notice.contains("本周任务"));
        chat.findViewById(R.id.tv_class_ranking).performClick();
        String ranking = html5Page();
        // The ranking page marks the signed-in student's entry with the class me.
        assertTrue(ranking.contains("<li class=\"me\">演示学员"));

        // The IM message centre lists the conversation; a tap opens it again.
        RecentContactActivity contacts = Robolectric.buildActivity(RecentContactActivity.class).setup().get();
        // The team conversation, shown under its id 7000101, appears once the recent-contacts list
        // has loaded.
        assertTrue(waitUntil(() -> visibleTexts(contacts).contains("7000101")));
        ListView rows = contacts.findViewById(R.id.lv_contacts);
        // Clicks position 0, relying on the team conversation being the first row for this
        // account.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        Intent again = nextStartedActivity();
        assertEquals(TeamMessageActivity.class.getName(), again.getComponent().getClassName());
        // The reopened chat receives the team id in the account extra.
        assertEquals("7000101", again.getStringExtra("account"));
    }

    /** The kit's web page screen the app started: its address goes to the stand-in; the page it serves there. */
    private static String html5Page() throws Exception {
        Html5Activity page = TestSupport.open(Html5Activity.class);
        // The WebView is taken as the first child of the content view.
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        String url = shadowOf(web).getLastLoadedUrl();
        // The URL must begin with the server's base URL, or page() would fetch from somewhere the
        // test does not control. The URL is also the failure message.
        assertTrue(url, url.startsWith(server().baseUrl() + "/"));
        return CoursesTest.page(url);
    }
}
