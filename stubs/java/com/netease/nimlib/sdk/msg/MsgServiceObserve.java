// Stand-in for the NetEase IM SDK (com.netease.nimlib): no IM server here; written for this project from its callers.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.model.CustomNotification;

/** Registration for message events. */
public interface MsgServiceObserve {
    /** Adds ({@code register} true) or removes an observer of custom notifications. */
    void observeCustomNotification(Observer<CustomNotification> observer, boolean register);
}
