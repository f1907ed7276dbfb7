/*
 * Signs in with a password from the home screen's login button. openSignIn and submit are
 * package-private static helpers that SmsAndRegisterTest reuses: openSignIn taps the login button
 * until the sign-in screen starts and builds it, and submit fills both fields, ticks the agreement
 * box and taps sign-in. The tests then check whether home is started next and which student id the
 * preferences hold.
 */
package com.valleto.classes.valleto;

import static com.valleto.classes.valleto.TestSupport.shownDialogWith;
import static com.valleto.classes.valleto.TestSupport.agreeLegal;
import static com.valleto.classes.valleto.TestSupport.nextStartedActivity;
import static com.valleto.classes.valleto.TestSupport.server;
import static com.valleto.classes.valleto.TestSupport.startFromLauncher;
import static com.valleto.classes.valleto.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;

import com.google.android.material.textfield.TextInputLayout;
import com.valleto.classes.valleto.activity.v2.V2HomeActivity;
import com.valleto.classes.valleto.activity.v3.V3SignInActivity;
import com.valleto.classes.valleto.utils.PreferenceUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Password sign-in, from the home screen's login button, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Rule
    public final TestRule process = TestSupport.freshProcess();

    private static Intent started(Class<?> screen) {
        // Takes the next started activity and fails unless it targets this class.
        Intent next = nextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Start → home → the course tab's 登录 button → the sign-in screen. */
    static V3SignInActivity openSignIn() {
        agreeLegal();
        V2HomeActivity home = Robolectric.buildActivity(V2HomeActivity.class, startFromLauncher()).setup().get();
        // The result is not asserted; if the button never shows, the taps below start nothing and
        // started() fails.
        waitUntil(() -> home.findViewById(R.id.btn_login).isShown());
        // The app ignores a tap that follows the previous one within 800 ms; the user taps again.
        waitUntil(() -> home.findViewById(R.id.btn_login).performClick()
                && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // The sign-in screen is built from the intent the tap actually started.
        return Robolectric.buildActivity(V3SignInActivity.class, started(V3SignInActivity.class)).setup().get();
    }

    static void submit(V3SignInActivity screen, String user, String password) {
        ((TextInputLayout) screen.findViewById(R.id.usernameWrapper)).getEditText().setText(user);
        ((TextInputLayout) screen.findViewById(R.id.passwordWrapper)).getEditText().setText(password);
        ((CheckBox) screen.findViewById(R.id.chk_agree)).setChecked(true);
        screen.findViewById(R.id.btn_signin).performClick();
    }

    @Test
    public void passwordSignInGoesHomeSignedIn() {
        // A new student added to the server for this test; the returned id is compared with the
        // stored one.
        int studentId = server().addStudent("8613700000101", "13700000101", "pass1234", "新同学");
        V3SignInActivity screen = openSignIn();
        submit(screen, "13700000101", "pass1234");
        // Home must be the next screen started after signing in.
        started(V2HomeActivity.class);
        assertTrue(screen.isLogin());
        // The preferences must hold the same id the server gave the student.
        assertEquals(studentId, PreferenceUtils.getStudentId2());
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStaysSignedOut() {
        V3SignInActivity screen = openSignIn();
        submit(screen, "demo", "not-the-password");
        assertTrue(waitUntil(() -> shownDialogWith("用户名或密码错误") != null));
        assertFalse(screen.isLogin());
        // A refused sign-in starts no screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }
}
