// Stand-in for the Polyv video SDK (com.easefun.polyvsdk): no video host here; written for this project from its callers.
package com.easefun.polyvsdk.video.listener;

/** Receives each new state of PolyvVideoView (its STATE_* constants). */
public interface IPolyvOnVideoStatusListener {
    void onStatus(int status);
}
