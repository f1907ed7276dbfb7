// Stand-in for the Qiyu customer-service kit (com.qiyukf.unicorn.ysfkit): no service host here; written for this project from its callers.
package com.qiyukf.unicorn.ysfkit.core.api;

import com.qiyukf.unicorn.ysfkit.core.api.event.EventProcessFactory;

/** Hooks through which the host app handles kit events. */
public class SDKEvents {
    public EventProcessFactory eventProcessFactory;
}
