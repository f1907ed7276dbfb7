// Stand-in for the Qiyu customer-service kit (com.qiyukf.unicorn.ysfkit): no service host here; written for this project from its callers.
package com.qiyukf.unicorn.ysfkit.core.api.lifecycle;

import java.io.Serializable;

/** Listeners for the session's life cycle. They stay in this process: they are not carried in an intent. */
public class SessionLifeCycleOptions implements Serializable {
    private static final long serialVersionUID = 1L;

    private transient SessionCloseListener closeListener;

    public void setCloseListener(SessionCloseListener closeListener) {
        this.closeListener = closeListener;
    }
}
