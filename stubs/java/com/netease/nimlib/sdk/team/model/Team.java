// Stand-in for the NetEase IM SDK (com.netease.nimlib): no IM server here; written for this project from its callers.
package com.netease.nimlib.sdk.team.model;

/** A chat group. */
public interface Team {
    String getId();

    /** Whether the signed-in user is a member. */
    boolean isMyTeam();

    /** Extension data the app's server attached to the group (JSON), or null. */
    String getExtServer();
}
