// Stand-in for the NetEase IM SDK (com.netease.nimlib): no IM server here; written for this project from its callers.
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

/** One conversation of the recent list: who with, and its last message. */
public interface RecentContact {
    /** Account (one-to-one) or group id. */
    String getContactId();

    SessionTypeEnum getSessionType();

    /** Text of the last message. */
    String getContent();

    /** Time of the last message, in milliseconds. */
    long getTime();
}
