// Stand-in for the Qiyu customer-service kit (com.qiyukf.unicorn.ysfkit): no service host here; written for this project from its callers.
package com.qiyukf.unicorn.ysfkit.core.api.event;

import android.content.Context;

/** The host's handling of one kit event. */
public interface EventHandler {
    /** {@code callback} is a kit-specific answer channel; the kit's callers here pass none. */
    void onEvent(String data, Context context, Object callback);
}
