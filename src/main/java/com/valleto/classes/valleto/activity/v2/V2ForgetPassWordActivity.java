/*
 * Shows a password-reset form whose single button hides the keyboard and then shows a
 * reset-success dialog; the screen reads no field value and sends no request.
 */
package com.valleto.classes.valleto.activity.v2;

import android.widget.Button;

import com.google.android.material.textfield.TextInputLayout;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.common.BaseActivity;
import com.valleto.classes.valleto.utils.KeyboardUtils;

public class V2ForgetPassWordActivity extends BaseActivity {

    private TextInputLayout passwordLayout;
    private Button submitButton;

    @Override
    protected void onViewClicked(int viewId) {
        switch (viewId) {
            case R.id.btn_forget_password:
                // Focus is cleared and the soft keyboard hidden before the dialog opens over the
                // form.
                passwordLayout.getEditText().clearFocus();
                KeyboardUtils.hideKeyboard(getCurrentFocus(), this);
                showDialog(R.string.reset_password, R.string.reset_password_success);
                break;
            default:
                break;
        }
    }

    @Override
    protected void initView() {
        passwordLayout = findViewById2(R.id.passwordWrapper);
        submitButton = (Button) findViewById2(R.id.btn_forget_password);
        setOnClickListeners(submitButton);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.v2_activity_forget_password;
    }
}
