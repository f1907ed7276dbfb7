/*
 * SMS-code sign-in screen. Requesting a code first checks that the country number plus mobile is
 * registered, then posts the AES-encrypted number. On success a 60-second countdown keeps the
 * get-code view disabled, and smsCountingDown is shared by the countdown timer, the error handler
 * and the mobile text watcher, which enables the view only once more than four characters are
 * typed and no countdown is running. Signing in checks consent, a selected country, a numeric
 * mobile and a numeric code of at least six characters. It then posts the encrypted full and short
 * numbers with the code and device fields, and routes the reply by status and risk level. Error
 * replies with status -1 may lead to device deletion or the home check.
 */
package com.valleto.classes.valleto.activity.v3;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.google.gson.reflect.TypeToken;
import com.netease.nim.uikit.common.util.sys.PermissionUtils;
import com.valleto.classes.valleto.ValleToApplication;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.adapter.CountryAdapter;
import com.valleto.classes.valleto.api.ApiUrls;
import com.valleto.classes.valleto.common.BaseActivity;
import com.valleto.classes.valleto.common.BaseResponseListener;
import com.valleto.classes.valleto.model.BaseResponse;
import com.valleto.classes.valleto.model.Country;
import com.valleto.classes.valleto.model.DeviceModel;
import com.valleto.classes.valleto.update.UpdateAgent;
import com.valleto.classes.valleto.update.UpdateService;
import com.valleto.classes.valleto.utils.AesUtils;
import com.valleto.classes.valleto.utils.AnimatorUtils;
import com.valleto.classes.valleto.utils.AppUtils;
import com.valleto.classes.valleto.utils.GsonUtils;
import com.valleto.classes.valleto.utils.KeyboardUtils;
import com.valleto.classes.valleto.utils.NetworkUtils;
import com.valleto.classes.valleto.utils.ToastUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class V3SignInBySmsActivity extends BaseActivity {

    private EditText mobileInput;
    private Spinner countrySpinner;
    private EditText smsCodeInput;
    private TextView getSmsCodeView;
    private Button signInButton;
    private TextView gotoRegisterView;
    private ImageView wechatButton;
    private TextView gotoLoginView;
    /**
     * Starts true but is overwritten in initView from the "need-goto-home" extra.
     */
    private boolean needGotoHome = true;
    private AppCompatCheckBox agreeCheckBox;
    private TextView registerLegalView;
    private CountryAdapter countryAdapter;
    private boolean smsCodeSent;
    private View agreeView;
    /**
     * Created on each successful code request and cancelled in onDestroy.
     */
    private CountDownTimer smsTimer;
    /**
     * True from a successful code request until the countdown ends, and reset by the error path.
     * While it is set, the text watcher keeps the get-code view disabled.
     */
    private boolean smsCountingDown;

    /**
     * Unlike the password screen, this does not forward need-goto-home and does not finish this
     * screen.
     */
    private void gotoRegister() {
        Intent intent = new Intent(this, V3RegisterActivity.class);
        intent.putExtra("register-type", 10);
        gotoActivityFade(intent);
    }

    /**
     * The adapter must exist before loadCountries, whose response fills it.
     */
    private void initCountrySpinner() {
        countrySpinner = findViewById(R.id.sp_mobile_pre);
        countryAdapter = new CountryAdapter(this);
        countrySpinner.setAdapter(countryAdapter);
        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                countryAdapter.getItem(position);
                TextView countryNumberView = view.findViewById(R.id.tv_country_name);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Fetches the country list with a GET and hands it to the adapter. Until it arrives, the
     * spinner has no selection and both click paths that read the country return silently.
     */
    private void loadCountries() {
        String url = "https://app.example/api/nuxt/register/countries";
        sendGetRequest(url, new BaseResponseListener(this) {
            @Override
            protected void processResponse(String responseText) {
                BaseResponse<List<Country>> baseResponse = GsonUtils.fromJsonStringType(responseText, new TypeToken<BaseResponse<List<Country>>>() {
                }.getType());
                List<Country> countries = baseResponse.getData();
                countryAdapter.setCountries(countries);
            }
        });
    }

    /**
     * mobile is the country number followed by the digits, and shortMobile is the digits alone.
     * Both are encrypted with the same key arguments, and encodeMode tells the server they are
     * encoded.
     */
    private void signInWithSms(String mobile, String shortMobile, String smsCode) {
        showProgressDialog(null, "登录中...");
        Map<String, String> params = new HashMap<>();
        params.put("encodeMode", "true");
        params.put("mobile", AesUtils.encrypt("YOUR_AES_SEED_16", "YOUR_AES_SALT_16", mobile));
        params.put("shortMobile", AesUtils.encrypt("YOUR_AES_SEED_16", "YOUR_AES_SALT_16", shortMobile));
        params.put("smsCode", smsCode);
        params.put("device_type", "2");
        params.put("device_address", AppUtils.getUuid());
        params.put("device_property", AppUtils.getDeviceInfo());
        // The network check runs after the progress dialog is shown, so the offline path must
        // dismiss it before the toast.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            dismissProgressDialog();
            ToastUtils.showToastRes(R.string.off_line_message);
            return;
        }
        sendPostRequest("https://app.example/api/register/v2/sms", params, new BaseResponseListener(this) {
            @Override
            protected void processResponse(String responseText) {
                dismissProgressDialog();
                BaseResponse baseResponse = GsonUtils.fromJsonString(responseText, BaseResponse.class);
                // Only status 200 counts as success. Risk routing here passes shortMobile where
                // the password screen passes the username.
                if (baseResponse.getStatus() == 200) {
                    if (baseResponse.getRiskLevel() == 2) {
                        gotoRiskLevelActivity(shortMobile, responseText);
                    } else if (baseResponse.getRiskLevel() == 3) {
                        gotoRiskLevelSmsActivity(responseText, baseResponse.getMaskMobile());
                    } else {
                        onStatEvent("Logined", "验证码登录");
                        checkStudentMobileStatusAndGoToHome(needGotoHome);
                    }
                } else {
                    showDialog(R.string.v2_warning_title, baseResponse.getMessage());
                }
            }

            @Override
            protected void processError(String responseText) {
                dismissProgressDialog();
                // Error bodies are parsed with data typed as a device list. Any status other than
                // -1 just shows the server message.
                BaseResponse<List<DeviceModel>> listBaseResponse = GsonUtils.fromJsonStringType(responseText, new TypeToken<BaseResponse<List<DeviceModel>>>() {
                }.getType());
                List<DeviceModel> list = listBaseResponse.getData();
                if (listBaseResponse.getStatus() != -1) {
                    showDialog(R.string.v2_warning_title, listBaseResponse.getMessage());
                    return;
                }

                // Risk levels are only looked at when the error status is -1.
                if (listBaseResponse.getRiskLevel() == 2) {
                    gotoRiskLevelActivity(shortMobile, responseText);
                    return;
                }

                if (listBaseResponse.getRiskLevel() == 3) {
                    gotoRiskLevelSmsActivity(responseText, listBaseResponse.getMaskMobile());
                    return;
                }

                // Status is already known to be -1 here. A list of two or more devices clears
                // local data and opens device deletion, a null list goes on to the home check, and
                // a list of zero or one device does nothing.
                if (listBaseResponse.getStatus() == -1 && list != null) {
                    if (list.size() >= 2) {
                        ValleToApplication.getInstance().clearLocalData(getStudentId());
                        showDeleteDevice("提示", list);
                    }
                } else {
                    checkStudentMobileStatusAndGoToHome(needGotoHome);
                }

            }
        });
    }

    private void checkMobileRegistered(String countryNumber, String mobile) {
        // The country number and mobile are joined without a separator, so 44 and 12345 give
        // 4412345. That same string is what sendSmsCode receives.
        String url = ApiUrls.buildCheckExistUrl(countryNumber + mobile);
        sendGetRequest(url, new BaseResponseListener(this) {
            @Override
            protected void processResponse(String responseText) {
                BaseResponse<Boolean> baseResponse = GsonUtils.fromJsonStringType(responseText, new TypeToken<BaseResponse<Boolean>>() {
                }.getType());
                // A true data value means the number is registered and a code is sent. False shows
                // a dialog asking the user to register first.
                if (baseResponse.getData()) {
                    sendSmsCode(countryNumber + mobile);
                } else {
                    showDialog(R.string.v2_warning_title, "您的手机号未注册示例账号，请您注册账号后再登录。");
                }
            }
        });
    }

    private void sendSmsCode(String mobile) {
        // The view is disabled before the request so a second tap cannot send again while the
        // request is pending.
        setSmsButtonEnabled(false);
        String url = ApiUrls.buildSmsV2EncodeUrl();
        Map<String, String> params = new HashMap<>();
        params.put("mobile", AesUtils.encrypt("YOUR_AES_SEED_16", "YOUR_AES_SALT_16", mobile));
        sendPostRequest(url, params, new BaseResponseListener(this) {
            @Override
            protected void processResponse(String responseText) {
                smsCountingDown = true;
                // Runs for 60000 ms and ticks every 1000 ms. Integer division turns 45600 ms
                // remaining into a label ending in 45s.
                smsTimer = new CountDownTimer(60 * 1000, 1000) {
                    @Override
                    public void onTick(long l) {
                        getSmsCodeView.setText("获取短信验证码 (" + l / 1000 + "s)");
                    }

                    @Override
                    public void onFinish() {
                        // When the countdown ends, the label and the flag are reset and the view
                        // is enabled again, whatever the current mobile length.
                        getSmsCodeView.setText("获取短信验证码");
                        smsCountingDown = false;
                        setSmsButtonEnabled(true);
                    }
                };
                smsTimer.start();
            }

            @Override
            protected void processError(String responseText) {
                // A failed send ends any countdown state and re-enables the view so the user can
                // retry.
                smsCountingDown = false;
                setSmsButtonEnabled(true);
                BaseResponse baseResponse = GsonUtils.fromJsonString(responseText, BaseResponse.class);
                showDialog(R.string.v2_warning_title, baseResponse.getMessage());
            }
        });
    }

    /**
     * The alpha change only shows the state to the user. setEnabled is what actually blocks
     * clicks.
     */
    private void setSmsButtonEnabled(boolean enabled) {
        if (enabled) {
            getSmsCodeView.setAlpha(1.f);
        } else {
            getSmsCodeView.setAlpha(0.6f);
        }
        getSmsCodeView.setEnabled(enabled);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.v3_activity_sign_in_by_sms;
    }

    @Override
    protected void onViewClicked(int viewId) {
        // Focus is captured once, before the switch, and used as the keyboard target, with a
        // fallback view when nothing has focus.
        View focusView = V3SignInBySmsActivity.this.getCurrentFocus();
        switch (viewId) {
            case R.id.btn_signin:
                // Unlike the password screen, consent is checked before the keyboard is hidden,
                // and no network check runs at this step.
                if (!agreeCheckBox.isChecked()) {
                    AnimatorUtils.Shakeview(agreeView);
                    ToastUtils.showToastResDuration(R.string.read_legal_tip, 1);
                    agreeCheckBox.requestFocus();
                    return;
                }
                KeyboardUtils.hideKeyboard(focusView == null ? signInButton : focusView, this);
                Country country = (Country) countrySpinner.getSelectedItem();
                if (country == null) {
                    return;
                }
                String mobile = mobileInput.getText().toString().trim();
                if (!isNumberic(mobile)) {
                    ToastUtils.showToast("非法的手机号！");
                    return;
                }
                String smsCode = smsCodeInput.getText().toString().trim();
                // The code must be all digits and at least six characters, so "12345" fails and
                // "123456" passes.
                if (!isNumberic(smsCode) || smsCode.length() < 6) {
                    ToastUtils.showToast("非法的验证码！");
                    return;
                }
                signInWithSms(country.getCountryNumber() + mobile, mobile, smsCode);
                break;
            case R.id.tv_get_sms_code:
                // Requesting a code needs only a selected country and a numeric mobile. The
                // consent box is not checked on this path.
                KeyboardUtils.hideKeyboard(focusView == null ? getSmsCodeView : focusView, this);
                country = (Country) countrySpinner.getSelectedItem();
                if (country == null) {
                    return;
                }
                mobile = mobileInput.getText().toString().trim();
                if (!isNumberic(mobile)) {
                    ToastUtils.showToast("非法的手机号");
                    return;
                }
                checkMobileRegistered(country.getCountryNumber(), mobile);
                break;
            case R.id.tv_goto_register:
                gotoRegister();
                break;
            case R.id.tv_goto_login:
                gotoLoginV3(needGotoHome);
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
            default:
                break;
        }
    }

    @Override
    protected void initView() {
        needGotoHome = getBooleanExtra2("need-goto-home");
        mobileInput = findViewById2(R.id.et_mobile_no);
        smsCodeInput = findViewById2(R.id.et_sms_code);
        getSmsCodeView = findViewById2(R.id.tv_get_sms_code);
        // Disabled from the start, because the mobile field is empty until the watcher sees more
        // than four characters.
        setSmsButtonEnabled(false);
        agreeCheckBox = findViewById(R.id.chk_agree);
        agreeView = findViewById2(R.id.v_agree);
        registerLegalView = findViewById2(R.id.tv_register_legal);
        buildLegalTextView(registerLegalView);
        signInButton = findViewById2(R.id.btn_signin);
        gotoRegisterView = findViewById2(R.id.tv_goto_register);
        wechatButton = findViewById2(R.id.iv_wechat);
        gotoLoginView = findViewById2(R.id.tv_goto_login);
        mobileInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Five or more characters enable the view when no countdown runs; four or fewer
                // disable it. During a countdown, every edit keeps it disabled.
                if (s.length() > 4 && !smsCountingDown) {
                    setSmsButtonEnabled(true);
                } else {
                    setSmsButtonEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The spinner is set up before the countries request so the adapter exists when the
        // response arrives.
        initCountrySpinner();
        loadCountries();
        setOnClickListeners(signInButton, gotoRegisterView, wechatButton, gotoLoginView, getSmsCodeView);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Same handling as the password screen: request code 999 with RESULT_OK passes the
        // "response-text" extra to handleLoginResponse.
        if (999 == requestCode && resultCode == RESULT_OK) {
            String responseText = data.getStringExtra("response-text");
            handleLoginResponse(responseText);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer stops further ticks from writing to this screen's view after it is
        // destroyed.
        if (smsTimer != null) {
            smsTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Only the first grant result is checked. When it is granted and an update model
            // exists, UpdateService starts with the model's APK URL; otherwise a no-permission
            // dialog is shown.
            case 111:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (UpdateAgent.updateModel != null) {
                        Intent autoIntent = new Intent(this, UpdateService.class);
                        autoIntent.putExtra("apk_url", UpdateAgent.updateModel.getApkUrl());
                        startService(autoIntent);
                    }
                } else { // 没有授权  给出相应提示
                    PermissionUtils.showNoPermissionDialog(this, permissions, grantResults);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
