/*
 * Runs the question bank as a student. openPractice goes from the 练习 course button through
 * PracticeIndexActivity to the chosen entry's PracticeDetailActivity. questionOnPage and pick play
 * the question web page through the questionJsInterface bridge the screen registers. The tests
 * check that a wrong answer reaches the wrong-question book, that a non-buyer gets a toast and no
 * new screen, and the note, report, ask and picture paths from a question. Screens are opened in
 * the order the app starts them, so each open must follow the tap that starts that screen.
 */
package com.valleto.classes.valleto;

import static com.valleto.classes.valleto.FlashCardTest.buyer;
import static com.valleto.classes.valleto.TestSupport.open;
import static com.valleto.classes.valleto.FlashCardTest.row;
import static com.valleto.classes.valleto.FlashCardTest.tapCourseButton;
import static com.valleto.classes.valleto.TestSupport.nextStartedActivity;
import static com.valleto.classes.valleto.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.valleto.classes.valleto.activity.EditorQAActivity;
import com.valleto.classes.valleto.activity.QuestionNoteActivity;
import com.valleto.classes.valleto.activity.RelatedQuestionsActivity;
import com.valleto.classes.valleto.fragment.download.FeedbackFragment;
import com.valleto.classes.valleto.utils.UrlUtils;
import com.valleto.classes.valleto.activity.v2.BasePracticeDetailActivity;
import com.valleto.classes.valleto.activity.v2.PracticeDetailActivity;
import com.valleto.classes.valleto.activity.v2.PracticeIndexActivity;
import com.valleto.classes.valleto.activity.v2.PopV2Activity;
import com.valleto.classes.valleto.activity.v2.PracticeWrongActivity;
import com.valleto.classes.valleto.activity.v2.V2CommonSelectActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The question bank: 学习 tab → 练习 → a practice → answering → the wrong-question book. */
@RunWith(RobolectricTestRunner.class)
public class PracticeTest {

    @Rule
    public final TestRule process = TestSupport.freshProcess();

    /** Start → 练习 → the index entry with this title. */
    static PracticeDetailActivity openPractice(String entry) throws Exception {
        // The gate test passes these two flags the other way round and gets the not-bought toast
        // instead of the index.
        buyer(true, false);
        tapCourseButton(R.id.v_question_lib_study);
        PracticeIndexActivity index = open(PracticeIndexActivity.class);
        row(index.findViewById(R.id.ls_practice_index), entry).performClick();
        return open(PracticeDetailActivity.class);
    }

    static BasePracticeDetailActivity.QuestionJsInterface page(BasePracticeDetailActivity screen) {
        // The bridge object is the one registered under "questionJsInterface" on the screen's
        // webView, cast to the screen's interface type.
        return (BasePracticeDetailActivity.QuestionJsInterface) shadowOf(screen.webView).getJavascriptInterface("questionJsInterface");
    }

    /** Waits for the question page of this question and returns the content the page reads from its bridge. */
    static String questionOnPage(BasePracticeDetailActivity screen, int questionId) {
        // The wait passes only once the bridge exists and its JSON holds the wanted key; for 70001
        // it looks for "key":"70001". String.valueOf turns a null result into "null", so contains
        // cannot throw while the question is still loading.
        assertTrue(waitUntil(() -> shadowOf(screen.webView).getJavascriptInterface("questionJsInterface") != null
                && String.valueOf(page(screen).getQuestionText()).contains("\"key\":\"" + questionId + "\"")));
        return page(screen).getQuestionText();
    }

    /** The user picks an option on the page: the page navigates to select://, then answers getSelectedAnswer(). */
    static void pick(BasePracticeDetailActivity screen, String option) {
        WebView web = screen.webView;
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "select://0_" + option);
        assertEquals("javascript:getSelectedAnswer()", shadowOf(web).getLastLoadedUrl());
        page(screen).receiveGetSelectedAnswer(option);
    }

    @Test
    public void wrongAnswerLandsInTheWrongList() throws Exception {
        PracticeDetailActivity practice = openPractice("章节练习");
        String content = questionOnPage(practice, 70001);
        assertTrue(content, content.contains("CFA 协会职业行为准则共有几大部分？"));   // decrypted with the mended key

        TextView submit = practice.findViewById(R.id.tv_submit);
        pick(practice, "A");                                   // the key is B
        // Submit is expected to be enabled once the page has handed over the chosen answer.
        assertTrue(submit.isEnabled());
        submit.performClick();
        // The button label turning to 下一题 marks that the answer has been graded.
        assertTrue(waitUntil(() -> "下一题".equals(submit.getText().toString())));
        // The host shows the chosen option on the page through showAnswerOp, with exactly this
        // quoting and spacing.
        assertEquals("javascript:showAnswerOp(\"A\" );", shadowOf(practice.webView).getLastLoadedUrl());
        // Finishing the practice screen lets the course button be tapped again to reach a fresh
        // index.
        practice.finish();

        tapCourseButton(R.id.v_question_lib_study);
        PracticeIndexActivity index = open(PracticeIndexActivity.class);
        row(index.findViewById(R.id.ls_practice_index), "错题本").performClick();
        PracticeWrongActivity wrong = open(PracticeWrongActivity.class);
        TextView count = wrong.findViewById(R.id.tv_question_count);
        // Exactly one wrong answer was given, so the wrong-question book must count one.
        assertTrue(waitUntil(() -> "共1道".equals(count.getText().toString())));
        wrong.findViewById(R.id.v_wrong_times).performClick();           // the wrong-times picker offers 全部 too
        V2CommonSelectActivity times = open(V2CommonSelectActivity.class);
        // Both rows are only looked up, not tapped, so the filter stays as the wrong list opened
        // it.
        row(times.findViewById(R.id.rv_select_list), "全部");
        row(times.findViewById(R.id.rv_select_list), "错1次");
        wrong.findViewById(R.id.tv_start_practice).performClick();
        PracticeDetailActivity again = open(PracticeDetailActivity.class);
        // Practising from the wrong-question book serves the same question that was answered
        // wrongly.
        assertTrue(questionOnPage(again, 70001).contains("共有几大部分"));
    }

    @Test
    public void notBoughtQuestionBankShowsTheGate() throws Exception {
        buyer(false, true);
        tapCourseButton(R.id.v_question_lib_study);
        // A non-buyer gets only this toast, and the next assertion requires that no screen was
        // started.
        assertEquals("尚未购买该部分，请购买后使用", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    /** A question's note (load and save), its report form, asking about it and its pictures. */
    @Test
    public void questionNoteReportRelatedQuestionsAndPictures() throws Exception {
        PracticeDetailActivity practice = openPractice("章节练习");
        questionOnPage(practice, 70001);

        practice.findViewById(R.id.tv_note).performClick();
        QuestionNoteActivity note = open(QuestionNoteActivity.class);
        EditText text = note.findViewById(R.id.et_note_content);
        text.setText("七大部分：I 到 VII");
        // Saving finishes the note screen; reopening it must show the saved text, so the note
        // makes a round trip through the save and the load.
        note.findViewById(R.id.tv_save).performClick();
        assertTrue(waitUntil(note::isFinishing));
        practice.findViewById(R.id.tv_note).performClick();
        QuestionNoteActivity reopened = open(QuestionNoteActivity.class);
        assertTrue(waitUntil(() -> "七大部分：I 到 VII".equals(((EditText) reopened.findViewById(R.id.et_note_content)).getText().toString())));

        practice.findViewById(R.id.tv_report_issue).performClick();
        PopV2Activity report = open(PopV2Activity.class);
        // The report form is expected to be the screen's first fragment, hosting the feedback page
        // in its WebView.
        FeedbackFragment form = (FeedbackFragment) report.getSupportFragmentManager().getFragments().get(0);
        assertEquals("file:///android_asset/v2/question-feedback.html", shadowOf(form.getWebView()).getLastLoadedUrl());
        ((FeedbackFragment.FeedbackJsInterface) shadowOf(form.getWebView()).getJavascriptInterface("feedbackJsInterface"))
                .submitFeedBack("选项 B 的罗马数字写错了");
        // Submitting feedback through the bridge finishes the report screen.
        assertTrue(waitUntil(report::isFinishing));

        // Asking about it: no thread asks about 70001 yet, so the editor opens with the question's tags.
        practice.findViewById(R.id.fab_ask_question).performClick();
        // With no thread about 70001 yet, the ask button opens the editor directly, carrying the
        // question id and course tag 1 and book tag 11.
        Intent ask = nextStartedActivity();
        assertEquals(EditorQAActivity.class.getName(), ask.getComponent().getClassName());
        assertEquals(70001, ask.getIntExtra("QA_QUESTION_ID", 0));
        assertEquals(1, ask.getIntExtra("course_tag", 0));
        assertEquals(11, ask.getIntExtra("book_tag", 0));

        // A picture the page asks to open starts a screen whose picUrl extra is the same address.
        page(practice).loadImage("https://class.valleto.com/img/questions/q7/q70001.png");
        Intent picture = nextStartedActivity();
        assertEquals("https://class.valleto.com/img/questions/q7/q70001.png", picture.getStringExtra("picUrl"));

        // The next question has a thread asked about it: the related questions come first.
        pick(practice, "B");
        TextView submit = practice.findViewById(R.id.tv_submit);
        submit.performClick();
        assertTrue(waitUntil(() -> "下一题".equals(submit.getText().toString())));
        submit.performClick();
        questionOnPage(practice, 70002);
        // For 70002 the ask button opens the related questions first instead of the editor.
        practice.findViewById(R.id.fab_ask_question).performClick();
        Intent related = nextStartedActivity();
        assertEquals(RelatedQuestionsActivity.class.getName(), related.getComponent().getClassName());
        assertEquals(70002, related.getIntExtra("QA_QUESTION_ID", 0));
        // The related threads the screen received are cached under "related-question-json", and
        // the cache is checked for a thread title.
        assertTrue(UrlUtils.getCached("related-question-json").contains("对客户的责任里，忠诚和审慎怎么区分？"));
    }
}
