/*
 * Drives the Q&A screens end to end under Robolectric against the server that TestSupport exposes.
 * openQaTab signs a student in and opens the tab. latestList waits for rows, and openRow lays a
 * list out and clicks the row holding a title. openDetail builds the detail screen from the
 * started intent, finishes its WebView page by hand and waits for the fragment's model, which
 * model() parses as JSON so assertions read data rather than pixels. Taps the app ignores when
 * they come too soon after another are repeated through tapUntilToast or waitUntil loops until the
 * expected toast or started activity appears.
 */
package com.valleto.classes.valleto;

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

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valleto.classes.valleto.activity.EditorQAActivity;
import com.valleto.classes.valleto.activity.PopActivity;
import com.valleto.classes.valleto.activity.QASearchResultActivity;
import com.valleto.classes.valleto.activity.v2.V2HomeActivity;
import com.valleto.classes.valleto.common.BaseFragment;
import com.valleto.classes.valleto.fragment.QADetailFragment;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


/** Q&A: the home screen's 问答 tab, a thread's detail page, answering, asking with tags, search. */
@RunWith(RobolectricTestRunner.class)
public class QATest {

    @Rule
    public final TestRule process = TestSupport.freshProcess();

    /** Start → home → the 问答 tab, signed in as this student. */
    private static V2HomeActivity openQaTab(String user, String password) throws Exception {
        // Legal agreement and the restored session come first, so the home screen is already
        // signed in when it is built.
        agreeLegal();
        restoreSession(user, password);
        V2HomeActivity home = Robolectric.buildActivity(V2HomeActivity.class, startFromLauncher()).setup().get();
        // The tab is selected only after BaseFragment reports a student, so the tab opens with the
        // signed-in student.
        assertTrue(waitUntil(() -> BaseFragment.getStudent() != null));
        ((TabLayout) home.findViewById(R.id.tabs)).getTabAt(2).select();
        return home;
    }

    /** The first page (最新) of the tab's lists, once its rows have arrived. */
    private static RecyclerView latestList(V2HomeActivity home) {
        ViewPager pages = home.findViewById(R.id.vp_question_tab);
        // Child 0 of the pager is the first list page; the rows live in the SuperRecyclerView's
        // inner RecyclerView.
        SuperRecyclerView list = pages.getChildAt(0).findViewById(R.id.qaList);
        // Rows arrive asynchronously; an empty list fails here, before openRow searches it.
        assertTrue(waitUntil(() -> list.getRecyclerView().getAdapter() != null && list.getRecyclerView().getAdapter().getItemCount() > 0));
        return list.getRecyclerView();
    }

    /** Taps a row of the list and opens the thread's page as the app starts it (PopActivity 6002). */
    private static QADetailFragment openRow(RecyclerView rows, String title) {
        // Without a measure and layout pass the RecyclerView creates no row views, so
        // getChildCount would be 0; at 1080×4000 only the rows that fit in 4000 px are created and
        // searchable.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 4000);
        for (int i = 0; i < rows.getChildCount(); i++) {
            // holdsText matches a substring, so the first laid-out row containing the title is the
            // one clicked.
            if (holdsText(rows.getChildAt(i), title)) {
                rows.getChildAt(i).performClick();
                // The click starts the detail screen; its intent is taken from the
                // started-activity queue and opened.
                return openDetail(nextStartedActivity());
            }
        }
        // Reached only when no laid-out row holds the title.
        throw new AssertionError("no row " + title);
    }

    /** The detail page as a WebView host: the page loads, then calls loadData() on the model the app fetched. */
    private static QADetailFragment openDetail(Intent intent) {
        // A missing extra reads as the default 0 and fails here.
        assertEquals(6002, intent.getIntExtra("fragmentId", 0));
        PopActivity pop = Robolectric.buildActivity(PopActivity.class, intent).setup().get();
        // The fragment is registered under a tag built from the same number as the intent's
        // fragmentId.
        QADetailFragment detail = (QADetailFragment) pop.getSupportFragmentManager().findFragmentByTag("fragment_6002");
        WebView page = pop.findViewById(R.id.wv_qa_detail);
        // The page must be the bundled asset before it is marked finished.
        assertEquals("file:///android_asset/qa/qa-detail.html", shadowOf(page).getLastLoadedUrl());
        // Robolectric's WebView never finishes loading by itself, so the test calls the client's
        // onPageFinished, which is when the page asks for the model.
        shadowOf(page).getWebViewClient().onPageFinished(page, "file:///android_asset/qa/qa-detail.html");
        // Until the fetched model is in place the detail text reads as the string "null", so the
        // wait compares against that string.
        assertTrue(waitUntil(() -> !"null".equals(detail.getmQaDetailText())));
        return detail;
    }

    /**
     * Depth-first search of a view tree: a TextView whose text contains the string matches;
     * otherwise each child of a ViewGroup is searched in order, and any other leaf returns false.
     */
    private static boolean holdsText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        // The instanceof test in the loop condition makes the loop run zero times for views that
        // are not groups.
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            if (holdsText(((android.view.ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject model(QADetailFragment detail) {
        // Parsed anew on each call so polls see the latest model; the text "null" parses to
        // JsonNull, and getAsJsonObject then throws IllegalStateException.
        return JsonParser.parseString(detail.getmQaDetailText()).getAsJsonObject();
    }

    private static boolean toast(String text) {
        // Only the latest toast is compared, so an expected toast followed by another one fails
        // the wait.
        return waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static boolean tapUntilToast(Runnable tap, String text) {
        // Each poll taps only while the latest toast differs, then checks again; e.g. a first send
        // ignored inside 800 ms shows no toast, the next poll taps again, and once "回答问题成功"
        // appears no further tap is made.
        return waitUntil(() -> {
            if (!text.equals(ShadowToast.getTextOfLatestToast())) {
                tap.run();
            }
            return text.equals(ShadowToast.getTextOfLatestToast());
        });
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // Checking the target class first makes a wrong screen fail with both class names instead
        // of a cast or null error.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The editor's title (0) or content (3) field. */
    private static EditText editorField(EditorQAActivity editor, int index) {
        // A framework (android.app) fragment looked up by tag; its root's children 0 and 3 are the
        // title and content fields, and another index may not be an EditText and fail the cast.
        android.app.Fragment fragment = editor.getFragmentManager().findFragmentByTag("editor_fragment");
        return (EditText) ((android.view.ViewGroup) fragment.getView()).getChildAt(index);
    }

    @Test
    public void paidStudentAnswersCommentsLikesAndFollowsAThread() throws Exception {
        V2HomeActivity home = openQaTab("demo", "demo1234");
        QADetailFragment detail = openRow(latestList(home), "FRM 风险管理基础怎么复习？");  // asked by 李同学, no answers yet
        // The thread's id is checked here because the reopen below asks for the same 5003.
        assertEquals(5003, model(detail).get("qaQuestionId").getAsInt());

        // The answer button starts the editor for a result from the detail's host activity; the
        // test builds the editor from that captured intent.
        detail.getView().findViewById(R.id.fab_answer).performClick();
        Activity pop = detail.getActivity();
        org.robolectric.shadows.ShadowActivity.IntentForResult asked = shadowOf(pop).getNextStartedActivityForResult();
        EditorQAActivity editor = open(EditorQAActivity.class, asked.intent);
        editorField(editor, 3).setText("先通读定义，再做每章课后题。");
        // The app ignores a send within 800 ms of the previous tap; the user taps again.
        assertTrue(tapUntilToast(() -> editor.findViewById(R.id.tv_add_question).performClick(), "回答问题成功"));
        // A successful answer finishes the editor.
        assertTrue(editor.isFinishing());
        // The editor's result is handed back to the host by hand with RESULT_OK and no data; the
        // detail then reloads and must list one answer.
        shadowOf(pop).receiveResult(asked.intent, Activity.RESULT_OK, null);
        assertTrue(waitUntil(() -> model(detail).getAsJsonArray("answers").size() == 1));

        // The id read from the model's top level is passed to both the like and the comment below.
        int bodyId = model(detail).get("qaAnswerId").getAsInt();
        // Liking with 1 must raise numOfLikes from 0 to 1.
        detail.thumb(bodyId, 1);
        assertTrue(waitUntil(() -> model(detail).get("numOfLikes").getAsInt() == 1));
        // comment() opens the input for that id; onSubmit then sends the text.
        detail.comment(bodyId);
        detail.onSubmit("这个顺序我也想知道");
        assertTrue(waitUntil(() -> model(detail).getAsJsonArray("comments").size() == 1));
        TextView follow = detail.getView().findViewById(R.id.iv_follow);
        assertTrue(tapUntilToast(follow::performClick, "关注成功！"));
        // After following, the button offers to unfollow.
        assertEquals("取消关注", follow.getText().toString());

        // What the server kept: reopening the thread shows the answer, the like, the comment and the follow.
        Intent again = new Intent(pop, PopActivity.class).putExtra("fragmentId", 6002).putExtra("questionId", 5003);
        JsonObject kept = model(openDetail(again));
        assertEquals("先通读定义，再做每章课后题。",
                kept.getAsJsonArray("answers").get(0).getAsJsonObject().get("qaAnswerContent").getAsString());
        assertEquals(1, kept.get("isThumb").getAsInt());
        assertEquals("这个顺序我也想知道", kept.getAsJsonArray("comments").get(0).getAsJsonObject().get("content").getAsString());
        assertTrue(kept.get("isFollowed").getAsBoolean());

        // A link on the page to another question, written with a trailing slash, opens that question.
        WebView page = detail.getView().findViewById(R.id.wv_qa_detail);
        // true means the app handles the link itself; the started screen carries 5001, so the
        // trailing slash does not break reading the id.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://class.school.example/qa/5001/"));
        assertEquals(5001, nextStartedActivity().getIntExtra("questionId", 0));
    }

    @Test
    public void paidStudentAsksWithTagsAndFindsTheQuestionBySearch() throws Exception {
        V2HomeActivity home = openQaTab("demo", "demo1234");
        View ask = home.findViewById(R.id.fab_ask_question);
        // The ask button appears only once the tab is ready, so the click waits for it to show.
        assertTrue(waitUntil(ask::isShown));
        ask.performClick();
        // Home starts the editor for a result; the intent is taken from that request.
        Intent editorIntent = shadowOf(home).getNextStartedActivityForResult().intent;
        EditorQAActivity editor = open(EditorQAActivity.class, editorIntent);
        editorField(editor, 0).setText("久期和凸性怎么一起用？");
        editorField(editor, 3).setText("估算债券价格变化时两者各起什么作用？");
        // A picture from the gallery ("+" → 选择图片) goes to the object store and into the text.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        // A 40×30 PNG written to the editor's cache directory is the picture the gallery returns.
        java.io.File picture = new java.io.File(editor.getCacheDir(), "board.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
            android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        // Context item 0 makes the editor start its gallery request, captured next.
        editor.onContextItemSelected(new org.robolectric.fakes.RoboMenuItem(0));
        org.robolectric.shadows.ShadowActivity.IntentForResult gallery = shadowOf(editor).getNextStartedActivityForResult();
        // The picture's file Uri is delivered as the gallery's result.
        shadowOf(editor).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(picture)));
        String content = editorField(editor, 3).getText().toString();
        assertTrue(content, content.contains("data-wpid=\""));
        // The greedy pattern keeps the digits of the last data-wpid; e.g. content with
        // data-wpid="123" gives key "stu_10001/android/123". Without a match replaceAll would
        // return the whole content unchanged.
        String key = "stu_10001/android/" + content.replaceAll("(?s).*data-wpid=\"([0-9]+)\".*", "$1");
        // The upload is asynchronous; the test waits until the object is in the "qa-prod" bucket.
        assertTrue(waitUntil(() -> server().object("qa-prod", key) != null));
        // Fetching the key over HTTP from the server's base URL must return the same bytes that
        // were stored.
        try (java.io.InputStream in = new java.net.URL(server().baseUrl() + "/" + key).openStream()) {
            // the address the editor gives the picture (qa.school.example/<key>, through the setting) serves it
            org.junit.Assert.assertArrayEquals(server().object("qa-prod", key), in.readAllBytes());
        }
        // Sending does not post at once; it first opens the tag picker for a result.
        editor.findViewById(R.id.tv_add_question).performClick();

        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(6003, pick.intent.getIntExtra("fragmentId", 0));
        PopActivity tags = Robolectric.buildActivity(PopActivity.class, pick.intent).setup().get();
        android.view.ViewGroup courseTags = tags.findViewById(R.id.v_tags);
        // Exactly two course tags must load before one can be picked.
        assertTrue(waitUntil(() -> courseTags.getChildCount() == 2));
        courseTags.getChildAt(0).performClick();                          // CFA一级
        android.view.ViewGroup bookTags = tags.findViewById(R.id.v_sub_tags);
        assertEquals("数量分析", ((TextView) bookTags.getChildAt(1)).getText().toString());
        // The second book tag of the chosen course is picked.
        bookTags.getChildAt(1).performClick();
        tags.findViewById(R.id.tv_confirm).performClick();
        assertTrue(tags.isFinishing());
        // 850 ms is past the editor's 800 ms window, so the post that follows is not ignored.
        Thread.sleep(850);                     // picking tags takes the user a moment (the editor ignores a post within 800 ms of a tap)
        // The picker's own result code and intent are forwarded to the editor, which then posts
        // the question.
        shadowOf(editor).receiveResult(pick.intent, shadowOf(tags).getResultCode(), shadowOf(tags).getResultIntent());
        assertTrue(toast("提问成功!"));
        assertTrue(editor.isFinishing());

        // Drains the started-activity queue so the next started activity read is the search
        // screen.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the editor and the tag picker, already opened above
        }
        View searchButton = home.findViewById(R.id.iv_search);
        // The app ignores a tap that follows the previous one within 800 ms; the user taps again.
        waitUntil(() -> searchButton.performClick() && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        QASearchResultActivity search = open(QASearchResultActivity.class, nextStartedActivity());
        EditText query = search.findViewById(R.id.et_query);
        query.setText("凸性");
        // The search runs from the keyboard's search action, not a button.
        query.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        SuperRecyclerView results = search.findViewById(R.id.search_result_list);
        // Exactly one result: the question asked above.
        assertTrue(waitUntil(() -> results.getRecyclerView().getAdapter() != null && results.getRecyclerView().getAdapter().getItemCount() == 1));
        JsonObject asked = model(openRow(results.getRecyclerView(), "久期和凸性怎么一起用？"));
        assertEquals("久期和凸性怎么一起用？", asked.get("qaTitle").getAsString());
        // The second tag entry must be the book tag chosen in the picker.
        assertEquals("数量分析", asked.getAsJsonArray("tags").get(1).getAsJsonObject().get("tagName").getAsString());
    }

    @Test
    public void studentWhoHasNotPaidCannotAsk() throws Exception {
        V2HomeActivity home = openQaTab("li", "li123456");
        // Waiting for rows first means the tab has loaded, so a hidden button is not just one
        // still loading.
        latestList(home);
        assertFalse(home.findViewById(R.id.fab_ask_question).isShown());
    }

    @Test
    public void complaintUnderTenCharactersIsRefused() throws Exception {
        V2HomeActivity home = openQaTab("demo", "demo1234");
        QADetailFragment detail = openRow(latestList(home), "EAR 和 APR 有什么区别？");
        // Opens the complaint popup for the given ids before text is sent.
        detail.showComplain("5002", "6002", "");
        // The padded text is 7 characters, or 3 trimmed, both under the 10 the toast asks for.
        detail.onSubmit(5002, 6002, null, "  太短了  ");
        assertTrue(toast("举报详细内容不能少于10个字"));
        // The popup ignores a second send within 800 ms of the first; the user sends again.
        assertTrue(tapUntilToast(() -> detail.onSubmit(5002, 6002, null, "回答里的利率定义写错了，请核实"), "举报成功，我们会尽快处理"));
    }
}
