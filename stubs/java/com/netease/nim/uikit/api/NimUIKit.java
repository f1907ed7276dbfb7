// Stand-in for the NetEase IM UI kit (com.netease.nim.uikit): no IM server here; written for this project from its callers.
package com.netease.nim.uikit.api;

import android.content.Context;

import com.netease.nim.uikit.api.model.main.CustomPushContentProvider;
import com.netease.nim.uikit.api.model.session.SessionEventListener;
import com.netease.nim.uikit.api.model.team.TeamProvider;
import com.netease.nim.uikit.business.session.activity.P2PMessageActivity;
import com.netease.nim.uikit.business.session.activity.TeamMessageActivity;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.team.model.Team;

/**
 * Entry point of the UI kit. Initialisation is local and completes at once; sign-in goes through the
 * SDK's AuthService. With no IM server, a group is known by its id alone: the signed-in account is
 * taken as its member and it carries no extension data.
 */
public final class NimUIKit {
    private static Context context;
    private static boolean initComplete;
    private static String account;
    private static boolean earPhoneMode;
    private static CustomPushContentProvider customPushContentProvider;
    private static SessionEventListener sessionListener;
    private static final TeamProvider teamProvider = new TeamProvider() {
        @Override
        public Team getTeamById(final String teamId) {
            if (account == null || teamId == null) {
                return null;
            }
            return new Team() {
                @Override
                public String getId() {
                    return teamId;
                }

                @Override
                public boolean isMyTeam() {
                    return true;
                }

                @Override
                public String getExtServer() {
                    return null;
                }
            };
        }
    };

    private NimUIKit() {
    }

    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
        initComplete = true;
    }

    public static boolean isInitComplete() {
        return initComplete;
    }

    /** Signs in; on success the kit takes the account as the current one, then tells {@code callback}. */
    public static AbortableFuture<LoginInfo> login(LoginInfo loginInfo, final RequestCallback<LoginInfo> callback) {
        AbortableFuture<LoginInfo> future = NIMClient.getService(AuthService.class).login(loginInfo);
        future.setCallback(new RequestCallback<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo param) {
                setAccount(param.getAccount());
                callback.onSuccess(param);
            }

            @Override
            public void onFailed(int code) {
                callback.onFailed(code);
            }

            @Override
            public void onException(Throwable exception) {
                callback.onException(exception);
            }
        });
        return future;
    }

    /** Called by the app after its own sign-in steps succeeded. */
    public static void loginSuccess(String loginAccount) {
        setAccount(loginAccount);
    }

    public static void logout() {
        NIMClient.getService(AuthService.class).logout();
        account = null;
    }

    public static void setAccount(String loginAccount) {
        account = loginAccount;
    }

    public static String getAccount() {
        return account;
    }

    public static void setEarPhoneModeEnable(boolean enable) {
        earPhoneMode = enable;
    }

    public static void setCustomPushContentProvider(CustomPushContentProvider provider) {
        customPushContentProvider = provider;
    }

    public static void setSessionListener(SessionEventListener listener) {
        sessionListener = listener;
    }

    /** Opens the one-to-one conversation with {@code account}. */
    public static void startP2PSession(Context from, String account) {
        P2PMessageActivity.start(from, account);
    }

    /** Opens the conversation of group {@code teamId}. */
    public static void startTeamSession(Context from, String teamId) {
        TeamMessageActivity.start(from, teamId);
    }

    public static TeamProvider getTeamProvider() {
        return teamProvider;
    }
}
