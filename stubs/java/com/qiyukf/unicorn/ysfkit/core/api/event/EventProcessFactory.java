// Stand-in for the Qiyu customer-service kit (com.qiyukf.unicorn.ysfkit): no service host here; written for this project from its callers.
package com.qiyukf.unicorn.ysfkit.core.api.event;

/** Gives the host's handler for a kit event type, or null when the host leaves it to the kit. */
public interface EventProcessFactory {
    EventHandler eventOf(int eventType);
}
