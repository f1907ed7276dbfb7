/*
 * Tests the Learning tab's course list and the course and book screens it opens, and provides the
 * navigation helpers CampTest and CertificationTest build on. courseList signs in and launches the
 * home screen, and row, openCourse and tapBook locate adapter items by name and click them. tap
 * clicks a view found by visible text, and page fetches a WebView's URL over HTTP. Tests add
 * students and purchases on TestSupport.server() before courseList, because the course list loads
 * at launch. Book screens need provideDownloadService to be called before they are built.
 */
package com.valleto.classes.valleto;

import static com.valleto.classes.valleto.TestSupport.agreeLegal;
import static com.valleto.classes.valleto.TestSupport.open;
import static com.valleto.classes.valleto.TestSupport.nextStartedActivity;
import static com.valleto.classes.valleto.TestSupport.restoreSession;
import static com.valleto.classes.valleto.TestSupport.startFromLauncher;
import static com.valleto.classes.valleto.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import android.webkit.WebView;

import com.valleto.classes.valleto.activity.v2.EarlyBookActivity;
import com.valleto.classes.valleto.activity.v2.V2Book4VideoOnlyActivity;
import com.valleto.classes.valleto.activity.v2.V2BookActivity;
import com.valleto.classes.valleto.activity.v2.V2CourseVideoOnlyActivity;
import com.valleto.classes.valleto.activity.v2.V2FreeCourseActivity;
import com.valleto.classes.valleto.activity.v2.V2SimpleBookActivity;
import com.valleto.classes.valleto.activity.v3.PolyvLiveWebviewActivity;
import com.valleto.classes.valleto.activity.v2.V2CourseActivity;
import com.valleto.classes.valleto.activity.v2.V2HomeActivity;
import com.valleto.classes.valleto.adapter.BaseRecyclerAdapter;
import com.valleto.classes.valleto.model.v2.V2Book;
import com.valleto.classes.valleto.model.v2.V2CourseGroup;
import com.valleto.classes.valleto.service.DownloadService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The Learning tab's course list and the course and book screens it opens, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CoursesTest {

    @Rule
    public final TestRule process = TestSupport.freshProcess();

    /** Signs in as the user, opens the app from its launcher and waits for the Learning tab's course rows. */
    static RecyclerView courseList(String user, String password) throws Exception {
        // Consent and the saved session are set before the launch, so the home screen starts as
        // this user.
        agreeLegal();
        restoreSession(user, password);
        Intent home = startFromLauncher();
        V2HomeActivity activity = Robolectric.buildActivity(V2HomeActivity.class, home).setup().get();
        RecyclerView list = activity.findViewById(R.id.courseList);
        // Course rows load asynchronously, so callers always get a list with items.
        assertTrue(waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0));
        return list;
    }

    /** The row view of the course with this name, laid out. */
    static View row(RecyclerView list, String courseName) {
        // Looks up rows through the adapter's items and returns the first whose course name
        // matches exactly.
        List<V2CourseGroup> rows = ((BaseRecyclerAdapter<V2CourseGroup>) list.getAdapter()).getItems();
        for (int i = 0; i < rows.size(); i++) {
            if (courseName.equals(rows.get(i).getCourseName())) {
                // A view holder exists only for a laid-out row, so the list is scrolled to the row
                // before it is looked up.
                list.scrollToPosition(i);
                int position = i;
                // The wait's result is not asserted. If the row never lays out, the next line
                // fails with a NullPointerException instead.
                waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
                return list.findViewHolderForAdapterPosition(position).itemView;
            }
        }
        throw new AssertionError("no course row " + courseName + " in " + rows.size() + " rows");
    }

    /** The host's part: bind the real DownloadService when a book screen asks for it. */
    static void provideDownloadService() {
        // Creates the service under Robolectric and registers its binder for the DownloadService
        // component. An app bindService call for that component then receives this binder, so it
        // must run before the book activity is set up.
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), DownloadService.class), service.onBind(null));
    }

    /** Taps 学习 on a bought course's row and opens the course screen it starts, with its book tree loaded. */
    static V2CourseActivity openCourse(RecyclerView list, String courseName) {
        row(list, courseName).findViewById(R.id.v_course_study).performClick();
        Intent intent = nextStartedActivity();
        assertEquals(V2CourseActivity.class.getName(), intent.getComponent().getClassName());
        V2CourseActivity course = Robolectric.buildActivity(V2CourseActivity.class, intent).setup().get();
        RecyclerView books = course.findViewById(R.id.recyclerView);
        // Waits until the book tree has at least one item, so tapBook can find books by name.
        assertTrue(waitUntil(() -> books.getAdapter().getItemCount() > 0));
        return course;
    }

    /** Taps the book with this name on the course screen. */
    static void tapBook(Activity course, String bookName) {
        RecyclerView books = course.findViewById(R.id.recyclerView);
        // Finds the book by exact name in the adapter's items and clicks its view holder once that
        // row is laid out.
        List<V2Book> items = ((BaseRecyclerAdapter<V2Book>) books.getAdapter()).getItems();
        for (int i = 0; i < items.size(); i++) {
            if (bookName.equals(items.get(i).getBookName())) {
                int position = i;
                waitUntil(() -> books.findViewHolderForAdapterPosition(position) != null);
                books.findViewHolderForAdapterPosition(position).itemView.performClick();
                return;
            }
        }
        throw new AssertionError("no book " + bookName);
    }

    /** Taps the row that shows this text: the nearest clickable view around the first text view containing it. */
    static void tap(Activity activity, String text) {
        View root = activity.getWindow().getDecorView();
        assertTrue("no " + text, waitUntil(() -> find(root, text) != null));
        View view = find(root, text);
        // Walks up from the matched text view to the first ancestor with a click listener. For
        // example, a title inside a row is tapped through the row itself.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static View find(View view, String text) {
        // Depth-first in child order: the first visible TextView whose text contains the search
        // text wins, so a short text also matches a longer title.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The page at an address the app loaded in a WebView, fetched from the stand-in as the WebView would. */
    static String page(String url) throws Exception {
        // Opens a real connection to the URL and decodes the whole body as UTF-8.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void boughtCourseOpensItsBookTreeAndABook() throws Exception {
        RecyclerView list = courseList("demo", "demo1234");
        V2CourseActivity course = openCourse(list, "CFA 一级");
        assertTrue(TestSupport.visibleTexts(course).contains("道德与职业标准"));

        tapBook(course, "道德与职业标准");
        Intent intent = nextStartedActivity();
        assertEquals(V2BookActivity.class.getName(), intent.getComponent().getClassName());
        // The CFA 一级 course's id, 101, reaches the book screen.
        assertEquals(101, intent.getIntExtra("courseId", 0));
        // Provided just before the book screen is built, since that screen binds the service.
        provideDownloadService();
        V2BookActivity book = Robolectric.buildActivity(V2BookActivity.class, intent).setup().get();
        RecyclerView readings = book.findViewById(R.id.ls_readings);
        // This book has exactly one reading, and it shows its unit test entry.
        assertTrue(waitUntil(() -> readings.getAdapter().getItemCount() == 1));
        assertEquals(View.VISIBLE, book.findViewById(R.id.v_unit_test).getVisibility());
        assertNotNull(book.getIntent());
    }

    @Test
    public void aBookNotYetOpenShowsTheNotOpenToast() throws Exception {
        TestSupport.server().addStudent("8613700000801", "13700000801", "pw801pw801", "FRM 学员");
        TestSupport.server().grantPurchase("13700000801", 102, true, false, false, "2030-12-31");
        TestSupport.server().setIdentity("13700000801", "王五", "110101199003070011", 1);
        RecyclerView list = courseList("13700000801", "pw801pw801");
        V2CourseActivity course = openCourse(list, "FRM 一级");

        tapBook(course, "估值与风险模型");
        // A book that is not open yet gives a toast instead of a screen. The next line's peek
        // finds nothing started.
        assertEquals(course.getString(R.string.v2_book_not_open), ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null);
    }

    @Test
    public void courseListShowsEachKindOfRowAndKeepsItsGates() throws Exception {
        TestSupport.server().addStudent("8613700000806", "13700000806", "pw806pw806", "多课学员");
        TestSupport.server().grantPurchase("13700000806", 101, true, false, false, "2030-12-31");
        // Three purchases, each with different flags, to produce several kinds of row.
        TestSupport.server().grantPurchase("13700000806", 102, false, true, false, "2030-12-31");
        TestSupport.server().grantPurchase("13700000806", 301, true, false, false, "2027-06-30");
        TestSupport.server().setIdentity("13700000806", "周九", "110101199003070011", 1);
        RecyclerView list = courseList("13700000806", "pw806pw806");

        List<Integer> types = new ArrayList<>();
        for (V2CourseGroup g : ((BaseRecyclerAdapter<V2CourseGroup>) list.getAdapter()).getItems()) {
            types.add(g.getItemType());
        }
        // Checks the adapter's item types in list order for this student's purchases.
        assertEquals(List.of(10, 11, 11, 12, 13), types);
        View cfa = row(list, "CFA 一级");
        assertEquals(View.VISIBLE, cfa.findViewById(R.id.v_course_content).getVisibility());
        // Course 101 was granted with only its first flag true. The question-library and flashcard
        // buttons both give the not-bought toast.
        cfa.findViewById(R.id.v_question_lib_study).performClick();
        assertEquals("尚未购买该部分，请购买后使用", ShadowToast.getTextOfLatestToast());
        // Clears the toast so the next assertion cannot pass on the previous one.
        ShadowToast.reset();
        cfa.findViewById(R.id.v_flashcard_study).performClick();
        assertEquals("尚未购买该部分，请购买后使用", ShadowToast.getTextOfLatestToast());
        // FRM was granted with its first flag false. 学习 shows the flashcard-only message and
        // starts nothing.
        row(list, "FRM 一级").findViewById(R.id.v_course_study).performClick();
        assertEquals(list.getContext().getString(R.string.v2_flashcard_only_card_message), ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null);
    }

    @Test
    public void earlyBookOpensAsAMiniBook() throws Exception {
        V2CourseActivity course = openCourse(courseList("demo", "demo1234"), "CFA 一级");
        // The course screen shows an early-book entry, which leads through EarlyBookActivity to a
        // mini book.
        assertEquals(View.VISIBLE, course.findViewById(R.id.v_early).getVisibility());
        course.findViewById(R.id.v_early).performClick();
        tap(open(EarlyBookActivity.class), "先修：金融学基础");
        provideDownloadService();
        V2SimpleBookActivity book = open(V2SimpleBookActivity.class);
        assertTrue(waitUntil(() -> TestSupport.visibleTexts(book).contains("为什么今天的钱更值钱")));
    }

    @Test
    public void videoModeListsBooksByGroupAndOpensTheVideoOnlyBook() throws Exception {
        V2CourseActivity course = openCourse(courseList("demo", "demo1234"), "CFA 一级");
        // The video switch opens the video-only list, where a group's book opens
        // V2Book4VideoOnlyActivity.
        course.findViewById(R.id.tv_course_type_video).performClick();
        tap(open(V2CourseVideoOnlyActivity.class), "数量分析");
        provideDownloadService();
        V2Book4VideoOnlyActivity book = open(V2Book4VideoOnlyActivity.class);
        assertTrue(waitUntil(() -> TestSupport.visibleTexts(book).contains("R6 货币时间价值")));
    }

    @Test
    public void freeCourseRowListsItsBooks() throws Exception {
        // The list's context is the home activity, which tap needs to search the whole window.
        tap((Activity) courseList("li", "li123456").getContext(), "金融入门公开课");
        tap(open(V2FreeCourseActivity.class), "金融市场初识");
        provideDownloadService();
        V2SimpleBookActivity book = open(V2SimpleBookActivity.class);
        assertTrue(waitUntil(() -> TestSupport.visibleTexts(book).contains("谁在金融市场里")));
    }

    @Test
    public void giftCourseLiveBulletOpensTheLivePage() throws Exception {
        TestSupport.server().addStudent("8613700000807", "13700000807", "pw807pw807", "直播学员");
        TestSupport.server().grantPurchase("13700000807", 301, true, false, false, "2027-06-30");
        tap((Activity) courseList("13700000807", "pw807pw807").getContext(), "学堂播：CFA 考前冲刺");
        provideDownloadService();
        // The gift course's live item opens a live page on the server; its path ends in the live
        // id.
        tap(open(V2SimpleBookActivity.class), "考前直播答疑");
        PolyvLiveWebviewActivity live = open(PolyvLiveWebviewActivity.class);
        String url = shadowOf((WebView) live.findViewById(R.id.webView)).getLastLoadedUrl();
        assertEquals(TestSupport.server().baseUrl() + "/live/live-3011", url);
        assertTrue(page(url).contains("<title>考前直播答疑</title>"));
    }

    @Test
    public void zeroYuanTrialRowOpensTheTrialPage() throws Exception {
        RecyclerView list = courseList("li", "li123456");
        List<Integer> types = new ArrayList<>();
        for (V2CourseGroup g : ((BaseRecyclerAdapter<V2CourseGroup>) list.getAdapter()).getItems()) {
            types.add(g.getItemType());
        }
        // The li account's rows include item type 900, the zero-yuan trial row tapped next.
        assertEquals(List.of(13, 900, 14), types);
        tap((Activity) list.getContext(), "0元试听课");
        PolyvLiveWebviewActivity trial = open(PolyvLiveWebviewActivity.class);
        String url = shadowOf((WebView) trial.findViewById(R.id.webView)).getLastLoadedUrl();
        // The trial page path ends in the trial course's id, 20426.
        assertEquals(TestSupport.server().baseUrl() + "/complimentary/course/20426", url);
        assertTrue(page(url).contains("CFA 试听：投资入门"));
    }
}
