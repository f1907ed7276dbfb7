package com.valleto.classes.valleto.video;

import static com.valleto.classes.valleto.TestSupport.agreeLegal;
import static com.valleto.classes.valleto.TestSupport.bindRealService;
import static com.valleto.classes.valleto.TestSupport.nextStartedActivity;
import static com.valleto.classes.valleto.TestSupport.restoreSession;
import static com.valleto.classes.valleto.TestSupport.server;
import static com.valleto.classes.valleto.TestSupport.setWifi;
import static com.valleto.classes.valleto.TestSupport.startFromLauncher;
import static com.valleto.classes.valleto.TestSupport.visibleTexts;
import static com.valleto.classes.valleto.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.easefun.polyvsdk.video.PolyvVideoView;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.TestSupport;
import com.valleto.classes.valleto.activity.v2.V2HomeActivity;
import com.valleto.classes.valleto.activity.v2.V2VideoActivity;
import com.valleto.classes.valleto.activity.v3.PopV3Activity;
import com.valleto.classes.valleto.service.V2AudioService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** J15 watch a course video online, J22 favourite videos: against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    @Rule
    public final TestRule process = TestSupport.freshProcess();

    /** The signed-in home screen (demo bought course 101), on Wi-Fi, with its courses loaded. */
    static V2HomeActivity signedInHome() throws Exception {
        agreeLegal();
        setWifi(true);
        restoreSession("demo", "demo1234");
        V2HomeActivity home = Robolectric.buildActivity(V2HomeActivity.class, startFromLauncher()).setup().get();
        RecyclerView courses = home.findViewById(R.id.courseList);
        assertTrue(waitUntil(() -> courses.getAdapter() != null && courses.getAdapter().getItemCount() > 0));
        return home;
    }

    /** The host's media for a vid the player fetches from the server: playing this many ms. */
    static void hostPlays(String vid, int millis) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server().baseUrl() + "/polyv/" + vid),
                new ShadowMediaPlayer.MediaInfo(millis, 0));
    }

    /** Opens the first bullet of reading R1 (course 101) as the book screen does. */
    static V2VideoActivity openBullet(V2HomeActivity home) {
        bindRealService(V2AudioService.class, new Intent(home, V2AudioService.class));
        Intent intent = new Intent(home, V2VideoActivity.class).putExtra("courseId", 101).putExtra("readingId", 10111)
                .putExtra("bulletId", 1011111).putExtra("groupId", 1).putExtra("video-mode", false);
        return Robolectric.buildActivity(V2VideoActivity.class, intent).setup().get();
    }

    @Test
    public void watchedVideoIsFinishedAndFeedsTheContinueBanner() throws Exception {
        V2HomeActivity home = signedInHome();
        assertTrue(waitUntil(() -> home.findViewById(R.id.v_current_video).getVisibility() == View.GONE));
        hostPlays("stub_vid_900001", 2000);
        V2VideoActivity video = openBullet(home);
        PolyvVideoView player = video.findViewById(R.id.videoview);
        assertTrue(waitUntil(player::isPlaying));
        assertTrue(visibleTexts(video).contains("准则的七大部分"));
        assertTrue(waitUntil(() -> server().videos.bulletStatus("demo", 1011111) == 1));

        // played to the end: the bullet is finished, the play counted, and the finish dialog offers the next one
        assertTrue(waitUntil(() -> server().videos.bulletStatus("demo", 1011111) == 2));
        assertTrue(waitUntil(() -> server().videos.watched("demo", 900001) != null
                && server().videos.watched("demo", 900001)[2] == 1));

        V2HomeActivity again = Robolectric.buildActivity(V2HomeActivity.class, startFromLauncher()).setup().get();
        assertTrue(waitUntil(() -> again.findViewById(R.id.v_current_video).getVisibility() == View.VISIBLE));
    }

    @Test
    public void bookmarkSetWhileWatchingShowsInFavouritesAndReplays() throws Exception {
        V2HomeActivity home = signedInHome();
        hostPlays("stub_vid_900001", 600_000);
        V2VideoActivity video = openBullet(home);
        View bookmark = video.findViewById(R.id.tv_bookmark);
        assertTrue(waitUntil(() -> bookmark.getVisibility() == View.VISIBLE && ((PolyvVideoView) video.findViewById(R.id.videoview)).isPlaying()));
        bookmark.performClick();
        assertTrue(waitUntil(bookmark::isSelected));
        video.finish();

        home.findViewById(R.id.iv_favorite).performClick();
        PopV3Activity favourites = Robolectric.buildActivity(PopV3Activity.class, nextStartedActivity()).setup().get();
        assertTrue(waitUntil(() -> visibleTexts(favourites).contains("准则的七大部分")));
        RecyclerView list = ((SuperRecyclerView) favourites.findViewById(R.id.ls_favorite_video)).getRecyclerView();
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent replay = nextStartedActivity();
        assertEquals(V2VideoActivity.class.getName(), replay.getComponent().getClassName());
        assertEquals(1011111, replay.getIntExtra("bulletId", 0));
    }
}
