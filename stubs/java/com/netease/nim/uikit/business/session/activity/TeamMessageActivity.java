// Stand-in for the NetEase IM UI kit (com.netease.nim.uikit): no IM server here; written for this project from its callers.
package com.netease.nim.uikit.business.session.activity;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.fragment.MessageFragment;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;

/** Group conversation: once the fragment's view is up, hands it the group (when the kit knows it) through its setTeam. */
public class TeamMessageActivity extends BaseMessageActivity {
    /** The group fragment is the project's own copy (src/main/java); named here so the kit builds without it. */
    private static final String TEAM_FRAGMENT = "com.netease.nim.uikit.business.session.fragment.TeamMessageFragment";

    public static void start(Context context, String teamId) {
        start(context, TeamMessageActivity.class, teamId, SessionTypeEnum.Team);
    }

    @Override
    protected Fragment createFragment() {
        return getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(), TEAM_FRAGMENT);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Team team = NimUIKit.getTeamProvider().getTeamById(getIntent().getStringExtra(MessageFragment.ARG_ACCOUNT));
        Fragment fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (team == null || fragment == null) {
            return;
        }
        try {
            fragment.getClass().getMethod("setTeam", Team.class).invoke(fragment, team);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
