// Stand-in for the Qiyu customer-service kit (com.qiyukf.unicorn.ysfkit): no service host here; written for this project from its callers.
package com.qiyukf.unicorn.ysfkit.core.protocol.attach;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.qiyukf.unicorn.ysfkit.core.protocol.MessageAttachment;

/** A pushed page of the order list; it carries the bot attachment with the orders. */
public class OrderListMessage extends MessageAttachment {
    private MsgAttachment attachment;

    public MsgAttachment getAttachment() {
        return attachment;
    }
}
