// Stand-in for the Polyv video SDK (com.easefun.polyvsdk): no video host here; written for this project from its callers.
package com.easefun.polyvsdk.video;

/**
 * What PolyvVideoView and IjkVideoView need of the media controller given to setMediaController
 * (the app's video.MediaController implements it): shown when playback completes, hidden on
 * release.
 */
public interface IPolyvMediaController {
    void show();

    void hide();

    boolean isShowing();
}
