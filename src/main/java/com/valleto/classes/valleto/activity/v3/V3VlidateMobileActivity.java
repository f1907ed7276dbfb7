/*
 * Screen that verifies the mobile number already stored for the cached student by sending an SMS
 * code and posting it back with the student id. A successful post marks the user logged in and
 * opens home. The user can instead switch to binding a new number or return to login, and the back
 * key does nothing here. The country spinner is filled from the server after its adapter is
 * created. The SMS button is throttled by a 30-second countdown timer that onDestroy cancels.
 */
package com.valleto.classes.valleto.activity.v3;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.adapter.CountryAdapter;
import com.valleto.classes.valleto.common.BaseActivity;
import com.valleto.classes.valleto.common.BaseResponseListener;
import com.valleto.classes.valleto.model.BaseResponse;
import com.valleto.classes.valleto.model.Country;
import com.valleto.classes.valleto.model.Student;
import com.valleto.classes.valleto.utils.GsonUtils;
import com.valleto.classes.valleto.utils.KeyboardUtils;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

public class V3VlidateMobileActivity extends BaseActivity {

    private Spinner mobilePrefixSpinner;
    private CountryAdapter countryAdapter;
    private Button validButton;
    private EditText smsCodeInput;

    /**
     * Read from the "need-goto-home" extra and passed on unchanged when the user goes back to
     * login.
     */
    private boolean needGotoHome;
    private TextView smsCodeButton;
    private TextView noMobileSmsText;
    private TextView backToLoginText;
    private TextView currentMobileText;
    /**
     * Kept so onDestroy can cancel a running countdown. Otherwise its ticks would keep updating
     * the button after the screen is gone.
     */
    private CountDownTimer smsTimer;

    @Override
    protected int getLayoutResId() {
        return R.layout.v3_activity_valid_mobile;
    }

    @Override
    protected void onViewClicked(int viewId) {
        // The keyboard helper needs a view, so the focused view is used when there is one, and the
        // tapped button otherwise.
        View focusedView = getCurrentFocus();
        switch (viewId) {
            case R.id.tv_get_sms_code:
                KeyboardUtils.hideKeyboard((focusedView == null ? smsCodeButton : focusedView), V3VlidateMobileActivity.this);
                requestSmsCode(); // 获取短信验证码
                break;
            case R.id.btn_valid:
                KeyboardUtils.hideKeyboard((focusedView == null ? validButton : focusedView), V3VlidateMobileActivity.this);
                // The student is read fresh from getStudentInfo, not from cachedStudent. The code
                // is trimmed of surrounding spaces before it is sent.
                bindMobile(getStudentInfo(), smsCodeInput.getText().toString().trim());
                break;
            case R.id.tv_no_mobile_sms:
                // This screen closes before the bind screen opens, so returning from there does
                // not come back to it.
                finish(); // 跳转绑定手机号
                gotoBindMobileActivity();
                break;
            case R.id.tv_back_to_login:
                gotoLoginV3(needGotoHome);
                break;
        }
    }

    /**
     * Empty body: the back key is swallowed, so the screen is left only through the "back to
     * login" and "no SMS" actions or a successful bind.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void initView() {
        // cachedStudent and backButton are inherited fields. The student must be cached before its
        // mobile is shown below.
        cachedStudent = getStudentInfo();
        setCommonTitleText("校验手机");
        needGotoHome = getBooleanExtra2("need-goto-home");
        backButton = (ImageView) findViewById2(R.id.iv_back);
        backButton.setVisibility(View.GONE);
        backToLoginText = (TextView) findViewById2(R.id.tv_back_to_login);
        smsCodeInput = (EditText) findViewById2(R.id.et_sms_code);
        smsCodeButton = (TextView) findViewById2(R.id.tv_get_sms_code);
        currentMobileText = (TextView) findViewById2(R.id.tv_current_mobile);
        // This call must come after smsCodeButton is looked up, because it dereferences that
        // field.
        setSmsButtonEnabled(true);
        validButton = (Button) findViewById2(R.id.btn_valid);
        noMobileSmsText = (TextView) findViewById2(R.id.tv_no_mobile_sms);
        currentMobileText.setText(cachedStudent.getMobile());
        // The spinner and its adapter are created before loadCountries is sent, because that
        // request's callback writes into countryAdapter.
        initMobileSpinner();
        loadCountries();
        setOnClickListeners(validButton, noMobileSmsText, smsCodeButton, backToLoginText);
    }

    private void loadCountries() {
        String url = "https://learning.example/api/nuxt/register/countries";
        sendGetRequest(url, new BaseResponseListener(V3VlidateMobileActivity.this) {
            @Override
            protected void processResponse(String responseBody) {
                Type type = new TypeToken<BaseResponse<List<Country>>>() {
                }.getType();
                BaseResponse<List<Country>> ret = (BaseResponse<List<Country>>) GsonUtils.fromJsonStringType(responseBody, type);
                List<Country> countries = ret.getData();
                // The adapter receives the server's country list as parsed. Nothing selects a
                // default entry here.
                countryAdapter.setCountries(countries);
            }
        });
    }

    private void requestSmsCode() {
        String url = "https://learning.example/api/sms/register/v2/global";
        sendGetRequest(url, new BaseResponseListener(V3VlidateMobileActivity.this) {
            @Override
            protected void processResponse(String responseBody) {
                // On success the button is disabled and dimmed for 30 seconds while a timer ticks
                // every second. For example, a tick with 29400 ms left shows "29s", since the
                // division truncates. onFinish restores the plain label and re-enables the button.
                setSmsButtonEnabled(false);
                smsTimer = new CountDownTimer(30 * 1000, 1000) {
                    public void onTick(long millisUntilFinished) {
                        smsCodeButton.setText("获取短信验证码 (" + millisUntilFinished / 1000 + "s)");
                    }

                    public void onFinish() {
                        smsCodeButton.setText("获取短信验证码");
                        setSmsButtonEnabled(true);
                    }
                }.start();
            }

            @Override
            protected void processError(String responseBody) {
                // The error body is parsed as a plain response only to show its message in a
                // warning dialog.
                BaseResponse ret = GsonUtils.fromJsonString(responseBody, BaseResponse.class);
                showDialog(R.string.v2_warning_title, ret.getMessage());
            }
        });

    }

    private void gotoBindMobileActivity() {
        Intent intent = new Intent(this, V3BindMobileActivity.class);
        // "is-register" is false because the bind screen is reached from verification, not from
        // registration.
        intent.putExtra("is-register", false);
        gotoActivityFade(intent);
    }

    private void initMobileSpinner() {
        mobilePrefixSpinner = findViewById(R.id.sp_mobile_pre);
        countryAdapter = new CountryAdapter(this);
        mobilePrefixSpinner.setAdapter(countryAdapter);
        mobilePrefixSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                countryAdapter.getItem(position);
                TextView tvCountryName = view.findViewById(R.id.tv_country_name);
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void bindMobile(Student student, String smsCode) {
        String url = "https://learning.example/api/register/v2/bindmobile";
        HashMap<String, String> params = new HashMap<>();
        // All values are sent as strings: the numeric student id is concatenated onto an empty
        // string, and "device" is a fixed value.
        params.put("smsCode", smsCode);
        params.put("studentId", "" + student.getStudentId());
        params.put("device", "2");
        sendPostRequest(url, params, new BaseResponseListener(V3VlidateMobileActivity.this) {
            @Override
            protected void processResponse(String responseBody) {
                Type type = new TypeToken<BaseResponse<Boolean>>() {
                }.getType();
                BaseResponse<Boolean> ret = (BaseResponse<Boolean>) GsonUtils.fromJsonStringType(responseBody, type);
                //不用处理返回值
                setLoginAndSendMessage();
                gotoHomeActivity();
            }

            @Override
            protected void processError(String responseBody) {
                BaseResponse ret = GsonUtils.fromJsonString(responseBody, BaseResponse.class);
                showDialog(R.string.v2_warning_title, ret.getMessage());
            }
        });
    }

    private void setSmsButtonEnabled(boolean isEnable) {
        if (isEnable) {
            // Alpha only signals the state visually. setEnabled below is what blocks further taps.
            smsCodeButton.setAlpha(1.0f);
        } else {
            smsCodeButton.setAlpha(0.6f);
        }
        smsCodeButton.setEnabled(isEnable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        if (smsTimer != null) {
            smsTimer.cancel();
        }
        super.onDestroy();
    }

}
