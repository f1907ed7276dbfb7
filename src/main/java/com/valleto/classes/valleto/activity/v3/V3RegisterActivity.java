/*
 * Runs the first registration step: the user picks a country code from a server-loaded list, types
 * a mobile number, requests an SMS code and submits it. The SMS button first asks the server
 * whether the full number already exists and sends the code only when it does not; a successful
 * send starts a 60-second countdown. The register button checks the agreement box and the inputs,
 * prechecks the number and code with the server, then hands the plaintext full and local numbers
 * to V3SetPasswordActivity and finishes. downTimer is the shared state: it is set from a
 * successful send until the countdown ends, and while set the mobile text watcher keeps the SMS
 * button disabled.
 */
package com.valleto.classes.valleto.activity.v3;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.google.gson.reflect.TypeToken;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.adapter.CountryAdapter;
import com.valleto.classes.valleto.api.ApiUrls;
import com.valleto.classes.valleto.common.BaseActivity;
import com.valleto.classes.valleto.common.BaseResponseListener;
import com.valleto.classes.valleto.model.BaseResponse;
import com.valleto.classes.valleto.model.Country;
import com.valleto.classes.valleto.utils.AesUtils;
import com.valleto.classes.valleto.utils.AnimatorUtils;
import com.valleto.classes.valleto.utils.GsonUtils;
import com.valleto.classes.valleto.utils.KeyboardUtils;
import com.valleto.classes.valleto.utils.NetworkUtils;
import com.valleto.classes.valleto.utils.ToastUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class V3RegisterActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops pending ticks from updating the SMS button after the screen is gone.
        if (downTimer != null) {
            downTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.v3_activity_register;
    }

    /**
     * Shaken when register is tapped without the agreement box checked.
     */
    private View agreeView;
    private AppCompatCheckBox agreeCheckBox;
    private TextView legalTextView;

    @Override
    protected void onViewClicked(int viewId) {
        View focusedView;


        switch (viewId) {
            case R.id.btn_register:
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    ToastUtils.showToastRes(R.string.network_not_available);
                } else {
                    // The agreement check runs before any input validation, so an unchecked box
                    // blocks registration even when the input is valid.
                    if (!agreeCheckBox.isChecked()) {
                        AnimatorUtils.Shakeview(agreeView);
                        ToastUtils.showToastResDuration(R.string.read_legal_tip, Toast.LENGTH_LONG);
                        agreeCheckBox.requestFocus();
                        return;
                    }

                    focusedView = getCurrentFocus();
                    // Falls back to the register button when no view has focus.
                    KeyboardUtils.hideKeyboard(focusedView == null ? registerButton : focusedView, this);
                    Country country = (Country) countrySpinner.getSelectedItem();
                    // The spinner yields null when its adapter has no items, for example before
                    // loadCountries has answered; the tap is then ignored without a message.
                    if (country == null) {
                        return;
                    }

                    String mobile = mobileEditText.getText().toString().trim();
                    if (!isNumberic(mobile)) {
                        ToastUtils.showToast("非法的手机号！");
                        return;
                    }
                    String smsCode = smsCodeEditText.getText().toString().trim();
                    // The code must be numeric and at least six characters long: "12345" is
                    // rejected, while "123456" and "1234567" both pass this check.
                    if (!isNumberic(smsCode) || smsCode.length() < 6) {
                        ToastUtils.showToast("非法的验证码！");
                        return;
                    }

                    // Country number and local number stay separate here; precheckRegister builds
                    // the full number itself.
                    precheckRegister(country.getCountryNumber(), mobile, smsCode);
                }
                break;
            // The SMS path repeats the network, country and mobile checks but skips the agreement
            // check.
            case R.id.tv_get_sms_code:
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    ToastUtils.showToastRes(R.string.network_not_available);
                    return;
                }
                focusedView = getCurrentFocus();
                KeyboardUtils.hideKeyboard(focusedView == null ? getSmsCodeButton : focusedView, this);
                Country country = (Country) countrySpinner.getSelectedItem();
                if (country == null) {
                    return;
                }

                String mobile = mobileEditText.getText().toString().trim();
                if (!isNumberic(mobile)) {
                    ToastUtils.showToast("非法的手机号");
                    return;
                }
                checkMobileRegistered(country.getCountryNumber(), mobile);
                break;
        }
    }

    /**
     * A TextView used as a button; its enabled state and alpha change only through
     * setSmsButtonEnabled.
     */
    private TextView getSmsCodeButton;
    /**
     * Set while a countdown runs and cleared in onFinish, so the button can be enabled again.
     */
    private CountDownTimer downTimer;

    @Override
    protected void initView() {

        setCommonTitleText("注册账号");
        registerButton = findViewById2(R.id.btn_register);
        getSmsCodeButton = findViewById2(R.id.tv_get_sms_code);
        // Starts disabled; the mobile text watcher enables it once the number is long enough.
        setSmsButtonEnabled(false);
        agreeCheckBox = findViewById(R.id.chk_agree);
        agreeView = findViewById(R.id.v_agree);
        legalTextView = findViewById2(R.id.tv_register_legal);
        buildLegalTextView(legalTextView);
        mobileEditText = findViewById2(R.id.et_mobile_no);
        smsCodeEditText = findViewById2(R.id.et_sms_code);

        mobileEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing a fifth character enables the button and deleting back to four disables
                // it; during a countdown every edit keeps it disabled.
                if (s.length() > 4 && downTimer == null) {
                    setSmsButtonEnabled(true);
                } else {
                    setSmsButtonEnabled(false);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        legalTextView = findViewById2(R.id.tv_register_legal);
        initCountrySpinner();

        // Loads asynchronously; the spinner stays empty until the response fills countryAdapter.
        loadCountries();
        buildLegalTextView(legalTextView);
        setOnClickListeners(getSmsCodeButton, registerButton);
    }

    private Button registerButton;
    private EditText mobileEditText;
    private Spinner countrySpinner;
    private EditText smsCodeEditText;
    private CountryAdapter countryAdapter;

    private void initCountrySpinner() {
        countrySpinner = (Spinner) findViewById(R.id.sp_mobile_pre);
        countryAdapter = new CountryAdapter(V3RegisterActivity.this);
        countrySpinner.setAdapter(countryAdapter);
        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                countryAdapter.getItem(position);
                TextView countryName = (TextView) view.findViewById(R.id.tv_country_name);

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {


            }
        });
    }


    /**
     * Disables the button before the request so repeated taps cannot send twice; the full number
     * is encrypted with AesUtils before it is posted.
     */
    private void sendSmsCode(final String fullMobile) {
        setSmsButtonEnabled(false);
        String url = ApiUrls.buildSmsUniqueEncodeUrl();
        Map<String, String> params = new HashMap<String, String>();

        String aseString = AesUtils.encrypt("<aes-iv-16bytes>", "<aes-key-16byte>", fullMobile);
        params.put("mobile", aseString);
        sendPostRequest(url, params, new BaseResponseListener(this) {
            @Override
            protected void processError(String responseText) {
                // A failed send re-enables the button at once so the user can retry, then shows
                // the server's message.
                setSmsButtonEnabled(true);
                BaseResponse baseResponse = GsonUtils.fromJsonString(responseText, BaseResponse.class);
                showDialog(R.string.v2_warning_title, baseResponse.getMessage());
            }

            @Override
            protected void processResponse(String responseText) {
                // Counts down 60000 ms in 1000 ms ticks; the button stays disabled meanwhile
                // because the text watcher sees downTimer set.
                downTimer = new CountDownTimer(60000, 1000) {

                    @Override
                    public void onTick(long arg0) {
                        // Integer division truncates, so a tick with 42500 ms left shows "(42s)".
                        getSmsCodeButton.setText("获取短信验证码 (" + arg0 / 1000 + "s)");
                    }

                    @Override
                    public void onFinish() {
                        // Clearing the field lets the text watcher enable the button on later
                        // edits.
                        downTimer = null;
                        getSmsCodeButton.setText("获取短信验证码");
                        setSmsButtonEnabled(true);
                    }

                };

                downTimer.start();
            }
        });
    }

    private void setSmsButtonEnabled(boolean value) {
        // Dims to 0.6 alpha when disabled, so the button's look follows its enabled state.
        if (value) {
            getSmsCodeButton.setAlpha(1);
        } else {
            getSmsCodeButton.setAlpha(0.6f);
        }
        getSmsCodeButton.setEnabled(value);
    }

    private void checkMobileRegistered(final String countryNumber, final String mobile) {

        // For countryNumber "44" and mobile "7700900123" the existence check is made for
        // "447700900123", the same string that later receives the SMS.
        String mobileNumber = countryNumber + mobile;
        String url = ApiUrls.buildCheckExistUrl(mobileNumber);

        sendGetRequest(url, new BaseResponseListener(this) {
            @Override
            protected void processResponse(String responseText) {
                BaseResponse<Boolean> baseResponse = GsonUtils.fromJsonStringType(responseText, new TypeToken<BaseResponse<Boolean>>() {
                }.getType());
                // Data false means the number is free, so the code is sent; true shows a dialog
                // telling the user to log in instead.
                if (!baseResponse.getData()) {
                    sendSmsCode(countryNumber + mobile);
                } else {
                    showDialog(R.string.v2_warning_title, "您的手机号已注册学苑账号，请直接登录！");
                }
            }
        });
    }

    /**
     * Fetches the country list and replaces the adapter's contents with it; this is what gives the
     * click handlers a selected country.
     */
    private void loadCountries() {
        String url = "https://learning.example/api/nuxt/register/countries";
        sendGetRequest(url, new BaseResponseListener(this) {
            @Override
            protected void processResponse(String responseText) {
                BaseResponse baseResponse = GsonUtils.fromJsonStringType(responseText, new TypeToken<BaseResponse<List<Country>>>() {
                }.getType());
                // The cast is unchecked because baseResponse is declared as a raw BaseResponse.
                List<Country> countries = (List<Country>) baseResponse.getData();
                countryAdapter.setCountries(countries);
            }
        });
    }

    /**
     * Posts encodeMode "true" with the full and local numbers AES-encrypted and the SMS code as
     * typed; on success it opens V3SetPasswordActivity with the plaintext numbers.
     */
    private void precheckRegister(final String countryNumber, final String mobile, final String smsCode) {
        String url = "https://learning.example/api/register/v2/mobile/precheck";

        Map<String, String> params = new HashMap<String, String>();
        params.put("encodeMode", "true");
        String longMoboleEncode = AesUtils.encrypt("<aes-iv-16bytes>", "<aes-key-16byte>", countryNumber + mobile);
        params.put("mobile", longMoboleEncode);
        String shortMobileEncode = AesUtils.encrypt("<aes-iv-16bytes>", "<aes-key-16byte>", mobile);
        params.put("shortMobile", shortMobileEncode);
        params.put("smsCode", smsCode);
        sendPostRequest(url, params, new BaseResponseListener(this) {
            @Override
            protected void processError(String responseText) {
                BaseResponse baseResponse = GsonUtils.fromJsonString(responseText, BaseResponse.class);
                // Errors show the server message and leave the user on this screen to correct the
                // code.
                showDialog(R.string.v2_warning_title, baseResponse.getMessage());

            }

            @Override
            protected void processResponse(String responseText) {
                Intent intent = new Intent(V3RegisterActivity.this, V3SetPasswordActivity.class);
                intent.putExtra("mobile", countryNumber + mobile);
                intent.putExtra("shortMobile", mobile);
                gotoActivityFade(intent);
                // Finishing removes this step from the back stack, so leaving the password screen
                // does not return here.
                finish();
            }
        });
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen, and the event still goes on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);

    }
}
