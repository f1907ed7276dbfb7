// Stand-in for the Polyv video SDK (com.easefun.polyvsdk): no video host here; written for this project from its callers.
package com.easefun.polyvsdk.video.listener;

/**
 * Called by PolyvVideoView for a horizontal drag to the right (seek forward).
 * A drag calls back once per step moved, with {@code start} true on its first step, and once
 * more with {@code end} true when the finger lifts.
 */
public interface IPolyvOnGestureSwipeRightListener {
    void callback(boolean start, boolean end);
}
