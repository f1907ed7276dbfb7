package com.valleto.classes.valleto.activity;

import com.valleto.classes.valleto.video.MediaController;

/**
 * IjkFullVideoActivity's answer to the controller's picture layout button: applies the chosen
 * layout to the video view.
 */
public class VideoChangeListener implements MediaController.OnVideoChangeListener {
    private final IjkFullVideoActivity activity;

    public VideoChangeListener(IjkFullVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onVideoChange(int layout) {
        activity.videoView.setVideoLayout(layout);
    }
}
