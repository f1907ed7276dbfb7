/*
 * SMS variant of the identity check: it shows the phone suffix passed in, lets the user request a
 * code, then posts the typed code and handles the server's boolean result the same way as the
 * name-and-document screen. requestSmsCode disables the code button first. Only a successful
 * request starts a 60 second countdown, which relabels the button each second and enables it again
 * at the end; a failed request enables it at once. The countdown is kept in a field so onDestroy
 * can cancel it. Backing out logs the user out.
 */
package com.valleto.classes.valleto.activity;

import android.content.Intent;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.common.BaseActivity;
import com.valleto.classes.valleto.common.BaseResponseListener;
import com.valleto.classes.valleto.model.BaseResponse;
import com.valleto.classes.valleto.utils.AppUtils;
import com.valleto.classes.valleto.utils.GsonUtils;
import com.valleto.classes.valleto.utils.KeyboardUtils;
import com.valleto.classes.valleto.utils.ToastUtils;
import com.valleto.classes.valleto.utils.ValidateUtils;

import java.util.HashMap;
import java.util.Map;

public class RiskLevelSmsActivity extends BaseActivity {

    private Button btnSubmit;
    private TextView riskTipText;
    private TextView toolbarTitle;
    private EditText smsCodeInput;
    private TextView getSmsCodeButton;
    boolean riskCheckedFrom = false;
    String responseText;
    /**
     * Filled from the "mobile" extra and inserted into the tip text, telling the user which
     * handset receives the code.
     */
    String mobile = "";
    /**
     * Null until the first successful code request; each later success replaces it with a new
     * timer.
     */
    private CountDownTimer smsCountDownTimer;

    @Override
    protected int getLayoutResId() {
        return R.layout.v3_activity_risk_sms;
    }

    @Override
    protected void initView() {
        backButton = (ImageView) findViewById2(R.id.iv_back);
        btnSubmit = (Button) findViewById2(R.id.btn_submit);
        riskTipText = (TextView) findViewById2(R.id.tv_risk_check_sms_tip);
        toolbarTitle = (TextView) findViewById2(R.id.tv_toolbar_title);
        toolbarTitle.setText("身份验证");

        smsCodeInput = (EditText) findViewById2(R.id.et_sms_code);
        getSmsCodeButton = (TextView) findViewById2(R.id.tv_get_sms_code);
        // Starts enabled at full opacity, so a code can be requested as soon as the screen opens.
        setSmsButtonState(true);

        riskCheckedFrom = getBooleanExtra2("risk-checked-from");
        responseText = getStringExtra2("response-text");
        mobile = getStringExtra2("mobile");
        String mobileTip = "我们发现您的账号存在风险，请使用尾号为" + mobile + "的手机获取短信验证码，并输入验证码完成身份验证。";
        riskTipText.setText(mobileTip);


        setOnClickListeners(btnSubmit, getSmsCodeButton);
    }

    @Override
    public void onBackPressed() {

        // Leaving without verifying logs the user out before closing, so no RESULT_OK is set on
        // this path.
        setLogoutAndSendMessage();
        finish();
    }

    @Override
    protected void onViewClicked(int id) {
        // The focused view is captured for both buttons but is only used when hiding the keyboard
        // before a code request.
        View view = getCurrentFocus();
        if (id == R.id.btn_submit) {
            // Taps within 2000 ms of the previous one are ignored, so one code is not submitted
            // twice.
            if (AppUtils.isFastClickWithin(2000L)) {
                return;
            }
            verifySmsCode();
        } else if (id == R.id.tv_get_sms_code) {//获取短信验证码
            KeyboardUtils.hideKeyboard(view == null ? getSmsCodeButton : view, this);
            requestSmsCode();
        }
    }

    private void verifySmsCode(){
        View view = getCurrentFocus();
        KeyboardUtils.hideKeyboard(view == null ? btnSubmit : view, this);
        // Trimmed, so input made only of spaces counts as empty and shows the toast instead of
        // sending a request.
        String smscode = smsCodeInput.getText().toString().trim();
        if (ValidateUtils.isNullOrEmpty(smscode)) {
            ToastUtils.showToast("请输入短信验证码");
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("smsCode", smscode);
        // Stays disabled until one of the two callbacks below runs.
        btnSubmit.setEnabled(false);
        sendPostJson("https://service.example/api//register/v2/exclude/checkmobile", params, new BaseResponseListener(this) {
            @Override
            protected void processResponse(String response) {
                // Enabled again before parsing, so the user can retry whatever the outcome.
                btnSubmit.setEnabled(true);
                BaseResponse<Boolean> result = GsonUtils.fromJsonStringType(response, new TypeToken<BaseResponse<Boolean>>() {
                }.getType());
                if (result.getData()) {//成功
                    if (riskCheckedFrom) {
                        handleWechatResponse(responseText);
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("risk-checked", true);
                        intent.putExtra("response-text", responseText);
                        setResult(RESULT_OK, intent);
                        finish();
                    }

                } else {//失败
                    showDialog(R.string.warning_title, result.getMessage());
                    btnSubmit.setEnabled(true);
                }
            }

            @Override
            protected void processError(String response) {
                btnSubmit.setEnabled(true);

                // Error bodies are parsed as a plain BaseResponse only to show the server message
                // in a dialog.
                BaseResponse result = GsonUtils.fromJsonString(response, BaseResponse.class);
                showDialog(R.string.v2_warning_title, result.getMessage());
            }
        });
    }

    private void requestSmsCode() {

        // Disabled and dimmed before the request, so repeated taps cannot ask for several codes
        // while waiting.
        setSmsButtonState(false);

        sendGetRequest("https://service.example/api/sms/register/v2/global", new BaseResponseListener(this) {
            @Override
            protected void processResponse(String response) {
                // The timer runs 60 * 1000 ms with 1000 ms ticks. For example, with 42500 ms left
                // the label shows 42s, because integer division truncates.
                smsCountDownTimer = new CountDownTimer(60 * 1000, 1000) {

                    @Override
                    public void onTick(long millisUntilFinished) {

                        getSmsCodeButton.setText("获取短信验证码 (" + millisUntilFinished / 1000 + "s)");
                    }

                    @Override
                    public void onFinish() {
                        getSmsCodeButton.setText("获取短信验证码");
                        setSmsButtonState(true);
                    }
                }.start();
            }

            @Override
            protected void processError(String response) {
                setSmsButtonState(true);

                BaseResponse result = GsonUtils.fromJsonString(response, BaseResponse.class);
                showDialog(R.string.v2_warning_title, result.getMessage());
            }
        });
    }

    private void setSmsButtonState(boolean enabled) {
        // Alpha 1 when enabled and 0.6 when disabled, so the look matches whether the button can
        // be tapped.
        if (enabled) {
            getSmsCodeButton.setAlpha(1f);
        } else {
            getSmsCodeButton.setAlpha(0.6f);
        }
        getSmsCodeButton.setEnabled(enabled);
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops onTick and onFinish from touching the button after the activity is
        // destroyed.
        if (smsCountDownTimer != null) {
            smsCountDownTimer.cancel();
        }
        super.onDestroy();
    }

}
