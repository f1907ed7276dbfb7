/*
 * Plays a downloaded lesson video from local storage in a PolyvVideoView and records the viewer's
 * progress for later syncing. The activity binds AudioService on creation, and the player gets its
 * vid only after the service connects, unless the user first confirms stopping audio that is
 * already playing. The saved stop position under the "stopPosition_" + videoId preference is
 * written on pause and back, read on resume, and used by the prepared callback to seek. Play,
 * pause and completion events are passed to OfflineSyncUtils. Completion either marks the bullet
 * finished or opens the question screen, whose result decides whether the activity closes.
 * Gestures on the video change brightness, volume and position, and a lock mask and a speed menu
 * sit on top.
 */
package com.valleto.classes.valleto.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easefun.polyvsdk.video.PolyvVideoView;
import com.easefun.polyvsdk.video.PolyvVideoViewListenerEvent;
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureClickListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureLeftDownListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureLeftUpListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureRightDownListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureRightUpListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureSwipeLeftListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureSwipeRightListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnPlayPauseListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnPreparedListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnVideoStatusListener;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.common.BaseActivity;
import com.valleto.classes.valleto.model.db.Download;
import com.valleto.classes.valleto.model.db.DownloadHelper;
import com.valleto.classes.valleto.model.event.HomeTabChangeMessage;
import com.valleto.classes.valleto.offline.OfflineSyncUtils;
import com.valleto.classes.valleto.service.AudioService;
import com.valleto.classes.valleto.utils.AppLog;
import com.valleto.classes.valleto.utils.NetworkUtils;
import com.valleto.classes.valleto.utils.PreferenceUtils;
import com.valleto.classes.valleto.utils.DateTimeUtils;
import com.valleto.classes.valleto.utils.ToastUtils;
import com.valleto.classes.valleto.video.MediaController;
import com.valleto.classes.valleto.video.PolyvPlayerLightView;
import com.valleto.classes.valleto.video.PolyvPlayerProgressView;
import com.valleto.classes.valleto.video.PolyvPlayerVolumeView;

import org.greenrobot.eventbus.EventBus;

/**
 * 本地播放视频页面
 */
public class LocalVideoActivity extends BaseActivity {
    private static final String TAG = LocalVideoActivity.class.getSimpleName();
    /**
     * Request code passed to gotoActivityForResult by openBulletsQuestion and matched in
     * onActivityResult to recognise the question screen's result.
     */
    private static final int REQUEST_QUESTION = 99;
    MediaController mediaController;
    private PolyvVideoView videoView;
    int screenWidth, screenHeight;
    RelativeLayout videoContainer;
    RelativeLayout secondaryLayout;
    float aspectRatio;
    /**
     * Set in initPlayer as ceil(screenWidth / aspectRatio); for a 1080 px wide screen that is 1080
     * / 1.777… = 607.5, rounded up to 608.
     */
    int videoHeight;
    //缓冲视频View
    ProgressBar loadingProgress;
    private WindowManager windowManager;
    //手势拖动时的目标位置
    private int seekPosition;
    //是否因来电而暂停
    private boolean pausedByCall = false;
    /**
     * Kept as a field so onDestroy can unregister the same listener instance that initView
     * registered with the TelephonyManager.
     */
    private PhoneCallListener phoneCallListener;
    //视频id
    int videoId;
    //倍速选择 TextView
    private TextView selectSpeedText, speed1Text, speed13Text, speed15Text, speed2Text;
    private View maskView;
    private View speedLayout;
    private ImageView lockButton;
    private ImageView backIcon;
    //上次播放位置
    private int lastPosition;
    /**
     * Row for this video, looked up in initPlayer by student id, videoId and vid; every playback
     * callback reads course, bullet, video id and path from it, so it must be loaded before the
     * player receives a vid.
     */
    private Download download;
    //亮度view
    private PolyvPlayerLightView lightView = null;
    //音量View
    private PolyvPlayerVolumeView volumeView = null;
    //进度View
    private PolyvPlayerProgressView progressView = null;

    //保利威视
    Bundle extras = null;
    String vid;

    /**
     * Set once the AudioService binding connects; audioBound records that bindService succeeded so
     * unbindAudioService never unbinds twice or without a binding.
     */
    private AudioService audioService;
    private boolean audioBound;

    /**
     * Binds with BIND_AUTO_CREATE, passing the student id as an extra, so the service is created
     * if needed; the result arrives in audioConnection.
     */
    private void bindAudioService() {
        Intent intent = new Intent(this, AudioService.class);
        intent.putExtra("studentId", getStudentId());
        bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * The connection is the gate that starts video loading: if audio is already playing, the user
     * must confirm stopping it first; otherwise the vid is set at once and the player is paused so
     * playback waits for the user.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name,
                                       IBinder service) {
            AudioService.AudioBinder binder = (AudioService.AudioBinder) service;
            audioService = binder.getService();
            if (audioService.isPlaying()) {
                showAudioPlayingWarning();
            } else {
                videoView.setVid(vid);
                videoView.pause();
            }
            // Marked bound in both branches, because the binding exists even while the warning
            // dialog is still open.
            audioBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    /**
     * Sets up player views, the controller and all player listeners. It does not load a video;
     * setVid is called later from the audio service path.
     */
    private void initPlayer() {
        windowManager = getWindowManager();
        screenWidth = windowManager.getDefaultDisplay().getWidth();
        screenHeight = windowManager.getDefaultDisplay().getHeight();
        // 宽高比
        aspectRatio = 16f / 9;
        // 高度，向上取整
        videoHeight = (int) Math.ceil(screenWidth / aspectRatio);
        videoContainer = (RelativeLayout) findViewById(R.id.v_video);
        videoView = (PolyvVideoView) findViewById2(R.id.videoview);
        loadingProgress = (ProgressBar) findViewById(R.id.loadingprogress);
        lightView = (PolyvPlayerLightView) this.findViewById2(R.id.polyv_player_light_view);
        volumeView = (PolyvPlayerVolumeView) this.findViewById2(R.id.polyv_player_volume_view);
        progressView = (PolyvPlayerProgressView) this.findViewById2(R.id.polyv_player_progress_view);
        // 设置视频控制器
        videoView.setMediaBufferingIndicator(loadingProgress);
        videoView.setVideoLayout(0);
        // The controller is anchored to the video view and shown or hidden by the single-tap
        // gesture listener further down.
        mediaController = new MediaController(this, false);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        videoView.setNeedGestureDetector(true);
        //====================================start  保利威视加载视频====================================//
        ((PolyvVideoViewListenerEvent) videoView)
                .setOnPreparedListener(new IPolyvOnPreparedListener2() {

                    @Override
                    public void onPrepared() {
                        // On each prepare the layout is reset and the controller's board switch is
                        // hidden. If a saved position exists, a toast shows it as a clock time
                        // before the seek. The bullet is then recorded as started.
                        videoView.setVideoLayout(0);
                        mediaController.hideBoardChange();
                        // lastPosition is 0 when no position was saved or after the question
                        // screen returned, so the video then starts from the beginning.
                        if (lastPosition > 0) {
                            ToastUtils.showToast(String.format(getString(R.string.local_last_view_position), DateTimeUtils.formatMillisAsClock(lastPosition)));
                            videoView.seekTo(lastPosition);
                        }
                        OfflineSyncUtils.saveBulletStart(getStudentId(), download.getCourseId(), download.getBulletId());
                    }
                });
        //====================================end  保利威视加载视频====================================//

        download = DownloadHelper.getDownloadVideo(getStudentId(), videoId, vid);
        // The title is set each time the controller is shown, using the downloaded subtitle;
        // tapping it behaves like the back key, so the position is saved.
        mediaController.setOnShownListener(new MediaController.OnShownListener() {
            @Override
            public void onShown() {
                mediaController.setTitle(download.getSubtitle(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
            }
        });


        videoView.setOnVideoStatusListener(new IPolyvOnVideoStatusListener() {
            @Override
            public void onStatus(int status) {
                AppLog.logInfo("Status ==" + status);
            }
        });
        //播放状态监听
        videoView.setOnPlayPauseListener(new IPolyvOnPlayPauseListener() {
            // On completion the saved position is removed, so the next open starts from zero.
            // Without questions the bullet is marked finished and the activity closes; otherwise
            // the question screen opens. In both cases status 2 is recorded afterwards.
            @Override
            public void onCompletion() {
                //播放完成
                PreferenceUtils.remove("stopPosition_" + videoId);
                //判断 是否需要练习题，如果没有 提交
                if (!download.isHasQuestion()) {
                    //成功
                    OfflineSyncUtils.saveBulletFinished(getStudentId(), download.getCourseId(), download.getBulletId());
                    finish();
                } else {
                    openBulletsQuestion(download.getCourseId(), download.getBulletId());
                }
                //播放状态 1 播放 2 完成 3 暂停
                OfflineSyncUtils.saveBulletVideo(getStudentId(), download.getCourseId(), download.getBulletId(), download.getVideoId(), download.getVpath(), 2);
            }

            // Each pause stores the current position in preferences, so a return through onResume
            // and onPrepared resumes here.
            @Override
            public void onPause() {
                //暂停
                PreferenceUtils.putValue("stopPosition_" + videoId, videoView.getCurrentPosition());
                OfflineSyncUtils.saveBulletVideo(getStudentId(), download.getCourseId(), download.getBulletId(), download.getVideoId(), download.getVpath(), 3);
            }

            @Override
            public void onPlay() {
                //播放
                //播放状态 1 播放 2 完成 3 暂停
                OfflineSyncUtils.saveBulletVideo(getStudentId(), download.getCourseId(), download.getBulletId(), download.getVideoId(), download.getVpath(), 1);
            }
        });

        /**
         * 亮度调节 左侧上下滑动
         */
        videoView.setOnGestureLeftUpListener(new IPolyvOnGestureLeftUpListener() {

            @Override
            public void callback(boolean hide, boolean last) {
                {
                    String.format("LeftUp %b %b brightness %d", hide, last,
                            videoView.getBrightness(LocalVideoActivity.this));
                    // Left-side upward drag raises brightness by 5 per event, capped at 100; for
                    // example 98 becomes 103 and is clamped to 100. The light view shows the value
                    // and uses last to know the gesture ended.
                    int p = videoView.getBrightness(LocalVideoActivity.this) + 5;
                    p = p > 100 ? 100 : p;
                    videoView.setBrightness(LocalVideoActivity.this, p);
                    lightView.updateValue(p, last);
                }
            }

        });

        videoView.setOnGestureLeftDownListener(new IPolyvOnGestureLeftDownListener() {

            @Override
            public void callback(boolean hide, boolean last) {
                {
                    String.format("LeftDown %b %b brightness %d", hide, last,
                            videoView.getBrightness(LocalVideoActivity.this));
                    // Left-side downward drag lowers brightness by 5 per event, floored at 0; 3
                    // becomes -2 and is clamped to 0.
                    int p = videoView.getBrightness(LocalVideoActivity.this) - 5;
                    p = p < 0 ? 0 : p;
                    videoView.setBrightness(LocalVideoActivity.this, p);
                    lightView.updateValue(p, last);
                }
            }

        });

        videoView.setOnGestureRightUpListener(new IPolyvOnGestureRightUpListener() {

            @Override
            public void callback(boolean hide, boolean last) {

                String.format("RightUp %b %b volume %d", hide, last,
                        videoView.getVolume());
                // Right-side upward drag raises volume by 10 per event, capped at 100, and the
                // volume view displays the result.
                int p = videoView.getVolume() + 10;
                p = p > 100 ? 100 : p;
                videoView.setVolume(p);
                volumeView.showVolume(p, last);

            }

        });

        videoView.setOnGestureRightDownListener(new IPolyvOnGestureRightDownListener() {

            @Override
            public void callback(boolean hide, boolean last) {
                String.format("RightDown %b %b volume %d", hide, last,
                        videoView.getVolume());
                // Right-side downward drag lowers volume by 10 per event, floored at 0; 5 becomes
                // -5 and is clamped to 0.
                int p = videoView.getVolume() - 10;
                p = p < 0 ? 0 : p;
                videoView.setVolume(p);
                volumeView.showVolume(p, last);
            }

        });

        videoView.setOnGestureSwipeLeftListener(new IPolyvOnGestureSwipeLeftListener() {

            @Override
            public void callback(boolean hide, boolean last) {
                String.format("SwipeLeft %b %b", hide, last);
                // seekPosition of 0 means no seek gesture is in progress, so the first event of a
                // swipe captures the current playback position as the start.
                if (seekPosition == 0) {
                    seekPosition = videoView.getCurrentPosition();
                }
                // Only the final event of the swipe actually seeks; earlier events only move the
                // target and update the progress view. After seeking, seekPosition returns to 0 so
                // the next swipe starts fresh.
                if (last) {
                    if (seekPosition < 0) {
                        seekPosition = 0;
                    }
                    videoView.seekTo(seekPosition);
                    // A seek after the video completed does not resume playback by itself, so
                    // start is called explicitly.
                    if (videoView.isCompletedState()) {
                        videoView.start();
                    }
                    seekPosition = 0;
                } else {
                    // Each intermediate event moves back 10 s. Starting at 25000 ms, events give
                    // 15000, then 5000, then -5000, which is stored as -1.
                    seekPosition -= 10000; // 10s
                    if (seekPosition <= 0) {
                        // -1 instead of 0 keeps the next event from reading 0 as "no gesture" and
                        // recapturing the current position; the final event clamps the negative
                        // value back to 0.
                        seekPosition = -1;
                    }
                }
                // Shows the target against the total duration; the last flag marks the end of the
                // gesture and false marks a backward seek.
                progressView.showProgress(seekPosition, videoView.getDuration(),
                        last, false);
            }

        });

        videoView.setOnGestureSwipeRightListener(new IPolyvOnGestureSwipeRightListener() {

            @Override
            public void callback(boolean hide, boolean last) {
                String.format("SwipeRight %b %b", hide, last);
                // Same 0 sentinel as the left swipe: the first event captures the current
                // position.
                if (seekPosition == 0) {
                    seekPosition = videoView.getCurrentPosition();
                }
                if (last) {
                    if (seekPosition > videoView.getDuration()) {
                        seekPosition = videoView.getDuration();
                    }

                    // If playback has completed and the target is still the very end, no seek or
                    // restart happens, so dragging right at the end leaves the video finished.
                    if (!videoView.isCompletedState()) {
                        videoView.seekTo(seekPosition);
                    } else if (videoView.isCompletedState()
                            && seekPosition != videoView.getDuration()) {
                        videoView.seekTo(seekPosition);
                        videoView.start();
                    }
                    seekPosition = 0;
                } else {
                    // Each intermediate event moves forward 10 s, capped at the duration; with
                    // 60000 ms total and a start of 45000, events give 55000 then 60000.
                    seekPosition += 10000; // 10s
                    if (seekPosition > videoView.getDuration()) {
                        seekPosition = videoView.getDuration();
                    }
                }
                progressView.showProgress(seekPosition, videoView.getDuration(),
                        last, true);
            }

        });

        // Single taps toggle the controller only while the player is in a playback state; taps
        // before prepare or after release do nothing.
        videoView.setOnGestureClickListener(new IPolyvOnGestureClickListener() {

            @Override
            public void callback(boolean hide, boolean last) {
                if (videoView.isInPlaybackState()) {
                    if (mediaController != null) {
                        if (mediaController.isShowing()) {
                            mediaController.hide();
                        } else {
                            mediaController.show();
                        }
                    }
                }
            }

        });
    }

    /**
     * The confirm button stops the service audio and then loads the video paused, as the
     * connection does when no audio plays; cancel closes the activity without loading the video.
     */
    private void showAudioPlayingWarning() {
        showConfirm(R.string.warning_title, R.string.warning_audio_playing_message, R.string.ok_text, R.string.cancel_text, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audioService.stopAudio();
                videoView.setVid(vid);
                videoView.pause();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Called from onDestroy; the audioBound check makes it a no-op when the service never
     * connected.
     */
    private void unbindAudioService() {
        if (audioBound) {
            unbindService(audioConnection);
            audioBound = false;
        }
    }

    @Override
    protected void initView() {
        // Reads the video id and vid from the launching intent and the saved stop position before
        // initPlayer, so the prepared callback and the download lookup have them.
        videoId = getIntExtra2("videoId");
        vid = getStringExtra2("vid");
        lastPosition = PreferenceUtils.getIntOrZero("stopPosition_" + videoId);
        lockButton = (ImageView) findViewById2(R.id.iv_fullscreen_lock);
        maskView = findViewById2(R.id.v_mask);
        speedLayout = findViewById2(R.id.v_speed);
        selectSpeedText = (TextView) findViewById2(R.id.tv_select_speed);
        speed1Text = (TextView) findViewById2(R.id.tv_speed_1);
        speed13Text = (TextView) findViewById2(R.id.tv_speed_1_3);
        speed15Text = (TextView) findViewById2(R.id.tv_speed_1_5);
        speed2Text = (TextView) findViewById2(R.id.tv_speed_2);

        // Returning true consumes every touch, so while the lock mask is visible no touch reaches
        // the player or controls beneath it.
        maskView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // The lock button's tag holds the drawable id it currently shows and serves as the lock
        // state; it starts unlocked. Each click swaps the icon and the tag and shows or hides the
        // mask.
        lockButton.setTag(R.drawable.ic_action_lock_open);
        lockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch ((int) lockButton.getTag()) {
                    case R.drawable.ic_action_lock_closed:
                        lockButton.setImageResource(R.drawable.ic_action_lock_open);
                        lockButton.setTag(R.drawable.ic_action_lock_open);
                        maskView.setVisibility(View.GONE);
                        break;
                    case R.drawable.ic_action_lock_open:
                        lockButton.setImageResource(R.drawable.ic_action_lock_closed);
                        lockButton.setTag(R.drawable.ic_action_lock_closed);
                        maskView.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });
        // Runs after the lock and speed views are found and before the phone listener exists,
        // because the call listener and the click handlers use videoView.
        initPlayer();
        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        phoneCallListener = new PhoneCallListener();
        // Registers for call state changes so playback pauses during calls; onDestroy unregisters
        // with LISTEN_NONE.
        manager.listen(phoneCallListener, PhoneStateListener.LISTEN_CALL_STATE);
        setOnClickListeners(selectSpeedText, speed1Text, speed13Text, speed15Text, speed2Text);

        EventBus.getDefault().post(new HomeTabChangeMessage(2));
    }

    /**
     * Pauses playback while the phone rings or is off hook. It resumes on idle only if this
     * listener caused the pause, so a video the user paused stays paused after a call.
     */
    class PhoneCallListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING: //来电
                case TelephonyManager.CALL_STATE_OFFHOOK: //接听
                    //来电或通话中暂停播放
                    if (videoView == null) {
                        return;
                    }
                    // pausedByCall is set only when the video was actually playing at the time of
                    // the call.
                    if (videoView.isPlaying()) {
                        pausedByCall = true;
                        videoView.pause();
                    }
                    break;
                case TelephonyManager.CALL_STATE_IDLE: //通话结束重新播放
                    // The flag is cleared before restarting, so a later idle event does not
                    // restart playback again.
                    if (pausedByCall) {
                        pausedByCall = false;
                        if (!videoView.isPlaying()) {
                            videoView.start();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_local_video;
    }

    /**
     * For the question screen's result the saved start is cleared in memory. A RESULT_OK answer
     * also removes the stored position and closes the activity; a cancel keeps the activity open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (REQUEST_QUESTION == requestCode) {
            lastPosition = 0;
            if (RESULT_OK == resultCode) {
                PreferenceUtils.remove("stopPosition_" + videoId);
                finish();
            } else if (resultCode == RESULT_CANCELED) {
                AppLog.logInfo("cancle  == " + resultCode);
            }
        }
    }

    /**
     * The super call finishes the activity first; then the current position is saved so a later
     * launch resumes from it, and the player is released with any exception ignored.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        PreferenceUtils.putValue("stopPosition_" + videoId, videoView.getCurrentPosition());
        try {
            if (videoView != null) {
                videoView.release();
            }
        } catch (Exception E) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindAudioService();
    }

    /**
     * On destroy, offline progress is synced when the device is connected. Then the call listener
     * is unregistered and the audio service unbound.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (NetworkUtils.isConnected(getBaseContext())) {
            OfflineSyncUtils.syncOfflineData(getStudentId());
        }
        if (phoneCallListener != null) {
            ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneCallListener, PhoneStateListener.LISTEN_NONE);
        }
        unbindAudioService();
    }

    /**
     * The back key is routed through onBackPressed and consumed, so the position is always saved
     * on back.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The position is logged before the null check, so videoView must already exist whenever
     * onPause runs.
     */
    @Override
    public void onPause() {
        AppLog.logInfo("videoview.getCurrentPosition()" + videoView.getCurrentPosition());
        if (null != videoView) {
            videoView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The stored position is reloaded on every resume, so a value saved by the pause callback
        // or by back is what onPrepared seeks to.
        lastPosition = PreferenceUtils.getIntOrZero("stopPosition_" + videoId);
        AppLog.logInfo("videoview.getCurrentPosition()" + lastPosition);
        if (null != videoView) {
            videoView.resume();
        }
    }

    /**
     * Maps the menu index to a playback speed, updates the selector label and closes the speed
     * menu.
     */
    private void applySpeed(int index) {
        videoView.setSpeed(this.getSpeedValue(index));
        selectSpeedText.setText(getSpeedLabel(index));
        speedLayout.setVisibility(View.GONE);
    }

    /**
     * Index 0 to 3 gives the 1x, 1.3x, 1.5x and 2x labels; any other index gives the literal
     * "Error".
     */
    private String getSpeedLabel(int index) {
        String label;
        switch (index) {
            case 0:
                label = getString(R.string.video_speed_1);
                break;
            case 1:
                label = getString(R.string.video_speed_1_3);
                break;
            case 2:
                label = getString(R.string.video_speed_1_5);
                break;
            case 3:
                label = getString(R.string.video_speed_2);
                break;
            default:
                label = "Error";
                break;
        }
        return label;
    }

    /**
     * Passes course and bullet ids in a bundle and starts the question screen for a result,
     * handled in onActivityResult under REQUEST_QUESTION.
     */
    private void openBulletsQuestion(int courseId, int bulletId) {
        Intent intent = new Intent(this, LocalBulletsQuestionActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("courseId", courseId);
        bundle.putInt("bulletId", bulletId);
        intent.putExtras(bundle);
        gotoActivityForResult(intent, REQUEST_QUESTION);
    }

    /**
     * Click dispatch for views registered through setOnClickListeners. The speed entries pass
     * indexes 0 to 3 to applySpeed, and the selector text toggles the speed menu.
     */
    @Override
    protected void onViewClicked(int i) {
        switch (i) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_select_speed:
                if (speedLayout.getVisibility() == View.VISIBLE) {
                    speedLayout.setVisibility(View.GONE);
                } else {
                    speedLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.tv_speed_1_5:
                applySpeed(2);
                break;
            case R.id.tv_speed_1:
                applySpeed(0);
                break;
            case R.id.tv_speed_1_3:
                videoView.setSpeed(1.3f);
                applySpeed(1);
                break;
            case R.id.tv_speed_2:
                applySpeed(3);
                break;
        }
    }

    /**
     * Index 0 to 3 gives 1.0, 1.3, 1.5 and 2.0; unknown indexes fall back to normal speed 1.0.
     */
    private float getSpeedValue(int index) {
        float value;
        switch (index) {
            case 0:
                value = 1.0f;
                break;
            case 1:
                value = 1.3f;
                break;
            case 2:
                value = 1.5f;
                break;
            case 3:
                value = 2.0f;
                break;
            default:
                value = 1.0f;
                break;
        }
        return value;
    }
}
