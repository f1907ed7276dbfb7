// Stand-in for the NetEase IM SDK (com.netease.nimlib): no IM server here; written for this project from its callers.
package com.netease.nimlib.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.mixpush.MixPushService;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Entry point of the SDK: keeps the configuration and hands out in-memory services. Sign-in takes any
 * non-empty account and token (there is no IM server to check them against) and fails with
 * {@link #CODE_WRONG_TOKEN} otherwise; the conversations are those the signed-in account opened on
 * this device. Every other call that needs the IM server fails with {@link #CODE_NO_SERVER};
 * observers are kept and never called.
 */
public final class NIMClient {
    /** Failure code of every call that needs the IM server: the network can't reach one. */
    private static final int CODE_NO_SERVER = 415;
    /** Failure code of a sign-in without an account or token. */
    private static final int CODE_WRONG_TOKEN = 302;

    private static Context context;
    private static LoginInfo loginInfo;
    /** The account signed in, or null. */
    private static String account;
    private static SDKOptions options;
    private static boolean initialized;
    private static boolean notificationEnabled = true;
    private static final Map<Class<?>, Object> services = new HashMap<>();

    private NIMClient() {
    }

    /** Stores the configuration; {@code info} is the account to sign in with automatically (none here). */
    public static void config(Context appContext, LoginInfo info, SDKOptions sdkOptions) {
        context = appContext == null ? null : appContext.getApplicationContext();
        loginInfo = info;
        options = sdkOptions == null ? new SDKOptions() : sdkOptions;
    }

    /** Finishes the start-up begun by {@link #config}. */
    public static void initSDK() {
        initialized = true;
    }

    /** Turns status-bar notifications for new messages on or off. */
    public static void toggleNotification(boolean on) {
        notificationEnabled = on;
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T> T getService(Class<T> type) {
        Object service = services.get(type);
        if (service == null) {
            if (type == MsgService.class) {
                service = new LocalMsgService();
            } else if (type == MsgServiceObserve.class) {
                service = new LocalMsgServiceObserve();
            } else if (type == MixPushService.class) {
                service = new LocalMixPushService();
            } else if (type == AuthService.class) {
                service = new LocalAuthService();
            } else {
                throw new IllegalArgumentException("no such service: " + type.getName());
            }
            services.put(type, service);
        }
        return (T) service;
    }

    /** A future that tells its callback, on the main thread, the outcome already known: a result or a failure code. */
    private static final class DoneFuture<T> implements AbortableFuture<T> {
        private final T result;
        private final int failure;
        private boolean aborted;

        DoneFuture(T result, int failure) {
            this.result = result;
            this.failure = failure;
        }

        @Override
        public void setCallback(final RequestCallback<T> callback) {
            if (callback == null) {
                return;
            }
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (aborted) {
                        return;
                    }
                    if (failure == 0) {
                        callback.onSuccess(result);
                    } else {
                        callback.onFailed(failure);
                    }
                }
            });
        }

        @Override
        public boolean abort() {
            aborted = true;
            return true;
        }
    }

    private static final class LocalAuthService implements AuthService {
        @Override
        public AbortableFuture<LoginInfo> login(LoginInfo info) {
            if (info == null || TextUtils.isEmpty(info.getAccount()) || TextUtils.isEmpty(info.getToken())) {
                return new DoneFuture<>(null, CODE_WRONG_TOKEN);
            }
            account = info.getAccount();
            return new DoneFuture<>(info, 0);
        }

        @Override
        public void logout() {
            account = null;
        }
    }

    private static final class LocalMsgService implements MsgService {
        private String chattingAccount = MSG_CHATTING_ACCOUNT_NONE;
        private SessionTypeEnum chattingType = SessionTypeEnum.None;
        /** Per signed-in account: its conversations by session type and id. */
        private final Map<String, Map<String, LocalRecentContact>> recents = new HashMap<>();

        /** A conversation on screen becomes (or stays) one of the signed-in account's recent ones. */
        @Override
        public void setChattingAccount(String chatting, SessionTypeEnum sessionType) {
            chattingAccount = chatting;
            chattingType = sessionType;
            if (account == null || sessionType == SessionTypeEnum.None || TextUtils.isEmpty(chatting)) {
                return;
            }
            Map<String, LocalRecentContact> mine = recents.get(account);
            if (mine == null) {
                mine = new LinkedHashMap<>();
                recents.put(account, mine);
            }
            if (!mine.containsKey(sessionType + "/" + chatting)) {
                mine.put(sessionType + "/" + chatting, new LocalRecentContact(chatting, sessionType, System.currentTimeMillis()));
            }
        }

        /** The signed-in account's conversations, latest first. */
        @Override
        public InvocationFuture<List<RecentContact>> queryRecentContacts() {
            List<RecentContact> list = new ArrayList<>();
            if (account != null && recents.containsKey(account)) {
                list.addAll(recents.get(account).values());
            }
            Collections.sort(list, new Comparator<RecentContact>() {
                @Override
                public int compare(RecentContact a, RecentContact b) {
                    return Long.compare(b.getTime(), a.getTime());
                }
            });
            return new DoneFuture<>(list, 0);
        }
    }

    /** A conversation: nothing is sent or received here, so its last message is the empty one it began with. */
    private static final class LocalRecentContact implements RecentContact {
        private final String contactId;
        private final SessionTypeEnum sessionType;
        private final long time;

        LocalRecentContact(String contactId, SessionTypeEnum sessionType, long time) {
            this.contactId = contactId;
            this.sessionType = sessionType;
            this.time = time;
        }

        @Override
        public String getContactId() {
            return contactId;
        }

        @Override
        public SessionTypeEnum getSessionType() {
            return sessionType;
        }

        @Override
        public String getContent() {
            return "";
        }

        @Override
        public long getTime() {
            return time;
        }
    }

    private static final class LocalMsgServiceObserve implements MsgServiceObserve {
        private final List<Observer<CustomNotification>> customNotificationObservers = new ArrayList<>();

        @Override
        public synchronized void observeCustomNotification(Observer<CustomNotification> observer, boolean register) {
            customNotificationObservers.remove(observer);
            if (register) {
                customNotificationObservers.add(observer);
            }
        }
    }

    private static final class LocalMixPushService implements MixPushService {
        /** No vendor push channel is registered on this host. */
        @Override
        public boolean isEnable() {
            return false;
        }

        @Override
        public InvocationFuture<Void> enable(boolean enable) {
            return new DoneFuture<>(null, CODE_NO_SERVER);
        }

        /** No FCM here, so no activity is started from an FCM notification. */
        @Override
        public boolean isFCMIntent(Intent intent) {
            return false;
        }

        @Override
        public String parseFCMPayload(Intent intent) {
            return null;
        }
    }
}
