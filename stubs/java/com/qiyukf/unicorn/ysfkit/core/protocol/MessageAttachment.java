// Stand-in for the Qiyu customer-service kit (com.qiyukf.unicorn.ysfkit): no service host here; written for this project from its callers.
package com.qiyukf.unicorn.ysfkit.core.protocol;

/** Content of a command the service host pushes to the session. */
public abstract class MessageAttachment {
    /** Reads a pushed command. The host's command protocol is not known here, so nothing is recognised: null. */
    public static MessageAttachment parse(String content) {
        return null;
    }
}
