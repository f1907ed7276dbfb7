// Stand-in for the NetEase IM SDK (com.netease.nimlib): no IM server here; written for this project from its callers.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

/** Builds messages in memory. No one is signed in here, so a built message has no sender. */
public final class MessageBuilder {
    private MessageBuilder() {
    }

    public static IMMessage createCustomMessage(String sessionId, SessionTypeEnum sessionType, MsgAttachment attachment) {
        return new LocalMessage(sessionId, sessionType, attachment, System.currentTimeMillis());
    }

    /** A message without content, used as a time anchor when paging a conversation. */
    public static IMMessage createEmptyMessage(String sessionId, SessionTypeEnum sessionType, long time) {
        return new LocalMessage(sessionId, sessionType, null, time);
    }

    private static final class LocalMessage implements IMMessage {
        private static final long serialVersionUID = 1L;
        private final String sessionId;
        private final SessionTypeEnum sessionType;
        private final MsgAttachment attachment;
        private final long time;

        LocalMessage(String sessionId, SessionTypeEnum sessionType, MsgAttachment attachment, long time) {
            this.sessionId = sessionId;
            this.sessionType = sessionType;
            this.attachment = attachment;
            this.time = time;
        }

        @Override
        public String getSessionId() {
            return sessionId;
        }

        @Override
        public SessionTypeEnum getSessionType() {
            return sessionType;
        }

        @Override
        public String getFromAccount() {
            return null;
        }

        @Override
        public MsgAttachment getAttachment() {
            return attachment;
        }
    }
}
