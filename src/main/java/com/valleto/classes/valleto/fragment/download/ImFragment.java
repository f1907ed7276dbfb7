/*
 * Provides a screen for signing in to the NIM messaging client with a typed account and password,
 * then opening a one-to-one chat, a fixed team chat or the recent contacts list, and toggling
 * message notifications. initViews turns on push auto-init and wires each button to its own
 * listener, which is why onViewClick is empty. Private helpers fetch a push token on a background
 * thread and turn push on or off, reporting each outcome by toast.
 */
package com.valleto.classes.valleto.fragment.download;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.huawei.hmf.tasks.OnCompleteListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.push.HmsMessaging;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.activity.v3.RecentContactActivity;
import com.valleto.classes.valleto.common.BaseFragment;
import com.valleto.classes.valleto.utils.AppLog;
import com.valleto.classes.valleto.utils.ToastUtils;

public class ImFragment extends BaseFragment {
    private EditText userNameInput;
    private EditText passwordInput;
    private EditText chatToInput;
    private TextView recentChatButton;
    private SwitchCompat notificationSwitch;
    private TextView loginButton;
    private TextView chatButton;
    private TextView chatGroupButton;
    /**
     * getToken blocks, so it runs on a new thread; uploadPushToken is therefore called on that
     * thread, and only for a non-empty token. An ApiException is logged under the getToken tag and
     * otherwise ignored.
     */
    private void fetchPushToken() {
        new Thread() {
            @Override
            public void run() {
                try {
                    String appId = "YOUR_HMS_APP_ID";
                    String tokenScope = "HCM";
                    String token = HmsInstanceId.getInstance(getBaseActivity()).getToken(appId, tokenScope);
                    AppLog.logInfo("getToken", "get token: " + token);

                    // 判断token是否为空,非空则进行token上报
                    if (!TextUtils.isEmpty(token)) {
                        uploadPushToken(token);
                    }
                } catch (ApiException e) {
                    AppLog.logInfo("getToken", "get token failed, " + e.getMessage());
                }
            }
        }.start();
    }

    /**
     * The result arrives through the callback: success shows a toast, failure codes 302 and 404
     * show the failure toast without the code, other codes are appended to it, and an exception
     * shows its message.
     */
    private void loginNim(String userName, String password) {
        LoginInfo loginInfo = new LoginInfo(userName, password);
        NimUIKit.login(loginInfo, new RequestCallback<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo loginInfo) {
                showLoginSuccess();
            }

            @Override
            public void onFailed(int code) {
                if (code == 302 || code == 404) {
                    ToastUtils.showToast("登录失败: " );
                } else {
                    ToastUtils.showToast("登录失败: " + code);
                }
            }

            @Override
            public void onException(Throwable exception) {
                ToastUtils.showToast("登录失败: " + exception.getMessage());
            }

        });
    }

    private void showLoginSuccess() {
        ToastUtils.showToast("登录成功！！！");

    }

    /**
     * Only logs the token at debug level, under the same tag that fetchPushToken uses.
     */
    private void uploadPushToken(String pushToken) {
        String tag = "getToken";
        AppLog.logDebug(tag, "sending token to server. token:" + pushToken);
    }

    /**
     * The switch-off runs asynchronously; the listener shows a toast for success or, on failure,
     * the exception's message.
     */
    private void turnOffPushNotifications() {
        HmsMessaging.getInstance(getBaseActivity()).turnOffPush().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                String msg;
                if (task.isSuccessful()) {
                    msg = "turnOffPush Complete";
                    ToastUtils.showToast(msg);
                } else {
                    msg = "turnOffPush failed: cause=" + task.getException().getMessage();
                    ToastUtils.showToast(msg);
                }
            }
        });
    }

    /**
     * Same pattern as turnOffPushNotifications, for switching push back on.
     */
    private void turnOnPushNotifications() {
        HmsMessaging.getInstance(getBaseActivity()).turnOnPush().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                String msg;
                if (task.isSuccessful()) {
                    msg = "turnOnPush Complete";
                    ToastUtils.showToast(msg);
                } else {
                    msg = "turnOnPush failed: cause=" + task.getException().getMessage();
                    ToastUtils.showToast(msg);
                }
            }
        });
    }

    @Override
    protected String getPageName() {
        return "IMFragment";
    }

    @Override
    protected void initViews(View view) {
        // Enables push auto-init each time the views are built, before any button is wired.
        HmsMessaging.getInstance(getBaseActivity()).setAutoInitEnabled(true);

        userNameInput = findView(view,R.id.et_user_name);
        passwordInput = findView(view,R.id.et_password);
        chatToInput = findView(view,R.id.et_chat_to);
        recentChatButton = findView(view,R.id.tv_reacent_chat);
        notificationSwitch = findView(view,R.id.sc_notification);
        loginButton = findView(view,R.id.tv_login);
        chatButton = findView(view,R.id.tv_chat);
        chatGroupButton = findView(view,R.id.tv_chat_group);
        loginButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Both fields are read as typed, with no trimming or empty check, and passed
                // straight to loginNim.
                String userName = userNameInput.getText().toString();
                String password = passwordInput.getText().toString();
                loginNim(userName,password);
            }
        });

        chatButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Only the target account is trimmed before the one-to-one session opens.
                String to = chatToInput.getText().toString().trim();
                NimUIKit.startP2PSession(getBaseActivity(), to);
            }
        });

        chatGroupButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Opens a team session for a fixed team id, independent of the inputs.
                NimUIKit.startTeamSession(getBaseActivity(), "3933804366");
            }
        });
        notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each change of the switch is passed directly to the messaging client.
                NIMClient.toggleNotification(isChecked);
            }
        });
        recentChatButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Opens the recent contacts screen through the base activity's navigation helper.
                Intent intent = new Intent(getBaseActivity(), RecentContactActivity.class);
                getBaseActivity().gotoActivity(intent);

            }
        });
    }

    @Override
    protected void onViewClick(int id) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_im;
    }
}
