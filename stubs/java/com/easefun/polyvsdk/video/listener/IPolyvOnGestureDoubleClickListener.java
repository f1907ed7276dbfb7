// Stand-in for the Polyv video SDK (com.easefun.polyvsdk): no video host here; written for this project from its callers.
package com.easefun.polyvsdk.video.listener;

/** Called by PolyvVideoView for a double tap on the view. */
public interface IPolyvOnGestureDoubleClickListener {
    void callback();
}
