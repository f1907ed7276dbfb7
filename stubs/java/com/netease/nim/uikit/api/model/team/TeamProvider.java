// Stand-in for the NetEase IM UI kit (com.netease.nim.uikit): no IM server here; written for this project from its callers.
package com.netease.nim.uikit.api.model.team;

import com.netease.nimlib.sdk.team.model.Team;

/** Looks up groups the user belongs to. */
public interface TeamProvider {
    /** The group with this id, or null when it is not known. */
    Team getTeamById(String teamId);
}
