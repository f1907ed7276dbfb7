package com.valleto.classes.valleto;

import static com.valleto.classes.valleto.TestSupport.nextStartedActivity;
import static com.valleto.classes.valleto.TestSupport.server;
import static com.valleto.classes.valleto.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valleto.classes.valleto.activity.MockResultActivity;
import com.valleto.classes.valleto.activity.v2.PracticeMockDetailActivity;
import com.valleto.classes.valleto.activity.v2.PracticeMockIntroActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

/** Mock exam: the course list's mock row → paper list → intro → the timed paper → hand-in → transcript. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.tencent.mm.opensdk") // its classes lack the stack maps a JVM verifier needs; instrumenting rewrites them
public class MockExamTest {

    @Rule
    public final TestRule process = TestSupport.freshProcess();

    @Before
    public void soundsPlayForASecondAndAHalf() {
        // The host's media player plays what it is told about: every sound the exam opens lasts 1.5 s.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(1500, 0));
        // A call in the wrong state goes to the error state, as on a device (the screen starts its idle player on resume).
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
    }

    /** A view in a window the activity opened (a popup), or null. */
    static View inPopup(Activity activity, int id) {
        for (View root : ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews()) {
            View found = root.findViewById(id);
            if (found != null && found.isShown()) {
                return found;
            }
        }
        return null;
    }

    static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /** Start (signed in as a new buyer of CFA 一级) → 学习 → the mock row → the paper → its intro → 开始 → the paper's screen. */
    private static PracticeMockDetailActivity startPaper(String mobile) throws Exception {
        server().addStudent("86" + mobile, mobile, "mock1234", "考生" + mobile.substring(7));
        server().grantPurchase(mobile, 101, true, true, true, "2030-12-31");
        RecyclerView courses = CoursesTest.courseList(mobile, "mock1234");
        Activity home = (Activity) courses.getContext();
        CoursesTest.row(courses, "模考大赛").performClick();
        assertTrue(waitUntil(() -> inPopup(home, R.id.rv_mock_list) != null));
        RecyclerView papers = (RecyclerView) inPopup(home, R.id.rv_mock_list);
        assertTrue(waitUntil(() -> papers.getAdapter().getItemCount() == 1));
        layOut(papers);
        papers.getChildAt(0).performClick();

        PracticeMockIntroActivity intro = open(PracticeMockIntroActivity.class);
        assertEquals("file:///android_asset/v2_mock_intro.html", shadowOf((WebView) intro.findViewById(R.id.wv_mock_result)).getLastLoadedUrl());
        assertEquals("共3题", ((TextView) intro.findViewById(R.id.tv_question_count)).getText().toString());
        intro.findViewById(R.id.tv_start_mock).performClick();
        return open(PracticeMockDetailActivity.class);
    }

    private static final java.util.List<ActivityController<?>> opened = new java.util.ArrayList<>();

    private static <T extends Activity> T open(Class<T> type) {
        Intent intent = nextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        opened.add(screen);
        return screen.get();
    }

    /** The process ends: the exam screen's clock and player stop with it. */
    @After
    public void closeScreens() {
        for (ActivityController<?> screen : opened) {
            screen.pause().stop().destroy();
        }
        opened.clear();
    }

    /** The question page as the host: waits for question number n, then picks this answer as the page would. */
    private static void answer(PracticeMockDetailActivity exam, int number, String choice) {
        WebView page = exam.findViewById(R.id.web_practice_detail);
        TextView progress = exam.findViewById(R.id.tv_answer_sheet);
        assertTrue(waitUntil(() -> (number + "/3").equals(progress.getText().toString())
                && String.valueOf(shadowOf(page).getLastLoadedUrl()).startsWith("file:///android_asset/v2-mock-question-detail.html")));
        PracticeMockDetailActivity.QuestionJsBridge bridge =
                (PracticeMockDetailActivity.QuestionJsBridge) shadowOf(page).getJavascriptInterface("questionJsInterface");
        JsonObject question = JsonParser.parseString(bridge.getQuestionText()).getAsJsonObject();   // decrypted as the page reads it
        assertTrue(question.size() > 0);
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "select://" + choice);
        assertEquals("javascript:getSelectedAnswer()", shadowOf(page).getLastLoadedUrl());
        bridge.receiveGetSelectedAnswer(choice);
        View submit = exam.findViewById(R.id.tv_right);
        // The app ignores a tap within 800 ms of the previous one; the user taps again.
        assertTrue(waitUntil(() -> {
            if (submit.isEnabled()) {
                submit.performClick();
            }
            return !submit.isEnabled();
        }));
    }

    private static void pressDialogButton(int which) {
        assertTrue(waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
    }

    /** Hands in after the confirmation, then opens the transcript and plays the page loading; returns the result it shows. */
    private static JsonObject handInAndOpenTranscript(String confirmation) {
        assertTrue(waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && TestSupport.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(confirmation)));
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);                               // 确认
        assertTrue(waitUntil(() -> TestSupport.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("查看成绩单")));
        pressDialogButton(DialogInterface.BUTTON_NEGATIVE);                               // 查看成绩单
        MockResultActivity transcript = open(MockResultActivity.class);
        WebView page = transcript.findViewById(R.id.wv_mock_result);
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.startsWith("file:///android_asset/mock/transcript.html?nickname="));
        // A share link tapped before the result has arrived is taken and does nothing.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "share://wechat"));
        shadowOf(page).getWebViewClient().onPageFinished(page, url);
        MockResultActivity.MockResultBridge bridge = (MockResultActivity.MockResultBridge) shadowOf(page).getJavascriptInterface("test");
        assertTrue(waitUntil(() -> !"null".equals(bridge.getMockResultJson())));
        assertEquals("javascript:loadResult();", shadowOf(page).getLastLoadedUrl());
        // The page's share link hands the transcript's address to WeChat, which this host lacks.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "share://wechat");
        assertEquals("没有安装微信客户端", ShadowToast.getTextOfLatestToast());
        return JsonParser.parseString(bridge.getMockResultJson()).getAsJsonObject();
    }

    @Test
    public void buyerTakesThePaperHearsTheIntroAndGetsTheTranscript() throws Exception {
        PracticeMockDetailActivity exam = startPaper("13700002701");
        View introPanel = exam.findViewById(R.id.v_mock_start_desc);
        assertTrue(waitUntil(() -> introPanel.getVisibility() == View.VISIBLE));        // once the paper has arrived
        // The intro ends (1.5 s): the server is told, and the background sound starts looping.
        assertTrue(waitUntil(() -> introPanel.getVisibility() == View.GONE));
        TextView timer = exam.findViewById(R.id.tv_timer);
        assertTrue(waitUntil(() -> timer.getText().toString().contains("倒计时")));

        answer(exam, 1, "B");
        answer(exam, 2, "A");
        answer(exam, 3, "A");                                                             // wrong: C is right
        JsonObject result = handInAndOpenTranscript("确定要交卷吗？");
        assertEquals("CFA 一级全真模考", result.get("paperName").getAsString());
        assertEquals(66.67, result.get("totalScore").getAsDouble(), 0.001);
        assertEquals(2, result.getAsJsonArray("bookScores").get(0).getAsJsonObject().get("correctCount").getAsInt());
    }

    @Test
    public void handingInFromTheAnswerSheetWithUnansweredQuestions() throws Exception {
        PracticeMockDetailActivity exam = startPaper("13700002702");
        assertTrue(waitUntil(() -> exam.findViewById(R.id.v_mock_start_desc).getVisibility() == View.GONE));
        answer(exam, 1, "B");
        answer(exam, 2, "C");                                                             // wrong: A is right
        TextView progress = exam.findViewById(R.id.tv_answer_sheet);
        assertTrue(waitUntil(() -> "3/3".equals(progress.getText().toString())));
        progress.performClick();
        assertTrue(waitUntil(() -> inPopup(exam, R.id.rv_questions) != null));
        RecyclerView sheet = (RecyclerView) inPopup(exam, R.id.rv_questions);
        layOut(sheet);
        assertEquals(3, sheet.getChildCount());
        assertEquals("3", ((TextView) sheet.getChildAt(2).findViewById(R.id.tv_question_status)).getText().toString());
        sheet.getRootView().findViewById(R.id.tv_submit).performClick();
        JsonObject result = handInAndOpenTranscript("还剩 1 道题没有答完，确定要交卷吗?");
        assertEquals(33.33, result.get("totalScore").getAsDouble(), 0.001);
    }

    @Test
    public void aPhoneCallPausesTheExamsSound() throws Exception {
        PracticeMockDetailActivity exam = startPaper("13700002703");
        java.lang.reflect.Field field = PracticeMockDetailActivity.class.getDeclaredField("mediaPlayer");
        field.setAccessible(true);
        MediaPlayer player = (MediaPlayer) field.get(exam);
        assertTrue(waitUntil(player::isPlaying));

        // The phone rings: the system tells PhoneReceiver, which listens to the call state.
        Context app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(player.isPlaying());
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player).getState());
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
    }
}
