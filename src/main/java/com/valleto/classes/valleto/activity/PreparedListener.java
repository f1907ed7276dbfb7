package com.valleto.classes.valleto.activity;

import com.easefun.polyv.mediasdk.player.IMediaPlayer;

/**
 * IjkFullVideoActivity's "video prepared" callback: starts playback of the prepared video.
 */
public class PreparedListener implements IMediaPlayer.OnPreparedListener {
    private final IjkFullVideoActivity activity;

    public PreparedListener(IjkFullVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        activity.videoView.start();
    }
}
