/*
 * Completes registration: it takes the full and local mobile numbers, plus an optional unionId and
 * nickname, from the launching intent and asks for a nickname and a password. A watcher recolours
 * three strength bars on every password edit. Tapping sign-in validates the nickname length and
 * the password's content and strength, then registerNewUser posts the account and, on success,
 * calls checkStudentMobileStatusAndGoToHome. The back icon is hidden and onBackPressed is empty,
 * so the screen is left only through that flow.
 */
package com.valleto.classes.valleto.activity.v3;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.common.BaseActivity;
import com.valleto.classes.valleto.common.BaseResponseListener;
import com.valleto.classes.valleto.common.watcher.MaxLengthWatcher;
import com.valleto.classes.valleto.model.BaseResponse;
import com.valleto.classes.valleto.utils.AesUtils;
import com.valleto.classes.valleto.utils.AppUtils;
import com.valleto.classes.valleto.utils.GsonUtils;
import com.valleto.classes.valleto.utils.KeyboardUtils;
import com.valleto.classes.valleto.utils.ValidateUtils;

import java.util.HashMap;
import java.util.Map;

public class V3SetPasswordActivity extends BaseActivity {

    @Override
    protected int getLayoutResId() {
        return R.layout.v3_activity_set_password;
    }

    private EditText passwordEditText;
    private EditText nicknameEditText;
    private Button signInButton;
    /**
     * Three bars coloured by the level from checkPasswordStrength, ranging from all gray to red,
     * yellow and green.
     */
    private TextView strengthBar1;
    private TextView strengthBar2;
    private TextView strengthBar3;
    /**
     * Full number with the country prefix; shortMobile holds the local part. V3RegisterActivity
     * supplies both as extras.
     */
    private String mobile;
    private String shortMobile;
    @Override
    protected void onViewClicked(int viewId) {
        String password;
        View focusedView;


        switch (viewId) {

            case R.id.btn_signin:
                focusedView = getCurrentFocus();
                KeyboardUtils.hideKeyboard(focusedView == null ? signInButton : focusedView, this);
                String nickName = nicknameEditText.getText().toString().trim();
                nicknameEditText.addTextChangedListener(new MaxLengthWatcher(nicknameEditText, 32));
                if (TextUtils.isEmpty(nickName)) {
                    nicknameWrapper.setError("昵称不能为空");
                    return;
                } else {
                    int len = ValidateUtils.getCharLength(nickName);
                    // A length below 4 is rejected; the message describes this limit as two
                    // Chinese characters or four characters.
                    if (len < 4) {
                        nicknameWrapper.setError("昵称不能少于两个汉字或四个字符");
                        return;
                    } else {
                        // An empty error string clears a message left by an earlier failed tap.
                        nicknameWrapper.setError("");
                    }
                }

                password = passwordEditText.getText().toString().trim();
                // Chinese characters are rejected before the strength is checked.
                if (ValidateUtils.containsChinese(password)) {
                    passwordWrapper.setError("密码不能包含汉字");
                    return;
                }

                String powerLevel = AppUtils.checkPasswordStrength(password);
                // Levels "无" and "弱" block registration; "中", "强" or any other value reaches
                // registerNewUser.
                if ("无".equals(powerLevel) || "弱".equals(powerLevel)) {
                    passwordWrapper.setError("密码强度不符合要求,8-16位大小写字母，数字，符号组合，请至少选择两种组合。");
                    return;
                } else {
                    passwordWrapper.setError("");
                    // unionId comes from the launching intent and may be null or empty, in which
                    // case registerNewUser omits it.
                    registerNewUser(mobile, shortMobile, password,unionId, nickName);
                    return;
                }

            default:
                break;
        }
    }

    @Override
    protected void initView() {
        passwordEditText = findViewById2(R.id.et_password);
        passwordWrapper = findViewById2(R.id.passwordWrapper);
        nicknameEditText = findViewById2(R.id.et_nickname);
        nicknameWrapper = findViewById2(R.id.nicknameWrapper);
        backIconView = findViewById2(R.id.iv_back);
        signInButton = findViewById2(R.id.btn_signin);
        strengthBar1 = findViewById2(R.id.tv_pass_1);
        strengthBar2 = findViewById2(R.id.tv_pass_2);
        strengthBar3 = findViewById2(R.id.tv_pass_3);
        strengthBar1.setBackgroundResource(R.color.pass_gray);
        strengthBar2.setBackgroundResource(R.color.pass_gray);
        strengthBar3.setBackgroundResource(R.color.pass_gray);
        // Hiding the back icon matches the empty onBackPressed below.
        backIconView.setVisibility(View.GONE);
        // Extras are read once here and kept in fields for the sign-in tap.
        mobile = getStringExtra2("mobile");
        shortMobile = getStringExtra2("shortMobile");
        unionId = getStringExtra2("unionId");
        String nickName = getStringExtra2("nickName");
        // Prefills the nickname only when one was passed in.
        if (!TextUtils.isEmpty(nickName)) {
            nicknameEditText.setText(nickName);
        }

        setCommonTitleText("设置密码");
        setOnClickListeners(signInButton);
        passwordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Re-evaluated after every edit, so the bars reflect the current text.
                updatePasswordStrength(s.toString());
            }
        });
    }


    private TextInputLayout passwordWrapper;
    private TextInputLayout nicknameWrapper;

    private ImageView backIconView;

    /**
     * Maps the strength level to bar colours: "无" gives all gray, "弱" a red first bar, "中" red and
     * yellow, and "强" red, yellow and green; any other value leaves the bars as they were.
     */
    private void updatePasswordStrength(String password) {
        String powerLevel = AppUtils.checkPasswordStrength(password);
        if ("无".equals(powerLevel)) {
            strengthBar1.setBackgroundResource(R.color.pass_gray);
            strengthBar2.setBackgroundResource(R.color.pass_gray);
            strengthBar3.setBackgroundResource(R.color.pass_gray);
        } else if ("弱".equals(powerLevel)) {
            strengthBar1.setBackgroundResource(R.color.pass_red);
            strengthBar2.setBackgroundResource(R.color.pass_gray);
            strengthBar3.setBackgroundResource(R.color.pass_gray);
        } else if ("中".equals(powerLevel)) {
            strengthBar1.setBackgroundResource(R.color.pass_red);
            strengthBar2.setBackgroundResource(R.color.pass_yellow);
            strengthBar3.setBackgroundResource(R.color.pass_gray);
        } else if ("强".equals(powerLevel)) {
            strengthBar1.setBackgroundResource(R.color.pass_red);
            strengthBar2.setBackgroundResource(R.color.pass_yellow);
            strengthBar3.setBackgroundResource(R.color.pass_green);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Left empty, so the Back key does nothing on this screen.
     */
    @Override
    public void onBackPressed() {

    }

    private String unionId;
    /**
     * Always true here; it is passed unchanged to checkStudentMobileStatusAndGoToHome after a
     * successful registration.
     */
    private boolean checkStudentStatus = true;

    /**
     * Shows a progress dialog and posts the full number, local number and password AES-encrypted,
     * the nickname in plain text, an optional unionId and fixed device and type values; a
     * statistics event is recorded before sending.
     */
    private void registerNewUser(final String mobile, String shortMobile, String password, String unionId, final String nickName) {
        showProgressDialog(null, "注册中...");
        Map<String, String> params = new HashMap<String, String>();
        params.put("encodeMode", "true");
        String longMoboleEncode = AesUtils.encrypt("<aes-iv-16bytes>", "<aes-key-16byte>", mobile);
        params.put("mobile", longMoboleEncode);
        String shortMobileEncode = AesUtils.encrypt("<aes-iv-16bytes>", "<aes-key-16byte>", shortMobile);
        params.put("shortMobile", shortMobileEncode);
        String passwordEncode = AesUtils.encrypt("<aes-iv-16bytes>", "<aes-key-16byte>", password);
        params.put("password", passwordEncode);
        params.put("nickName", nickName);
        if (!TextUtils.isEmpty(unionId)) {
            params.put("unionId", unionId);
        }

        // device is sent as "2" and type as "3"; concatenating with an empty string turns the ints
        // into text.
        params.put("device", 2 + "");
        params.put("type", 3 + "");

        onStatEvent("用户注册", "用户注册");
        String url = "https://learning.example/api/register/v2/newuser";
        sendPostRequest(url, params, new BaseResponseListener(this) {
            @Override
            protected void processError(String responseText) {
                // Both callbacks dismiss the progress dialog first, so it does not stay over the
                // error dialog or the next screen.
                dismissProgressDialog();
                BaseResponse baseResponse = GsonUtils.fromJsonString(responseText, BaseResponse.class);
                showDialog(R.string.v2_warning_title, baseResponse.getMessage());

            }

            @Override
            protected void processResponse(String responseText) {
                dismissProgressDialog();
                checkStudentMobileStatusAndGoToHome(checkStudentStatus);
            }
        });
    }

}
