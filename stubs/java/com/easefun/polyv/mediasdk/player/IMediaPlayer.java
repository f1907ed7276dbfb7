// Stand-in for the Polyv video SDK (com.easefun.polyvsdk): no video host here; written for this project from its callers.
package com.easefun.polyv.mediasdk.player;

import java.io.IOException;

/** The player interface of the SDK's media player (IjkMediaPlayer) and its callbacks. */
public interface IMediaPlayer {
    /** Same values as android.media.MediaPlayer's MEDIA_INFO_BUFFERING_START / _END. */
    int MEDIA_INFO_BUFFERING_START = 701;
    int MEDIA_INFO_BUFFERING_END = 702;

    void setDataSource(String path) throws IOException;

    void prepareAsync();

    void start();

    void pause();

    void stop();

    void reset();

    void release();

    void seekTo(long msec);

    boolean isPlaying();

    long getCurrentPosition();

    long getDuration();

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    interface OnErrorListener {
        boolean onError(IMediaPlayer mp, int what, int extra);
    }

    interface OnInfoListener {
        boolean onInfo(IMediaPlayer mp, int what, int extra);
    }

    interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(IMediaPlayer mp, int width, int height);
    }
}
