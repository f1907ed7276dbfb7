/*
 * Links an existing email account to the WeChat user whose profile is stored under
 * "wechat-userInfo". The form is checked locally, then the email and password are posted, and a
 * failure shows the server's message in a toast. On success the returned student is saved as the
 * user info. The raw response is then handed to the confirmation screen, which parses it again.
 */
package com.valleto.classes.valleto.activity.v2;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.reflect.TypeToken;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.common.BaseActivity;
import com.valleto.classes.valleto.common.BaseResponseListener;
import com.valleto.classes.valleto.model.BaseResponse;
import com.valleto.classes.valleto.model.Student;
import com.valleto.classes.valleto.model.wechat.WechatResponse;
import com.valleto.classes.valleto.model.wechat.WechatUser;
import com.valleto.classes.valleto.utils.AppLog;
import com.valleto.classes.valleto.utils.GsonUtils;
import com.valleto.classes.valleto.utils.KeyboardUtils;
import com.valleto.classes.valleto.utils.PreferenceUtils;
import com.valleto.classes.valleto.utils.ToastUtils;
import com.valleto.classes.valleto.utils.ValidateUtils;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class V2WechatBindActivity extends BaseActivity {
    private Button bindButton;
    private TextInputLayout emailLayout, passwordLayout;
    private EditText emailEdit, passwordEdit;
    private TextView nameText;

    @Override
    protected void onViewClicked(int id) {
        switch (id) {
            case R.id.btn_bind:
                String email = emailEdit.getText().toString();
                String password = passwordEdit.getText().toString();

                // The keyboard is hidden first, whatever the validation outcome.
                KeyboardUtils.hideKeyboard(getCurrentFocus(), this);
                // Email is checked before password, so each tap sets an error only on the first
                // field that fails.
                if (!ValidateUtils.isEmail(email)) {
                    emailLayout.setError("请输入合法的邮箱。");
                    return;
                }

                if (!ValidateUtils.isNotEmpty(password)) {
                    passwordLayout.setError("密码不能为空");
                    return;
                }
                // Error display is turned off only once both fields pass.
                emailLayout.setErrorEnabled(false);
                passwordLayout.setErrorEnabled(false);

                //绑定账号
                bindAccount(email, password);
                break;
        }
    }

    @Override
    protected void initView() {
        bindButton = (Button) findViewById2(R.id.btn_bind);
        emailLayout = (TextInputLayout) findViewById2(R.id.ti_email);
        passwordLayout = (TextInputLayout) findViewById2(R.id.ti_password);
        emailEdit = (EditText) findViewById2(R.id.et_email);
        passwordEdit = (EditText) findViewById2(R.id.et_password);
        nameText = (TextView) findViewById2(R.id.tv_wechat_name);

        setOnClickListeners(bindButton);

        //微信用户信息
        String userInfoJson = PreferenceUtils.getString2("wechat-userInfo");
        // Reads the WeChat profile saved as JSON under "wechat-userInfo"; only its nickname is
        // shown here.
        WechatUser user = GsonUtils.fromJsonString(userInfoJson, WechatUser.class);

        nameText.setText("Hi , " + user.getNickname());
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.v2_activity_wechat_bind;
    }

    private void bindAccount(String email, String password) {
        String url = "https://learning.example/api/register/v2/mobile/bind";
        // The map carries the two request parameters, email and password.
        Map<String, String> map = new HashMap<>();
        map.put("email", email);
        map.put("password", password);

        sendPostRequest(url, map, new BaseResponseListener(this) {

            @Override
            protected void processError(String responseText) {
                AppLog.logInfo("WechatBindActivity","responseText =  " + responseText);
                Type type = new TypeToken<BaseResponse<WechatResponse>>(){}.getType();
                BaseResponse<WechatResponse> response = GsonUtils.fromJsonStringType(responseText, type);
                ToastUtils.showToast(response.getMessage());
            }

            //绑定成功，保存学生信息后跳转到确认页面
            @Override
            protected void processResponse(String responseText) {
                AppLog.logInfo("WechatBindActivity","responseText =  " + responseText);
                Type type = new TypeToken<BaseResponse<WechatResponse>>(){}.getType();

                BaseResponse<WechatResponse> response = GsonUtils.fromJsonStringType(responseText, type);

                // The student inside the bind result is wrapped in its own BaseResponse<Student>
                // before being stored as the user info.
                Student studentEntity = response.getData().getStudentEntity();
                BaseResponse<Student> studentResponse = new BaseResponse<>();
                studentResponse.setData(studentEntity);

                //保存用户信息
                PreferenceUtils.saveUserInfo(GsonUtils.toJson(studentResponse));

                Intent intent = new Intent(V2WechatBindActivity.this, V2WechatConfirmActivity.class);
                // The whole response text is forwarded so the next screen can read the device list
                // from it.
                intent.putExtra("response-text", responseText);
                gotoActivity(intent);
            }
        });
    }

}
