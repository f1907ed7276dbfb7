// Stand-in for the Qiyu customer-service kit (com.qiyukf.unicorn.ysfkit): no service host here; written for this project from its callers.
package com.qiyukf.unicorn.ysfkit.core.protocol.attach.bot;

import java.util.ArrayList;
import java.util.List;

/**
 * A bot message with an order's status and buttons. Only the service host's protocol fills one (see
 * MessageAttachment.parse), so here they stay empty.
 */
public class OrderStatusAttachment {
    private String title;
    private String content;
    private final List<StatusButton> buttons = new ArrayList<>();

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public List<StatusButton> getButtons() {
        return buttons;
    }

    public static class StatusButton {
        private String label;
        /** "url" opens {@link #getUrl()}; any other type sends a request. */
        private String type;
        private String url;
        private String extra;

        public String getLabel() {
            return label;
        }

        public String getType() {
            return type;
        }

        public String getUrl() {
            return url;
        }

        public String getExtra() {
            return extra;
        }
    }
}
