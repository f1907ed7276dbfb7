// Stand-in for the Polyv video SDK (com.easefun.polyvsdk): no video host here; written for this project from its callers.
package com.easefun.polyvsdk.ijk;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;

import com.easefun.polyv.mediasdk.player.IMediaPlayer;
import com.easefun.polyvsdk.video.PolyvVideoView;

/**
 * The older player view: PolyvVideoView that also plays a URI (file path or URL) and reports
 * preparation to an IMediaPlayer.OnPreparedListener.
 */
public class IjkVideoView extends PolyvVideoView {
    private IMediaPlayer.OnPreparedListener onMediaPreparedListener;

    public IjkVideoView(Context context) {
        super(context);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IjkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setVideoURI(Uri uri) {
        openVideo(null, uri == null ? null : uri.toString());
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        onMediaPreparedListener = listener;
    }

    @Override
    protected void onPlayerPrepared(IMediaPlayer mp) {
        super.onPlayerPrepared(mp);
        if (onMediaPreparedListener != null) {
            onMediaPreparedListener.onPrepared(mp);
        }
    }
}
