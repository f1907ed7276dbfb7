/*
 * Hosts the message-center fragment (factory id 500) and routes launches from notifications and
 * FCM pushes to NIM chat sessions. onCreate starts SDK initialisation. On the first launch in the
 * process it only shows a splash background (unless opened from home), and the fragment appears
 * when the base class reports login success or failure. On later launches handleLaunchIntent shows
 * the fragment at once. firstLaunch is static, so all instances share it, and the first onResume
 * clears it. A kicked-out flag in AppSession makes resume and pause reset the chatting account,
 * and onDestroy clears it.
 */
package com.valleto.classes.valleto.activity.v3;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.fastjson.JSON;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.mixpush.MixPushService;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.api.AppSession;
import com.valleto.classes.valleto.common.BaseActivity;
import com.valleto.classes.valleto.fragment.download.MessageCenterFragment;
import com.valleto.classes.valleto.utils.NavigationUtils;
import com.valleto.classes.valleto.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.Map;

/**
 * 最近联系人列表
 */
public class RecentContactActivity extends BaseActivity {
    private static final String TAG = RecentContactActivity.class.getSimpleName();
    public static final String FRAGMENT_ID_KEY = "fragmentId";
    private FrameLayout contentLayout;
    private Fragment currentFragment;

    private boolean splashShown = false;

    /**
     * Static, so it survives across instances for the life of the process; only onResume sets it
     * to false.
     */
    private static boolean firstLaunch = true;

    /**
     * True only when both the stored accId and token are non-empty; a missing key reads as null
     * and counts as empty.
     */
    private boolean isLoggedIn() {
        String account = PreferenceUtils.getStringOrDefault("accId", null);
        String token = PreferenceUtils.getStringOrDefault("token", null);
        String msg = "get local sdk token =" + token;
        return !TextUtils.isEmpty(account) && !TextUtils.isEmpty(token);
    }

    /**
     * 显示主界面 Fragment，并传入云信登录状态。
     */
    private void showMainFragment(boolean isLoggedIn) {
        // Reuses the launching intent's extras, so the fragment sees them along with the
        // yunxin-login flag; each call builds a fresh fragment and replaces the previous one.
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            bundle = new Bundle();
        }

        bundle.putBoolean("yunxin-login", isLoggedIn);
        currentFragment = com.valleto.classes.valleto.fragment.download.FragmentFactory.createFragment(500, bundle);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.fragment_content, currentFragment, "fragment_" + 500);
        transaction.commit();

    }


    private void handleLaunchIntent() {
        // Without an account in AppSession the user is sent to login and nothing else is handled.
        if (TextUtils.isEmpty(AppSession.getAccount())) {
            NavigationUtils.gotoLogin(this);
            return;
        }

        Intent intent = getIntent();
        if (intent != null) {
            // Notification content takes priority and returns early. An FCM intent is handled and
            // then falls through, so the main fragment is committed a second time below.
            if (intent.hasExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT")) {
                // 点击通知条后到这里
                handleNotifyContent(intent);
                return;
            } else if (NIMClient.getService(MixPushService.class).isFCMIntent(intent)) {
                handleFcmPayload(NIMClient.getService(MixPushService.class).parseFCMPayload(intent));
            }

        }

        if (!firstLaunch && intent == null) {
            showMainFragment(true);
            return;
        }

        showMainFragment(true);


    }


    /**
     * 手机系统推送通知 处理
     */
    private void handleFcmPayload(String payload) {
        // The payload is parsed as a JSON object; a session opens only when both sessionID and
        // sessionType are present. sessionType must be numeric, or Integer.valueOf throws
        // NumberFormatException.
        Map<String, String> map = JSON.parseObject(payload, Map.class);
        String sessionId = map.get("sessionID");
        String sessionType = map.get("sessionType");
        if (sessionId != null && sessionType != null) {
            IMMessage message = MessageBuilder.createEmptyMessage(sessionId,
                    SessionTypeEnum.typeOfValue(Integer.valueOf(sessionType)),
                    0L);
            openSession(message);
        }
        showMainFragment(true);
    }

    private void handleNimIntent(Intent intent) {

        showMainFragment(true);

    }

    /**
     * 点击通知条打开 处理
     */
    private void handleNotifyContent(Intent intent) {

        ArrayList<IMMessage> messages = (ArrayList<IMMessage>) intent.getSerializableExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT");
        // A null list or more than one message only shows the list. A single message also opens
        // its session after the list is shown.
        if (messages == null || messages.size() > 1) {
            showMainFragment(true);
        } else {
            showMainFragment(true);
            openSession(messages.get(0));
        }

    }

    /**
     * 打开通知所属的会话
     */
    private void openSession(IMMessage message) {
        // Team sessions open the team chat; every other session type opens a P2P chat.
        if (message.getSessionType() == SessionTypeEnum.Team) {
            NimUIKit.startTeamSession(this, message.getSessionId());
        } else {
            NimUIKit.startP2PSession(this, message.getSessionId());
        }
    }


    private void showSplashBackground() {
        getWindow().setBackgroundDrawableResource(R.drawable.splash_bg);
        // Once set, onNewIntent stops handling new intents for this instance.
        splashShown = true;
    }

    /**
     * 在线登录
     */
    @Override
    protected void onYunxinSdkInitCompleted() {
        super.onYunxinSdkInitCompleted();
        // Login waits until the SDK reports that initialisation is complete.
        loginYunxin();
    }

    @Override
    protected void onYunxinLoginFailed() {
        super.onYunxinLoginFailed();
        // A failed login still shows the list, passing false so the fragment knows there is no
        // chat session.
        showMainFragment(false);
    }

    @Override
    protected void onYunxinLoginSuccess() {
        super.onYunxinLoginSuccess();
        showMainFragment(true);
    }


    @Override
    public void finish() {
        super.finish();
        // Disables the exit animation after finishing.
        overridePendingTransition(0, 0);
    }

    private boolean fromHome = false;

    @Override
    public void onBackPressed() {
        // When this is the task's only activity, the home screen is opened before the default back
        // handling closes this one.
        if (isTaskRoot()) {
            gotoHomeActivity();
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fromHome = getIntent().getBooleanExtra("fromHome", false);

        // 云信初始化
        initYunxinSdk();

        if (savedInstanceState != null) {
            // After a restore, the intent is replaced with an empty one so an old notification or
            // push payload is not handled twice.
            setIntent(new Intent());
        }

        // 处理不同启动的Intent
        if (!firstLaunch) {
            handleLaunchIntent();
        } else {
            if (!fromHome) {
                showSplashBackground();
            }
        }

    }

    @Override
    protected void initView() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppSession.setKickedOut(false);
    }

    @Override
    protected void onViewClicked(int id) {

    }

    /**
     * 按下键盘上的功能键时系统会调用该函数
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_pop;
    }

    String notificationFlagKey = "com.netease.yunxin.nertc.nertcvideocall.notification.flag";

    @Override
    public void onResume() {
        super.onResume();
        /**
         * 设置第一次启动标志false
         */
        if (firstLaunch) {
            firstLaunch = false;
        }

        // When kicked out, the chatting account is set to "all" on resume and reset to
        // MSG_CHATTING_ACCOUNT_NONE on pause.
        if (AppSession.isKickedOut()) {
            NIMClient.getService(MsgService.class).setChattingAccount("all", SessionTypeEnum.None);
        }

        try {
            // Failures while refreshing are logged rather than thrown, so resume always completes.
            if (currentFragment != null && currentFragment instanceof MessageCenterFragment) {
                ((MessageCenterFragment) currentFragment).refreshMessages(false);
            }
        } catch (Exception e) {
            Log.e(TAG, "refresh messages failed on resume", e);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (AppSession.isKickedOut()) {
            NIMClient.getService(MsgService.class).setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE, SessionTypeEnum.None);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // 如果当前的 intent 中含有 notificationFlagKey 字段并且为 true，
        // 则保留当前 intent，不替换为新的 intent
        if (!getIntent().hasExtra(notificationFlagKey) ||
                !getIntent().getBooleanExtra(notificationFlagKey, false)) {
            setIntent(intent);
        }

        if (!splashShown) {
            handleLaunchIntent();
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Clearing the bundle after super saves means nothing, including fragment state, is
        // restored on recreation.
        outState.clear();
    }

}
