/*
 * Plays a downloaded lesson video offline and keeps a per-video resume position in preferences
 * under the key "stopPosition_" + videoId. onCreate registers with EventBus and binds the audio
 * service. When the binding connects, the video is loaded and paused, unless audio is already
 * playing, in which case the user is first asked to stop it. Player callbacks record start, play,
 * pause and completion through OfflineSyncUtils, and onDestroy syncs those records when a network
 * is available. Gestures adjust brightness, volume and seek position, the media controller
 * switches fullscreen and picture-in-picture, and phone-state events pause and resume playback.
 */
package com.valleto.classes.valleto.activity.v2;

import android.annotation.TargetApi;
import android.app.PictureInPictureParams;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Rational;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easefun.polyvsdk.video.PolyvVideoView;
import com.easefun.polyvsdk.video.PolyvVideoViewListenerEvent;
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureClickListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureDoubleClickListener;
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
import com.valleto.classes.valleto.model.db.v2.V2Download;
import com.valleto.classes.valleto.model.db.v2.V2DownloadHelper;
import com.valleto.classes.valleto.model.event.HomeTabChangeMessage;
import com.valleto.classes.valleto.model.event.PhoneMessage;
import com.valleto.classes.valleto.offline.OfflineSyncUtils;
import com.valleto.classes.valleto.service.V2AudioService;
import com.valleto.classes.valleto.utils.AppLog;
import com.valleto.classes.valleto.utils.DateTimeUtils;
import com.valleto.classes.valleto.utils.NetworkUtils;
import com.valleto.classes.valleto.utils.PreferenceUtils;
import com.valleto.classes.valleto.video.MediaController;
import com.valleto.classes.valleto.video.PolyvPlayerLightView;
import com.valleto.classes.valleto.video.PolyvPlayerProgressView;
import com.valleto.classes.valleto.video.PolyvPlayerVolumeView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;


public class V2LocalVideoActivity extends BaseActivity {

    private static final String TAG3 = "V2LocalVideoActivity";

    RelativeLayout layoutContainer;
    PolyvVideoView videoView;
    RelativeLayout videoContainer;
    ProgressBar loadingProgress;
    MediaController mediaController;
    private ImageView backButton5;

    /**
     * Id of the download record. It is part of the resume-position preference key and is the
     * starting point for finding the next downloaded video; completion replaces it when the user
     * continues to the next one.
     */
    int videoId;
    private V2Download downloadVideo;    //当前播放的视频信息

    private WindowManager windowManager;
    /**
     * Milliseconds, read from "stopPosition_" + videoId. onPrepared seeks to it only when it is
     * positive, so a missing key (zero) starts playback from the beginning.
     */
    private int stopPosition;            //暂停时，视频播放的时长
    float aspectRatio;
    int screenWidth;
    int screenHeight;
    int adjustedHeight;

    private boolean isFullscreen = false;
    private PolyvPlayerLightView lightView = null;             // 亮度view
    private PolyvPlayerVolumeView volumeView = null;           // 音量view
    private PolyvPlayerProgressView progressView = null;       // 进度view

    private boolean pausedByPhone = false;

    private ImageView lockButton;
    private View maskView4;

    private View speedView;
    private TextView speedSelectText;
    private TextView speed1Text;
    private TextView speed13Text;
    private TextView speed15Text;
    private TextView speed2Text;


    /**
     * Swipe-seek target in milliseconds, shared by the left and right swipe listeners. Zero means
     * no swipe is in progress, and -1 marks that a left swipe has reached the start.
     */
    private int seekPosition;               //视频播放的进度
    /**
     * Set from bindService's return value and again on connect; unbindAudioService only unbinds
     * while it is true.
     */
    private boolean audioBound;
    private V2AudioService audioService;
    String vid;

    /**
     * Defines callbacks for service binding, passed to bindService()
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // Cast the IBinder and get the V2AudioService instance
            V2AudioService.LocalBinder binder = (V2AudioService.LocalBinder) service;
            // The service is needed before the video is loaded, because the decision to load
            // depends on whether it is already playing audio.
            audioService = binder.getService();

            // While audio is playing, the video is not loaded here; showAudioPlayingWarning loads
            // it only after the user agrees to stop the audio.
            if (audioService.isPlaying()) {
                showAudioPlayingWarning();

            } else {
                // load the video
                videoView.setVid(vid);
                // setVid loads the video, and the pause call that follows leaves it for the user
                // to start.
                videoView.pause();
            }


            audioBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
        }
    };

    private boolean wasPlaying = false;
    /**
     * Mirrors the last onPictureInPictureModeChanged value so onResume can tell a return from
     * picture-in-picture apart from a normal resume.
     */
    private boolean pipMode = false;

    @TargetApi(Build.VERSION_CODES.O)
    private void enterPictureInPicture(){

        // TargetApi only silences the lint check, so this runtime check is what keeps older
        // systems from reaching the picture-in-picture API.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        PictureInPictureParams.Builder builder = new PictureInPictureParams.Builder();
        Rational aspectRatio;
        // Matches the 16:9 ratio used for the inline player height in initVideoPlayer.
        aspectRatio = new Rational(16, 9);
        builder.setAspectRatio(aspectRatio);
        enterPictureInPictureMode(builder.build());
    }

    /**
     * Indexes 0 to 3 are the same speed steps that getSpeedValue maps to 1.0, 1.3, 1.5 and 2.0,
     * and they are used for the label shown on the speed selector.
     */
    private String getSpeedLabel(int jiedian) {

        switch (jiedian) {
            case 0:
                return getString(R.string.video_speed_1);
            case 1:
                return getString(R.string.video_speed_1_3);
            case 2:
                return getString(R.string.video_speed_1_5);
            case 3:
                return getString(R.string.video_speed_2);
            default:
                return "Error";
        }
    }

    /**
     * Must run after initView has read videoId and vid, because the download record lookup below
     * uses both. All player listeners are attached here before anything loads a video.
     */
    private void initVideoPlayer() {
        windowManager = getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        aspectRatio = 16.f / 9f;

        // Inline player height from the screen width at 16:9. For example, a width of 1080 gives
        // 1080 / 1.777… = 607.5, which rounds up to 608.
        adjustedHeight = (int) Math.ceil(screenWidth / aspectRatio);

        String logInfo = "h = " + screenHeight + " , w  = " + screenWidth + " , adjusted_h  = " + adjustedHeight;

        videoContainer = findViewById(R.id.v_video);
        videoView = (PolyvVideoView) findViewById2(R.id.videoview);

        loadingProgress = findViewById(R.id.loadingprogress);
        lightView = (PolyvPlayerLightView) findViewById2(R.id.polyv_player_light_view);
        volumeView = (PolyvPlayerVolumeView) findViewById2(R.id.polyv_player_volume_view);
        progressView = (PolyvPlayerProgressView) findViewById2(R.id.polyv_player_progress_view);
        backButton5 = (ImageView) findViewById2(R.id.iv_back);
        // The back icon stays hidden here and in both picture-in-picture states; the controller
        // title's click listener is what calls onBackPressed.
        backButton5.setVisibility(View.GONE);


        // 设置等待进度
        videoView.setMediaBufferingIndicator(loadingProgress);
        videoView.setVideoLayout(0);
        // 设置MediaController

        mediaController = new MediaController(this, false);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);

        videoView.setSeekType(1);
        /* 设置是否需要手势操作，默认值为false */
        videoView.setNeedGestureDetector(true);


        /* 双击手势监听器，双击时暂停/开始视频 */
        videoView.setOnGestureDoubleClickListener(new IPolyvOnGestureDoubleClickListener() {
            @Override
            public void callback() {
                if (videoView == null) {
                    return;
                }
                // The controller is shown on each double tap so the play/pause change is visible.
                mediaController.show();
                if (videoView.isPlaying()) {
                    videoView.pause();
                    return;
                }

                videoView.start();
            }
        });

        /* 准备好后会运行此回调函数 */
        ((PolyvVideoViewListenerEvent) videoView).setOnPreparedListener(new IPolyvOnPreparedListener2() {
            @Override
            public void onPrepared() {
                // Re-read on every prepare because videoId changes when the next video is chosen
                // after completion. For videoId 42 the key is "stopPosition_42".
                stopPosition = PreferenceUtils.getIntOrZero("stopPosition_" + videoId);  //离线视频只需要存在本地就可以了
                videoView.setVideoLayout(0);
                mediaController.hideBoardChange();

                if (stopPosition > 0) {
                    // The saved value is in milliseconds and is divided by 1000 before formatting.
                    // For example, 95000 becomes 95 seconds.
                    String last_play_time = DateTimeUtils.formatDuration(stopPosition/1000);
                    String tips = String.format(getString(R.string.local_last_view_position), last_play_time);

                    videoView.seekTo(stopPosition);
                }


                //记录进入子项目列表，用于analyze
                OfflineSyncUtils.saveBulletStart(getStudentId(),
                        downloadVideo.getCourseId(), downloadVideo.getBulletId());
            }
        });

        // Looked up before the listeners that read it fire. Every callback below that uses
        // downloadVideo depends on this record.
        downloadVideo = V2DownloadHelper.getDownloadVideo(getStudentId(), videoId, vid);
        mediaController.setOnShownListener(new MediaController.OnShownListener() {
            @Override
            public void onShown() {
                // The title is set again every time the controller appears, so after switching to
                // the next video it shows the new record's subtitle.
                mediaController.setTitle(downloadVideo.getSubtitle(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
            }
        });

        /* 点击全屏切换按钮时的回调函数 */
        mediaController.setOnBoardChangeListener(new MediaController.OnBoardChangeListener() {
            @Override
            public void onEnterFullscreen() {

                setFullscreen();
            }

            @Override
            public void onExitFullscreen() {
                exitFullscreen();
            }
        });

        mediaController.setOnPictureInPictureClickListener(new MediaController.OnPictureInPictureClickListener()
        {
            @Override
            public void onPictureInPictureClick()
            {
               enterPictureInPicture();
            }
        });


        /* 视频状态改变的监听器 */
        videoView.setOnVideoStatusListener(new IPolyvOnVideoStatusListener()
        {
            @Override
            public void onStatus(int status) {
                AppLog.logInfo("Status ==" + status);
            }
        });

        /* 视频开始/结束播放，或者开始/停止缓冲 的监听器 */
        videoView.setOnPlayPauseListener(new IPolyvOnPlayPauseListener() {
            @Override
            public void onCompletion() {

                // A finished video loses its saved position, so opening it again starts from zero
                // rather than from its end.
                PreferenceUtils.remove("stopPosition_" + videoId);

                // Records the video with status code 2 on completion; the pause and play callbacks
                // below pass 3 and 1.
                OfflineSyncUtils.saveBulletVideo(getStudentId(), downloadVideo.getCourseId(), downloadVideo.getBulletId(),
                        downloadVideo.getVideoId(), downloadVideo.getVpath(), 2);
                //记录课程完成记录，用于进度
                OfflineSyncUtils.saveBulletFinished(getStudentId(), downloadVideo.getCourseId(), downloadVideo.getBulletId());

                // In picture-in-picture no dialog is shown, and the finished video stays in place
                // without moving to the next one.
                if (isInPipMode()) return;


                // downloadVideo is replaced before the user answers. Null means there is no later
                // download, and the dialog then only offers to close the screen.
                downloadVideo = V2DownloadHelper.getNextDownloadVideo(getStudentId(), videoId);
                if (downloadVideo == null) {
                    showDialog(R.string.v2_warning_title, R.string.v2_local_last_video_message, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
                } else {
                    showConfirm(R.string.v2_warning_title, R.string.v2_local_continue_playing_message, R.string.v2_warning_ok, R.string.v2_warning_cancel,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // videoId and vid are switched before setVid so that
                                    // onPrepared reads the new video's position key and records
                                    // its start against the new record.
                                    videoId = downloadVideo.getVideoId();
                                    vid = downloadVideo.getVpath();
                                    stopPosition = PreferenceUtils.getIntOrZero("stopPosition_" + videoId);

                                    videoView.setVid(vid);
                                    videoView.start();
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    finish();
                                }
                            });
                }

            }

            @Override
            public void onPause() {

                // downloadVideo is null after the last video completes, so later pause and play
                // events are not recorded.
                if (downloadVideo == null) return;
                OfflineSyncUtils.saveBulletVideo(getStudentId(), downloadVideo.getCourseId(), downloadVideo.getBulletId(),
                        downloadVideo.getVideoId(), downloadVideo.getVpath(), 3);
            }

            @Override
            public void onPlay() {

                if (downloadVideo == null) return;
                OfflineSyncUtils.saveBulletVideo(getStudentId(), downloadVideo.getCourseId(), downloadVideo.getBulletId(),
                        downloadVideo.getVideoId(), downloadVideo.getVpath(), 1);

            }
        });

        /* 左上方滑事件的监听器 */
        videoView.setOnGestureLeftUpListener(new IPolyvOnGestureLeftUpListener() {
            @Override
            public void callback(boolean isLeft, boolean isEnd) {
                String logInfo = String.format("LeftUp %b %b brightness %d", isLeft, isEnd, videoView.getBrightness(V2LocalVideoActivity.this));
                // Brightness moves 5 per gesture event and is clamped to 0 to 100. For example, 98
                // + 5 = 103 is stored as 100.
                int brightness = videoView.getBrightness(V2LocalVideoActivity.this) + 5;
                if (brightness > 100) {
                    brightness = 100;
                }
                videoView.setBrightness(V2LocalVideoActivity.this, brightness);
                lightView.updateValue(brightness, isEnd);
            }
        });

        /* 左下方滑事件的监听器 */
        videoView.setOnGestureLeftDownListener(new IPolyvOnGestureLeftDownListener() {
            @Override
            public void callback(boolean isLeft, boolean isEnd) {

                String logInfo = String.format("LeftDown %b %b brightness %d", isLeft, isEnd, videoView.getBrightness(V2LocalVideoActivity.this));

                int brightness = videoView.getBrightness(V2LocalVideoActivity.this) - 5;
                if (brightness < 0) {
                    brightness = 0;
                }
                videoView.setBrightness(V2LocalVideoActivity.this, brightness);
                lightView.updateValue(brightness, isEnd);
            }
        });

        /* 右上方滑事件的监听器 */
        videoView.setOnGestureRightUpListener(new IPolyvOnGestureRightUpListener() {
            @Override
            public void callback(boolean isRight, boolean isEnd) {
                String logInfo = String.format("RightUp %b %b volume %d", isRight, isEnd, videoView.getVolume());

                // Volume moves 10 per gesture event with the same 0 to 100 clamp. For example, 95
                // + 10 becomes 100 and 5 - 10 becomes 0.
                int volume = videoView.getVolume() + 10;
                if (volume > 100) {
                    volume = 100;
                }
                videoView.setVolume(volume);
                volumeView.showVolume(volume, isEnd);
            }
        });

        /* 右下方滑事件的监听器 */
        videoView.setOnGestureRightDownListener(new IPolyvOnGestureRightDownListener() {
            @Override
            public void callback(boolean isRight, boolean isEnd) {

                String logInfo = String.format("RightDown %b %b volume %d", isRight, isEnd, videoView.getVolume());

                int volume = videoView.getVolume() - 10;
                if (volume < 0) {
                    volume = 0;
                }
                videoView.setVolume(volume);
                volumeView.showVolume(volume, isEnd);
            }
        });

        /* 向左滑动的事件监听器 */
        videoView.setOnGestureSwipeLeftListener(new IPolyvOnGestureSwipeLeftListener() {
            @Override
            public void callback(boolean isSwipeLeft, boolean isEnd) {

                String logInfo = String.format("SwipeLeft %b %b", isSwipeLeft, isEnd);

                // The first event of a swipe captures the current position. Each later move steps
                // back 10000 ms. Starting at 25000 ms, three moves give 15000, 5000 and then
                // -5000, which is stored as -1. The end event clamps -1 to 0 and seeks there.
                if (seekPosition == 0) {
                    seekPosition = videoView.getCurrentPosition();
                }
                if (isEnd) {
                    if (seekPosition < 0) {
                        seekPosition = 0;
                    }
                    //滑动完毕，对视频回退
                    videoView.seekTo(seekPosition);
                    // A video that had already finished does not play again after a seek alone, so
                    // it is started again here.
                    if (videoView.isCompletedState()) {
                        videoView.start();
                    }
                    // Resetting to zero makes the next swipe start from the live position.
                    seekPosition = 0;
                } else {
                    seekPosition -= 10000;
                    if (seekPosition <= 0) {
                        // The value -1 is used instead of 0 because 0 would make the next move
                        // event re-read the current position and restart the count.
                        seekPosition = -1;
                    }
                }
                progressView.showProgress(seekPosition, videoView.getDuration(), isEnd, false);
            }
        });

        /* 向右滑动的事件监听器 */
        videoView.setOnGestureSwipeRightListener(new IPolyvOnGestureSwipeRightListener() {
            @Override
            public void callback(boolean isSwipeRight, boolean isEnd) {

                String logInfo = String.format("SwipeRight %b %b", isSwipeRight, isEnd);

                if (seekPosition == 0) {
                    seekPosition = videoView.getCurrentPosition();
                }
                if (isEnd) {
                    if (seekPosition > videoView.getDuration()) {
                        seekPosition = videoView.getDuration();
                    }
                    //滑动完毕，对视频快进
                    if (!videoView.isCompletedState()) {
                        videoView.seekTo(seekPosition);
                    } else if (videoView.isCompletedState() && seekPosition != videoView.getDuration()) {
                        videoView.seekTo(seekPosition);
                        videoView.start();
                    }
                    seekPosition = 0;
                } else {
                    // The target moves forward 10000 ms per move event and is capped at the
                    // duration, so it cannot pass the end.
                    seekPosition += 10000;
                    if (seekPosition > videoView.getDuration()) {
                        seekPosition = videoView.getDuration();
                    }
                }
                progressView.showProgress(seekPosition, videoView.getDuration(), isEnd, true);
            }
        });

        /* 单击手势监听器，单击时显示 / 隐藏浮层 */
        videoView.setOnGestureClickListener(new IPolyvOnGestureClickListener() {
            @Override
            public void callback(boolean isLeftOrRight, boolean is) {
                // Taps only toggle the controller while the player is in a playback state.
                if (videoView.isInPlaybackState() && mediaController != null) {
                    if (mediaController.isShowing()) {
                        mediaController.hide();
                    } else {
                        mediaController.show();
                    }
                }
            }
        });

    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
    }

    /**
     * Below Android O there is no picture-in-picture, so this always reports false there.
     */
    private boolean isInPipMode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return isInPictureInPictureMode();
        } else {
            return false;
        }
    }


    private void showAudioPlayingWarning() {

        // Confirm stops the bound audio service and then loads the video paused. Cancel closes the
        // screen without loading anything.
        showConfirm(R.string.warning_title, R.string.warning_audio_playing_message, R.string.ok_text, R.string.cancel_text,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //stop the audio player
                        audioService.stop();

                        //load the video
                        videoView.setVid(vid);
                        videoView.pause();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();  //不播放，并关闭页面
                    }
                });
    }

    private void unbindAudioService() {
        if (audioBound) {
            // Guarded by audioBound so that a failed or already undone binding is not unbound
            // again.
            unbindService(serviceConnection);
            audioBound = false;
        }
    }

    private void bindAudioService() {
        Intent intent = new Intent(this, V2AudioService.class);
        intent.putExtra("studentId", getStudentId());
        // BIND_AUTO_CREATE starts the service if it is not running. The student id goes with the
        // bind intent.
        audioBound = bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * One index drives the player rate, the selector label and the closing of the speed menu. For
     * example, index 2 sets 1.5 and shows the matching label.
     */
    private void setPlaybackSpeed(int videoSpeed) {
        videoView.setSpeed(getSpeedValue(videoSpeed));
        speedSelectText.setText(getSpeedLabel(videoSpeed));
        speedView.setVisibility(View.GONE);
    }

    @Override
    protected void onViewClicked(int id) {
        switch (id) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_select_speed:
                // The selector text opens the speed menu or closes it if it is already open.
                if (speedView.getVisibility() == View.VISIBLE) {
                    speedView.setVisibility(View.GONE);
                } else {
                    speedView.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.tv_speed_1:
                setPlaybackSpeed(0);
                break;
            case R.id.tv_speed_1_3:
                setPlaybackSpeed(1);
                break;
            case R.id.tv_speed_1_5:
                setPlaybackSpeed(2);
                break;
            case R.id.tv_speed_2:
                setPlaybackSpeed(3);
        }
    }

    /**
     * 播放速度
     */
    private float getSpeedValue(int videoSpeed) {
        // Any index other than 1 to 3, including 0, plays at normal speed.
        switch (videoSpeed) {
            case 1:
                return (float) 1.3;
            case 2:
                return (float) 1.5;
            case 3:
                return (float) 2.0;
            default:
                return (float) 1.0;
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.v2_activity_local_video;
    }

    @Override
    protected void initView() {

        // Both extras and the saved position are read before initVideoPlayer, which needs videoId
        // and vid for the download record lookup.
        videoId = getIntExtra2("videoId");    //视频资源的id号
        vid = getStringExtra2("vid");
        stopPosition = PreferenceUtils.getIntOrZero("stopPosition_" + videoId);


        lockButton = (ImageView) findViewById2(R.id.iv_fullscreen_lock);
        maskView4 = findViewById2(R.id.v_mask);

        speedView = findViewById2(R.id.v_speed);
        speedSelectText = (TextView) findViewById2(R.id.tv_select_speed);
        speed1Text = (TextView) findViewById2(R.id.tv_speed_1);
        speed13Text= (TextView) findViewById2(R.id.tv_speed_1_3);
        speed15Text = (TextView) findViewById2(R.id.tv_speed_1_5);
        speed2Text = (TextView) findViewById2(R.id.tv_speed_2);


        // While the mask is visible, it consumes every touch, so gestures and controls under it
        // are blocked; this is the screen lock.
        maskView4.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // The tag stores the drawable currently shown, and the click handler switches on it to
        // flip the icon and the mask together. It must be set before the first click, or the cast
        // in the handler fails.
        lockButton.setTag(R.drawable.ic_action_lock_open);
        lockButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                switch ((int) lockButton.getTag()) {
                    case R.drawable.ic_action_lock_closed:
                        lockButton.setImageResource(R.drawable.ic_action_lock_open);
                        lockButton.setTag(R.drawable.ic_action_lock_open);
                        maskView4.setVisibility(View.GONE);
                        break;
                    case R.drawable.ic_action_lock_open:
                        lockButton.setImageResource(R.drawable.ic_action_lock_closed);
                        lockButton.setTag(R.drawable.ic_action_lock_closed);
                        maskView4.setVisibility(View.VISIBLE);
                        break;

                }
            }
        });


        //初始化视频播放界面
        initVideoPlayer();
        setOnClickListeners(speedSelectText, speed1Text, speed13Text, speed15Text, speed2Text);

        EventBus.getDefault().post(new HomeTabChangeMessage(1));
    }


    @Override
    public void onBackPressed() {    //点击退出按钮，或者物理退出按钮
        super.onBackPressed();
        // The position is saved even after super.onBackPressed has started closing the screen.
        // Release errors are swallowed so that leaving the screen does not fail.
        PreferenceUtils.putValue("stopPosition_" + videoId, videoView.getCurrentPosition());

        try {
            if (videoView != null) {
                videoView.release();
            }
        } catch (Exception ex) {

        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // Bound here and unbound in onDestroy. The connection callback is what first loads the
        // video.
        bindAudioService();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Offline records are only pushed when a network is available; otherwise they stay stored
        // until a later sync.
        if (NetworkUtils.isNetworkAvailable(getBaseContext())) {
            OfflineSyncUtils.syncOfflineData(getStudentId());  //只有当网络可用时才同步
        }
        unbindAudioService();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 按下的如果是BACK 键
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            // The back key is routed through onBackPressed so the position is saved and the player
            // released. Returning true stops the default handling from running as well.
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {

        // Saving on every pause means leaving the app or locking the screen keeps the resume
        // point, not just pressing back.
        PreferenceUtils.putValue("stopPosition_" + videoId, videoView.getCurrentPosition());
        if (videoView != null) {
            wasPlaying = videoView.isPlaying();
            if (wasPlaying) {
                videoView.pause();
                wasPlaying = true;
            }
        }
        super.onPause();
    }


    @Subscribe
    public void onPhoneStateChange(PhoneMessage msg) {
        // PhoneReceiver posts 1 when the call ends (idle). The flag is cleared only when a call
        // had paused the video.
        if (msg.getStatus() == 1) {

            // Resume happens only after a call that this handler paused, so a video the user
            // paused stays paused.
            if (pausedByPhone) {

                pausedByPhone = false  ;
                if (!videoView.isPlaying()) {
                    videoView.resume();
                }
            }
        }

        // On 0 (ringing or off-hook), playback is paused only if it was playing, and pausedByPhone records that
        // the phone caused the pause.
        if (0 == msg.getStatus()) {
            if (videoView == null) return;
            if (videoView.isPlaying()) {
                pausedByPhone = true;
                videoView.pause();
            }
        }
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {

        // onResume reads this flag to skip reloading the position and resuming while in
        // picture-in-picture.
        pipMode = isInPictureInPictureMode;

        if (isInPictureInPictureMode) {
            backButton5.setVisibility(View.GONE);
            speedSelectText.setVisibility(View.GONE);

        } else {
            // Only the speed selector changes with the mode; the back icon is hidden in both.
            backButton5.setVisibility(View.GONE);
            speedSelectText.setVisibility(View.VISIBLE);
        }

        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);
    }

    @Override
    public void onResume() {

        // Outside picture-in-picture, the saved position is re-read and the player resumed. In
        // picture-in-picture the player is left alone so the small window keeps its state.
        if (!pipMode) {
            stopPosition = PreferenceUtils.getIntOrZero("stopPosition_" + videoId);
            // 读取视频上一次播放的时间
            AppLog.logInfo("videoview.getCurrentPosition()" + stopPosition);

            if (videoView != null) {
                videoView.resume();
            }

            pipMode = false;
        }
        super.onResume();
    }

    /**
     * set fullscreen
     */
    public void setFullscreen() {


        String logInfo = "h = " + screenHeight + " , w  = " + screenWidth + " , adjusted_h  = " + adjustedHeight;


        // The container fills its parent, and the orientation lock below turns the screen
        // sideways.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        videoContainer.setLayoutParams(lp);


        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        isFullscreen = !isFullscreen;

        // The lock button only appears in fullscreen; exitFullscreen hides it again, which also
        // leaves the mask unreachable from the inline view.
        lockButton.setVisibility(View.VISIBLE);

        //设置视频大小
        videoView.setVideoLayout(0);
        lockButton.setVisibility(View.VISIBLE);

    }

    /**
     * exit fullscreen
     */
    public void exitFullscreen() {
        lockButton.setVisibility(View.GONE);

        String logInfo = "h = " + screenHeight + " , w  = " + screenWidth + " , adjusted_h  = " + adjustedHeight;

        // The inline size reuses the width and 16:9 height computed in initVideoPlayer. For
        // example, 1080 by 608.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(screenWidth, adjustedHeight);
        videoContainer.setLayoutParams(lp);


        // Locking to portrait matches the inline layout size, which was computed from the screen
        // width.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        isFullscreen = !isFullscreen;

        //设置视频大小
        videoView.setVideoLayout(0);

    }

}
