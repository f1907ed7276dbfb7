/*
 * Covers SMS sign-in, registration and password reset, each starting from SignInTest.openSignIn
 * and one of its links. tapGetCode waits for the country spinner, records the server's last code
 * for "86" plus the number, types the number and taps get code; requestCode then waits until that
 * code changes, and enterCodeAndSubmit types the server's current code and submits.
 * requestsOnceQuiet proves that nothing was sent by comparing server request counts. The @After
 * sets the SMS lifetime back to 300 seconds, undoing the 0 set by the expiry test.
 */
package com.valleto.classes.valleto;

import static com.valleto.classes.valleto.TestSupport.shownDialogWith;
import static com.valleto.classes.valleto.TestSupport.open;
import static com.valleto.classes.valleto.TestSupport.server;
import static com.valleto.classes.valleto.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.valleto.classes.valleto.activity.v2.V2ForgetPassWordActivity;
import com.valleto.classes.valleto.activity.v2.V2HomeActivity;
import com.valleto.classes.valleto.activity.v3.V3ForgetPasswordActivity;
import com.valleto.classes.valleto.activity.v3.V3RegisterActivity;
import com.valleto.classes.valleto.activity.v3.V3SetPasswordActivity;
import com.valleto.classes.valleto.activity.v3.V3SignInActivity;
import com.valleto.classes.valleto.activity.v3.V3SignInBySmsActivity;
import com.valleto.classes.valleto.utils.PreferenceUtils;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Objects;

/** SMS sign-in, registration and password reset, from the sign-in screen's links. */
@RunWith(RobolectricTestRunner.class)
public class SmsAndRegisterTest {

    @Rule
    public final TestRule process = TestSupport.freshProcess();

    @After
    public void restoreSmsExpiry() {
        server().setSmsTtlSeconds(300);
    }

    /** Sign-in screen → one of its links → the screen it opens. */
    private static <T extends Activity> T fromSignIn(int link, Class<T> screen) {
        V3SignInActivity signIn = SignInTest.openSignIn();
        // The link's tap starts the target screen, which TestSupport.open then builds.
        signIn.findViewById(link).performClick();
        return open(screen);
    }

    /** Waits for the country list, types the number and taps "get code"; returns the code the number had before. */
    private static String tapGetCode(Activity screen, String mobile) {
        Spinner countries = screen.findViewById(R.id.sp_mobile_pre);
        // A get-code tap before the country list has loaded sends nothing, so the helper waits for
        // the list and a selection.
        assertTrue(waitUntil(() -> countries.getAdapter().getCount() > 0 && countries.getSelectedItem() != null));
        // Read before the tap so a newly sent code shows up as a change; it is null if the number
        // never had a code.
        String before = server().lastSmsCode("86" + mobile);
        ((EditText) screen.findViewById(R.id.et_mobile_no)).setText(mobile);
        screen.findViewById(R.id.tv_get_sms_code).performClick();
        return before;
    }

    /** Taps "get code" and waits until the server has sent the number a new code. */
    private static void requestCode(Activity screen, String mobile) {
        String before = tapGetCode(screen, mobile);
        // Objects.equals also covers a null previous code, so the first code a number ever gets
        // counts as new.
        assertTrue(waitUntil(() -> !Objects.equals(before, server().lastSmsCode("86" + mobile))));
    }

    private static void enterCodeAndSubmit(Activity screen, String mobile, int submit) {
        ((EditText) screen.findViewById(R.id.et_sms_code)).setText(server().lastSmsCode("86" + mobile));
        ((CheckBox) screen.findViewById(R.id.chk_agree)).setChecked(true);
        screen.findViewById(submit).performClick();
    }

    /** Waits for a showing dialog that shows this text. */
    private static boolean dialogShows(String text) {
        return waitUntil(() -> shownDialogWith(text) != null);
    }

    /** The server's request count after half a second in which the app may still send. */
    private static int requestsOnceQuiet() {
        // Polls until 500 ms have passed, then reads the count, so late requests from the app are
        // included.
        long until = System.currentTimeMillis() + 500;
        waitUntil(() -> System.currentTimeMillis() > until);
        return server().requestCount();
    }

    @Test
    public void smsSignInGoesHomeSignedIn() {
        // A student of its own: the seeded ones may already have two devices bound by other tests.
        int studentId = server().addStudent("8613600000001", "13600000001", "unused-password", "短信学员");
        V3SignInBySmsActivity sms = fromSignIn(R.id.tv_goto_sms_login, V3SignInBySmsActivity.class);
        // The spinner's selected country defaults to +86.
        assertEquals("+86", ((TextView) ((Spinner) sms.findViewById(R.id.sp_mobile_pre)).getSelectedView()
                .findViewById(R.id.tv_country_name)).getText().toString());
        requestCode(sms, "13600000001");
        enterCodeAndSubmit(sms, "13600000001", R.id.btn_signin);
        open(V2HomeActivity.class);
        assertTrue(sms.isLogin());
        assertEquals(studentId, PreferenceUtils.getStudentId2());
    }

    @Test
    public void getCodeOfflineBeforeTheCountriesArriveSendsNothing() {
        V3SignInActivity signIn = SignInTest.openSignIn();
        // Wi-Fi goes off before the SMS screen opens, so its country list never loads.
        TestSupport.setWifi(false);                                   // the country list can't load
        signIn.findViewById(R.id.tv_goto_sms_login).performClick();
        V3SignInBySmsActivity sms = open(V3SignInBySmsActivity.class);
        ((EditText) sms.findViewById(R.id.et_mobile_no)).setText("13800000000");
        int before = server().requestCount();
        sms.findViewById(R.id.tv_get_sms_code).performClick();
        // The request count after the quiet half-second must equal the count before the tap.
        assertEquals(before, requestsOnceQuiet());
    }

    @Test
    public void expiredSmsCodeIsRefusedWithTheServersMessage() {
        // A lifetime of 0 seconds makes the code expire as soon as it is sent.
        server().setSmsTtlSeconds(0);
        V3SignInBySmsActivity sms = fromSignIn(R.id.tv_goto_sms_login, V3SignInBySmsActivity.class);
        requestCode(sms, "13800000000");
        enterCodeAndSubmit(sms, "13800000000", R.id.btn_signin);
        assertTrue(dialogShows("短信验证码已过期，请重新获取"));
        assertFalse(sms.isLogin());
    }

    @Test
    public void registerThenSignInWithTheNewPassword() {
        String mobile = "13711112222";
        V3RegisterActivity register = fromSignIn(R.id.tv_goto_register, V3RegisterActivity.class);
        requestCode(register, mobile);
        enterCodeAndSubmit(register, mobile, R.id.btn_register);

        V3SetPasswordActivity setPassword = open(V3SetPasswordActivity.class);
        ((EditText) setPassword.findViewById(R.id.et_nickname)).setText("新同学");
        ((EditText) setPassword.findViewById(R.id.et_password)).setText("Valleto#2024");
        // The password entered must colour the third indicator with pass_green.
        assertEquals(setPassword.getColor(R.color.pass_green),
                ((ColorDrawable) setPassword.findViewById(R.id.tv_pass_3).getBackground()).getColor());
        setPassword.findViewById(R.id.btn_signin).performClick();
        open(V2HomeActivity.class);
        assertTrue(setPassword.isLogin());
        // The new student's id is looked up on the server by the prefixed number.
        int studentId = server().findStudent("86" + mobile).get("studentId").getAsInt();
        assertEquals(studentId, PreferenceUtils.getStudentId2());

        // Signs out, so the password sign-in that follows starts from the signed-out home screen.
        setPassword.setLogoutAndSendMessage();
        V3SignInActivity signIn = SignInTest.openSignIn();
        SignInTest.submit(signIn, mobile, "Valleto#2024");
        open(V2HomeActivity.class);
        assertTrue(signIn.isLogin());
        assertEquals(studentId, PreferenceUtils.getStudentId2());
    }

    @Test
    public void takenNumberIsRefusedAtRegistration() {
        V3RegisterActivity register = fromSignIn(R.id.tv_goto_register, V3RegisterActivity.class);
        String before = tapGetCode(register, "13900000000");
        assertTrue(dialogShows("您的手机号已注册学苑账号，请直接登录！"));
        // An unchanged last code for the number shows that no SMS was sent.
        assertEquals(before, server().lastSmsCode("8613900000000"));
    }

    @Test
    public void forgotPasswordShowsTheFixedDialogAndSendsNothing() {
        V3ForgetPasswordActivity forget = fromSignIn(R.id.tv_forget_password, V3ForgetPasswordActivity.class);
        forget.findViewById(R.id.tv_forget_password).performClick();
        V2ForgetPassWordActivity reset = open(V2ForgetPassWordActivity.class);
        // Taken after the screen has gone quiet, so its own start-up requests are not counted.
        int requests = requestsOnceQuiet();
        reset.findViewById(R.id.btn_forget_password).performClick();
        assertTrue(dialogShows(reset.getString(R.string.reset_password_success)));
        // The dialog appears without any request being sent.
        assertEquals(requests, requestsOnceQuiet());
    }
}
