// Stand-in for the Qiyu customer-service kit (com.qiyukf.unicorn.ysfkit): no service host here; written for this project from its callers.
package com.qiyukf.unicorn.ysfkit.core.api;

import com.qiyukf.unicorn.ysfkit.core.api.lifecycle.SessionLifeCycleOptions;

import java.io.Serializable;

/** Where a consultation was opened from; it travels to the service screen as an intent extra. */
public class ConsultSource implements Serializable {
    private static final long serialVersionUID = 1L;

    /** Address of the page or screen the user came from. */
    public final String uri;
    public final String title;
    /** Free text the host adds for the staff. */
    public final String custom;
    /** The session to open; null opens the default one. */
    public String sessionId;
    public SessionLifeCycleOptions lifeCycleOptions;

    public ConsultSource(String uri, String title, String custom) {
        this.uri = uri;
        this.title = title;
        this.custom = custom;
    }
}
