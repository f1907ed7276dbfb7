// Stand-in for the Polyv video SDK (com.easefun.polyvsdk): no video host here; written for this project from its callers.
package com.easefun.polyvsdk;

import java.io.File;

/** What is known of a vid without a video host: the sizes of its downloaded files. */
public class Video {
    public interface OnVideoLoaded {
        void onloaded(Video video);
    }

    private final String vid;

    public Video(String vid) {
        this.vid = vid;
    }

    /** Size in bytes of the downloaded file at this bitrate; 0 when there is none. */
    public long getFileSizeMatchVideoType(int bitrate) {
        File file = PolyvSDKClient.getInstance().getVideoFile(vid, bitrate);
        return file != null && file.isFile() ? file.length() : 0;
    }
}
