/*
 * Robolectric tests that drive lesson downloads end to end against the test server: a student
 * plays R1's first lesson, opens the lesson list from the player, ticks lessons and taps download,
 * and the tests then read the V2Download rows and the files the download wrote. The static helpers
 * chain: downloadFirstLesson delegates to downloadLessons, which uses openLessonList and
 * secondRowOfTab, and openCentre leads from the home screen to the V2 download centre. Tests there
 * check listing, expiry, offline playback with deferred study sync, audio controls,
 * previous-track, the per-type download caps and course-file zips. Other test classes reuse these
 * helpers, and every helper reads the signed-in student from PreferenceUtils.getStudentId2.
 */
package com.valleto.classes.valleto;

import static com.valleto.classes.valleto.TestSupport.server;
import static com.valleto.classes.valleto.TestSupport.setWifi;
import static com.valleto.classes.valleto.TestSupport.tapUntil;
import static com.valleto.classes.valleto.TestSupport.tapUntilStarted;
import static com.valleto.classes.valleto.TestSupport.visibleTexts;
import static com.valleto.classes.valleto.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.easefun.polyvsdk.PolyvSDKClient;
import com.easefun.polyvsdk.video.PolyvVideoView;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.valleto.classes.valleto.activity.v2.PopV2Activity;
import com.valleto.classes.valleto.activity.v2.V2AudioPlayActivity;
import com.valleto.classes.valleto.activity.v2.V2DownloadCenterActivity;
import com.valleto.classes.valleto.activity.v2.V2HomeActivity;
import com.valleto.classes.valleto.activity.v2.V2LocalVideoActivity;
import com.valleto.classes.valleto.activity.v2.V2VideoActivity;
import com.valleto.classes.valleto.activity.v3.PopV3Activity;
import com.valleto.classes.valleto.adapter.v2.StudentDownloadAdapter;
import com.valleto.classes.valleto.model.db.FileDownloadHelper;
import com.valleto.classes.valleto.model.db.LocalStatusHelper;
import com.valleto.classes.valleto.model.db.v2.V2Download;
import com.valleto.classes.valleto.model.db.v2.V2DownloadHelper;
import com.valleto.classes.valleto.model.v2.V2ReadingDetail;
import com.valleto.classes.valleto.model.v2.V2VideoWrap;
import com.valleto.classes.valleto.offline.OfflineSyncUtils;
import com.valleto.classes.valleto.service.V2AudioService;
import com.valleto.classes.valleto.utils.FileUtils2;
import com.valleto.classes.valleto.utils.PreferenceUtils;
import com.valleto.classes.valleto.video.MediaController;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

/** Downloading lessons and the download centre: against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    /**
     * Runs every test under TestSupport.freshProcess; the row counts asserted below, such as 19
     * stored videos plus one ticked, start from the rows each test saves itself.
     */
    @Rule
    public final TestRule process = TestSupport.freshProcess();

    /** From the video screen: its download button opens the lesson list (PopV2 200201), the current lesson ticked. */
    static PopV2Activity openLessonList(V2VideoActivity video) {
        // The download button is tapped only once the player reports playing, so the video screen
        // has finished loading its lesson first.
        assertTrue(waitUntil(((PolyvVideoView) video.findViewById(R.id.videoview))::isPlaying));
        // Robolectric records a started activity but does not create it, so the returned Intent is
        // used below to build the list screen by hand.
        Intent lessons = tapUntilStarted(video.findViewById(R.id.tv_download));
        // Granted before setup, so the permission is already held whenever the list screen or the
        // download asks for it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PopV2Activity list = Robolectric.buildActivity(PopV2Activity.class, lessons).setup().get();
        // The first lesson's title with its length marks the list as loaded; if it never shows,
        // the failure message lists every visible text.
        assertTrue(visibleTexts(list).toString(), waitUntil(() -> visibleTexts(list).contains("对客户的责任(12:00)")));
        return list;
    }

    /** The download path for the first lesson of R1 as a video (type 1) or audio (type 2); returns its row once downloaded. */
    static V2Download downloadFirstLesson(int type) throws Exception {
        // The same path as downloadLessons with nothing extra ticked, so only the current lesson
        // is downloaded.
        return downloadLessons(type, false);
    }

    /** downloadFirstLesson, with R1's second lesson ticked too when asked (audio only); returns the first's row. */
    static V2Download downloadLessons(int type, boolean withSecond) throws Exception {
        // Sets the host up to serve stub_vid_900001 at 600_000 before the player opens it, so
        // openLessonList's wait for playback can succeed.
        VideoTest.hostPlays("stub_vid_900001", 600_000);
        PopV2Activity list = openLessonList(VideoTest.watchFirstBullet());
        // Audio needs the audio tab, and secondRowOfTab waits for that tab's rows to reload; the
        // second lesson is ticked only when withSecond is set. For video the list keeps its
        // default of the current lesson alone.
        if (type == 2) {
            CheckBox second = secondRowOfTab(list, R.id.tv_download_type_audio);
            if (withSecond) second.performClick();
        }
        // the home screen's offline sync (1 s after it loads) goes out before the download starts writing its rows
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Besides looper time, 500 ms of real time must pass; waitUntil polls until the wall clock
        // passes the mark, and its result is ignored.
        long settled = System.currentTimeMillis() + 500;
        waitUntil(() -> System.currentTimeMillis() > settled);
        int me = PreferenceUtils.getStudentId2();
        // Taps until at least one row of this type exists for this student, since a single tap may
        // not yet start the download.
        assertTrue(tapUntil(list.findViewById(R.id.tv_download), () -> V2DownloadHelper.getDownloadListCountByType(me, type) > 0));
        // Rows are written before the download ends, so this waits for status 2, the finished
        // state these tests rely on. Without withSecond, second is the same row, so the check
        // reduces to the first lesson alone.
        assertTrue(waitUntil(() -> {
            V2Download row = type == 1 ? V2DownloadHelper.getDownloadVideo(me, 900001, "stub_vid_900001")
                    : V2DownloadHelper.getDownloadAudio(me, 900001, "/audio/900001.mp3", 0);
            V2Download second = withSecond ? V2DownloadHelper.getDownloadAudio(me, 900002, "/audio/900002.mp3", 0) : row;
            return row != null && row.getStatus() == 2 && second != null && second.getStatus() == 2;
        }));
        // Read again from the database, not taken from the lambda, so the caller gets the row as
        // it stands after reaching status 2.
        return type == 1 ? V2DownloadHelper.getDownloadVideo(me, 900001, "stub_vid_900001")
                : V2DownloadHelper.getDownloadAudio(me, 900001, "/audio/900001.mp3", 0);
    }

    /** Home's download button -> the download page (PopV3 20301) -> a type's row -> the V2 download centre. */
    static V2DownloadCenterActivity openCentre(V2HomeActivity home, int rowId) {
        // The download page is built from the intent that home's download icon started.
        PopV3Activity page = Robolectric.buildActivity(PopV3Activity.class, tapUntilStarted(home.findViewById(R.id.iv_download))).setup().get();
        Intent intent = tapUntilStarted(page.findViewById(rowId));
        // Checks the type row leads to the V2 centre before building it, so a wrong target fails
        // here with a clear message.
        assertEquals(V2DownloadCenterActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(V2DownloadCenterActivity.class, intent).setup().get();
    }

    @Test
    public void downloadingALessonSavesItsVideo() throws Exception {
        V2Download row = downloadFirstLesson(1);
        // The file is found through the video SDK client by video id, not through the row's own
        // path.
        File file = PolyvSDKClient.getInstance().getVideoFile("stub_vid_900001", 1);
        assertTrue(file.isFile());
        // 44 bytes of WAV header plus 540,000 bytes of samples gives the expected 540,044.
        assertEquals(44 + 540 * 1000, file.length());                  // the server's tone, as long as the lesson
        assertEquals("准则的七大部分", row.getSubtitle());
    }

    @Test
    public void downloadCentreListsTheDownloadedVideo() throws Exception {
        downloadFirstLesson(1);
        V2DownloadCenterActivity centre = openCentre(VideoTest.home(), R.id.v_download_video);
        assertTrue(waitUntil(() -> visibleTexts(centre).contains("准则的七大部分")));
    }

    @Test
    public void aVideoPastItsSavedTimeIsDeletedAndShownExpired() throws Exception {
        V2Download row = downloadFirstLesson(1);
        // 169 × 3,600,000 = 608,400,000 ms back, one hour past the limit; the long literal keeps
        // the product in long arithmetic.
        row.setCreateTime(new java.util.Date(System.currentTimeMillis() - 169 * 3600_000L));   // saved 169 h ago (config: 168)
        // Saved so the centre, which reads rows from the database, sees the older time.
        row.save();
        V2DownloadCenterActivity centre = openCentre(VideoTest.home(), R.id.v_download_video);
        RecyclerView list = ((SuperRecyclerView) centre.findViewById(R.id.downloadVideoList)).getRecyclerView();
        // Row 0 is bound only after the centre has loaded and laid out its list.
        assertTrue(waitUntil(() -> list.findViewHolderForAdapterPosition(0) != null));
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_expire_tip).getVisibility());
        // Opening the centre with an expired row also removes the video file, not just the tip.
        assertFalse(PolyvSDKClient.getInstance().getVideoFile("stub_vid_900001", 1).exists());
    }

    /** The play button of the player's controller (video.MediaController). */
    static View playButton(View view) {
        // A MediaController's second child is a ViewGroup whose first child is the play button.
        // Any other view is searched depth-first, the first match is returned, and null means no
        // controller below this view; non-group views fail the loop test at once.
        if (view instanceof MediaController) return ((ViewGroup) ((ViewGroup) view).getChildAt(1)).getChildAt(0);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = playButton(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void downloadedVideoPlaysOfflineAndItsStudyIsSentOnceOnline() throws Exception {
        downloadFirstLesson(1);
        File file = PolyvSDKClient.getInstance().getVideoFile("stub_vid_900001", 1);
        // ShadowMediaPlayer plays only data sources it has info for; this one is 2000 ms long with
        // no preparation delay, so the video reaches its end quickly.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
        V2HomeActivity home = VideoTest.home();
        setWifi(false);                                                           // the network goes while the app is open
        V2DownloadCenterActivity centre = openCentre(home, R.id.v_download_video);
        RecyclerView list = ((SuperRecyclerView) centre.findViewById(R.id.downloadVideoList)).getRecyclerView();
        assertTrue(waitUntil(() -> list.findViewHolderForAdapterPosition(0) != null));
        // Tapping the downloaded row starts the local player; its intent is built into a
        // controller so the screen can later be torn down.
        ActivityController<V2LocalVideoActivity> local = Robolectric.buildActivity(V2LocalVideoActivity.class,
                tapUntilStarted(list.findViewHolderForAdapterPosition(0).itemView)).setup();
        PolyvVideoView player = local.get().findViewById(R.id.videoview);
        // A positive duration shows the player has prepared the downloaded file, so the play tap
        // will take effect.
        assertTrue(waitUntil(() -> player.getDuration() > 0));
        // Found by layout shape through playButton, since the controller's button is reached
        // through the decor view.
        playButton(local.get().getWindow().getDecorView()).performClick();
        assertTrue(waitUntil(player::isPlaying));
        // a call pauses it and its end resumes it (the phone state reaches PhoneReceiver, which posts PhoneMessage)
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        // Runs the posted work of the broadcast so the receiver is in place before the call state
        // changes.
        shadowOf(Looper.getMainLooper()).idle();
        TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        // Ringing pauses playback, and going idle below resumes it.
        assertTrue(waitUntil(() -> !player.isPlaying()));
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(waitUntil(player::isPlaying));
        String lastOne = local.get().getString(R.string.v2_local_last_video_message);   // played to the end
        assertTrue(waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(lastOne)));
        local.pause().stop().destroy();                                           // still offline: kept on the device
        // The study of bullet 1011111 stays at status 1 on the server while offline, so nothing
        // was sent during playback.
        assertEquals(1, server().videos.bulletStatus(VideoTest.student, 1011111));

        setWifi(true);
        VideoTest.home();                                                         // the home screen syncs once online
        // Back online, the new home screen sends the saved study and the server's status for the
        // bullet reaches 2.
        assertTrue(waitUntil(() -> server().videos.bulletStatus(VideoTest.student, 1011111) == 2));

        int me = PreferenceUtils.getStudentId2();                                 // an answer saved while a sync is out waits for the next
        OfflineSyncUtils.saveQuestion(me, 101, 70001, 1, "B");
        // Keeps the first save and the sync that follows it apart in time.
        Thread.sleep(5);
        OfflineSyncUtils.syncOfflineData(me);
        OfflineSyncUtils.saveQuestion(me, 101, 70002, 1, "A");
        // After the sync, one saved answer is left, and it is 70002, saved while that sync was
        // out, so it waits for the next one.
        assertTrue(waitUntil(() -> LocalStatusHelper.getQuestionsStatus(me).size() == 1));
        assertEquals(70002, LocalStatusHelper.getQuestionsStatus(me).get(0).getQuestionId());
    }

    @Test
    public void downloadedAudioPlaysPausesFromItsNotificationAndTakesASleepTimer() throws Exception {
        V2Download row = downloadFirstLesson(2);
        V2HomeActivity home = VideoTest.home();
        V2AudioService audio = VideoTest.audioService;
        // The player plays a copy in the hidden directory named like the downloaded file, so the
        // media info is registered for that copy's path.
        File played = new File(FileUtils2.getHiddenDirectory() + new File(row.getFilePath()).getName());
        // 540,000 ms, matching the length of the lesson's tone.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(played.getPath()), new ShadowMediaPlayer.MediaInfo(540_000, 0));
        V2DownloadCenterActivity centre = openCentre(home, R.id.v_download_audio);
        RecyclerView list = ((SuperRecyclerView) centre.findViewById(R.id.downloadAudioList)).getRecyclerView();
        assertTrue(waitUntil(() -> list.findViewHolderForAdapterPosition(0) != null));
        V2AudioPlayActivity player = Robolectric.buildActivity(V2AudioPlayActivity.class,
                tapUntilStarted(list.findViewHolderForAdapterPosition(0).itemView)).setup().get();
        // The service, not the activity, owns playback, so playing state is read from it.
        assertTrue(waitUntil(audio::isPlaying));
        assertTrue(visibleTexts(player).contains("准则的七大部分"));
        byte[] head = new byte[4];
        try (java.io.FileInputStream in = new java.io.FileInputStream(played)) {
            // Reads the played copy's first four bytes; exactly four must come back.
            assertEquals(4, in.read(head));
        }
        assertEquals("RIFF", new String(head, "US-ASCII"));          // the server's tone, decoded from the download's form

        // the notification's play/pause button
        assertTrue(shadowOf(audio).getLastForegroundNotification() != null);
        // The broadcast that the notification's play/pause button sends, aimed at the service's
        // receiver.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(V2AudioService.ACTION_BUTTON_CLICK)
                .putExtra(V2AudioService.EXTRA_BUTTON_ID, V2AudioService.BUTTON_PLAY_PAUSE));
        assertTrue(waitUntil(() -> !audio.isPlaying()));

        // played again from the list: the played copy is made afresh, not added to the first one
        Robolectric.buildActivity(V2AudioPlayActivity.class, tapUntilStarted(list.findViewHolderForAdapterPosition(0).itemView)).setup();
        assertTrue(waitUntil(audio::isPlaying));
        // A copy the same length as the stored file shows the second play did not append to the
        // first copy.
        assertEquals(new File(row.getFilePath()).length(), played.length());

        // the sleep timer offers the asset's choices
        player.findViewById(R.id.tv_timing).performClick();
        // The timer opens as a popup window, reached through the application shadow rather than
        // the activity.
        View timer = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        RecyclerView choices = timer.findViewById(R.id.rv_select_box);
        assertTrue(waitUntil(() -> choices.findViewHolderForAdapterPosition(1) != null));
        // Six timer choices come from the asset; index 1 is picked, and its value is stored in
        // preferences under stop-audio-type.
        assertEquals(6, choices.getAdapter().getItemCount());
        choices.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("section:1", PreferenceUtils.getString2("stop-audio-type"));
    }

    @Test
    public void previousFromTheSecondDownloadedAudioPlaysTheFirst() throws Exception {
        downloadLessons(2, true);
        // Each downloaded audio is played from its own hidden copy, so both copies need media info
        // before either is played.
        for (V2Download row : V2DownloadHelper.getDownloadListByType(PreferenceUtils.getStudentId2(), 2)) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(FileUtils2.getHiddenDirectory() + new File(row.getFilePath()).getName()),
                    new ShadowMediaPlayer.MediaInfo(540_000, 0));
        }
        V2DownloadCenterActivity centre = openCentre(VideoTest.home(), R.id.v_download_audio);
        RecyclerView list = ((SuperRecyclerView) centre.findViewById(R.id.downloadAudioList)).getRecyclerView();
        // Row 1 is the second lesson; starting there leaves a previous track to go back to.
        assertTrue(waitUntil(() -> list.findViewHolderForAdapterPosition(1) != null));
        V2AudioPlayActivity player = Robolectric.buildActivity(V2AudioPlayActivity.class,
                tapUntilStarted(list.findViewHolderForAdapterPosition(1).itemView)).setup().get();
        V2AudioService audio = VideoTest.audioService;
        assertTrue(waitUntil(() -> audio.isPlaying() && visibleTexts(player).contains("对客户的责任")));
        // Previous is tapped until the first lesson's title shows, since a tap can arrive before
        // the player is ready.
        assertTrue(tapUntil(player.findViewById(R.id.iv_previous), () -> visibleTexts(player).contains("准则的七大部分")));
        // the service plays it: its notification's channel is the audio's id
        assertTrue(waitUntil(() -> audio.isPlaying() && "900001".equals(shadowOf(audio).getLastForegroundNotification().getChannelId())));
    }

    /** A new student watching R1's first lesson, with this many videos downloaded earlier, opens its lesson list. */
    static PopV2Activity lessonListWithVideosStored(int videos) throws Exception {
        // Saves rows with ids 1 through videos and video ids earlier_1, earlier_2 and so on before
        // the list opens, so the list's cap check sees them. With 0 no rows are saved.
        VideoTest.hostPlays("stub_vid_900001", 600_000);
        V2VideoActivity video = VideoTest.watchFirstBullet();
        int me = PreferenceUtils.getStudentId2();
        for (int i = 1; i <= videos; i++) {
            V2DownloadHelper.saveDownloadVideo(me, i, "earlier_" + i, "earlier", "earlier " + i, 0, 0, null,
                    new V2VideoWrap(), new V2ReadingDetail());
        }
        return openLessonList(video);
    }

    @Test
    public void theCapOfTwentyVideosRefusesOneMore() throws Exception {
        // 19 stored plus the ticked current lesson reaches 20, so ticking a second lesson is one
        // over the cap.
        PopV2Activity list = lessonListWithVideosStored(19);                      // + the current lesson, ticked: 20
        RecyclerView rows = ((SuperRecyclerView) list.findViewById(R.id.dowloadList)).getRecyclerView();
        assertTrue(waitUntil(() -> rows.findViewHolderForAdapterPosition(1) != null));
        // The checkbox of the second lesson's row in the list.
        CheckBox second = rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.cb_speed_1);
        second.performClick();
        // A refused tick leaves the box unchecked, and a toast gives the reason.
        assertFalse(second.isChecked());
        assertEquals(list.getString(R.string.down_load_video_more_than_max), ShadowToast.getTextOfLatestToast());
    }

    /** Taps a media tab of the lesson list; returns the second row's box once that tab's rows are loaded. */
    static CheckBox secondRowOfTab(PopV2Activity list, int tabId) {
        RecyclerView rows = ((SuperRecyclerView) list.findViewById(R.id.dowloadList)).getRecyclerView();
        // The item list object before the tap, kept so the wait below can tell when the adapter
        // has been given new rows.
        Object shown = ((StudentDownloadAdapter) rows.getAdapter()).getItems();
        assertTrue(tapUntil(list.findViewById(tabId), list.findViewById(tabId)::isSelected));
        // Compared by identity, so a reload counts even when the new rows equal the old ones; row
        // 1 must also be bound before its box is returned.
        assertTrue(waitUntil(() -> ((StudentDownloadAdapter) rows.getAdapter()).getItems() != shown
                && rows.findViewHolderForAdapterPosition(1) != null));
        return rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.cb_speed_1);
    }

    @Test
    public void theAudioTabCountsStoredAudiosAgainstTheirCapOfFifty() throws Exception {
        // 20 stored videos already fill the video cap, yet the audio tab still allows a tick.
        PopV2Activity list = lessonListWithVideosStored(20);
        CheckBox second = secondRowOfTab(list, R.id.tv_download_type_audio);
        second.performClick();
        assertTrue(second.isChecked());                                          // the videos are not counted here

        // Fifty audio rows with ids 1 to 50 reach the audio cap.
        for (int i = 1; i <= 50; i++) {                                          // 50 audios downloaded earlier
            V2DownloadHelper.saveDownloadAudio(PreferenceUtils.getStudentId2(), i, "earlier_" + i + ".mp3", "earlier", "earlier " + i, 0, "earlier_" + i, null,
                    new V2VideoWrap(), new V2ReadingDetail());
        }
        // Switching to video and back reloads the audio tab, so it counts the rows just saved.
        secondRowOfTab(list, R.id.tv_download_type_video);
        second = secondRowOfTab(list, R.id.tv_download_type_audio);
        second.performClick();
        // The fifty-first audio is refused with the audio cap's own message, not the video one.
        assertFalse(second.isChecked());
        assertEquals(list.getString(R.string.down_load_audio_more_than_max), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadCentreFetchesACourseFileAndOpensTheZip() throws Exception {
        TestSupport.agreeLegal();
        setWifi(true);
        TestSupport.restoreSession("demo", "demo1234");
        V2HomeActivity home = VideoTest.home();
        // The course file download service is set up after home has loaded and before the centre
        // opens.
        CoursesTest.provideDownloadService();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        V2DownloadCenterActivity centre = openCentre(home, R.id.v_download_file);
        RecyclerView list = ((SuperRecyclerView) centre.findViewById(R.id.downloadFileList)).getRecyclerView();
        assertTrue(waitUntil(() -> list.findViewHolderForAdapterPosition(1) != null));
        View zip = null;
        // The zip may be in either of the first two rows, so both are checked by their text; if
        // neither matches, zip stays null.
        for (int i = 0; i < 2; i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            if (visibleTexts(row).contains("数量分析公式表.zip")) zip = row;
        }
        zip.findViewById(R.id.iv_start_download).performClick();
        // File row 2 reaching status 2 marks the zip as downloaded.
        assertTrue(waitUntil(() -> FileDownloadHelper.getFileDownload(PreferenceUtils.getStudentId2(), 2).getStatus() == 2));
        zip.performClick();
        // Tapping the downloaded zip opens its contents, where the PDF's name appears.
        assertTrue(waitUntil(() -> visibleTexts(centre).contains("quant-formulas.pdf")));
    }
}
