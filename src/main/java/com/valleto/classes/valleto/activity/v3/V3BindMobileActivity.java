/*
 * Binds a mobile number in three flows chosen by intent extras: WeChat sign-up, plain
 * registration, or binding the current student's account. The user picks a country from a spinner
 * that loadCountries fills, types a number, asks for an SMS code and then submits. Before sending
 * an SMS code for the binding flow, checkMobileBound first checks whether the number is already
 * bound. Every POST encrypts the numbers with AesUtils and builds the full mobile by joining the
 * country number and the typed digits with nothing between them. Success either opens
 * V3SetPasswordActivity or logs in and returns home. mCountDownTimer is also the resend lock,
 * since text changes cannot re-enable the send button while it is set.
 */
package com.valleto.classes.valleto.activity.v3;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.adapter.CountryAdapter;
import com.valleto.classes.valleto.api.ApiUrls;
import com.valleto.classes.valleto.common.BaseActivity;
import com.valleto.classes.valleto.common.BaseResponseListener;
import com.valleto.classes.valleto.model.BaseResponse;
import com.valleto.classes.valleto.model.Country;
import com.valleto.classes.valleto.utils.AesUtils;
import com.valleto.classes.valleto.utils.GsonUtils;
import com.valleto.classes.valleto.utils.KeyboardUtils;
import com.valleto.classes.valleto.utils.NetworkUtils;
import com.valleto.classes.valleto.utils.ToastUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class V3BindMobileActivity extends BaseActivity {

    private TextView backToLoginView;
    private Button submitButton;
    private TextView getSmsCodeButton;
    private EditText phoneEditText;
    private EditText smsCodeEditText;
    private CountryAdapter countryAdapter;
    private Spinner countrySpinner;
    /**
     * Read from the "cant-back" extra; -1 hides the back button and makes onBackPressed ignore the
     * back key.
     */
    private int backLockFlag;
    private boolean fromWechat = false;
    private String unionId = "";
    private String nickName = "";
    /**
     * Starts true but is always overwritten from the "is-register" extra in initView.
     */
    private boolean isRegister = true;
    /**
     * Set only while the 60-second resend countdown runs; onFinish sets it back to null.
     */
    private CountDownTimer mCountDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    protected void onDestroy() {
        // Cancelling stops the timer's tick and finish callbacks from touching this activity's
        // views after it is gone.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
        super.onDestroy();
    }

    /**
     * Binding flow for a logged-in student. It sends encodeMode "true", both the encrypted bare
     * number and the encrypted full number, the SMS code, the student id as text and device "2".
     * On success it marks the user logged in and goes home; on error it shows the server's
     * message.
     */
    private void bindMobile(final String countryNumber, final String shortMobile, final String smsCode, final int memberId) {
        final Map<String, String> params = new HashMap<>();
        params.put("encodeMode", "true");
        final String finalMobile = AesUtils.encrypt("CRYPTO_SECRET_01", "CRYPTO_SECRET_02", shortMobile);
        params.put("shortMobile", finalMobile);
        // The full number is countryNumber followed directly by shortMobile, for example "86" and
        // "13800000000" give "8613800000000", and is encrypted before sending.
        final String mobile = AesUtils.encrypt("CRYPTO_SECRET_01", "CRYPTO_SECRET_02", countryNumber + shortMobile);
        params.put("mobile", mobile);
        params.put("smsCode", smsCode);
        final String studentId = "" + memberId;
        params.put("studentId", studentId);
        params.put("device", "2");
        final String url = "https://learning-portal.example/api/register/v2/bindmobile";
        sendPostRequest(url, params, new BaseResponseListener(this) {

            @Override
            protected void processError(String response) {
                // The error body is parsed as a plain BaseResponse just to read its message for
                // the dialog.
                BaseResponse<String> errorResponse = GsonUtils.fromJsonString(response, BaseResponse.class);
                showDialog(R.string.v2_warning_title, errorResponse.getMessage());
            }

            @Override
            protected void processResponse(String response) {
                BaseResponse<Boolean> phoneBound = GsonUtils.fromJsonStringType(response, new TypeToken<BaseResponse<Boolean>>() {}.getType());
                //已经登陆
                setLoginAndSendMessage();
                gotoHomeActivity();
            }
        });
    }

    /**
     * The exists check uses the full number. It sends an SMS code only when the server's data is
     * false (not yet bound); otherwise a dialog says the number is already bound.
     */
    private void checkMobileBound(final String countryNumber, final String mobile) {
        final String url = ApiUrls.buildCheckExistUrl(countryNumber + mobile);
        sendGetRequest(url, new BaseResponseListener(this) {
            @Override
            protected void processResponse(String response) {
                BaseResponse<Boolean> phoneBound = GsonUtils.fromJsonStringType(response, new TypeToken<BaseResponse<Boolean>>() {}.getType());
                if (!phoneBound.getData()) {
                    sendSmsCode(countryNumber + mobile);
                } else {
                    showDialog(R.string.v2_warning_title, "您输入的手机号已被绑定，请使用该手机直接登录或绑定其它手机号。");
                }
            }
        });
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.v3_activity_bind_mobile;
    }


    @Override
    public void onBackPressed() {
        // With back locked (-1) the key press is swallowed, so the user must finish binding or use
        // the back-to-login link.
        if (-1 == backLockFlag) {
            return;
        }
        super.onBackPressed();
    }

    private void loadCountries() {
        // Fills the spinner adapter with the server's country list. Until it arrives the spinner
        // has no selection, and both click paths return early on a null country.
        sendGetRequest("https://learning-portal.example/api/nuxt/register/countries", new BaseResponseListener(this) {
            @Override
            protected void processResponse(String response) {
                BaseResponse<List<Country>> countryResponse = GsonUtils.fromJsonStringType(response, new TypeToken<BaseResponse<List<Country>>>() {
                }.getType());
                List<Country> countries = countryResponse.getData();
                countryAdapter.setCountries(countries);
            }
        });
    }

    @Override
    protected void initView() {
        setCommonTitleText("绑定手机");
        isRegister = getBooleanExtra2("is-register");
        backButton = (ImageView) findViewById2(R.id.iv_back);
        fromWechat = getBooleanExtra2("from-wechat");
        if (fromWechat) {
            unionId = getStringExtra2("unionId");
            nickName = getStringExtra2("nickName");
        }
        backLockFlag = getIntExtra2("cant-back");
        if (-1 == backLockFlag) {
            backButton.setVisibility(View.GONE);
        } else {
            backButton.setVisibility(View.VISIBLE);
        }
        submitButton = (Button) findViewById2(R.id.btn_signin);
        getSmsCodeButton = (TextView) findViewById2(R.id.tv_get_sms_code);
        // Starts disabled; the text watcher enables it once the number is longer than four
        // characters.
        setSendCodeEnabled(false);
        backToLoginView = (TextView) findViewById2(R.id.tv_back_to_login);
        phoneEditText = (EditText) findViewById2(R.id.et_mobile_no);
        smsCodeEditText = (EditText) findViewById2(R.id.et_sms_code);

        phoneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Example: typing a fifth character enables sending, unless a countdown is
                // running. Deleting down to four or fewer disables it, even during a countdown,
                // and onFinish later re-enables it whatever the length.
                if (charSequence.length() > 4) {
                    if (mCountDownTimer == null) {
                        setSendCodeEnabled(true);
                    }
                } else {
                    setSendCodeEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {}
        });

        setupCountrySpinner();
        loadCountries();

        setOnClickListeners(getSmsCodeButton, submitButton, backToLoginView);
    }

    /**
     * Disables the send button at once so repeat taps send nothing. An error re-enables it and
     * shows the server message. Success starts a 60-second countdown that ticks once a second.
     * Plain registration (not WeChat) uses the unique-number SMS endpoint; every other flow uses
     * the v2 one.
     */
    private void sendSmsCode(final String shortMobile) {
        setSendCodeEnabled(false);
        String url;
        if (isRegister && !fromWechat) {
            url = ApiUrls.buildSmsUniqueEncodeUrl();
        } else {
            url = ApiUrls.buildSmsV2EncodeUrl();
        }
        final Map<String, String> params = new HashMap<>();
        final String finalMobile = AesUtils.encrypt("CRYPTO_SECRET_01", "CRYPTO_SECRET_02", shortMobile);
        params.put("mobile", finalMobile);
        sendPostRequest(url, params, new BaseResponseListener(this) {

            @Override
            protected void processError(String response) {
                setSendCodeEnabled(true);
                BaseResponse<String> errorResponse = GsonUtils.fromJsonString(response, BaseResponse.class);
                showDialog(R.string.v2_warning_title, errorResponse.getMessage());
            }

            @Override
            protected void processResponse(String response) {
                mCountDownTimer = new CountDownTimer(60 * 1000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Integer division floors the seconds, for example 59999 ms left shows
                        // "59s".
                        getSmsCodeButton.setText("获取短信验证码 (" + millisUntilFinished / 1000 + "s)");
                    }

                    @Override
                    public void onFinish() {
                        mCountDownTimer = null;
                        getSmsCodeButton.setText("获取短信验证码");
                        setSendCodeEnabled(true);
                    }
                };
                mCountDownTimer.start();
            }
        });
    }

    @Override
    protected void onViewClicked(int id) {
        // The focused view, if any, is used to hide the keyboard; otherwise the tapped button
        // stands in.
        View view = getCurrentFocus();
        switch (id) {
            case R.id.tv_get_sms_code:
                KeyboardUtils.hideKeyboard((view == null) ? getSmsCodeButton : view, this);
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    ToastUtils.showToastRes(R.string.network_not_available);
                    return;
                }
                final Country country = (Country) countrySpinner.getSelectedItem();
                if (country == null) {
                    return;
                }
                final String mobileNumberTemp = phoneEditText.getText().toString().trim();
                if (!isNumberic(mobileNumberTemp)) {
                    ToastUtils.showToast("非法的手机号");
                    return;
                }
                // Only the binding flow checks whether the number is already bound; registration
                // flows request the code directly.
                if (!isRegister) {
                    checkMobileBound(country.getCountryNumber(), mobileNumberTemp);
                } else {
                    sendSmsCode(country.getCountryNumber() + mobileNumberTemp);
                }
                break;
            case R.id.btn_signin:
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    ToastUtils.showToastRes(R.string.network_not_available);
                    return;
                }
                KeyboardUtils.hideKeyboard((view == null) ? submitButton : view, this);
                final Country country2 = (Country) countrySpinner.getSelectedItem();
                if (country2 == null) {
                    return;
                }
                final String mobileNumber = phoneEditText.getText().toString().trim();
                if (!isNumberic(mobileNumber)) {
                    ToastUtils.showToast("非法的手机号！");
                    return;
                }
                final String smsCode = smsCodeEditText.getText().toString().trim();
                // The code must pass isNumberic and have at least six characters, so "12345" is
                // rejected before any request.
                if (!isNumberic(smsCode) || smsCode.length() < 6) {
                    ToastUtils.showToast("非法的验证码！");
                    return;
                }

                // fromWechat is checked first, so a WeChat sign-up takes the WeChat precheck even
                // when isRegister is also true.
                if (fromWechat) {
                    precheckWechatMobile(country2.getCountryNumber(), mobileNumber, smsCode, unionId);
                } else if (isRegister) {
                    precheckMobile(country2.getCountryNumber(), mobileNumber, smsCode);
                } else {
                    int memberId = getStudentId();
                    bindMobile(country2.getCountryNumber(), mobileNumber, smsCode, memberId);
                }

                break;
            case R.id.tv_back_to_login:
                // Logs out and returns home instead of binding.
                setLogoutAndSendMessage();
                gotoHomeActivity();
                break;
        }
    }

    /**
     * Registration precheck with the encrypted full and bare numbers and the SMS code. On success
     * it opens the set-password screen with both plain numbers and finishes this activity, so back
     * does not return here.
     */
    private void precheckMobile(String countryNumber, String mobileNumber, String smsCode) {
        final Map<String, String> params = new HashMap<>();
        params.put("encodeMode", "true");
        String finalMobile = AesUtils.encrypt("CRYPTO_SECRET_01", "CRYPTO_SECRET_02", countryNumber + mobileNumber);
        params.put("mobile", finalMobile);
        finalMobile = AesUtils.encrypt("CRYPTO_SECRET_01", "CRYPTO_SECRET_02",  mobileNumber);
        params.put("shortMobile", finalMobile);
        params.put("smsCode", smsCode);
        final String url = "https://learning-portal.example/api/register/v2/mobile/precheck";
        sendPostRequest(url, params, new BaseResponseListener(this) {
            @Override
            protected void processError(String response) {
                BaseResponse<String> errorResponse = GsonUtils.fromJsonString(response, BaseResponse.class);
                showDialog(R.string.v2_warning_title, errorResponse.getMessage());
            }

            @Override
            protected void processResponse(String response) {
                Intent intent = new Intent(V3BindMobileActivity.this, V3SetPasswordActivity.class);
                if (fromWechat) {
                    intent.putExtra("unionId", unionId);
                }
                intent.putExtra("mobile", countryNumber + mobileNumber);
                intent.putExtra("shortMobile", mobileNumber);
                gotoActivityFade(intent);
                V3BindMobileActivity.this.finish();
            }
        });
    }

    /**
     * WeChat precheck that also sends the unionId. Data "1" opens the set-password screen with the
     * unionId, nickname and numbers. Data "2" means the account is ready, so it logs in and goes
     * home. Any other value shows the server message.
     */
    private void precheckWechatMobile(String countryNumber, final String mobileNumber, String smsCode, final String unionId) {
        final Map<String, String> params = new HashMap<>();
        params.put("encodeMode", "true");
        String finalMobile = AesUtils.encrypt("CRYPTO_SECRET_01", "CRYPTO_SECRET_02", countryNumber + mobileNumber);
        params.put("mobile", finalMobile);
        finalMobile = AesUtils.encrypt("CRYPTO_SECRET_01", "CRYPTO_SECRET_02",  mobileNumber);
        params.put("shortMobile", finalMobile);
        params.put("smsCode", smsCode);
        params.put("unionId", unionId);
        final String url = "https://learning-portal.example/api/register/v2/wechat/precheck";
        sendPostRequest(url, params, new BaseResponseListener(this) {
            @Override
            protected void processError(String response) {
                BaseResponse<String> errorResponse = GsonUtils.fromJsonString(response, BaseResponse.class);
                showDialog(R.string.v2_warning_title, errorResponse.getMessage());
            }

            @Override
            protected void processResponse(String response) {
                BaseResponse<String> precheckResponse = GsonUtils.fromJsonStringType(response, new TypeToken<BaseResponse<String>>() {
                }.getType());
                if ("1".equals(precheckResponse.getData())) {
                    Intent intent = new Intent(V3BindMobileActivity.this, V3SetPasswordActivity.class);
                    if (fromWechat) {
                        intent.putExtra("unionId", unionId);
                        intent.putExtra("nickName", nickName);
                    }
                    intent.putExtra("mobile", countryNumber + mobileNumber);
                    intent.putExtra("shortMobile", mobileNumber);
                    gotoActivityFade(intent);
                    V3BindMobileActivity.this.finish();
                } else if ("2".equals(precheckResponse.getData())) {
                    //已经登陆
                    setLoginAndSendMessage();
                    gotoHomeActivity();
                } else {
                    showDialog(R.string.v2_warning_title, precheckResponse.getMessage());
                }
            }
        });
    }

    /**
     * A disabled button is dimmed to 60% opacity, and an enabled one is fully opaque.
     */
    private void setSendCodeEnabled(boolean flag) {
        if (flag) {
            getSmsCodeButton.setAlpha(1.0f);
        } else {
            getSmsCodeButton.setAlpha(0.6f);
        }
        getSmsCodeButton.setEnabled(flag);
    }

    private void setupCountrySpinner() {
        // The adapter starts empty and gets its countries from loadCountries.
        countrySpinner = findViewById(R.id.sp_mobile_pre);
        countryAdapter = new CountryAdapter(this);
        countrySpinner.setAdapter(countryAdapter);
    }
}
