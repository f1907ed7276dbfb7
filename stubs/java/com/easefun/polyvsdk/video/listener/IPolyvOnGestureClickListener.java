// Stand-in for the Polyv video SDK (com.easefun.polyvsdk): no video host here; written for this project from its callers.
package com.easefun.polyvsdk.video.listener;

/**
 * Called by PolyvVideoView for a single tap on the view, with {@code start} and {@code end} both true.
 */
public interface IPolyvOnGestureClickListener {
    void callback(boolean start, boolean end);
}
