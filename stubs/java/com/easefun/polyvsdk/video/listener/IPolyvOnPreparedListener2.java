// Stand-in for the Polyv video SDK (com.easefun.polyvsdk): no video host here; written for this project from its callers.
package com.easefun.polyvsdk.video.listener;

/** The video set on PolyvVideoView is ready to play; seeks made here take effect before it starts. */
public interface IPolyvOnPreparedListener2 {
    void onPrepared();
}
