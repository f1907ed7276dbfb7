// Stand-in for the NetEase IM SDK (com.netease.nimlib): no IM server here; written for this project from its callers.
package com.netease.nimlib.sdk.msg.attachment;

import java.io.Serializable;

/** Content of a custom message. */
public interface MsgAttachment extends Serializable {
    /** The content as JSON; {@code send} is true when it is being sent. */
    String toJson(boolean send);
}
