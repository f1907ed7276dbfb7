/*
 * Sign-in screen: it restores the saved username, and the password only when the save-password
 * preference is on. It checks that the username is an email and the password is not empty, then
 * posts both with this device's id and details to the login endpoint. On success it stores the
 * credentials, marks the intro as seen and opens HomeActivity. Before the base onCreate runs, it
 * checks for updates, runs one-time data migrations and registers with the WeChat SDK. Permission
 * results under codes 97, 98 and 111 resume registration, WeChat login or the update download. A
 * login error listing two or more devices opens a dialog for picking which device to replace.
 */
package com.valleto.classes.valleto;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import com.google.android.material.textfield.TextInputLayout;
import androidx.appcompat.widget.AppCompatCheckBox;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.reflect.TypeToken;
import com.valleto.classes.valleto.activity.HomeActivity;
import com.valleto.classes.valleto.activity.RegisterActivity;
import com.valleto.classes.valleto.common.BaseActivity;
import com.valleto.classes.valleto.common.BaseResponseListener;
import com.valleto.classes.valleto.common.data.GetDataTask;
import com.valleto.classes.valleto.common.data.OnPzDataCompletedListener;
import com.valleto.classes.valleto.model.BaseResponse;
import com.valleto.classes.valleto.model.DeviceModel;
import com.valleto.classes.valleto.model.DownloadExpireInfo;
import com.valleto.classes.valleto.model.db.Download;
import com.valleto.classes.valleto.model.db.DownloadHelper;
import com.valleto.classes.valleto.update.UpdateAgent;
import com.valleto.classes.valleto.update.UpdateService;
import com.valleto.classes.valleto.utils.AppUtils;
import com.valleto.classes.valleto.utils.FileUtils;
import com.valleto.classes.valleto.utils.FileUtils3;
import com.valleto.classes.valleto.utils.GsonUtils;
import com.valleto.classes.valleto.utils.KeyboardUtils;
import com.valleto.classes.valleto.utils.AppLog;
import com.valleto.classes.valleto.utils.NetworkUtils;
import com.valleto.classes.valleto.utils.PreferenceUtils;
import com.valleto.classes.valleto.utils.ToastUtils;
import com.valleto.classes.valleto.utils.ValidateUtils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import me.drakeet.materialdialog.MaterialDialog;

import org.json.JSONObject;

public class SignInActivity extends BaseActivity {
    private Button signInButton;
    private EditText userNameEdit;
    private EditText passwordEdit;
    private TextInputLayout userNameWrapper;
    private TextInputLayout passwordWrapper;
    private Button wechatLoginButton;
    private TextView registerText;
    /**
     * Read from the save_password preference in initView. Checkbox changes write the preference
     * but not this field, so login success reads the preference again.
     */
    boolean savePassword;
    /**
     * Static and replaced on each onCreate; the WeChat button and permission code 98 both send
     * auth requests through it.
     */
    public static IWXAPI wxApi;
    /**
     * One dialog reused by showDeviceChoiceDialog; its item and cancel handlers dismiss it.
     */
    MaterialDialog dialog = new MaterialDialog(SignInActivity.this);
    private AppCompatCheckBox savePasswordCheckBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The update check, the legacy migration and WeChat registration all run before
        // super.onCreate. This means wxApi is set before any click handler or permission result
        // uses it.
        UpdateAgent.checkUpdate(this);
        syncLegacyData();
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        super.onCreate(savedInstanceState);
    }

    /**
     * Holds the request from the most recent login call; each call replaces it.
     */
    private GetDataTask loginTask;

    @Override
    protected void initView() {
        String username_str = PreferenceUtils.getString2("username");
        String password_str = PreferenceUtils.getString2("password");
        savePassword = PreferenceUtils.getBoolean2("save_password", false);
        // With saving off, any stored password is deleted, and passwordEdit stays empty below.
        if (!savePassword){
            PreferenceUtils.remove("password");
        }
        signInButton = (Button) findViewById(R.id.btn_signin);
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SignInActivity.this, HomeActivity.class);
                // Slide transition: the new screen enters with slide_in_left and this one leaves
                // with slide_out_right.
                androidx.core.app.ActivityOptionsCompat options = androidx.core.app.ActivityOptionsCompat.makeCustomAnimation(SignInActivity.this,
                        android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                androidx.core.app.ActivityCompat.startActivity(SignInActivity.this, intent, options.toBundle());
            }
        });

        userNameEdit = (EditText) findViewById(R.id.et_user_name);
        passwordEdit = (EditText) findViewById(R.id.et_password);

        userNameEdit.setText(username_str);
        if(savePassword) {
            passwordEdit.setText(password_str);
        }
        userNameWrapper = (TextInputLayout) findViewById(R.id.usernameWrapper);
        passwordWrapper = (TextInputLayout) findViewById(R.id.passwordWrapper);

        wechatLoginButton = findViewById2(R.id.btn_wechat_login);
        savePasswordCheckBox = findViewById2(R.id.chk_save_password);

        savePasswordCheckBox.setChecked(savePassword);
        // Persists the choice at once; onCompleted decides whether to keep the password from this
        // preference.
        savePasswordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferenceUtils.putValue("save_password",isChecked);
            }
        });

        registerText = findViewById2(R.id.tv_rigster);

        // Registers the three views so their clicks can be handled by id in onViewClicked.
        setOnClickListeners(signInButton, wechatLoginButton, registerText);

    }

    @Override
    protected void onViewClicked(int id) {
        switch (id) {
            case R.id.btn_wechat_login:
                // Without the WeChat app installed, a toast is shown and no auth request is made.
                if (!wxApi.isWXAppInstalled()) {
                    ToastUtils.showToast("没有安装微信客户端");
                    return;
                }
                showProgressDialog(null, "微信启动中...");
                // If this returns false, the auth request is sent later from
                // onRequestPermissionsResult under code 98, once both results are granted.
                if (!checkCameraAndStoragePermission(98)) {
                    dismissProgressDialog();
                    return;
                }
                dismissProgressDialog();
                final SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                // The SDK returns the state value in its auth response.
                req.state = "pz_wx_login";
                wxApi.sendReq(req);
                break;
            case R.id.btn_signin:
                onStatEvent("login", "android");
                // Hides the keyboard through the focused view, or through the button when nothing
                // has focus.
                View focusedView = getCurrentFocus();
                if (focusedView != null) {
                    KeyboardUtils.hideKeyboard(focusedView, this);
                } else {
                    KeyboardUtils.hideKeyboard(signInButton, this);
                }
                String user_name = userNameWrapper.getEditText().getText().toString();
                String password = passwordWrapper.getEditText().getText().toString();

                // Checks run in order and stop at the first failure, so only one field shows an
                // error. For example, "abc" with an empty password flags only the username. Errors
                // are cleared only after both checks pass.
                if (!ValidateUtils.isEmail(user_name)) {
                    userNameWrapper.setError("请输入合法的邮箱。");
                    return;
                }
                if (!ValidateUtils.isNotEmpty(password)) {
                    passwordWrapper.setError("密码不能为空");
                    return;
                }
                userNameWrapper.setErrorEnabled(false);
                passwordWrapper.setErrorEnabled(false);
                if (!checkNetWorkStatus()) {
                    return;
                }
                login(user_name, password);
                break;
            case R.id.tv_rigster:
                // Under code 97, registration continues in onRequestPermissionsResult once both
                // permissions are granted.
                if (!checkCameraAndStoragePermission(97)) {
                    return;
                }
                goToRegister();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 97:
                if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    goToRegister();
                } else {
                    ToastUtils.showToastRes(R.string.no_permissions_message);
                }
                break;
            case 111:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // updateModel is set only when the update check found an update. Without it,
                    // granting permission starts nothing.
                    if (UpdateAgent.updateModel != null) {
                        Intent intent = new Intent(this, UpdateService.class);
                        intent.putExtra("apk_url", UpdateAgent.updateModel.getApkUrl());
                        startService(intent);
                    }
                } else {
                    ToastUtils.showToastRes(R.string.update_no_permissions_message);
                }
                break;
            case 99:
                // Reads both fields again and calls login with them directly.
                String user_name = userNameWrapper.getEditText().getText().toString();
                String password = passwordWrapper.getEditText().getText().toString();
                login(user_name, password);

                break;
            case 98:
                // Closes the progress dialog whatever the result. It may have been left open while
                // WeChat login waited for permissions.
                dismissProgressDialog();
                if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    final SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    req.state = "pz_wx_login";
                    wxApi.sendReq(req);
                } else {
                    ToastUtils.showToastRes(R.string.wechat_no_permissions_message);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }


    /**
     * Builds the form fields the login endpoint expects: credentials, device type "2", this
     * device's UUID as its address and a device description. It posts them through GetDataTask.
     * Success, business error and server error each close the progress dialog in their own
     * callback.
     */
    private void login(final String userName, final String password) {
        showProgressDialog(null, "登录中...");
        Map<String, String> params = new HashMap<String, String>();
        params.put("j_username", userName);
        params.put("j_password", password);
        params.put("device_type", "2");
        params.put("device_address", AppUtils.getUuid());
        params.put("device_property", AppUtils.getDeviceInfo());

        // With no network, a student id of -1 means no earlier login, so only a toast is shown.
        // Otherwise the user goes offline to HomeActivity and this screen closes.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            if (PreferenceUtils.getStudentId2() == -1) {
                dismissProgressDialog();
                ToastUtils.showToastRes(R.string.network_not_available);
            } else {
                dismissProgressDialog();
                ToastUtils.showToastRes(R.string.off_line_message);
                gotoActivity(new Intent(SignInActivity.this, HomeActivity.class));
                finish();
            }
        }
        loginTask = new GetDataTask(Request.Method.POST, "https://class.learning-site.example/api/j_spring_security_check", false, new OnPzDataCompletedListener(this) {
            @Override
            public void onCompleted(int status, String response) {
                dismissProgressDialog();
                // The username is always kept. The password is kept only when save_password is on
                // at completion time, not when the screen opened.
                PreferenceUtils.putValue("username", userName);
                if (PreferenceUtils.getBoolean2("save_password", false)) {
                    PreferenceUtils.putValue("password", password);
                } else {
                    PreferenceUtils.remove("password");
                }
                // Same key SplashActivity checks, so the next launch skips the intro pages.
                PreferenceUtils.putValue("splash" + AppUtils.getUuid(), "seen");
                Intent intent = new Intent(SignInActivity.this, HomeActivity.class);
                AppLog.logInfo("goto Home Activity ! ");
                gotoActivity(intent);
                finish();
            }

            @Override
            public void onBusinessError(int status, String response) {
                BaseResponse baseResponse = GsonUtils.fromJson(response, BaseResponse.class);
                dismissProgressDialog();
                AppLog.logInfo(" login onBusinessError ! " + response);
                // A rejected login clears the auto-login flag and the stored credentials.
                PreferenceUtils.remove("auto_login");
                PreferenceUtils.remove("username");
                PreferenceUtils.remove("password");
                // Parses the body again with data typed as a device list, because status -1
                // carries the devices already registered to the account.
                BaseResponse baseResponse1 = GsonUtils.fromJson(response, new TypeToken<BaseResponse<List<DeviceModel>>>() {
                }.getType());
                List<DeviceModel> deviceModelList = (List<DeviceModel>) baseResponse1.getData();
                // Status -1 with three devices cancels pending requests and opens the choice
                // dialog, which shows the first two. Status -1 with one device or none shows
                // nothing. Any other status toasts the server message.
                if (baseResponse1.getStatus() == -1 && deviceModelList != null) {
                    if (deviceModelList.size() >= 2) {
                        ValleToApplication.getInstance().cancelRequests(ValleToApplication.TAG);
                        showDeviceChoiceDialog("提示", deviceModelList);
                    }
                } else {
                    ToastUtils.showToast(baseResponse1.getMessage());
                }

            }

            @Override
            public void onServerError(int type, int statusCode, String response) {
                super.onServerError(type, statusCode, response);
                dismissProgressDialog();
            }

            @Override
            public void onNetWorkNotAvaliable(int status) {
                super.onNetWorkNotAvaliable(status);
            }
        });
        loginTask.post(params);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes this screen before the event is passed to the base handler.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_sign_in;
    }

    /**
     * Registers this device in place of the one at oldAddress, using the same device type and
     * details as login. Success opens HomeActivity with CLEAR_TOP. Failure just closes this
     * screen.
     */
    private void replaceDevice(final String oldAddress) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("oldDeviceAddress", oldAddress);
        params.put("newDeviceAddress", AppUtils.getUuid());
        params.put("newDeviceType", "2");
        params.put("newDeviceProperty", AppUtils.getDeviceInfo());

        sendPostRequest("https://class.learning-site.example/api/app/v1/device/register", params, new BaseResponseListener(this) {
            @Override
            protected void processResponse(String response) {
                AppLog.logInfo("replaceDevice" + response);
                Intent intent = new Intent(SignInActivity.this, HomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                gotoActivity(intent);
                finish();
            }

            @Override
            protected void processError(String response) {

                finish();
            }
        });

    }

    /**
     * 显示登录设备选择的对话框
     */
    public void showDeviceChoiceDialog(String title, final List<DeviceModel> devices) {

        // Needs at least two devices, since it reads indexes 0 and 1; the caller checks this.
        // Tapping a row replaces that device. Cancel dismisses the dialog and closes the screen.
        View contentView = getLayoutInflater().inflate(R.layout.dialog_device_list, null);
        TextView tv1 = (TextView) contentView
                .findViewById(R.id.tv_device1);
        TextView tv2 = (TextView) contentView
                .findViewById(R.id.tv_device2);

        tv1.setText(devices.get(0).getDeviceProperty());
        tv2.setText(devices.get(1).getDeviceProperty());

        tv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replaceDevice(devices.get(0).getDeviceAddress());
                dialog.dismiss();
            }
        });
        tv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replaceDevice(devices.get(1).getDeviceAddress());
                dialog.dismiss();

            }
        });
        dialog.setTitle(title)
                .setContentView(contentView).setNegativeButton(R.string.cancel_text, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.show();
    }

    private void goToRegister() {
        Intent intent = new Intent(this, RegisterActivity.class);
        // Marks the registration type for RegisterActivity as 10.
        intent.putExtra("register-type", 10);
        gotoActivity(intent);
    }

    // Renames downloaded audio files from .mp3 to .pz once, then syncs download expiry times
    private void syncLegacyData() {
        // A student id of -1 means no user has logged in yet, so there is nothing to migrate.
        final int userId = PreferenceUtils.getStudentId2();
        if (userId == -1) {
            return;
        }

        // sync20 is set in finally. A rename pass that throws partway is therefore not retried on
        // a later launch.
        boolean sync20 = PreferenceUtils.getBoolean2("sync20", false);
        if (!sync20) {
            showProgressDialog("升级", "数据升级中...");
            try {
                List<Download> downloadList = DownloadHelper.getDownloadList(userId);
                for (Download download : downloadList) {
                    // Only downloads of type 2 are renamed.
                    if (download.getDownloadType() == 2) {
                        String filePath = download.getFilePath();
                        if (filePath.endsWith(".mp3")) {
                            // Every ".mp3" match is replaced; for example "/d/lesson.mp3" becomes
                            // "/d/lesson.pz".
                            String newFile = filePath.replaceAll("\\.mp3", "\\.pz");
                            FileUtils.copyFile(filePath, newFile);
                            // The copy is checked by file size. Only when the sizes match is the
                            // original deleted and the record pointed at the new path. Otherwise
                            // the record keeps its .mp3 path.
                            if (new File(newFile).length() == new File(filePath).length()) {
                                FileUtils3.deleteFile(filePath);
                                download.setFilePath(newFile);
                                download.save();
                            }
                        }
                    }
                }
            } finally {
                dismissProgressDialog();
                PreferenceUtils.putValue("sync20", true);
            }
        }

        boolean sync21 = PreferenceUtils.getBoolean2("sync21", false);
        // sync21 is set only by syncExpireTimes after a status-200 reply, so failed syncs run
        // again on the next launch. The request is queued without waiting, so the progress dialog
        // closes right after queuing, before any reply.
        if(!sync21){
            showProgressDialog("升级", "数据升级中...");
            try {
                List<Download> downloadList = DownloadHelper.getDownloadList(userId);
                List<Integer> bulletIds = new ArrayList<>();
                for (Download download : downloadList) {
                    bulletIds.add(download.getBulletId());
                }
                syncExpireTimes(userId, bulletIds);
            }finally {
                dismissProgressDialog();
            }
        }
    }

    /**
     * Sends the download bullet ids and applies each expiry record the server returns to the local
     * downloads. Exceptions while parsing are swallowed and leave sync21 unset. A network error
     * shows a toast.
     */
    private void syncExpireTimes(final int userId, List<Integer> bulletIds) {
        Map<String, List<Integer>> map = new HashMap<String,List<Integer>>();
        map.put("bulletIds",bulletIds);
        // org.json wraps the list as an array: ids [3, 7] give {"bulletIds":[3,7]}.
        JSONObject jsonObject = new JSONObject(map);

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://class.learning-site.example/api/app/v1/bullet/expiretime", jsonObject, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                parseResponse((JSONObject) response);
            }

            public void parseResponse(JSONObject json) {
                try {
                    int code = json.getInt("status");
                    String data = json.getString("data");

                    if (code == 200) {
                        List<DownloadExpireInfo> list = (List<DownloadExpireInfo>) GsonUtils.fromJson(data, new TypeToken<List<DownloadExpireInfo>>() {
                        }.getType());
                        if(list != null) {
                            Iterator<DownloadExpireInfo> it = list.iterator();
                            while (it.hasNext()) {
                                DownloadExpireInfo info = it.next();
                                DownloadHelper.updateDownloadExpireInfo(userId, info);

                            }
                        }

                        PreferenceUtils.putValue("sync21", true);
                    }
                } catch (Exception e) {
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtils.showToast("获取同步信息失败！");
            }
        });
        // Caching is off so each sync asks the server.
        request.setShouldCache(false);
        ValleToApplication.getInstance().addRequest(request);
    }
}
