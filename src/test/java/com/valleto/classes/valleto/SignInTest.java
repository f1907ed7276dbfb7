package com.valleto.classes.valleto;

import static com.valleto.classes.valleto.TestSupport.agreeLegal;
import static com.valleto.classes.valleto.TestSupport.nextStartedActivity;
import static com.valleto.classes.valleto.TestSupport.startFromLauncher;
import static com.valleto.classes.valleto.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;

import com.google.android.material.textfield.TextInputLayout;
import com.valleto.classes.valleto.activity.v2.V2HomeActivity;
import com.valleto.classes.valleto.activity.v3.V3SignInActivity;
import com.valleto.classes.valleto.utils.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Signing in and the account jobs around it, from the home screen's login button, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private static Intent started(Class<?> screen) {
        Intent next = nextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Start → home → the course tab's 登录 button → the sign-in screen. */
    static V3SignInActivity openSignIn() {
        agreeLegal();
        V2HomeActivity home = Robolectric.buildActivity(V2HomeActivity.class, startFromLauncher()).setup().get();
        waitUntil(() -> home.findViewById(R.id.btn_login).isShown());
        home.findViewById(R.id.btn_login).performClick();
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
        V3SignInActivity screen = openSignIn();
        submit(screen, "demo", "demo1234");
        started(V2HomeActivity.class);
        assertTrue(screen.isLogin());
        assertEquals(10001, PreferenceUtils.getStudentId2());
    }
}
