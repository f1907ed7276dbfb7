package com.valleto.classes.valleto;

import static com.valleto.classes.valleto.TestSupport.agreeLegal;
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

import androidx.recyclerview.widget.RecyclerView;

import com.valleto.classes.valleto.activity.v2.V2BookActivity;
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

import java.util.List;

/** J12/J14: the Learning tab's course list and the course and book screens it opens, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CoursesTest {

    @Rule
    public final TestRule process = TestSupport.freshProcess();

    /** Signs in as the user, opens the app from its launcher and waits for the Learning tab's course rows. */
    static RecyclerView courseList(String user, String password) throws Exception {
        agreeLegal();
        restoreSession(user, password);
        Intent home = startFromLauncher();
        V2HomeActivity activity = Robolectric.buildActivity(V2HomeActivity.class, home).setup().get();
        RecyclerView list = activity.findViewById(R.id.courseList);
        assertTrue(waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0));
        return list;
    }

    /** The row view of the course with this name, laid out. */
    static View row(RecyclerView list, String courseName) {
        List<V2CourseGroup> rows = ((BaseRecyclerAdapter<V2CourseGroup>) list.getAdapter()).getItems();
        for (int i = 0; i < rows.size(); i++) {
            if (courseName.equals(rows.get(i).getCourseName())) {
                list.scrollToPosition(i);
                int position = i;
                waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
                return list.findViewHolderForAdapterPosition(position).itemView;
            }
        }
        throw new AssertionError("no course row " + courseName + " in " + rows.size() + " rows");
    }

    /** The host's part: bind the real DownloadService when a book screen asks for it. */
    static void provideDownloadService() {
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
        assertTrue(waitUntil(() -> books.getAdapter().getItemCount() > 0));
        return course;
    }

    /** Taps the book with this name on the course screen. */
    static void tapBook(Activity course, String bookName) {
        RecyclerView books = course.findViewById(R.id.recyclerView);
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

    @Test
    public void boughtCourseOpensItsBookTreeAndABook() throws Exception {
        RecyclerView list = courseList("demo", "demo1234");
        V2CourseActivity course = openCourse(list, "CFA 一级");
        assertTrue(TestSupport.visibleTexts(course).contains("道德与职业标准"));

        tapBook(course, "道德与职业标准");
        Intent intent = nextStartedActivity();
        assertEquals(V2BookActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(101, intent.getIntExtra("courseId", 0));
        provideDownloadService();
        V2BookActivity book = Robolectric.buildActivity(V2BookActivity.class, intent).setup().get();
        RecyclerView readings = book.findViewById(R.id.ls_readings);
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
        assertEquals(course.getString(R.string.v2_book_not_open), ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null);
    }
}
