// Stand-in for the NetEase IM UI kit (com.netease.nim.uikit): no IM server here; written for this project from its callers.
package com.netease.nim.uikit.business.session.activity;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.netease.nim.uikit.business.session.fragment.MessageFragment;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

/** One-to-one conversation. */
public class P2PMessageActivity extends BaseMessageActivity {

    public static void start(Context context, String account) {
        start(context, P2PMessageActivity.class, account, SessionTypeEnum.P2P);
    }

    @Override
    protected Fragment createFragment() {
        return new MessageFragment();
    }
}
