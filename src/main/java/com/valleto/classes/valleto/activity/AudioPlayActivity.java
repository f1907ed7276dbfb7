/*
 * Plays one downloaded audio item through a bound AudioService and mirrors the playback state on
 * screen. onCreate registers with EventBus, starts the service, and then binds to it. initView
 * reads the intent extras, looks up the matching Download record, and wires up the play/pause
 * button and the seek bar. Once the connection completes, playback of audioId begins. After that,
 * AudioPlayMessage events from EventBus update the title, the seek bar and the remaining time on
 * the UI thread. The flags finished and resumeAfterSeek carry state between the event handler and
 * the view listeners, and onDestroy unregisters and unbinds.
 */
package com.valleto.classes.valleto.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.common.BaseActivity;
import com.valleto.classes.valleto.model.db.Download;
import com.valleto.classes.valleto.model.db.DownloadHelper;
import com.valleto.classes.valleto.model.event.AudioPlayMessage;
import com.valleto.classes.valleto.service.AudioService;
import com.valleto.classes.valleto.utils.DensityUtils;
import com.valleto.classes.valleto.utils.DateTimeUtils;
import com.valleto.classes.valleto.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AudioPlayActivity extends BaseActivity {

    /**
     * Filled from intent extras in initView. Together with the student id these select the
     * Download record, and audioId is also what gets passed to playAudio.
     */
    int audioId;
    String vpath;
    int speed;
    private AudioService audioService;
    /**
     * Becomes true only inside onServiceConnected, so unbindAudioService does nothing if the
     * connection never completed.
     */
    private boolean bound;

    private TextView titleText;
    private TextView subTitleText;
    private SeekBar progressBar;
    private TextView progressText;
    private ImageView actionView;
    private TextView speedText;

    private Download download;

    /**
     * Holds whether audio was playing when a seek-bar drag began, so that releasing the bar
     * resumes only in that case.
     */
    private boolean resumeAfterSeek = false;
    /**
     * Set by a status-3 message. It makes the next button tap restart with playAudio instead of
     * resumePlayback.
     */
    private boolean finished = false;

    private void bindAudioService() {
        Intent bindIntent = new Intent(this, AudioService.class);
        bindIntent.putExtra("studentId", getStudentId());
        bindService(bindIntent, connection, Context.BIND_AUTO_CREATE);
    }


    private void unbindAudioService() {
        // Unbinds only once. Resetting the flag makes a repeated call a no-op.
        if (bound) {
            unbindService(connection);
            bound = false;
        }
    }

    /** Defines callbacks for service binding, passed to bindService() */
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Bound to AudioService: take the service instance from the binder and start playing
            AudioService.AudioBinder binder = (AudioService.AudioBinder) service;
            // The calls below use actionView and progressText, so initView must already have run.
            audioService = binder.getService();
            showPauseIcon(actionView);
            audioService.playAudio(audioId);
            // Remaining time is duration minus position. For example, 180000 − 30000 = 150000 ms
            // is formatted as a clock string.
            String time = DateTimeUtils.formatMillisAsClock(audioService.getDuration() - audioService.getCurrentPosition());
            progressText.setText(time);
            ToastUtils.showToastRes(R.string.play_audio);
            // The flag is set only after playback has started, so an exception above would leave
            // the service unbound from unbindAudioService's point of view.
            bound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
        }
    };


    @Override
    protected void onViewClicked(int viewId) {

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_audio_play;
    }


    @Override
    protected void initView() {
        audioId = getIntExtra2("audioId");
        vpath = getStringExtra2("vpath");
        speed = getIntExtra2("speed");
        // The record supplies the title, subtitle and speed text that are shown until the service
        // sends its first progress message.
        download = DownloadHelper.getDownloadAudio(getStudentId(), audioId, vpath, speed);

        titleText = (TextView) findViewById2(R.id.tv_title);
        subTitleText = (TextView) findViewById2(R.id.tv_sub_title);
        progressBar = (SeekBar) findViewById2(R.id.sb_progress);
        progressText = (TextView) findViewById2(R.id.tv_progress);
        actionView = (ImageView) findViewById2(R.id.iv_action);
        speedText = (TextView) findViewById2(R.id.tv_speed);

        titleText.setText(download.getTitle());
        subTitleText.setText(download.getSubtitle());
        progressText.setText("--:--");
        speedText.setText(download.getSpeedText1());
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored until the service is bound.
                if (audioService == null) {
                    return;
                }
                if (audioService.isPlaying()) {
                    showPlayIcon(actionView);
                    audioService.pausePlayback();
                } else {
                    // After playback ends, the tap replays the item from the start instead of
                    // resuming.
                    if (finished) {
                        showPauseIcon(actionView);
                        audioService.playAudio(audioId);
                    } else {
                        showPauseIcon(actionView);
                        audioService.resumePlayback();
                    }
                }
            }
        });
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // 拖动进度条
                if (fromUser) {
                    if (audioService == null) {
                        return;
                    }
                    // Each user move seeks immediately rather than waiting for release.
                    audioService.setFirstPlay(true);
                    audioService.seekTo(progress);
                    // The remaining time comes from the bar itself because the service may not
                    // have reported the new position yet. For example, max 200000 and progress
                    // 50000 give 150000 ms.
                    String time = DateTimeUtils.formatMillisAsClock(progressBar.getMax() - progressBar.getProgress());
                    progressText.setText(time);
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (audioService == null) {
                    return;
                }
                // The playing state is captured before pausing, because pausing would make
                // isPlaying false.
                resumeAfterSeek = audioService.isPlaying();
                audioService.pausePlayback();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // resumeAfterSeek can be true only if the service was non-null and playing when
                // the drag started.
                if (resumeAfterSeek) {
                    audioService.onPlayerPrepared();
                }
            }
        });
    }


    @Subscribe
    public void onAudioPlayMessage(final AudioPlayMessage message) {
        // EventBus's default thread mode delivers events on the posting thread, so view updates
        // are moved onto the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Status 3 resets the bar to zero, shows the play icon, and marks playback
                // finished, skipping the rest.
                if (message.getStatus() == 3) {
                    showPlayIcon(actionView);
                    progressBar.setProgress(0);
                    finished  = true;
                    return ;
                }

                finished = false;
                // Any other message clears finished first. Messages flagged as first then stop
                // here and leave the views unchanged.
                if (message.isFirst()) {
                    return ;
                }

                // Text is set only when it differs from what is shown.
                if (!titleText.getText().equals(message.getTitle())) {
                    titleText.setText(message.getTitle());
                }

                if (!subTitleText.getText().equals(message.getSubTitle())) {
                    subTitleText.setText(message.getSubTitle());
                }

                int progress = message.getProgress();
                int duration = message.getDuration();
                // Max is set before progress so the new progress is not clamped to an older,
                // smaller max.
                progressBar.setMax(duration);
                progressBar.setProgress(progress);

                String time = DateTimeUtils.formatMillisAsClock(audioService.getDuration() - audioService.getCurrentPosition());
                progressText.setText(time);
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // From API 26 the service is started with startForegroundService. Starting it, not only
        // binding, keeps it running after onDestroy unbinds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(new Intent(this, AudioService.class));
        } else {
            startService(new Intent(this, AudioService.class));
        }
        bindAudioService();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops EventBus from delivering messages to a destroyed activity.
        EventBus.getDefault().unregister(this);
        unbindAudioService();
    }


    private void showPlayIcon(ImageView imageView) {
        // The cast assumes the button's parent is a RelativeLayout. The play icon gets an 8dp left
        // margin and an unselected state, while showPauseIcon clears the margin and selects it.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        layoutParams.setMargins(DensityUtils.dpToPx(8.0F), 0, 0, 0);
        imageView.setImageResource(R.drawable.ic_action_playback_play);
        imageView.setLayoutParams(layoutParams);
        imageView.invalidate();
        imageView.setSelected(false);
    }


    private void showPauseIcon(ImageView imageView) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        layoutParams.setMargins(0, 0, 0, 0);
        imageView.setImageResource(R.drawable.ic_action_playback_pause);
        imageView.setLayoutParams(layoutParams);
        imageView.invalidate();
        imageView.setSelected(true);
    }
}
