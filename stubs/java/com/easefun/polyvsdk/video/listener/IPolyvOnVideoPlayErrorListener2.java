// Stand-in for the Polyv video SDK (com.easefun.polyvsdk): no video host here; written for this project from its callers.
package com.easefun.polyvsdk.video.listener;

/**
 * A video could not be played: {@code what} is PolyvVideoView.ERROR_NO_SOURCE or ERROR_OPEN, or
 * the code android.media.MediaPlayer reported. Return true when handled; otherwise the view logs it.
 */
public interface IPolyvOnVideoPlayErrorListener2 {
    boolean onVideoPlayError(int what);
}
