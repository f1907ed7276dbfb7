/*
 * Robolectric tests for events that reach the app while a screen is up: the network going away, a
 * session ended by a sign-in on another device, and a phone call during a video. Each test starts
 * from a signed-in home screen or camp screen. It changes the condition through a Robolectric
 * shadow or a raw HTTP request, then waits for the screens to react.
 */
package com.valleto.classes.valleto;

import static com.valleto.classes.valleto.TestSupport.shownDialogWith;
import static com.valleto.classes.valleto.TestSupport.nextStartedActivity;
import static com.valleto.classes.valleto.TestSupport.server;
import static com.valleto.classes.valleto.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.valleto.classes.valleto.activity.v2.PopV2Activity;
import com.easefun.polyvsdk.video.PolyvVideoView;
import com.valleto.classes.valleto.activity.v2.V2HomeActivity;
import com.valleto.classes.valleto.activity.v2.V2VideoActivity;
import com.valleto.classes.valleto.activity.v3.TrainCampTaskActivity;
import com.valleto.classes.valleto.service.V2AudioService;

import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.util.DataSource;

/** Background handling: a phone call, network changes and a session ended by a sign-in elsewhere, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

    @Rule
    public final TestRule process = TestSupport.freshProcess();

    @Test
    public void losingTheNetworkShowsTheCourseTabsNoNetworkPanel() throws Exception {
        // MessagesTest.homeAs gives a signed-in home screen. Waiting for the course list makes
        // sure the tab has loaded before the network is taken away.
        V2HomeActivity home = MessagesTest.homeAs("13700001601", false);
        View courses = home.findViewById(R.id.courseList);
        assertTrue(waitUntil(courses::isShown));

        ConnectivityManager connectivity = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how ConnectivityManager reports no connection. The broadcast
        // makes the app check again.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(waitUntil(() -> home.findViewById(R.id.v_no_network).isShown()));
        // The panel takes the list's place instead of covering it.
        assertFalse(courses.isShown());
    }

    @Test
    public void signInElsewhereEndsThisSessionAndTheAppGoesHomeSignedOut() throws Exception {
        V2HomeActivity home = MessagesTest.homeAs("13700001602", false);
        assertTrue(waitUntil(() -> home.findViewById(R.id.courseList).isShown()));
        // This ends the phone's session on the server. The app only finds out on its next request.
        signInOnAnotherDevice("13700001602", "pass1234");

        // The next request of this session (the message list behind the bell) is answered 403.
        View bell = home.findViewById(R.id.iv_message_center);
        // performClick is retried inside the wait until an activity start has been queued.
        assertTrue(waitUntil(() -> bell.performClick()
                && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        // Robolectric records started activities without creating them, so the message screen is
        // built here from the queued intent.
        PopV2Activity list = Robolectric.buildActivity(PopV2Activity.class, nextStartedActivity()).setup().get();
        // The text is read from the app's resources, so the test does not depend on its wording.
        String notice = list.getString(R.string.concurrent_login);
        assertTrue(waitUntil(() -> shownDialogWith(notice) != null));
        ((AlertDialog) shownDialogWith(notice)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Confirming the dialog starts home again, and the test builds home from this intent to
        // check the signed-out panel.
        Intent next = nextStartedActivity();
        assertEquals(V2HomeActivity.class.getName(), next.getComponent().getClassName());
        // isLogin being false shows the screen's saved sign-in state was cleared.
        assertFalse(list.isLogin());
        V2HomeActivity again = Robolectric.buildActivity(V2HomeActivity.class, next).setup().get();
        assertTrue(waitUntil(() -> again.findViewById(R.id.v_no_login).isShown()));
    }

    @Test
    public void aCallPausesTheVideoAndItsEndResumesIt() throws Exception {
        // The host's media: the video the stand-in SDK streams for this vid.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server().baseUrl() + "/polyv/stub_vid_900001"),
                new ShadowMediaPlayer.MediaInfo(540_000, 0));
        // The host binds the real audio service the video screen asks for.
        Context app = RuntimeEnvironment.getApplication();
        // Registers the binder of a real V2AudioService, so the video screen's bindService gets a
        // working connection.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(new ComponentName(app, V2AudioService.class),
                Robolectric.buildService(V2AudioService.class).create().get().onBind(new Intent(app, V2AudioService.class)));
        ImTest.newImProcess();
        TrainCampTaskActivity camp = CampTest.openCamp("demo", "demo1234");
        // Tapping the lesson by its title starts the video screen, which open then creates.
        CoursesTest.tap(camp, "准则的七大部分");
        V2VideoActivity video = TestSupport.open(V2VideoActivity.class);
        PolyvVideoView player = video.findViewById(R.id.videoview);
        // Not on Wi-Fi: the user confirms playing over mobile data.
        assertTrue(waitUntil(() -> shownDialogWith("确认") != null));
        ((AlertDialog) shownDialogWith("确认")).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Playback starts only after the mobile-data confirmation.
        assertTrue(waitUntil(player::isPlaying));

        // A call comes in: the phone-state broadcast reaches PhoneReceiver, which listens to the call state.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        // Running the main looper lets the receiver handle the broadcast before the call state
        // changes.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ShadowTelephonyManager phone = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        // Ringing should pause playback. Going back to idle should resume the same player.
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
        assertTrue(waitUntil(() -> !player.isPlaying()));
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(waitUntil(player::isPlaying));
    }

    /** The same student signs in on a second device, as the single-session rule sees it. */
    private static void signInOnAnotherDevice(String user, String password) throws Exception {
        CookieHandler appCookies = CookieHandler.getDefault();   // the other device's cookie isn't this app's
        CookieHandler.setDefault(null);
        // The same sign-in the other device would send. Reading the response sends it and waits
        // for the server to record it.
        HttpURLConnection connection = (HttpURLConnection) new URL(server().baseUrl() + "/api/j_spring_security_check").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        String form = "j_username=" + user + "&j_password=" + password + "&device_type=2&device_address=other-device&device_property=test";
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        connection.getInputStream().close();
        // Puts the app's handler back, so the app's later requests carry its own session cookie,
        // which the server now refuses.
        CookieHandler.setDefault(appCookies);
    }
}
