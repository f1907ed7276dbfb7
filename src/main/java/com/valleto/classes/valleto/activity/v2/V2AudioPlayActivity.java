/*
 * Audio player screen for downloaded audio, driven by a bound V2AudioService. onCreate registers
 * with EventBus, starts the service (as a foreground service on O and later) and binds to it; once
 * connected, the service plays the audioId read from the intent. The service posts
 * V2AudioPlayMessage events, which update the action button, seek bar, remaining-time text and
 * timer label on the UI thread. Next and previous, whether from the buttons or a
 * V2NextAudioMessage, look up the neighbouring download record, reload the labels and tell the
 * service to play the new id. The shared state is audioService, which is null until connected, the
 * finished flag and the current audioId.
 */
package com.valleto.classes.valleto.activity.v2;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.gson.reflect.TypeToken;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.common.BaseActivity;
import com.valleto.classes.valleto.model.BaseResponse;
import com.valleto.classes.valleto.model.db.v2.V2Download;
import com.valleto.classes.valleto.model.db.v2.V2DownloadHelper;
import com.valleto.classes.valleto.model.event.v2.V2AudioPlayMessage;
import com.valleto.classes.valleto.model.event.v2.V2NextAudioMessage;
import com.valleto.classes.valleto.model.v2.V2CommonSelectItem;
import com.valleto.classes.valleto.popup.CommonListPopup;
import com.valleto.classes.valleto.service.V2AudioService;
import com.valleto.classes.valleto.utils.DateTimeUtils;
import com.valleto.classes.valleto.utils.DensityUtils;
import com.valleto.classes.valleto.utils.GsonUtils;
import com.valleto.classes.valleto.utils.PreferenceUtils;
import com.valleto.classes.valleto.utils.ToastUtils;
import com.valleto.classes.valleto.utils.AssetUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class V2AudioPlayActivity extends BaseActivity {

    /**
     * Id of the audio now loaded; next and previous replace it, so later lookups are relative to
     * the audio that is playing.
     */
    int audioId;
    String vpath;
    int speed;

    private SeekBar sbProgress;

    private TextView tvTitle;

    private TextView tvSubTitle;

    private TextView tvProgress;

    private ImageView ivAction;

    private V2Download currentDownload;

    private TextView tvSpeed;

    private TextView tvTiming;

    private TextView tvRemaining;

    private ImageView ivPrevious;
    private ImageView ivNext;
    protected CommonListPopup timingPopup;
    /**
     * Recorded when a seek-bar drag starts, so that playback resumes after the drag only if it was
     * playing before.
     */
    private boolean wasPlayingBeforeSeek = false;

    /**
     * Set by status 2 or 3 play messages and cleared by any other status; while it is true, the
     * action button restarts the audio with playAudio instead of calling resume.
     */
    private boolean finished = false;
    private boolean serviceBound;
    /**
     * Null until onServiceConnected runs; the action button and seek bar handlers return early
     * while it is null.
     */
    private V2AudioService audioService;

    /**
     * On connection the service is cached, the button switches to pause and playback of audioId
     * starts. The progress text then shows the time left, computed as the duration minus the
     * current position.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            V2AudioService.LocalBinder binder = (V2AudioService.LocalBinder) iBinder;
            audioService = binder.getService();

            showPauseButton(ivAction);
            // Play audio on connected
            audioService.playAudio(audioId);
            // Example: a duration of 300000 and a position of 120000 format 180000 ms as a clock.
            String time = DateTimeUtils.formatMillisAsClock(audioService.getDuration() - audioService.getCurrentPosition());
            tvProgress.setText(time);

            ToastUtils.showToastRes(R.string.play_audio);
            // serviceBound is also set when binding, so unbindAudioService still unbinds if the
            // screen closes before the connection arrives.
            serviceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Do nothing
        }
    };

    /**
     * Pause and play styling are set in pairs: pause clears the left margin and marks the view
     * selected, play adds an 8dp left margin and clears selection. Each sets the margin
     * explicitly, so switching back and forth never leaves a stale margin.
     */
    private void showPauseButton(ImageView ivAction) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ivAction.getLayoutParams();
        lp.setMargins(0, 0, 0, 0);
        ivAction.setImageResource(R.drawable.ic_action_playback_pause);
        ivAction.setLayoutParams(lp);
        // Forces re-layout and re-draw
        ivAction.invalidate();
        ivAction.setSelected(true);
    }

    private void showPlayButton(ImageView ivAction) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ivAction.getLayoutParams();
        lp.setMargins(DensityUtils.dpToPx(8), 0, 0,  0);
        ivAction.setImageResource(R.drawable.ic_action_playback_play);
        ivAction.setLayoutParams(lp);
        // Forces re-layout and re-draw
        ivAction.invalidate();
        ivAction.setSelected(false);
    }

    private List<V2CommonSelectItem> timingItems = new ArrayList<>();
    /**
     * Selects only the items whose key equals the stored "stop-audio-type" value; if none matches,
     * every item ends up unselected.
     */
    private void updateTimingSelection() {
        String stopAudioType = PreferenceUtils.getString2("stop-audio-type");
        for (V2CommonSelectItem timingItem : timingItems) {
            if (stopAudioType.equals(timingItem.getKey())) {
                timingItem.setSelected(true);
            } else {
                timingItem.setSelected(false);
            }
        }
    }


    /**
     * Guarded by serviceBound, so a connection that was never bound is never passed to
     * unbindService, which would throw IllegalArgumentException.
     */
    private void unbindAudioService() {
        if(serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }
    }

    /**
     * serviceBound takes bindService's return value, so a failed bind is not unbound later. The
     * studentId extra goes to the service with the bind intent.
     */
    private void bindAudioService() {
        Intent intent = new Intent(this, V2AudioService.class);
        intent.putExtra("studentId", getStudentId());
        serviceBound = bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Only fetches the download record for this student, audio, vpath and speed, and fills the
     * labels; it does not start playback, so callers follow it with playAudio. The progress text
     * reads "--:--" until the service reports.
     */
    private void loadAudio(int audioId, String vpath, int speed) {
        this.currentDownload = V2DownloadHelper.getDownloadAudio(getStudentId(), audioId, vpath, speed);
        tvTitle.setText(this.currentDownload.getTitle());
        tvSubTitle.setText(this.currentDownload.getSubtitle());
        tvProgress.setText("--:--");
        tvSpeed.setText(this.currentDownload.getSpeedText1());
    }

    /**
     * Handles the views registered through setOnClickListeners at the end of initView.
     */
    @Override
    protected void onViewClicked(int id) {
        switch (id) {
            case R.id.iv_previous:
                playPreviousAudio();
                break;
            case R.id.iv_next:
                playNextAudio();
                break;
        }
    }

    @Override
    protected void initView() {
        // Initialize views
        this.audioId = getIntExtra2("audioId");
        this.vpath = getStringExtra2("vpath");
        this.speed = getIntExtra2("speed");

        tvTitle = (TextView) this.findViewById2(R.id.tv_title);
        tvSubTitle = (TextView) this.findViewById2(R.id.tv_sub_title);

        sbProgress = (SeekBar)this.findViewById2(R.id.sb_progress);

        tvProgress = (TextView) this.findViewById2(R.id.tv_progress);

        ivAction = (ImageView) this.findViewById2(R.id.iv_action);

        tvSpeed = (TextView) this.findViewById2(R.id.tv_speed);

        tvTiming = (TextView) this.findViewById2(R.id.tv_timing);

        tvRemaining = (TextView) this.findViewById2(R.id.tv_remaining);

        ivPrevious = (ImageView) this.findViewById2(R.id.iv_previous);
        ivNext = (ImageView) this.findViewById2(R.id.iv_next);

        loadAudio(this.audioId, this.vpath, this.speed);

        // Toggles playback. When the audio is playing it pauses; when it is not, it restarts the
        // audio if the finished flag is set, or resumes otherwise.
        ivAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (audioService == null) {
                    return;
                }
                if (audioService.isPlaying()) {
                    showPlayButton(ivAction);
                    audioService.pause();
                } else {
                    if (finished) {
                        showPauseButton(ivAction);
                        audioService.playAudio(audioId);
                    } else {
                        showPauseButton(ivAction);
                        audioService.resume();
                    }
                }
            }
        });

        sbProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek; programmatic setProgress calls from play messages also
                // reach this callback and must not seek.
                if (fromUser) {
                    if (audioService == null) {
                        return;
                    }
                    // setFirst(true) is applied to the service before seeking; separately,
                    // onAudioPlayMessage skips its UI updates for messages whose isFirst is true.
                    audioService.setFirst(true);
                    audioService.seekTo(progress);
                    // The remaining time comes from the bar itself: with max 300000 and progress
                    // 60000, 240000 ms is shown.
                    String time = DateTimeUtils.formatMillisAsClock(sbProgress.getMax() - sbProgress.getProgress());
                    tvProgress.setText(time);
                }
            }

            // Playback is paused during the drag and its previous state recorded. Without a
            // service the state is recorded as false, so the stop handler does nothing.
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (audioService == null) {
                    wasPlayingBeforeSeek = false;
                    return;
                }
                wasPlayingBeforeSeek = audioService.isPlaying();
                audioService.pause();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Playback resumes through onMediaPrepared only if it was playing before the drag;
                // audio that was paused stays paused after the seek.
                if (wasPlayingBeforeSeek) {
                    audioService.onMediaPrepared();
                }
            }
        });

        // The popup must exist before the tvTiming listener below uses timingPopup.
        initTimingPopup();
        tvTiming.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // The selection is refreshed from the preference each time the popup opens, so it
                // shows the latest choice.
                updateTimingSelection();
                timingPopup.setItems(timingItems);

                showPopWindow(timingPopup, true);
            }

        });

        setOnClickListeners(ivPrevious, ivNext);
    }

    /**
     * EventBus delivers this on the posting thread by default, so all view work is posted with
     * runOnUiThread.
     */
    @Subscribe
    public void onAudioPlayMessage(final V2AudioPlayMessage audioPlayMsg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Status 3 resets the bar and text to their empty state; status 2 only switches to
                // the play button and keeps the position. Both mark the audio finished and skip
                // the rest.
                if (audioPlayMsg.getStatus() == 3) {
                    showPlayButton(ivAction);
                    sbProgress.setProgress(0);
                    tvProgress.setText("--:--");
                    finished = true;
                    return;
                } else if (audioPlayMsg.getStatus() == 2) {
                    finished = true;
                    showPlayButton(ivAction);
                    return;
                }
                // Any other status clears finished, so the action button resumes instead of
                // restarting.
                finished = false;

                // Messages flagged isFirst leave the labels and seek bar untouched, but they still
                // clear finished above.
                if (audioPlayMsg.isFirst()) {
                    return;
                }
                if (!tvTitle.getText().equals(audioPlayMsg.getTitle())) {
                    tvTitle.setText(audioPlayMsg.getTitle());
                }
                if (!tvSubTitle.getText().equals(audioPlayMsg.getSubTitle())) {
                    tvSubTitle.setText(audioPlayMsg.getSubTitle());
                }
                int progress = audioPlayMsg.getProgress();
                int max = audioPlayMsg.getDuration();
                // setMax runs before setProgress because SeekBar clamps progress to the current
                // max. With an old max of 100, a new progress of 5000 would be cut to 100.
                sbProgress.setMax(max);
                sbProgress.setProgress(progress);

                // The remaining time comes from the service's duration and position, not from the
                // message's progress.
                String time = DateTimeUtils.formatMillisAsClock(audioService.getDuration() - audioService.getCurrentPosition());
                tvProgress.setText(time);
                Drawable mDrawableTop = null;
                int iconSize = DensityUtils.dpToPx(18);
                // The timer label follows the stop type. "off" hides the remaining text, "section"
                // counts sections and "mins" shows the time left. With section and remaining 2,
                // the label counts 3 sections, the current one included; with remaining 0, it says
                // playback stops after the current audio.
                if ("off".equals(PreferenceUtils.getStopAudioType())) {
                    mDrawableTop = ContextCompat.getDrawable(V2AudioPlayActivity.this, R.drawable.ic_alarm_off);
                    tvRemaining.setVisibility(View.INVISIBLE);
                } else if ("section".equals(PreferenceUtils.getStopAudioType())) {
                    mDrawableTop = ContextCompat.getDrawable(V2AudioPlayActivity.this, R.drawable.ic_alarm_on);
                    if (audioPlayMsg.getRemaining() == 0) {
                        tvRemaining.setText("播放完当前音频后关闭");
                    } else {
                        tvRemaining.setText("播放完" + (audioPlayMsg.getRemaining() + 1) + "段后关闭");
                    }
                    tvRemaining.setVisibility(View.VISIBLE);
                } else if ("mins".equals(PreferenceUtils.getStopAudioType())) {
                    mDrawableTop = ContextCompat.getDrawable(V2AudioPlayActivity.this, R.drawable.ic_alarm_on);
                    String remainingText = DateTimeUtils.formatMillisAsClock(audioPlayMsg.getRemaining());
                    tvRemaining.setText("播放" + remainingText + "后关闭");
                    tvRemaining.setVisibility(View.VISIBLE);
                }
                // setCompoundDrawables uses the drawable's own bounds, so they are set to an 18dp
                // square first.
                mDrawableTop.setBounds( 0, 0, iconSize, iconSize);
                tvTiming.setCompoundDrawables(null, mDrawableTop, null, null);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The service is started before it is bound, so it stays a started service and is not
        // ended by the unbind in onDestroy. On O and later, the start must be a foreground-service
        // start.
        super.onCreate(savedInstanceState);

        EventBus.getDefault().register(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(new Intent(this, V2AudioService.class));
        } else {
            startService(new Intent(this, V2AudioService.class));
        }
        bindAudioService();
    }

    @Override
    protected void onDestroy() {
        // Unregisters from EventBus and unbinds; the service started in onCreate keeps running
        // after this screen closes.
        super.onDestroy();

        EventBus.getDefault().unregister(this);
        unbindAudioService();
    }

    /**
     * Does the same as playNextAudio with its own toast. The next record is looked up relative to
     * the old audioId before audioId changes.
     */
    @Subscribe
    public void onLoadNextAudio(V2NextAudioMessage audioLoadMessage) {
        V2Download nextDownloadAudio = V2DownloadHelper.getNextDownloadAudio(getStudentId(), this.audioId);
        if (nextDownloadAudio != null) {
            loadAudio(nextDownloadAudio.getVideoId(), nextDownloadAudio.getVpath(), this.speed);
            // audioId is updated before playAudio, so the service and later lookups use the new
            // audio; the speed carries over from the launch intent.
            this.audioId = nextDownloadAudio.getVideoId();
            audioService.playAudio(this.audioId);
        } else {
            ToastUtils.showToast("没有下一个音频了");
        }
    }

    /**
     * Parses the timing-select.json asset as a BaseResponse whose data is the option list, marks
     * the selected option and hands the list to the popup. It uses this.timingPopup, so it must
     * run after the popup is constructed.
     */
    protected void loadTimingItems() {
        String json = AssetUtils.readAssetText("timing-select.json");
        BaseResponse<List<V2CommonSelectItem>> response = (BaseResponse<List<V2CommonSelectItem>>) GsonUtils.fromJsonStringType(json, new TypeToken<BaseResponse<List<V2CommonSelectItem>>>(){}.getType());

        timingItems = response.getData();

        updateTimingSelection();

        this.timingPopup.setItems(timingItems);
    }

    protected void initTimingPopup() {

        // Choosing an option closes the popup, stores its key as "stop-audio-type" and calls
        // resetTimer so the service applies the new stop rule.
        this.timingPopup = new CommonListPopup(V2AudioPlayActivity.this, "定时关闭", new CommonListPopup.CommonSelectListener() {

            @Override
            public void onSelect(V2CommonSelectItem item) {
                timingPopup.dismiss();
                PreferenceUtils.putValue("stop-audio-type", item.getKey());
                audioService.resetTimer();
            }
        });
        loadTimingItems();
    }


    /**
     * The neighbour is found relative to the current audioId. When there is none, a toast is shown
     * and the current audio keeps playing.
     */
    public void playNextAudio() {
        V2Download nextDownloadAudio = V2DownloadHelper.getNextDownloadAudio(getStudentId(), this.audioId);
        if (nextDownloadAudio != null) {
            loadAudio(nextDownloadAudio.getVideoId(), nextDownloadAudio.getVpath(), this.speed);
            this.audioId = nextDownloadAudio.getVideoId();
            audioService.playAudio(this.audioId);
        } else {
            ToastUtils.showToast("没有下一个音频");
        }
    }

    /**
     * Mirrors playNextAudio in the other direction, with its own toast when there is no previous
     * audio.
     */
    public void playPreviousAudio() {
        V2Download previousDownloadAudio = V2DownloadHelper.getPreviousDownloadAudio(getStudentId(), this.audioId);
        if (previousDownloadAudio != null) {
            loadAudio(previousDownloadAudio.getVideoId(), previousDownloadAudio.getVpath(), this.speed);
            this.audioId = previousDownloadAudio.getVideoId();
            audioService.playAudio(this.audioId);
        } else {
            ToastUtils.showToast("没有上一个音频");
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.v2_activity_audio_play;
    }
}
