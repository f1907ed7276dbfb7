// Stand-in for the Qiyu customer-service kit (com.qiyukf.unicorn.ysfkit): no service host here; written for this project from its callers.
package com.qiyukf.unicorn.ysfkit.core.api.lifecycle;

/** Told when the customer-service session ends. */
public interface SessionCloseListener {
    void onClose();
}
