// Stand-in for the NetEase IM UI kit (com.netease.nim.uikit): no IM server here; written for this project from its callers.
package com.netease.nim.uikit.business.team.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

/** A group member's card. Member details come from the IM server, which isn't here: it shows the ids it was given. */
public class AdvancedTeamMemberInfoActivity extends Activity {
    private static final int REQUEST_CODE = 11;
    private static final String EXTRA_ACCOUNT = "EXTRA_ID";
    private static final String EXTRA_TEAM_ID = "EXTRA_TID";

    public static void startActivityForResult(Activity activity, String account, String teamId) {
        Intent intent = new Intent(activity, AdvancedTeamMemberInfoActivity.class);
        intent.putExtra(EXTRA_ACCOUNT, account);
        intent.putExtra(EXTRA_TEAM_ID, teamId);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        view.setText(getIntent().getStringExtra(EXTRA_ACCOUNT) + " (" + getIntent().getStringExtra(EXTRA_TEAM_ID) + ")");
        setContentView(view);
    }
}
