/*
 * Drives the app from its launcher intent through the splash's choice of screen into
 * V2HomeActivity, each test in a reset process and against the StubServer that TestSupport starts.
 * Each test sets its preconditions before launching: the legal-agreement preference and a session
 * cookie kept in PzSettingHelper. The splash and home screen therefore decide signed-in or not
 * from stored state alone. Checks that depend on server answers go through waitUntil, because
 * lists and visibility change only after the main looper delivers those answers.
 */
package com.valleto.classes.valleto;

import static com.valleto.classes.valleto.TestSupport.shownDialogWith;
import static com.valleto.classes.valleto.TestSupport.agreeLegal;
import static com.valleto.classes.valleto.TestSupport.restoreSession;
import static com.valleto.classes.valleto.TestSupport.startFromLauncher;
import static com.valleto.classes.valleto.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.valleto.classes.valleto.activity.v2.V2HomeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start: launcher, session check, home screen and its tabs, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Resets app-wide statics before each test and cancels pending requests after it, so one
     * test's screens or late answers cannot reach the next.
     */
    @Rule
    public final TestRule process = TestSupport.freshProcess();

    private static V2HomeActivity openHome(Intent intent) {
        // Asserts the splash routed to the home screen before building it, so a wrong route fails
        // here with both class names instead of later on a missing view.
        assertEquals(V2HomeActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(V2HomeActivity.class, intent).setup().get();
    }

    @Test
    public void withoutSessionHomeShowsSignedOutCourseTab() {
        agreeLegal();
        V2HomeActivity home = openHome(startFromLauncher());

        TabLayout tabs = home.findViewById(R.id.tabs);
        assertEquals(4, tabs.getTabCount());
        assertFalse(home.isLogin());
        View noLogin = home.findViewById(R.id.v_no_login);
        assertNotNull(noLogin);
        // The signed-out panel becomes visible only after the home screen's session handling runs
        // on the looper, hence the wait instead of a direct check.
        assertTrue(waitUntil(() -> noLogin.getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, home.findViewById(R.id.courseList).getVisibility());
    }

    @Test
    public void withValidCookieHomeLoadsTheStudentsCourses() throws Exception {
        agreeLegal();
        restoreSession("demo", "demo1234");
        V2HomeActivity home = openHome(startFromLauncher());

        assertTrue(home.isLogin());
        RecyclerView courses = home.findViewById(R.id.courseList);
        assertTrue(waitUntil(() -> courses.getAdapter() != null && courses.getAdapter().getItemCount() > 0));
        assertEquals(View.VISIBLE, courses.getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.v_no_login).getVisibility());
    }

    @Test
    public void expiredSessionIsSignedOutByTheSplash() throws Exception {
        agreeLegal();
        restoreSession("demo", "demo1234");
        // Replaces the cookie the sign-in just stored with one the server never issued, while
        // is-login stays true; the home screen must still end up signed out.
        com.valleto.classes.valleto.model.db.v2.PzSettingHelper.setValue("cookie", "SESSION=expired");
        V2HomeActivity home = openHome(startFromLauncher());
        assertFalse(home.isLogin());
    }

    @Test
    public void firstRunAsksForLegalConsent() {
        // No agreeLegal here, so no stored consent exists and the consent dialog appears on this
        // first run.
        V2HomeActivity home = openHome(startFromLauncher());

        String title = home.getString(R.string.v2_legal_title);
        AlertDialog dialog = (AlertDialog) shownDialogWith(title);
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertFalse(home.getReadLegal());
        Button agree = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(home.getString(R.string.v2_legal_agree), agree.getText().toString());
        // One tap on the positive button both records consent, turning getReadLegal true, and
        // dismisses the dialog.
        agree.performClick();
        assertTrue(home.getReadLegal());
        assertFalse(dialog.isShowing());
    }
}
