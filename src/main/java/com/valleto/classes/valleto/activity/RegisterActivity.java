/*
 * Validates an email, nickname, password and captcha, then posts a registration whose extra fields
 * depend on the "register-type" intent extra. Type 10 saves the email and password to preferences
 * and opens HomeActivity on success. Type 11 adds the unionid of a WeChat user stored in
 * preferences and opens WechatConfirmActivity instead. On failure the server's message is parsed
 * and shown as a toast. The captcha image loads on start and reloads each time it is tapped.
 */
package com.valleto.classes.valleto.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.android.volley.toolbox.NetworkImageView;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.reflect.TypeToken;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.common.BaseActivity;
import com.valleto.classes.valleto.common.BaseResponseListener;
import com.valleto.classes.valleto.model.BaseResponse;
import com.valleto.classes.valleto.model.Student;
import com.valleto.classes.valleto.model.wechat.WechatUser;
import com.valleto.classes.valleto.utils.GsonUtils;
import com.valleto.classes.valleto.utils.KeyboardUtils;
import com.valleto.classes.valleto.utils.PreferenceUtils;
import com.valleto.classes.valleto.utils.ToastUtils;
import com.valleto.classes.valleto.utils.ValidateUtils;
import com.valleto.classes.valleto.utils.image.loader.ImageCacheManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 注册新用户
 *
 */
public class RegisterActivity extends BaseActivity {

    private Button signInButton;
    private TextInputLayout emailLayout;
    private TextInputLayout nickNameLayout;
    private TextInputLayout passwordLayout;
    private TextInputLayout captchaLayout;
    private EditText emailInput;
    private EditText nickNameInput;
    private EditText passwordInput;
    private EditText captchaInput;
    private AppCompatCheckBox agreeCheckBox;
    private TextView legalText;

    private NetworkImageView captchaImage;
    /**
     * Parsed from the "wechat-userInfo" preference in initView; only register type 11 reads it.
     */
    private WechatUser wechatUser;
    /**
     * Set from the "register-type" extra. Values other than 10 and 11 still post a request, but a
     * success then opens no screen.
     */
    private int registerType;

    /**
     * 客户端请求注册新用户
     *
     * @param email    邮件 作为用户名
     * @param password 密码
     * @param captcha  验证码
     */
    private void register(final String email, final String password, String nickName, String captcha) {
        // 发送注册请求到服务端
        Map<String, String> map = new HashMap<>();
        // Type 10 sends no extra field; type 11 adds the unionid. Either way, "device" carries the
        // type as text, such as "11".
        if (10 == registerType) {
        } else if (11 == registerType) {
            map.put("unionid", wechatUser.getUnionid());
        }
        map.put("device", "" + registerType);
        map.put("email", email);
        map.put("nickname", nickName);
        map.put("password", password);
        map.put("captcha", captcha);

        String url = "https://courses.example/api/register/v2/mobile";
        sendPostRequest(url, map, new BaseResponseListener(this) {
            @Override
            protected void processError(String rawError) {
                // The error body is parsed as a BaseResponse only to show its message to the user.
                BaseResponse<Student> response = (BaseResponse<Student>) GsonUtils.fromJsonStringType(rawError, new TypeToken<BaseResponse<Student>>() {
                }.getType());
                ToastUtils.showToast(response.getMessage());
                return;
            }

            @Override
            protected void processResponse(String rawResponse) {
                BaseResponse<String> response = (BaseResponse<String>) GsonUtils.fromJsonStringType(rawResponse, new TypeToken<BaseResponse<String>>() {
                }.getType());
                // Each success branch finishes this screen before opening the next, so back does
                // not return to the form.
                if (10 == registerType) {
                    // 用户名密码注册, 保存用户用户密码登录
                    finish();
                    // Saves the credentials just registered under these preference keys.
                    PreferenceUtils.putValue("username", email);
                    PreferenceUtils.putValue("password", password);
                    Intent intent = new Intent(RegisterActivity.this, HomeActivity.class);
                    gotoActivity(intent);
                } else if (11 == registerType) {
                    // 微信扫码注册
                    finish();
                    Intent intent = new Intent(RegisterActivity.this, WechatConfirmActivity.class);
                    gotoActivity(intent);
                }
            }
        });
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_register;
    }

    @Override
    protected void onViewClicked(int viewId) {
        // The checks run in order: email, nickname, password, captcha, agreement. The first
        // failure shows its message and stops, and earlier field errors stay visible until a
        // submit passes every check.
        if (viewId == R.id.btn_signin) {
            String email = emailInput.getText().toString();
            String nickName = nickNameInput.getText().toString();
            String password = passwordInput.getText().toString();
            String captcha = captchaInput.getText().toString();

            // 隐藏屏幕键盘
            KeyboardUtils.hideKeyboard(getCurrentFocus(), this);

            if (!ValidateUtils.isEmail(email)) {
                emailLayout.setError("请输入合法的邮箱。");
                return;
            }

            if (TextUtils.isEmpty(nickName)) {
                nickNameLayout.setError("昵称不能为空");
                return;
            }

            if (!ValidateUtils.isNotEmpty(password)) {
                passwordLayout.setError("密码不能为空");
                return;
            }
            if (TextUtils.isEmpty(captcha)) {
                captchaLayout.setError("验证码不能为空");
                return;
            }
            if (!agreeCheckBox.isChecked()) {
                ToastUtils.showToast("请阅读并同意《示例平台服务协议》");
                return;
            }

            // Field errors are cleared only once every check has passed, right before the request
            // is sent.
            emailLayout.setErrorEnabled(false);
            nickNameLayout.setErrorEnabled(false);
            passwordLayout.setErrorEnabled(false);
            captchaLayout.setErrorEnabled(false);

            register(email, password, nickName, captcha);
        }

    }

    @Override
    protected void initView() {
        // registerType is read before the other setup, since it decides the request fields and
        // where a success leads.
        registerType = getIntExtra2("register-type");

        signInButton = findViewById2(R.id.btn_signin);
        emailLayout = findViewById2(R.id.ti_email);
        nickNameLayout = findViewById2(R.id.ti_nick_name);
        passwordLayout = findViewById2(R.id.ti_password);
        captchaLayout = findViewById2(R.id.ti_captcha);

        emailInput = findViewById2(R.id.et_email);
        nickNameInput = findViewById2(R.id.et_user_name);
        passwordInput = findViewById2(R.id.et_password);
        captchaInput = findViewById2(R.id.et_captcha);

        captchaImage = findViewById2(R.id.iv_captcha);
        agreeCheckBox = findViewById2(R.id.chk_agree);
        legalText = findViewById2(R.id.tv_register_legal);

        setOnClickListeners(signInButton);
        wechatUser = (WechatUser) GsonUtils.fromJsonString(PreferenceUtils.getString2("wechat-userInfo"), WechatUser.class);
        captchaImage.setDefaultImageResId(R.drawable.captcha);
        // The first load uses the bare URL; the tap handler adds a timestamp so each URL differs
        // and the image loader fetches a new captcha instead of a cached one.
        captchaImage.setImageUrl("https://courses.example/api/captcha", ImageCacheManager.getInstance().getImageLoader());
        captchaImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String captchaUrl = "https://courses.example/api/captcha" + "?timestamp=" + System.currentTimeMillis();
                captchaImage.setImageUrl(captchaUrl, ImageCacheManager.getInstance().getImageLoader());
            }
        });

        legalText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RegisterActivity.this, LegalActivity.class);
                gotoActivity(intent);
            }
        });

    }
}
