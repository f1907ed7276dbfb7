// Stand-in for the Qiyu customer-service kit (com.qiyukf.unicorn.ysfkit): no service host here; written for this project from its callers.
package com.qiyukf.unicorn.ysfkit.core.session;

/** State of a customer-service session. */
public class SessionState {
    public boolean closed;
}
