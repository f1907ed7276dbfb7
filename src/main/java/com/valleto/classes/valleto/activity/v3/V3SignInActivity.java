/*
 * Password sign-in screen. initView fills the username, and the stored password when the
 * save-password preference is on, and shows a legal-consent dialog until it has been accepted. A
 * sign-in click checks network, consent and fields, then signIn posts the credentials and device
 * identifiers through a GetDataTask. Its listener saves preferences and routes by risk level:
 * levels 2 and 3 go to extra verification screens, and any other level goes on to the home check.
 * A business error with status -1 and two or more devices clears local data and offers device
 * deletion. A result for request code 999 with RESULT_OK is handed to handleLoginResponse.
 */
package com.valleto.classes.valleto.activity.v3;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.reflect.TypeToken;
import com.valleto.classes.valleto.ValleToApplication;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.common.BaseActivity;
import com.valleto.classes.valleto.common.data.GetDataTask;
import com.valleto.classes.valleto.common.data.OnPzDataCompletedListener;
import com.valleto.classes.valleto.model.BaseResponse;
import com.valleto.classes.valleto.model.DeviceModel;
import com.valleto.classes.valleto.utils.AnimatorUtils;
import com.valleto.classes.valleto.utils.AppLog;
import com.valleto.classes.valleto.utils.AppUtils;
import com.valleto.classes.valleto.utils.GsonUtils;
import com.valleto.classes.valleto.utils.KeyboardUtils;
import com.valleto.classes.valleto.utils.PreferenceUtils;
import com.valleto.classes.valleto.utils.ToastUtils;
import com.valleto.classes.valleto.utils.ValidateUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class V3SignInActivity extends BaseActivity {

    private TextView forgetPasswordView;
    private Button signInButton;
    private TextView gotoSmsLoginView;
    private ImageView wechatButton;
    private TextInputLayout usernameLayout;
    private TextInputLayout passwordLayout;
    private EditText usernameInput;
    private EditText passwordInput;
    private AppCompatCheckBox savePasswordCheckBox;
    /**
     * Read once in initView from "save_password", defaulting to true. Later checkbox changes write
     * the preference directly and leave this field alone.
     */
    private boolean savePassword;
    private TextView gotoRegisterView;
    /**
     * Starts true but is overwritten in initView from the "need-goto-home" extra. It is forwarded
     * to the register and SMS screens and to the home check after login.
     */
    private boolean needGotoHome = true;
    private TextView registerLegalView;
    /**
     * Each signIn call replaces this with a new task.
     */
    private GetDataTask loginTask;
    private AppCompatCheckBox agreeCheckBox;
    private View agreeView;
    private ImageView closeButton;

    /**
     * Uses register-type 10 like the other navigations, but does not forward need-goto-home.
     */
    private void gotoForgetPassword() {
        Intent intent = new Intent(this, V3ForgetPasswordActivity.class);
        intent.putExtra("register-type", 10);
        gotoActivity(intent);
    }

    private void gotoRegister(boolean needGotoHome) {
        Intent intent = new Intent(this, V3RegisterActivity.class);
        intent.putExtra("register-type", 10);
        intent.putExtra("need-goto-home", needGotoHome);
        gotoActivityFade(intent);
    }

    /**
     * Finishes this screen after starting the SMS screen, so the two sign-in screens replace each
     * other instead of stacking.
     */
    private void gotoSmsLogin(boolean needGotoHome) {
        Intent intent = new Intent(this, V3SignInBySmsActivity.class);
        intent.putExtra("register-type", 10);
        intent.putExtra("need-goto-home", needGotoHome);
        gotoActivityFade(intent);
        finish();
    }


    /**
     * Shows a progress dialog before posting. The completed, server-error and business-error
     * callbacks dismiss it.
     */
    private void signIn(String username, String password) {
        showProgressDialog(null, "登录中...");
        Map<String, String> params = new HashMap<>();
        params.put("j_username", username);
        params.put("j_password", password);
        // The device type is the fixed value "2". The address and property come from AppUtils and
        // identify this device to the server.
        params.put("device_type", "2");
        params.put("device_address", AppUtils.getUuid());
        params.put("device_property", AppUtils.getDeviceInfo());
        loginTask = new GetDataTask(1, "https://app.example/api/j_spring_security_check", false, new OnPzDataCompletedListener(this) {
            @Override
            public void onCompleted(int tag, String responseText) {
                dismissProgressDialog();
                BaseResponse baseResponse = GsonUtils.fromJsonString(responseText, BaseResponse.class);
                // The username is saved on every completed response, whatever the risk level. The
                // password is kept only if the checkbox is checked when the response arrives;
                // otherwise it is removed so initView will not refill it.
                PreferenceUtils.putValue("username", username);
                if (savePasswordCheckBox.isChecked()) {
                    PreferenceUtils.putValue("password", password);
                } else {
                    PreferenceUtils.remove("password");
                }
                // The key joins "splash" with the version code, so version code 57 marks
                // "splash57" as seen.
                PreferenceUtils.putValue("splash" + AppUtils.getVersionCode(), "seen");
                // Level 2 passes the username and raw response to the risk screen. Level 3 opens
                // SMS verification with the masked mobile. Any other level counts as a finished
                // login.
                if (baseResponse.getRiskLevel() == 2) {
                    gotoRiskLevelActivity(username, responseText);
                } else if (baseResponse.getRiskLevel() == 3) {
                    gotoRiskLevelSmsActivity(responseText, baseResponse.getMaskMobile());
                } else {
                    onStatEvent("Logined", "密码登录");
                    checkStudentMobileStatusAndGoToHome(needGotoHome);
                }
            }

            @Override
            public void onServerError(int tag, int responseType, String responseText) {
                super.onServerError(tag, responseType, responseText);
                dismissProgressDialog();
            }

            @Override
            public void onNetWorkNotAvaliable(int tag) {
                super.onNetWorkNotAvaliable(tag);
            }

            @Override
            public void onBusinessError(int tag, String responseText) {
                // The error body is first parsed as a plain BaseResponse only to read the risk
                // level. Risk levels 2 and 3 are routed exactly as on success, even though the
                // call failed.
                BaseResponse baseResponse = GsonUtils.fromJsonString(responseText, BaseResponse.class);
                dismissProgressDialog();
                AppLog.logInfo(" login onBusinessError ! " + responseText);
                if (baseResponse.getRiskLevel() == 2) {
                    gotoRiskLevelActivity(username, responseText);
                    return;
                }

                if (baseResponse.getRiskLevel() == 3) {
                    gotoRiskLevelSmsActivity(responseText, baseResponse.getMaskMobile());
                    return;
                }

                // The body is parsed again with data typed as a list of DeviceModel, to read the
                // device list.
                BaseResponse<List<DeviceModel>> listBaseResponse = GsonUtils.fromJsonStringType(responseText, new TypeToken<BaseResponse<List<DeviceModel>>>() {
                }.getType());

                List<DeviceModel> list = listBaseResponse.getData();
                // With status -1 and a list of two or more, local data for the current student is
                // cleared and the device-deletion dialog opens. Status -1 with zero or one device
                // shows nothing. Any other status, or a null list, shows the server message in a
                // warning dialog.
                if (listBaseResponse.getStatus() == -1 && list != null) {
                    if (list.size() >= 2) {
                        ValleToApplication.getInstance().clearLocalData(getStudentId());
                        showDeleteDevice("提示", list);
                    }
                } else {
                    showDialog(R.string.v2_warning_title, listBaseResponse.getMessage());
                }

            }

        });
        loginTask.post(params);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.v3_activity_sign_in;
    }

    @Override
    protected void onViewClicked(int viewId) {
        switch (viewId) {
            case R.id.btn_signin:
                // Falls back to the sign-in button when nothing has focus, so hideKeyboard always
                // gets a view.
                View currentFocus = getCurrentFocus();
                if (currentFocus == null) {
                    currentFocus = signInButton;
                }
                usernameInput.clearFocus();
                passwordInput.clearFocus();
                KeyboardUtils.hideKeyboard(currentFocus, this);

                // The network check runs before the consent check, and a false result stops the
                // click.
                if (!checkNetWorkStatus()) {
                    return;
                }

                // Sign-in is refused until the agreement box is ticked. The agreement area shakes,
                // a toast shows and the box takes focus; the WeChat button uses the same gate.
                if (!agreeCheckBox.isChecked()) {
                    AnimatorUtils.Shakeview(agreeView);
                    ToastUtils.showToastResDuration(R.string.read_legal_tip, 1);
                    agreeCheckBox.requestFocus();
                    return;
                }
                String username = usernameLayout.getEditText().getText().toString();
                String password = passwordLayout.getEditText().getText().toString();
                // Fields are validated in order and the first failure sets an error on its layout
                // and returns. The password only has to be non-empty.
                if (!ValidateUtils.alwaysValid(username)) {
                    usernameLayout.setError("请输入合法的用户名。");
                    return;
                }
                if (!ValidateUtils.isNotEmpty(password)) {
                    passwordLayout.setError("密码不能为空");
                    return;
                }

                // Turning error display off once both fields pass clears any message left over
                // from an earlier failed attempt.
                usernameLayout.setErrorEnabled(false);
                passwordLayout.setErrorEnabled(false);

                signIn(username, password);
                break;
            case R.id.tv_forget_password:
                gotoForgetPassword();
                break;
            case R.id.tv_goto_register:
                gotoRegister(needGotoHome);
                break;
            case R.id.tv_goto_sms_login:
                gotoSmsLogin(needGotoHome);
                break;
            case R.id.iv_wechat:
                if (!agreeCheckBox.isChecked()) {
                    AnimatorUtils.Shakeview(agreeView);
                    ToastUtils.showToastResDuration(R.string.read_legal_tip, 1);
                    agreeCheckBox.requestFocus();
                    return;
                }
                loginWechat();
                break;
            case R.id.iv_close:
                // Logs out and sends the message before closing, rather than just finishing.
                setLogoutAndSendMessage();
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        // The stored credentials are read before the views are bound, so they can be written into
        // the inputs below.
        String userName = PreferenceUtils.getString2("username");
        String password = PreferenceUtils.getString2("password");
        needGotoHome = getBooleanExtra2("need-goto-home");
        usernameInput = findViewById2(R.id.et_user_name);
        passwordInput = findViewById2(R.id.et_password);
        forgetPasswordView = findViewById2(R.id.tv_forget_password);
        savePasswordCheckBox = findViewById2(R.id.chk_save_password);
        signInButton = findViewById2(R.id.btn_signin);
        gotoRegisterView = findViewById2(R.id.tv_goto_register);
        wechatButton = findViewById2(R.id.iv_wechat);
        agreeView = findViewById2(R.id.v_agree);
        closeButton = findViewById2(R.id.iv_close);
        gotoSmsLoginView = findViewById2(R.id.tv_goto_sms_login);
        agreeCheckBox = findViewById(R.id.chk_agree);
        registerLegalView = findViewById2(R.id.tv_register_legal);
        buildLegalTextView(registerLegalView);
        usernameLayout = findViewById2(R.id.usernameWrapper);
        passwordLayout = findViewById2(R.id.passwordWrapper);
        // Defaults to true when the preference has never been set.
        savePassword = PreferenceUtils.getBoolean2("save_password", true);
        usernameInput.setText(userName);
        if (savePassword) {
            passwordInput.setText(password);
        }
        // When saving is off, any stored password is removed as well as not being shown.
        if (!savePassword) {
            PreferenceUtils.remove("password");
        }
        savePasswordCheckBox.setChecked(savePassword);
        // Writes the preference as soon as the box changes. signIn reads the checkbox itself when
        // the response arrives.
        savePasswordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton v, boolean isChecked) {
                PreferenceUtils.putValue("save_password", isChecked);
            }
        });

        // The agreement checkbox and legal text are not registered here, so they never reach
        // onViewClicked.
        setOnClickListeners(forgetPasswordView, signInButton, gotoRegisterView, wechatButton, gotoSmsLoginView, closeButton);
        // Agreeing sets the read flag. Disagreeing opens a second confirm with different content,
        // where agreeing sets the flag and quitting finishes the screen and restarts the app.
        if (!getReadLegal()) {
            showConfirm(
                    R.string.v2_legal_title, buildLegalTextView(R.string.v2_legal_content),
                    R.string.v2_legal_agree, R.string.v2_legal_disagree,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setReadLegal(true);
                        }
                    },
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            TextView legalTextView = buildLegalTextView(R.string.v2_legal_content_confirm);
                            showConfirm(
                                    R.string.v2_legal_title, legalTextView,
                                    R.string.v2_legal_agree, R.string.v2_legal_quit,
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            setReadLegal(true);
                                        }
                                    },
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            finish();
                                            getAppInstance().restartApp(V3SignInActivity.this);
                                        }
                                    });
                        }
                    });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 999 with RESULT_OK is handled. The raw response text from the
        // "response-text" extra is passed to handleLoginResponse.
        if (999 == requestCode && resultCode == RESULT_OK) {
            String responseText = data.getStringExtra("response-text");
            handleLoginResponse(responseText);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The back key finishes the screen, and the event still goes to super, whose result is
            // returned.
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
}
