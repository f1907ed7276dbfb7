// Stand-in for the Qiyu customer-service kit (com.qiyukf.unicorn.ysfkit): no service host here; written for this project from its callers.
package com.qiyukf.unicorn.ysfkit.core.session;

/** What the service host says about an open session. No session opens here, so there is never one. */
public final class SessionInfo {
    private SessionInfo() {
    }
}
