// Stand-in for the NetEase IM SDK (com.netease.nimlib): no IM server here; written for this project from its callers.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.List;

/** Message operations. */
public interface MsgService {
    /** Pass as account when the user is in no conversation. */
    String MSG_CHATTING_ACCOUNT_NONE = "none";

    /** Tells the SDK which conversation is on screen (no notifications for it). */
    void setChattingAccount(String account, SessionTypeEnum sessionType);

    /** The conversations of the signed-in account, latest first. */
    InvocationFuture<List<RecentContact>> queryRecentContacts();
}
