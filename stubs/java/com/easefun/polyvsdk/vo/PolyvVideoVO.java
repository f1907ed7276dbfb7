// Stand-in for the Polyv video SDK (com.easefun.polyvsdk): no video host here; written for this project from its callers.
package com.easefun.polyvsdk.vo;

import com.easefun.polyvsdk.PolyvSDKClient;
import com.easefun.polyvsdk.Video;

/** Loads what is known of a vid. */
public class PolyvVideoVO {
    private PolyvVideoVO() {
    }

    /**
     * No video host: calls back at once, on the caller's thread, with a Video when the vid has a
     * downloaded file, else with null.
     */
    public static void loadVideo(String vid, Video.OnVideoLoaded callback) {
        boolean downloaded = PolyvSDKClient.getInstance().findVideoFile(vid, 0) != null;
        callback.onloaded(downloaded ? new Video(vid) : null);
    }
}
