/*
 * Shows a reset-password screen whose one button clears input focus, hides the keyboard and shows
 * a success dialog; the code here sends no request.
 */
package com.valleto.classes.valleto.activity;

import android.widget.Button;

import com.google.android.material.textfield.TextInputLayout;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.common.BaseActivity;
import com.valleto.classes.valleto.utils.KeyboardUtils;

public class ForgetPassWordActivity extends BaseActivity{
    private TextInputLayout passwordInputLayout;
    private Button submitButton;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_forget_password;
    }

    @Override
    protected void initView() {
        submitButton =findViewById2(R.id.btn_forget_password);
        setOnClickListeners(submitButton);
    }

    @Override
    protected void onViewClicked(int viewId) {
        if(viewId==R.id.btn_forget_password){
            // The null checks let the click run even when the input layout or its EditText is
            // absent.
            if (passwordInputLayout != null && passwordInputLayout.getEditText() != null) {
                passwordInputLayout.getEditText().clearFocus();
            }
            // Hides the keyboard through the view that currently has focus.
            KeyboardUtils.hideKeyboard(getCurrentFocus(),this);
            showDialog(R.string.reset_password,R.string.reset_password_success);
        }
    }
}
