// Stand-in for the NetEase IM UI kit (com.netease.nim.uikit): no IM server here; written for this project from its callers.
package com.netease.nim.uikit.business.session.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

/**
 * A conversation screen. Its view is the app's layout named {@value #LAYOUT_NAME} (a bare frame when
 * there is none). No messages are loaded or sent: there is no IM server here.
 * Arguments: {@value #ARG_ACCOUNT} (the session id) and {@value #ARG_TYPE} (a {@link SessionTypeEnum}).
 */
public class MessageFragment extends Fragment {
    public static final String ARG_ACCOUNT = "account";
    public static final String ARG_TYPE = "type";
    static final String LAYOUT_NAME = "nim_message_fragment";

    /** Account (one-to-one) or group id of the conversation. */
    protected String sessionId;
    protected SessionTypeEnum sessionType;
    private View rootView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            sessionId = args.getString(ARG_ACCOUNT);
            sessionType = (SessionTypeEnum) args.getSerializable(ARG_TYPE);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        int layout = getResources().getIdentifier(LAYOUT_NAME, "layout", requireContext().getPackageName());
        rootView = layout != 0 ? inflater.inflate(layout, container, false) : new FrameLayout(requireContext());
        return rootView;
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T findView(int id) {
        return (T) rootView.findViewById(id);
    }

    /** Asked before a message is sent; true lets it go. */
    public boolean isAllowSendMessage(IMMessage message) {
        return true;
    }
}
