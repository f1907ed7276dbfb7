/*
 * Identity check screen that asks for a name and a document number, then posts them together with
 * the email received from the launching intent. initView reads three intent extras once. A submit
 * tap passes a fast-click guard and reaches checkRisk, which validates both fields locally before
 * any request and disables the button until a callback runs. On a true result the stored response
 * text either goes to handleWechatResponse or is returned to the caller. Backing out logs the user
 * out instead of returning a result.
 */
package com.valleto.classes.valleto.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.reflect.TypeToken;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.common.BaseActivity;
import com.valleto.classes.valleto.common.BaseResponseListener;
import com.valleto.classes.valleto.model.BaseResponse;
import com.valleto.classes.valleto.utils.AppUtils;
import com.valleto.classes.valleto.utils.GsonUtils;
import com.valleto.classes.valleto.utils.KeyboardUtils;
import com.valleto.classes.valleto.utils.ValidateUtils;

import java.util.HashMap;
import java.util.Map;

public class RiskLevelActivity extends BaseActivity {

    private ImageView ivBack;
    private TextView toolbarTitle;
    private Button btnSubmit;
    private TextInputLayout usernameWrapper;
    private TextInputLayout passportWrapper;
    /**
     * When true, a successful check is finished inside this screen through handleWechatResponse;
     * when false, it is reported back through setResult. Read from the "risk-checked-from" extra.
     */
    boolean riskCheckedFrom = false;
    String email;
    String responseText;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_risk;
    }

    @Override
    protected void initView() {
        usernameWrapper = (TextInputLayout) findViewById2(R.id.usernameWrapper);
        passportWrapper = (TextInputLayout) findViewById2(R.id.passportWrapper);
        ivBack = (ImageView) findViewById2(R.id.iv_back);
        btnSubmit = (Button) findViewById2(R.id.btn_submit);
        toolbarTitle = (TextView) findViewById2(R.id.tv_toolbar_title);
        toolbarTitle.setText("身份验证");

        riskCheckedFrom = getBooleanExtra2("risk-checked-from");
        email = getStringExtra2("email");
        // Not used for the check itself; it is only passed along unchanged on success, either to
        // handleWechatResponse or in the result intent.
        responseText = getStringExtra2("response-text");

        setOnClickListeners(btnSubmit);
    }

    @Override
    public void onBackPressed() {

        // Leaving without verifying calls setLogoutAndSendMessage before closing, so the caller
        // never receives RESULT_OK from this path.
        setLogoutAndSendMessage();
        finish();
    }

    @Override
    protected void onViewClicked(int id) {
        if (id == R.id.btn_submit) {
            // Taps within 2000 ms of the previous one are dropped, so a double tap does not send
            // two verification requests.
            if (AppUtils.isFastClickWithin(2000L)) {
                return;
            }
            checkRisk(email);

        }
    }

    private void checkRisk(String email) {
        View view = getCurrentFocus();
        // Falls back to the submit button when nothing has focus, so the keyboard helper always
        // gets a view.
        KeyboardUtils.hideKeyboard(view == null ? btnSubmit : view, this);
        String userName = usernameWrapper.getEditText().getText().toString();
        String passportNo = passportWrapper.getEditText().getText().toString();
        if (ValidateUtils.isNullOrEmpty(userName)) {
            usernameWrapper.setError("姓名不能为空");
            return;
        }
        if (ValidateUtils.isNullOrEmpty(passportNo)) {
            // Only the document field is flagged on this path, so a name error left over from an
            // earlier attempt is cleared first.
            usernameWrapper.setErrorEnabled(false);
            passportWrapper.setError("证件号码不能为空");
            return;
        }

        // Both error states are cleared once both fields pass.
        usernameWrapper.setErrorEnabled(false);
        passportWrapper.setErrorEnabled(false);

        Map<String, Object> params = new HashMap<>();
        params.put("email", email);
        params.put("username", userName);
        params.put("passportNo", passportNo);
        // Disabled while the request is in flight; both the response and the error callbacks
        // enable it again.
        btnSubmit.setEnabled(false);
        sendPostJson("https://service.example/api/nuxt/protect/exclude/check", params, new BaseResponseListener(this) {
            @Override
            protected void processResponse(String response) {
                BaseResponse<Boolean> result = GsonUtils.fromJsonStringType(response, new TypeToken<BaseResponse<Boolean>>() {
                }.getType());
                btnSubmit.setEnabled(true);
                // data is the server's pass or fail flag. False shows the server message in a
                // dialog and keeps the user on this screen to retry.
                if (result.getData()) {//成功
                    if (riskCheckedFrom) {
                        handleWechatResponse(responseText);
                    } else {
                        Intent intent = new Intent();
                        // The caller reads "risk-checked" and "response-text" from this result
                        // intent to continue its own flow.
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
            }
        });

    }

}
