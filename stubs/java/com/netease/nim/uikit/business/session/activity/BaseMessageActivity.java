// Stand-in for the NetEase IM UI kit (com.netease.nim.uikit): no IM server here; written for this project from its callers.
package com.netease.nim.uikit.business.session.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.netease.nim.uikit.business.session.fragment.MessageFragment;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

/** Hosts a conversation fragment for the session named in the intent, and tells the SDK while it is on screen. */
public abstract class BaseMessageActivity extends FragmentActivity {

    static void start(Context context, Class<? extends BaseMessageActivity> type, String sessionId, SessionTypeEnum sessionType) {
        Intent intent = new Intent(context, type);
        intent.putExtra(MessageFragment.ARG_ACCOUNT, sessionId);
        intent.putExtra(MessageFragment.ARG_TYPE, sessionType);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** The conversation fragment, without arguments. */
    protected abstract Fragment createFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Fragment fragment = createFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        NIMClient.getService(MsgService.class).setChattingAccount(getIntent().getStringExtra(MessageFragment.ARG_ACCOUNT),
                (SessionTypeEnum) getIntent().getSerializableExtra(MessageFragment.ARG_TYPE));
    }

    @Override
    protected void onPause() {
        super.onPause();
        NIMClient.getService(MsgService.class).setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE, SessionTypeEnum.None);
    }
}
