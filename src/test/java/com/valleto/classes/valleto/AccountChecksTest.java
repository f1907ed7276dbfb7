/*
 * Robolectric tests that drive the sign-in screens from start to finish against the server that
 * TestSupport.server() returns. Each test creates its own student there, works the screens as a
 * user would, and then checks both the app's saved sign-in flag and the server's record of the
 * student: devices, mobile and validation. Helpers handle the awkward parts. They open the
 * mobile-check screen that is started twice, reset the tap debounce field by reflection, send a
 * raw HTTP sign-in from another phone with the app's cookie handler detached, and build WeChat's
 * reply as an opensdk response.
 */
package com.valleto.classes.valleto;

import static com.valleto.classes.valleto.SignInTest.openSignIn;
import static com.valleto.classes.valleto.SignInTest.submit;
import static com.valleto.classes.valleto.TestSupport.shownDialog;
import static com.valleto.classes.valleto.TestSupport.open;
import static com.valleto.classes.valleto.TestSupport.server;
import static com.valleto.classes.valleto.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;


import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonArray;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.valleto.classes.valleto.activity.RiskLevelActivity;
import com.valleto.classes.valleto.activity.RiskLevelSmsActivity;
import com.valleto.classes.valleto.activity.v2.V2HomeActivity;
import com.valleto.classes.valleto.activity.v3.V3BindMobileActivity;
import com.valleto.classes.valleto.activity.v3.V3SignInActivity;
import com.valleto.classes.valleto.activity.v3.V3VlidateMobileActivity;
import com.valleto.classes.valleto.model.db.v2.PzSettingHelper;
import com.valleto.classes.valleto.utils.AppUtils;
import com.valleto.classes.valleto.wxapi.WXEntryActivity;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.CookieHandler;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The checks around signing in (WeChat, mobile binding/validation, risk checks, the
 * two-device limit, signing out), from the home screen's 登录 button, against the stand-in server.
 * Each test signs in a student of its own, so no test uses up another's device slots.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.tencent.mm.opensdk") // its classes lack the stack maps a JVM verifier needs; instrumenting rewrites them
public class AccountChecksTest {

    /**
     * All students these tests create share this password. signIn and signInElsewhere both send
     * it.
     */
    private static final String PASSWORD = "pass1234";

    @Rule
    public final TestRule process = TestSupport.freshProcess();

    /** A new student with the mobile +86 shortMobile (mobile validated); signs in with shortMobile. */
    private static String newStudent(String shortMobile) {
        // The mobile is stored with the 86 prefix, and the short number doubles as the login. That
        // is why the tests later look up SMS codes under "86" plus the number.
        server().addStudent("86" + shortMobile, shortMobile, PASSWORD, null);
        return shortMobile;
    }

    /**
     * The bind/validate screen a sign-in leads to. The sign-in screen and the home screen under it both
     * check the mobile on this sign-in, so the screen is started twice; the user works in the top one.
     */
    private static <T extends Activity> T openMobileCheck(Class<T> screen) {
        // The first copy started is opened and left alone. The second copy, which is returned, is
        // the one the test types into.
        open(screen);
        return open(screen);
    }

    private static V3SignInActivity signIn(String login) {
        V3SignInActivity screen = openSignIn();
        submit(screen, login, PASSWORD);
        return screen;
    }

    /** The user's previous tap was this long ago (the app drops taps that follow another too closely). */
    private static void tappedAgo(long millis) throws Exception {
        // Reflection on a private static field of AppUtils. If that field is renamed, every test
        // that taps through tapLater breaks.
        Field lastClick = AppUtils.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        // Moving the last click back in time lets the next performClick pass the debounce without
        // the test having to sleep.
        lastClick.setLong(null, System.currentTimeMillis() - millis);
    }

    /** A tap made more than 2 s after the user's previous one. */
    private static void tapLater(Activity screen, int id) throws Exception {
        // 2001 ms, just past the 2 s window.
        tappedAgo(2_001);
        screen.findViewById(id).performClick();
    }

    private static boolean signedIn() {
        return PzSettingHelper.getBooleanValue("is-login", false);
    }

    private static void type(Activity screen, int id, String text) {
        // The risk screens' fields are TextInputLayout wrappers, so their inner EditText takes the
        // text. Other ids point straight at an EditText, and any other view type fails the cast.
        View field = screen.findViewById(id);
        (field instanceof TextInputLayout ? ((TextInputLayout) field).getEditText() : (EditText) field).setText(text);
    }

    /** The student signs in from another phone, as the app would there. */
    private static void signInElsewhere(String login, String device) throws Exception {
        // The app's cookie handler is detached, so this connection neither sends nor stores the
        // app's session cookie. The finally block puts it back even if the request throws.
        CookieHandler appCookies = CookieHandler.getDefault();
        CookieHandler.setDefault(null);
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server().baseUrl() + "/api/j_spring_security_check").openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            // device_address names the other phone. device_property is the label the replacement
            // dialog shows later. Only device_property is URL-encoded, because it carries
            // non-ASCII text.
            String form = "j_username=" + login + "&j_password=" + PASSWORD + "&device_type=2&device_address=" + device
                    + "&device_property=" + URLEncoder.encode("设备: " + device, "UTF-8");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            // Opening the response stream sends the request and waits for the server to record the
            // sign-in. The body is not read.
            c.getInputStream().close();
        } finally {
            CookieHandler.setDefault(appCookies);
        }
    }

    /** WeChat hands the app its answer to the authorisation request, through the opensdk's own channel. */
    private static Intent wechatAnswers(String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        // An OK error code together with a code from server().wechatCode makes this a successful
        // authorisation that the server can resolve to a WeChat account.
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.state = "pz_wx_login";
        resp.code = code;
        return TestSupport.wechatReplies(resp);
    }

    private static boolean hasDevice(String login, String address) {
        // The server's device list for the student. A matching deviceAddress means that phone
        // counts as signed in.
        JsonArray devices = server().devices(login);
        for (int i = 0; i < devices.size(); i++) {
            if (address.equals(devices.get(i).getAsJsonObject().get("deviceAddress").getAsString())) {
                return true;
            }
        }
        return false;
    }

    // ------------------------------------------------------------------ WeChat

    @Test
    public void wechatIconFindsNoWechatAppAndWechatsAnswerSignsIn() throws Exception {
        String login = newStudent("13711110001");
        server().bindWechat(login, "wx-union-t1");
        V3SignInActivity screen = openSignIn();
        ((CheckBox) screen.findViewById(R.id.chk_agree)).setChecked(true);
        // There is no WeChat app on the test device, so the tap ends in a toast and the sign-in
        // screen stays open.
        tapLater(screen, R.id.iv_wechat);
        assertEquals("没有安装微信客户端", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        // The reply arrives as WXEntryActivity's starting intent. Its code belongs to the union id
        // bound above, so it signs in that student.
        Robolectric.buildActivity(WXEntryActivity.class, wechatAnswers(server().wechatCode("wx-union-t1", "微信学员"))).setup();
        open(V2HomeActivity.class);
        // is-login is the app's saved signed-in flag. hasDevice then shows that the server
        // recorded this phone's UUID.
        assertTrue(signedIn());
        assertTrue(hasDevice(login, AppUtils.getUuid()));
    }

    @Test
    public void unboundWechatUserIsSentToBindAMobile() {
        // This code belongs to a union id that is bound to no student.
        Robolectric.buildActivity(WXEntryActivity.class, wechatAnswers(server().wechatCode("wx-union-t2", "新微信用户"))).setup();
        V3BindMobileActivity bind = open(V3BindMobileActivity.class);
        // The bind screen knows it came from WeChat and carries the union id to bind. Its back
        // arrow is hidden.
        assertTrue(bind.getIntent().getBooleanExtra("from-wechat", false));
        assertEquals("wx-union-t2", bind.getIntent().getStringExtra("unionId"));
        assertEquals(View.GONE, bind.findViewById(R.id.iv_back).getVisibility());
    }

    // ------------------------------------------------------------------ bind or validate the mobile

    @Test
    public void studentWithoutMobileBindsOneBySmsThenGoesHome() {
        // This student has no mobile and no short login, so the test signs in with "user" plus the
        // returned id.
        int id = server().addStudent(null, null, PASSWORD, "无手机学员");
        signIn("user" + id);
        V3BindMobileActivity bind = openMobileCheck(V3BindMobileActivity.class);
        Spinner countries = bind.findViewById(R.id.sp_mobile_pre);
        // The test waits for the country list to load before typing. The number is then sent with
        // a prefix, and the check below expects 86 in front of it.
        assertTrue(waitUntil(() -> countries.getAdapter().getCount() > 0));
        type(bind, R.id.et_mobile_no, "13711110003");
        bind.findViewById(R.id.tv_get_sms_code).performClick();
        // The server keeps the code it would have texted, and the test reads it back from there.
        assertTrue(waitUntil(() -> server().lastSmsCode("8613711110003") != null));
        type(bind, R.id.et_sms_code, server().lastSmsCode("8613711110003"));
        bind.findViewById(R.id.btn_signin).performClick();

        open(V2HomeActivity.class);
        assertEquals("8613711110003", server().findStudent("user" + id).get("mobile").getAsString());
        assertTrue(server().findStudent("user" + id).getAsJsonObject("profile").get("mobileValided").getAsBoolean());
    }

    @Test
    public void unvalidatedMobileIsValidatedBySmsThenGoesHome() {
        String login = newStudent("13711110004");
        // Clearing the validated mark makes sign-in lead to the validate screen instead of home.
        server().setMobileValided(login, false);
        signIn(login);
        V3VlidateMobileActivity validate = openMobileCheck(V3VlidateMobileActivity.class);
        // The screen shows the stored mobile with its 86 prefix.
        assertEquals("8613711110004", ((TextView) validate.findViewById(R.id.tv_current_mobile)).getText().toString());
        validate.findViewById(R.id.tv_get_sms_code).performClick();
        assertTrue(waitUntil(() -> server().lastSmsCode("8613711110004") != null));
        type(validate, R.id.et_sms_code, server().lastSmsCode("8613711110004"));
        validate.findViewById(R.id.btn_valid).performClick();

        open(V2HomeActivity.class);
        assertTrue(server().findStudent(login).getAsJsonObject("profile").get("mobileValided").getAsBoolean());
    }

    // ------------------------------------------------------------------ risk checks

    /** The risk screen hands its answer back to the sign-in screen, as the platform does. */
    private static void returnResult(V3SignInActivity signIn, Activity risk) {
        // Waits for the risk screen to finish, so that its result code and result intent are
        // final.
        assertTrue(waitUntil(risk::isFinishing));
        // receiveResult hands the risk screen's result to the sign-in screen, which then carries
        // on with the sign-in.
        shadowOf(signIn).receiveResult(risk.getIntent(), shadowOf(risk).getResultCode(), shadowOf(risk).getResultIntent());
    }

    @Test
    public void riskLevelTwoIsCheckedByNameAndDocumentThenGoesHome() throws Exception {
        String login = newStudent("13711110005");
        server().setIdentity(login, "王五", "E12345678", 1);
        // Level 2 sends sign-in to the name-and-document check. The next test's level 3 sends it
        // to the SMS check.
        server().setRiskLevel(login, 2);
        V3SignInActivity screen = signIn(login);
        RiskLevelActivity risk = open(RiskLevelActivity.class);
        // The sign-in screen started the risk screen for a result with request code 999.
        assertEquals(999, shadowOf(screen).getNextStartedActivityForResult().requestCode);
        type(risk, R.id.usernameWrapper, "王五");
        type(risk, R.id.passportWrapper, "E12345678");
        tapLater(risk, R.id.btn_submit);
        returnResult(screen, risk);

        open(V2HomeActivity.class);
        assertTrue(signedIn());
        assertTrue(hasDevice(login, AppUtils.getUuid()));   // the server made the sign-in live
    }

    @Test
    public void riskLevelThreeIsCheckedBySmsToTheMaskedMobileThenGoesHome() throws Exception {
        String login = newStudent("13711110006");
        server().setRiskLevel(login, 3);
        V3SignInActivity screen = signIn(login);
        RiskLevelSmsActivity risk = open(RiskLevelSmsActivity.class);
        // The tip shows the mobile masked down to its first three and last four digits.
        assertTrue(((TextView) risk.findViewById(R.id.tv_risk_check_sms_tip)).getText().toString().contains("137****0006"));
        risk.findViewById(R.id.tv_get_sms_code).performClick();
        assertTrue(waitUntil(() -> server().lastSmsCode("8613711110006") != null));
        type(risk, R.id.et_sms_code, server().lastSmsCode("8613711110006"));
        tapLater(risk, R.id.btn_submit);
        returnResult(screen, risk);

        open(V2HomeActivity.class);
        assertTrue(signedIn());
        assertTrue(hasDevice(login, AppUtils.getUuid()));   // the server made the sign-in live
    }

    // ------------------------------------------------------------------ the two-device limit

    /** The student is signed in on two other phones; this third one gets the device-replacement dialog. */
    private static V3SignInActivity signInOnThirdDevice(String login) throws Exception {
        // Two sign-ins from other addresses fill both device slots before this phone tries to sign
        // in.
        signInElsewhere(login, "phone-a");
        signInElsewhere(login, "phone-b");
        return signIn(login);
    }

    @Test
    public void thirdDeviceReplacesOneOfTheTwoAndIsSignedIn() throws Exception {
        String login = newStudent("13711110007");
        V3SignInActivity screen = signInOnThirdDevice(login);
        // The dialog lists the signed-in devices by their device_property label, with phone-a
        // first.
        Dialog dialog = shownDialog();
        TextView first = dialog.findViewById(R.id.tv_device1);
        assertEquals("设备: phone-a", first.getText().toString());
        // Choosing a device replaces it. The server drops phone-a and records this phone instead.
        first.performClick();

        assertTrue(waitUntil(screen::isFinishing));   // back to the home screen it was opened from
        assertTrue(signedIn());
        assertFalse(hasDevice(login, "phone-a"));
        assertTrue(hasDevice(login, AppUtils.getUuid()));
    }

    @Test
    public void thirdDeviceThatReplacesNoneIsNotSignedIn() throws Exception {
        String login = newStudent("13711110008");
        V3SignInActivity screen = signInOnThirdDevice(login);
        // The negative button declines to replace any device.
        shownDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        assertTrue(screen.isFinishing());
        assertFalse(signedIn());
        // The server still has only the two other phones.
        assertEquals(2, server().devices(login).size());
        assertFalse(hasDevice(login, AppUtils.getUuid()));
    }

    // ------------------------------------------------------------------ signing out

    @Test
    public void closingSignInOrAnEndedSessionSignsTheStudentOut() throws Exception {
        String login = newStudent("13711110009");
        // With an unvalidated mobile, sign-in stops on the validate screen, where the link back to
        // sign-in is.
        server().setMobileValided(login, false);
        signIn(login);
        V3VlidateMobileActivity validate = openMobileCheck(V3VlidateMobileActivity.class);
        // The flag is already set on the validate screen, before the mobile is validated.
        assertTrue(signedIn());
        // the validation screen's 返回登录, then the sign-in screen's close button
        validate.findViewById(R.id.tv_back_to_login).performClick();
        V3SignInActivity again = open(V3SignInActivity.class);
        again.findViewById(R.id.iv_close).performClick();
        assertTrue(again.isFinishing());
        assertFalse(signedIn());
        // Signing out empties the stored cookie as well as clearing the flag.
        assertEquals("", PzSettingHelper.getValue("cookie"));

        // signed in again, then the student signs in on another phone: this phone's session gets 403
        validate.findViewById(R.id.tv_back_to_login).performClick();
        submit(open(V3SignInActivity.class), login, PASSWORD);
        V3VlidateMobileActivity validateAgain = openMobileCheck(V3VlidateMobileActivity.class);
        assertTrue(signedIn());
        // Another phone signs in, and after that this phone's next request is refused.
        signInElsewhere(login, "phone-b");
        // Asking for an SMS code is the session's next request. Its refusal brings up the dialog
        // whose positive button is pressed next.
        validateAgain.findViewById(R.id.tv_get_sms_code).performClick();
        shownDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        open(V2HomeActivity.class);
        // Home opens signed out, with the cookie cleared as well.
        assertFalse(signedIn());
        assertEquals("", PzSettingHelper.getValue("cookie"));
    }
}
