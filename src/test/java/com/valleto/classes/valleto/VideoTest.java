/*
 * Drives the course-video screen end to end under Robolectric against the test server, each test
 * signing in a newly made student who owns course 101. Each test first calls hostPlays so
 * Robolectric's media player knows how long the requested stream lasts, then watchFirstBullet
 * walks from home through the course and book screens to the first bullet's video, binding the
 * real audio service on the way. The student's number is kept in a static field, and the
 * assertions use it to read back what the server recorded: bullet status, watch position,
 * favourites, speed and notes. The home screen's continue banner and the favourites lists are then
 * checked to reopen bullet 1011111.
 */
package com.valleto.classes.valleto;

import static com.valleto.classes.valleto.TestSupport.bindRealService;
import static com.valleto.classes.valleto.TestSupport.nextStartedActivity;
import static com.valleto.classes.valleto.TestSupport.server;
import static com.valleto.classes.valleto.TestSupport.setWifi;
import static com.valleto.classes.valleto.TestSupport.startFromLauncher;
import static com.valleto.classes.valleto.TestSupport.tapUntil;
import static com.valleto.classes.valleto.TestSupport.tapUntilStarted;
import static com.valleto.classes.valleto.TestSupport.visibleTexts;
import static com.valleto.classes.valleto.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.easefun.polyvsdk.video.PolyvVideoView;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.valleto.classes.valleto.activity.v2.V2BookActivity;
import com.valleto.classes.valleto.activity.v2.V2CourseActivity;
import com.valleto.classes.valleto.activity.v2.V2FavoriteVideoBookActivity;
import com.valleto.classes.valleto.activity.v2.V2HomeActivity;
import com.valleto.classes.valleto.activity.v2.V2VideoActivity;
import com.valleto.classes.valleto.activity.v3.PopV3Activity;
import com.valleto.classes.valleto.service.V2AudioService;
import com.valleto.classes.valleto.utils.PreferenceUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Watching a course video online and favourite videos: against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    @Rule
    public final TestRule process = TestSupport.freshProcess();

    /** The host's media for a vid the player fetches from the server: playing this many ms. */
    static void hostPlays(String vid, int millis) {
        // Keys the media info by the exact address the player will request, which is the server's
        // base URL plus "/polyv/" plus the vid. MediaInfo takes a duration and a preparation
        // delay, so the clip lasts millis and prepares at once. For example,
        // hostPlays("stub_vid_900001", 2000) gives a two-second clip that ends while the first
        // test is still waiting.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server().baseUrl() + "/polyv/" + vid),
                new ShadowMediaPlayer.MediaInfo(millis, 0));
    }

    /** The app's audio service, as the host created it for the screens that bind it. */
    static V2AudioService audioService;

    /** The student the test signed in as: a new one each time, as the server keeps what earlier tests sent. */
    static String student;

    /** A new student who bought course 101 and is certified. */
    static String newStudent() {
        String mobile;
        do {
            // Builds an 11-digit number from "1390" and seven digits between 1,000,000 and
            // 9,999,999, for example 1390 followed by 4821733. The loop draws again while the
            // server already knows that number.
            mobile = "1390" + (1_000_000 + new java.util.Random().nextInt(9_000_000));
        } while (server().findStudent(mobile) != null);
        // Registers the number with an "86" prefix and the password that watchFirstBullet later
        // signs in with.
        server().addStudent("86" + mobile, mobile, "video-pass-1", "视频学员");
        // Gives the new student course 101, which the route to "CFA 一级" needs.
        server().grantPurchase(mobile, 101, true, true, true, "2030-12-31");
        server().setIdentity(mobile, "赵六", "110101199003070011", 1);
        return mobile;
    }

    /** A new student (course 101 bought), on Wi-Fi: home -> 学习 -> CFA 一级 -> 道德与职业标准 -> its first bullet's video. */
    static V2VideoActivity watchFirstBullet() throws Exception {
        setWifi(true);
        // Stored statically so the test bodies can ask the server about this student's records.
        student = newStudent();
        // Signs in with the same password that newStudent registered.
        V2CourseActivity course = CoursesTest.openCourse(CoursesTest.courseList(student, "video-pass-1"), "CFA 一级");
        CoursesTest.tapBook(course, "道德与职业标准");
        CoursesTest.provideDownloadService();
        // tapBook only records a start intent, because Robolectric does not launch started
        // activities by itself, so the book screen is built and set up here from that intent.
        V2BookActivity book = Robolectric.buildActivity(V2BookActivity.class, nextStartedActivity()).setup().get();
        RecyclerView readings = book.findViewById(R.id.ls_readings);
        // Waits until the first reading row is bound, because its item view holds the nested
        // bullets list.
        assertTrue(waitUntil(() -> readings.findViewHolderForAdapterPosition(0) != null));
        RecyclerView bullets = readings.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ls_reading_items);
        assertTrue(waitUntil(() -> bullets.findViewHolderForAdapterPosition(0) != null));
        // Binds the real audio service before the video opens, passing the signed-in student's id
        // read from preferences.
        audioService = bindRealService(V2AudioService.class,
                new Intent(book, V2AudioService.class).putExtra("studentId", PreferenceUtils.getStudentId2()));
        // Taps the first bullet until a start intent appears, then builds the video screen from
        // that intent.
        return Robolectric.buildActivity(V2VideoActivity.class,
                tapUntilStarted(bullets.findViewHolderForAdapterPosition(0).itemView)).setup().get();
    }

    static V2HomeActivity home() {
        // Builds a new home screen from the launcher intent on every call, so each call loads its
        // data again.
        return Robolectric.buildActivity(V2HomeActivity.class, startFromLauncher()).setup().get();
    }

    /** The home screen's "continue" banner, once the last record has come and it shows. */
    static View continueBanner() {
        View banner = home().findViewById(R.id.v_current_video);
        // The banner stays hidden until the last watch record arrives, so the test waits for it to
        // become visible before tapping.
        assertTrue(waitUntil(() -> banner.getVisibility() == View.VISIBLE));
        return banner;
    }

    @Test
    public void watchedVideoIsFinishedAndFeedsTheContinueBanner() throws Exception {
        // The two-second clip lets playback reach its end, which the completion checks below
        // depend on.
        hostPlays("stub_vid_900001", 2000);
        V2VideoActivity video = watchFirstBullet();
        PolyvVideoView player = video.findViewById(R.id.videoview);
        assertTrue(waitUntil(player::isPlaying));
        assertTrue(visibleTexts(video).contains("准则的七大部分"));
        // The video window must carry FLAG_SECURE.
        assertTrue((video.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        // Status 1 is reached while the video is playing; status 2 is expected once it has played
        // to the end.
        assertTrue(waitUntil(() -> server().videos.bulletStatus(student, 1011111) == 1));

        // played to the end: the bullet is finished, the play counted, and the finish dialog offers the next one
        assertTrue(waitUntil(() -> server().videos.bulletStatus(student, 1011111) == 2));
        // The null check comes first because the watch record exists only after the server has
        // received one; its third element becomes 1 after the play.
        assertTrue(waitUntil(() -> server().videos.watched(student, 900001) != null
                && server().videos.watched(student, 900001)[2] == 1));

        // the home screen's "continue" banner reopens it
        assertEquals(1011111, tapUntilStarted(continueBanner()).getIntExtra("bulletId", 0));
    }

    @Test
    public void aPausedThenLeftVideoResumesWhereItWasLeft() throws Exception {
        // A ten-minute clip, so the video never ends during the seeks below.
        hostPlays("stub_vid_900001", 600_000);
        V2VideoActivity video = watchFirstBullet();
        PolyvVideoView player = video.findViewById(R.id.videoview);
        assertTrue(waitUntil(player::isPlaying));
        View playPause = DownloadTest.playButton(video.getWindow().getDecorView());
        player.seekTo(30_000);                                                   // dragged to 0:30, then paused
        assertTrue(waitUntil(() -> player.getCurrentPosition() >= 30_000));
        playPause.performClick();
        // The server stores the position in seconds, so a 30_000 ms seek followed by pause shows
        // up as 30 in the first element.
        assertTrue(waitUntil(() -> server().videos.watched(student, 900001) != null && server().videos.watched(student, 900001)[0] == 30));
        playPause.performClick();                                                // played on to 0:40, then Back
        player.seekTo(40_000);
        assertTrue(waitUntil(() -> player.getCurrentPosition() >= 40_000));
        // Leaving with Back must report the new position, 40_000 ms as 40.
        video.onBackPressed();
        assertTrue(waitUntil(() -> server().videos.watched(student, 900001)[0] == 40));

        // Reopens the video through the home banner, which starts a new video screen.
        V2VideoActivity again = Robolectric.buildActivity(V2VideoActivity.class,
                tapUntilStarted(continueBanner())).setup().get();
        PolyvVideoView resumed = again.findViewById(R.id.videoview);
        // The position is divided by 1000 with integer division, so any position from 40_000 to
        // 40_999 ms counts as resuming at 40 s.
        assertTrue(waitUntil(() -> resumed.isPlaying() && resumed.getCurrentPosition() / 1000 == 40));
    }

    @Test
    public void bookmarkSetWhileWatchingShowsInFavouritesAndReplays() throws Exception {
        hostPlays("stub_vid_900001", 600_000);
        V2VideoActivity video = watchFirstBullet();
        View bookmark = video.findViewById(R.id.tv_bookmark);
        // The bookmark is tapped only once it is visible and the video is playing.
        assertTrue(waitUntil(() -> bookmark.getVisibility() == View.VISIBLE && ((PolyvVideoView) video.findViewById(R.id.videoview)).isPlaying()));
        // Taps repeatedly until the bookmark shows as selected.
        assertTrue(tapUntil(bookmark, bookmark::isSelected));
        video.finish();

        // The home screen's favourite icon opens the favourites list screen.
        PopV3Activity favourites = Robolectric.buildActivity(PopV3Activity.class,
                tapUntilStarted(home().findViewById(R.id.iv_favorite))).setup().get();
        assertTrue(waitUntil(() -> visibleTexts(favourites).contains("准则的七大部分")));
        RecyclerView list = ((SuperRecyclerView) favourites.findViewById(R.id.ls_favorite_video)).getRecyclerView();
        // The first favourite row must replay the same bullet, 1011111, in the video screen.
        Intent replay = tapUntilStarted(list.findViewHolderForAdapterPosition(0).itemView);
        assertEquals(V2VideoActivity.class.getName(), replay.getComponent().getClassName());
        assertEquals(1011111, replay.getIntExtra("bulletId", 0));

        // and in the course's own favourites: the course screen's more menu
        V2HomeActivity home = home();
        RecyclerView courses = home.findViewById(R.id.courseList);
        // Waits for the course list to have an adapter with at least one row before openCourse
        // searches it.
        assertTrue(waitUntil(() -> courses.getAdapter() != null && courses.getAdapter().getItemCount() > 0));
        V2CourseActivity course = CoursesTest.openCourse(courses, "CFA 一级");
        course.findViewById(R.id.fab_course_more).performClick();
        // The course screen's more button shows a popup window, and Robolectric's application
        // shadow returns the newest popup, whose content holds the video-favourite entry.
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        V2FavoriteVideoBookActivity courseFavourites = Robolectric.buildActivity(V2FavoriteVideoBookActivity.class,
                tapUntilStarted(menu.findViewById(R.id.tv_video_favorite))).setup().get();
        RecyclerView bullets = ((SuperRecyclerView) courseFavourites.findViewById(R.id.ls_favorite_video)).getRecyclerView();
        assertTrue(waitUntil(() -> bullets.findViewHolderForAdapterPosition(0) != null
                && visibleTexts(bullets.findViewHolderForAdapterPosition(0).itemView).contains("准则的七大部分")));
        // The tap goes to the row's v_bullet view rather than the whole item view.
        assertEquals(1011111, tapUntilStarted(bullets.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.v_bullet))
                .getIntExtra("bulletId", 0));
    }

    @Test
    public void aChosenSpeedPlaysItsOwnVideoAndBecomesTheDefault() throws Exception {
        hostPlays("stub_vid_900001", 600_000);
        // Choosing 1.5X switches to a separate video whose vid carries the "_1_5" suffix, so that
        // clip is registered as well.
        hostPlays("stub_vid_900001_1_5", 600_000);
        V2VideoActivity video = watchFirstBullet();
        PolyvVideoView player = video.findViewById(R.id.videoview);
        assertTrue(waitUntil(player::isPlaying));
        View speeds = video.findViewById(R.id.tv_speed_1_5);
        // Opens the speed picker until the 1.5X option is on screen.
        assertTrue(tapUntil(video.findViewById(R.id.tv_select_speed), speeds::isShown));
        // Tapping the option must close the picker.
        assertTrue(tapUntil(speeds, () -> !speeds.isShown()));
        // After 1.5X is chosen, the server profile's videoSpeed becomes 2; this is how the choice
        // is kept as the student's default.
        assertTrue(waitUntil(() -> server().findStudent(student).getAsJsonObject("profile").get("videoSpeed").getAsInt() == 2));
        // Playback must resume after the switch to the other video.
        assertTrue(waitUntil(player::isPlaying));
        assertTrue(visibleTexts(video).contains("1.5X"));
    }

    /** Plays the editor page: calls the app's bridge the page was given. */
    static Object bridge(WebView page, String method, Object... args) throws Exception {
        // Takes the object the app registered on this WebView as "noteDetailJsInterface". It then
        // calls, by reflection, the first public method with the given name; overloads are not
        // told apart, and the order of getMethods decides which one runs.
        Object bridge = shadowOf(page).getJavascriptInterface("noteDetailJsInterface");
        for (java.lang.reflect.Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(method)) return m.invoke(bridge, args);
        }
        // Fails the test when the bridge has no method by that name.
        throw new AssertionError("no bridge method " + method);
    }

    @Test
    public void aNoteWrittenWhileWatchingIsKept() throws Exception {
        hostPlays("stub_vid_900001", 600_000);
        V2VideoActivity video = watchFirstBullet();
        assertTrue(waitUntil(((PolyvVideoView) video.findViewById(R.id.videoview))::isPlaying));
        View write = video.findViewById(R.id.v_note_button);
        assertTrue(tapUntil(video.findViewById(R.id.tv_note_show), write::isShown));   // no note yet
        WebView editor = video.findViewById(R.id.wv_note_detail);
        // Tapping write must load a page into the editor.
        assertTrue(tapUntil(write, () -> shadowOf(editor).getLastLoadedUrl() != null));
        assertEquals("file:///android_asset/rich_editor/rich-editor.html", shadowOf(editor).getLastLoadedUrl());
        String note = "<p>七大部分：职业、诚信、客户、雇主、投资、利益冲突、会员</p>";
        // Calls autoSave as the editor page would, passing the note's HTML.
        bridge(editor, "autoSave", note);
        TextView saved = video.findViewById(R.id.tv_note_save_tip);
        // The tip text confirms that the auto-save request completed.
        assertTrue(waitUntil(() -> "自动保存成功.".contentEquals(saved.getText())));

        // closed and opened again, the note comes back from the server into the editor
        String empty = "file:///android_asset/rich_editor/empty.html";
        // Closing the note loads empty.html into the WebView; reopening it must load some other
        // page.
        assertTrue(tapUntil(video.findViewById(R.id.iv_close_note), () -> empty.equals(shadowOf(editor).getLastLoadedUrl())));
        assertTrue(tapUntil(video.findViewById(R.id.tv_note_show), () -> !empty.equals(shadowOf(editor).getLastLoadedUrl())));
        // The editor must hand back exactly the HTML that was saved, which shows the note was
        // reloaded from the server.
        assertEquals(note, bridge(editor, "getNoteDetailText"));
    }
}
