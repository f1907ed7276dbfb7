// Stand-in for the Qiyu customer-service kit (com.qiyukf.unicorn.ysfkit): no service host here; written for this project from its callers.
package com.qiyukf.unicorn.ysfkit.core.service;

import com.qiyukf.unicorn.ysfkit.core.session.SessionInfo;
import com.qiyukf.unicorn.ysfkit.core.session.SessionState;

/**
 * What the service host has told the kit about each session. No host answers here, so no session is
 * known: lookups give null, and numbers their default 0.
 */
public final class ConfigService {
    private static final ConfigService INSTANCE = new ConfigService();

    private ConfigService() {
    }

    public static ConfigService getInstance() {
        return INSTANCE;
    }

    public SessionInfo getSessionInfo(String sessionId) {
        return null;
    }

    public SessionState getSessionState(String sessionId) {
        return null;
    }

    public int getSessionStatus(String sessionId) {
        return 0;
    }

    public int getSessionMode(String sessionId) {
        return 0;
    }

    /** 0 means the session does not page its lists. */
    public long getLoadMoreTime(String sessionId) {
        return 0L;
    }
}
