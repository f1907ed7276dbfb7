/*
 * Builds the player's control overlay in code, implements the SDK's IPolyvMediaController and
 * places itself inside a PolyvVideoView. Visibility rests on the showing flag and two Runnables
 * posted on this view. show() restarts a progress loop that reads position and duration from the
 * video view every second, and it also restarts an auto-hide timer; hide() cancels both. Every
 * user action acts on the video view or calls a registered listener, then calls show() to restart
 * the timeout. Playback actions and progress updates return early until setAnchorView supplies the
 * video view.
 */
package com.valleto.classes.valleto.video;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.easefun.polyvsdk.video.IPolyvMediaController;
import com.easefun.polyvsdk.video.PolyvVideoView;

import java.util.Locale;

/**
 * The player's controls, laid over the video view given to setAnchorView: a top bar with a back
 * button and the title, and a bottom bar with play/pause, the position, a seek bar, the duration
 * and the buttons that are in use (picture-in-picture, picture layout, fullscreen). show() keeps
 * it up for a few seconds; the position is refreshed while it shows.
 */
public class MediaController extends FrameLayout implements IPolyvMediaController {
    /**
     * Milliseconds the controls stay up after the last show(). Each show() cancels and re-posts
     * the hide, so any interaction extends the time.
     */
    private static final int DEFAULT_TIMEOUT = 5000;
    /**
     * Step of the back and forward buttons, 10 seconds in milliseconds. seekBy clamps the result
     * to the video's range.
     */
    private static final int SEEK_STEP = 10000;
    /** The picture layouts the layout button steps through, as PolyvVideoView's VIDEO_LAYOUT_*. */
    private static final int[] VIDEO_LAYOUTS = {PolyvVideoView.VIDEO_LAYOUT_ZOOM, PolyvVideoView.VIDEO_LAYOUT_ORIGIN,
            PolyvVideoView.VIDEO_LAYOUT_SCALE, PolyvVideoView.VIDEO_LAYOUT_STRETCH};
    /**
     * Button labels in the same order as VIDEO_LAYOUTS; index i labels layout i, so both arrays
     * must keep the same length and order.
     */
    private static final String[] VIDEO_LAYOUT_NAMES = {"填充", "原始", "适应", "拉伸"};

    /**
     * Set by setAnchorView. While it is null, togglePlay, seekBy, seek-bar release and
     * updateProgress do nothing.
     */
    private PolyvVideoView videoView;
    /**
     * Visibility as this class tracks it. isShowing reads it, and the progress loop reads it to
     * decide whether to post itself again.
     */
    private boolean showing;
    /**
     * True while the user holds the seek bar thumb. updateProgress then leaves the bar and
     * position text alone, so the periodic refresh does not pull the thumb back.
     */
    private boolean dragging;
    /**
     * Flipped only by clicks on the fullscreen button; it picks that button's label and which
     * listener method runs.
     */
    private boolean fullscreen;
    /**
     * Index into VIDEO_LAYOUTS of the current picture layout. It starts at 0, which matches the
     * button's first label.
     */
    private int layoutIndex;

    private TextView titleText;
    private TextView backButton;
    private ImageButton playButton;
    private TextView positionText;
    private TextView durationText;
    private SeekBar seekBar;
    private TextView pictureInPictureButton;
    private TextView layoutButton;
    private TextView boardButton;

    private OnShownListener onShownListener;
    private OnBoardChangeListener onBoardChangeListener;
    private OnPictureInPictureClickListener onPictureInPictureClickListener;
    private OnVideoChangeListener onVideoChangeListener;

    /**
     * Posted by show() with DEFAULT_TIMEOUT. hide() removes it, and so does the start of a
     * seek-bar drag, so the bar cannot vanish under the finger.
     */
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    /**
     * Refreshes the controls once per second. The showing check ends the loop after hide(), which
     * also removes any pending post.
     */
    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            if (showing) {
                postDelayed(this, 1000);
            }
        }
    };

    /**
     * useFastForward adds buttons that go back and forward by 10 seconds.
     */
    public MediaController(Context context, boolean useFastForward) {
        super(context);
        LinearLayout topBar = new LinearLayout(context);
        topBar.setOrientation(LinearLayout.HORIZONTAL);
        topBar.setGravity(Gravity.CENTER_VERTICAL);
        // 0x99000000 is black with alpha 0x99, about 60% opaque, so the video stays visible behind
        // the bars.
        topBar.setBackgroundColor(0x99000000);
        backButton = addLabel(topBar, "返回");
        titleText = new TextView(context);
        titleText.setTextColor(Color.WHITE);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleText.setSingleLine(true);
        // Width 0 with weight 1 gives the title all the room left after the back label.
        topBar.addView(titleText, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(topBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));

        LinearLayout bottomBar = new LinearLayout(context);
        bottomBar.setOrientation(LinearLayout.HORIZONTAL);
        bottomBar.setGravity(Gravity.CENTER_VERTICAL);
        bottomBar.setBackgroundColor(0x99000000);
        // The back and forward buttons sit on either side of the play button. They exist only when
        // useFastForward is set, and no field keeps them.
        if (useFastForward) {
            addLabel(bottomBar, "«").setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    seekBy(-SEEK_STEP);
                }
            });
        }
        playButton = new ImageButton(context);
        playButton.setBackgroundColor(Color.TRANSPARENT);
        playButton.setImageResource(android.R.drawable.ic_media_play);
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlay();
            }
        });
        bottomBar.addView(playButton);
        if (useFastForward) {
            addLabel(bottomBar, "»").setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    seekBy(SEEK_STEP);
                }
            });
        }
        // Starts at 00:00; updateProgress writes real values once the controls show.
        positionText = addLabel(bottomBar, formatTime(0));
        seekBar = new SeekBar(context);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Only user drags write the label here; updateProgress writes the text itself when
                // it sets the progress.
                if (fromUser) {
                    positionText.setText(formatTime(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                dragging = true;
                // Stops the auto-hide while dragging. The progress loop keeps running but skips
                // the bar.
                removeCallbacks(hideRunnable);
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                dragging = false;
                if (videoView != null) {
                    // The seek is sent once, on release. updateProgress sets the bar's max to the
                    // duration, so progress is a position in milliseconds.
                    videoView.seekTo(bar.getProgress());
                }
                // Re-arms the timeout that was removed when the drag started.
                show();
            }
        });
        bottomBar.addView(seekBar, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        durationText = addLabel(bottomBar, formatTime(0));
        pictureInPictureButton = addLabel(bottomBar, "小窗");
        // Stays hidden until setOnPictureInPictureClickListener supplies a listener.
        pictureInPictureButton.setVisibility(GONE);
        pictureInPictureButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onPictureInPictureClickListener != null) {
                    // The controls are hidden before the listener runs; without a listener the
                    // click does nothing.
                    hide();
                    onPictureInPictureClickListener.onPictureInPictureClick();
                }
            }
        });
        layoutButton = addLabel(bottomBar, VIDEO_LAYOUT_NAMES[0]);
        layoutButton.setVisibility(GONE);
        layoutButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Wraps around the four layouts: from index 3 the next click returns to 0. From
                // the start, the first click selects index 1, VIDEO_LAYOUT_ORIGIN.
                layoutIndex = (layoutIndex + 1) % VIDEO_LAYOUTS.length;
                layoutButton.setText(VIDEO_LAYOUT_NAMES[layoutIndex]);
                if (onVideoChangeListener != null) {
                    onVideoChangeListener.onVideoChange(VIDEO_LAYOUTS[layoutIndex]);
                }
                show();
            }
        });
        boardButton = addLabel(bottomBar, "全屏");
        boardButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                fullscreen = !fullscreen;
                // The label and the listener call both follow the new value; this class does not
                // change orientation itself.
                boardButton.setText(fullscreen ? "退出全屏" : "全屏");
                if (onBoardChangeListener != null) {
                    if (fullscreen) {
                        onBoardChangeListener.onEnterFullscreen();
                    } else {
                        onBoardChangeListener.onExitFullscreen();
                    }
                }
                show();
            }
        });
        addView(bottomBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        // Starts hidden; only show() makes it visible.
        setVisibility(GONE);
    }

    private TextView addLabel(LinearLayout bar, String text) {
        TextView label = new TextView(getContext());
        label.setText(text);
        label.setTextColor(Color.WHITE);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // 8 dp converted to pixels and truncated; at density 2.0 the padding is 16 px.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        label.setPadding(padding, padding, padding, padding);
        bar.addView(label);
        return label;
    }

    /**
     * Lays the controls over the video view and controls its playback. A tap on the video view
     * shows or hides them while the view has no gesture detector of its own (a view that has
     * one reports taps to its gesture click listener instead).
     */
    public void setAnchorView(PolyvVideoView videoView) {
        this.videoView = videoView;
        // Detaching first lets a second call move the overlay to another video view; adding a view
        // that already has a parent throws.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        videoView.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Replaces any click listener the video view had before.
        videoView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isShowing()) {
                    hide();
                } else {
                    show();
                }
            }
        });
    }

    @Override
    public void show() {
        // wasShowing makes onShown fire only on the change from hidden to shown, not on every
        // refresh of the timeout.
        boolean wasShowing = showing;
        showing = true;
        setVisibility(VISIBLE);
        // Raises the overlay above the video view's other children.
        bringToFront();
        // Removing before posting keeps a single progress loop. Otherwise each show() would start
        // another once-a-second chain.
        removeCallbacks(progressRunnable);
        // Posted without delay, so the play icon and position refresh right away.
        post(progressRunnable);
        removeCallbacks(hideRunnable);
        postDelayed(hideRunnable, DEFAULT_TIMEOUT);
        if (!wasShowing && onShownListener != null) {
            onShownListener.onShown();
        }
    }

    @Override
    public void hide() {
        // Clearing the flag also stops a progress run that is already executing, since it re-posts
        // only while showing.
        showing = false;
        setVisibility(GONE);
        removeCallbacks(progressRunnable);
        removeCallbacks(hideRunnable);
    }

    @Override
    public boolean isShowing() {
        return showing;
    }

    /**
     * Hides the controls and drops their pending updates; for a screen that stops.
     */
    public void clearPopWindow() {
        // Same as hide(); nothing else is released, so the controls can be shown again later.
        hide();
    }

    /**
     * Hides the fullscreen button (for a screen that stays in one orientation).
     */
    public void hideBoardChange() {
        // Only the button is hidden; fullscreen and the listener stay as they were.
        boardButton.setVisibility(GONE);
    }

    /**
     * Sets the title of the top bar and what its back button does.
     */
    public void setTitle(String title, View.OnClickListener backListener) {
        titleText.setText(title);
        backButton.setOnClickListener(backListener);
    }

    public void setOnShownListener(OnShownListener listener) {
        onShownListener = listener;
    }

    public void setOnBoardChangeListener(OnBoardChangeListener listener) {
        onBoardChangeListener = listener;
    }

    /**
     * Shows the picture-in-picture button, which calls the listener.
     */
    public void setOnPictureInPictureClickListener(OnPictureInPictureClickListener listener) {
        onPictureInPictureClickListener = listener;
        // Passing null hides the button again.
        pictureInPictureButton.setVisibility(listener != null ? VISIBLE : GONE);
    }

    /**
     * Shows the picture layout button; each click passes the next layout (PolyvVideoView's
     * VIDEO_LAYOUT_*) to the listener.
     */
    public void setOnVideoChangeListener(OnVideoChangeListener listener) {
        onVideoChangeListener = listener;
        layoutButton.setVisibility(listener != null ? VISIBLE : GONE);
    }

    private void togglePlay() {
        if (videoView == null) {
            return;
        }
        if (videoView.isPlaying()) {
            videoView.pause();
        } else {
            videoView.start();
        }
        // The posted progress update then switches the play/pause icon to the new state.
        show();
    }

    private void seekBy(int millis) {
        if (videoView == null) {
            return;
        }
        // Clamped to 0..duration. At 4 s, going back 10 s seeks to 0; at 95 s of a 100 s video,
        // going forward seeks to 100 s.
        int position = videoView.getCurrentPosition() + millis;
        videoView.seekTo(Math.max(0, Math.min(position, videoView.getDuration())));
        show();
    }

    private void updateProgress() {
        if (videoView == null) {
            return;
        }
        // The icon updates even during a drag, so play/pause stays correct while the bar is
        // frozen.
        playButton.setImageResource(videoView.isPlaying() ? android.R.drawable.ic_media_pause
                : android.R.drawable.ic_media_play);
        if (dragging) {
            return;
        }
        int duration = videoView.getDuration();
        int position = videoView.getCurrentPosition();
        // The max is set again on each refresh, so the bar follows the duration if it changes
        // after loading.
        seekBar.setMax(duration);
        seekBar.setProgress(position);
        positionText.setText(formatTime(position));
        durationText.setText(formatTime(duration));
    }

    /**
     * Milliseconds as mm:ss, or h:mm:ss from one hour on. Example: 125000 gives 02:05.
     */
    private static String formatTime(int millis) {
        // Example: 3725000 ms is 3725 s, giving 1 hour, 62 % 60 = 2 minutes, 5 seconds and the
        // text 1:02:05.
        int seconds = millis / 1000;
        int hours = seconds / 3600;
        int minutes = seconds / 60 % 60;
        seconds = seconds % 60;
        if (hours > 0) {
            // Locale.US keeps ASCII digits whatever the device locale.
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    /**
     * Called from show() only when the controls go from hidden to shown.
     */
    public interface OnShownListener {
        void onShown();
    }

    /**
     * Called by the fullscreen button.
     */
    public interface OnBoardChangeListener {
        /**
         * Called when a click turns fullscreen on; onExitFullscreen is called when the next click
         * turns it off.
         */
        void onEnterFullscreen();

        void onExitFullscreen();
    }

    /**
     * Called by the picture-in-picture button after the controls are hidden.
     */
    public interface OnPictureInPictureClickListener {
        void onPictureInPictureClick();
    }

    public interface OnVideoChangeListener {
        /**
         * layout is one of the values in VIDEO_LAYOUTS.
         */
        void onVideoChange(int layout);
    }
}
