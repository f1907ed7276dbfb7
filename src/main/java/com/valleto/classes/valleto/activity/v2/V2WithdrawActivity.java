/*
 * Account cancellation screen: the user must tick the agreement box and then confirm in a dialog
 * before the cancel request is posted. On success the login state is cleared and the home screen
 * opened. A separate link opens the cancellation notice in a web page.
 */
package com.valleto.classes.valleto.activity.v2;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.common.BaseActivity;
import com.valleto.classes.valleto.common.BaseResponseListener;
import com.valleto.classes.valleto.utils.ToastUtils;

public class V2WithdrawActivity extends BaseActivity {
    private AppCompatCheckBox agreeCheck;
    private Button withdrawButton;
    private TextView linkView;

    @Override
    protected void onViewClicked(int id) {
        switch (id) {
            //同意后注销
            case R.id.btn_withdraw:

                // If the box is not ticked, a toast explains why and no dialog appears.
                if (!agreeCheck.isChecked()) {
                    ToastUtils.showToastRes(R.string.v2_withdraw_confirm_check_message);
                    return;
                }

                //注销账号
                TextView textView = new TextView(this);

                // A transparent highlight color means pressed text in the message draws no colored
                // background.
                textView.setHighlightColor(Color.TRANSPARENT);

                textView.setText(R.string.v2_withdraw_confirm_message);

                showConfirm(R.string.v2_legal_title, textView, R.string.v2_warning_ok, R.string.v2_warning_cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String url = "https://learning.example/api/nuxt/student/cancel";
                        // Posted with a null parameter map; only success is handled here, and any
                        // other outcome is left to BaseResponseListener.
                        sendPostRequest(url, null, new BaseResponseListener(V2WithdrawActivity.this) {
                            @Override
                            protected void processResponse(String responseText) {
                                // Login state is cleared only after the server reports success,
                                // and only then is the home screen opened.
                                ToastUtils.showToast("注销成功！");

                                //清空登录信息
                                setLogoutAndSendMessage();

                                //跳转到首页
                                gotoHomeActivity();
                            }
                        });
                    }
                }, new View.OnClickListener() {
                    // Cancel has no action of its own.
                    @Override public void onClick(View view) {}
                });
                break;

            //查看注销须知链接
            case R.id.tv_withdraw_link:

                Bundle bundle = new Bundle();
                bundle.putString("webview-fragment-url-key", "https://class.learning.example/account-cancellation");
                bundle.putString("webview-fragment-title", "注销须知");
                // Uses the same URL and title keys that are used when opening the live WebView
                // page.
                popActivityV2(100, bundle);

                break;
        }
    }

    @Override
    protected void initView() {
        withdrawButton = (Button) findViewById2(R.id.btn_withdraw);
        agreeCheck = (AppCompatCheckBox) findViewById2(R.id.chk_agree);
        linkView = (TextView) findViewById2(R.id.tv_withdraw_link);

        setOnClickListeners(withdrawButton, linkView);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.v2_activity_withdraw;
    }
}
