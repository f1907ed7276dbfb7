/*
 * Binds a WeChat login to an existing account. After the email and password pass local checks,
 * they are posted as form parameters. On success the returned student entity is saved as the
 * stored user info, and the full response text is forwarded to WechatConfirmActivity. On error the
 * body is parsed and the server message is shown in a toast.
 */
package com.valleto.classes.valleto.activity;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.reflect.TypeToken;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.common.BaseActivity;
import com.valleto.classes.valleto.common.BaseResponseListener;
import com.valleto.classes.valleto.model.BaseResponse;
import com.valleto.classes.valleto.model.Student;
import com.valleto.classes.valleto.model.wechat.WechatResponse;
import com.valleto.classes.valleto.utils.AppLog;
import com.valleto.classes.valleto.utils.GsonUtils;
import com.valleto.classes.valleto.utils.KeyboardUtils;
import com.valleto.classes.valleto.utils.PreferenceUtils;
import com.valleto.classes.valleto.utils.ToastUtils;
import com.valleto.classes.valleto.utils.ValidateUtils;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class WechatBindActivity extends BaseActivity {

    private Button btnBind;
    private TextInputLayout emailWrapper;
    private TextInputLayout passwordWrapper;
    private EditText emailInput;
    private EditText passwordInput;

    @Override
    protected void onViewClicked(final int id) {
        if (id == R.id.btn_bind) {
            String email = emailInput.getText().toString();
            String password = passwordInput.getText().toString();

            // The keyboard is hidden before validation, so the error shown under a field is not
            // covered.
            KeyboardUtils.hideKeyboard(getCurrentFocus(), this);

            // The email is checked for format, not only presence. The first failing check sets its
            // error and returns before any request is made.
            if (!ValidateUtils.isEmail(email)) {
                emailWrapper.setError("请输入合法的邮箱。");
                return;
            }
            if (!ValidateUtils.isNotEmpty(password)) {
                passwordWrapper.setError("密码不能为空");
                return;
            }
            // Both errors are cleared only once both checks pass.
            emailWrapper.setErrorEnabled(false);
            passwordWrapper.setErrorEnabled(false);
            bindWechatAccount(email, password);
        }
    }

    private void bindWechatAccount(String email, String password) {

        // Sent through sendPostRequest as a map of strings, unlike the JSON posts used on the risk
        // screens.
        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("password", password);
        sendPostRequest("https://service.example/api/register/v2/mobile/bind", params, new BaseResponseListener(this) {
            @Override
            protected void processError(String response) {
                AppLog.logInfo("WechatBindActivity", "responseText =  " + response);
                //显示错误提醒值
                Type type = new TypeToken<BaseResponse<WechatResponse>>() {
                }.getType();
                BaseResponse<WechatResponse> result = GsonUtils.fromJsonStringType(response, type);
                ToastUtils.showToast(result.getMessage());
            }

            @Override
            protected void processResponse(String response) {
                AppLog.logInfo("WechatBindActivity", "responseText =  " + response);
                Type type = new TypeToken<BaseResponse<WechatResponse>>() {
                }.getType();
                BaseResponse<WechatResponse> result = GsonUtils.fromJsonStringType(response, type);
                // Only the student entity is kept; it is wrapped in a new BaseResponse and then
                // serialised for saveUserInfo.
                Student student = result.getData().getStudentEntity();
                BaseResponse<Student> data = new BaseResponse<>();
                data.setData(student);
                PreferenceUtils.saveUserInfo(GsonUtils.toJson(data));

                Intent intent = new Intent(WechatBindActivity.this, WechatConfirmActivity.class);
                // The raw response is passed on because the confirm screen parses the device list
                // from it again.
                intent.putExtra("response-text", response);
                gotoActivity(intent);
            }
        });
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_wechat_bind;
    }

    @Override
    protected void initView() {
        btnBind = (Button) findViewById2(R.id.btn_bind);
        emailWrapper = (TextInputLayout) findViewById2(R.id.ti_email);
        passwordWrapper = (TextInputLayout) findViewById2(R.id.ti_password);
        emailInput = (EditText) findViewById2(R.id.et_email);
        passwordInput = (EditText) findViewById2(R.id.et_password);
        setOnClickListeners(btnBind);
    }
}
