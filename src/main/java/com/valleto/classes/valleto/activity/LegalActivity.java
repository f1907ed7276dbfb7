/*
 * Shows a fixed legal page in a WebView that goes through AppUtils.secureWebView before loading.
 * Back simply finishes the activity.
 */
package com.valleto.classes.valleto.activity;

import android.webkit.WebView;

import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.common.BaseActivity;
import com.valleto.classes.valleto.utils.AppUtils;

public class LegalActivity extends BaseActivity {
    private WebView webView;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_legal;
    }

    @Override
    protected void initView() {
        webView = findViewById2(R.id.web_legal);
        AppUtils.secureWebView(webView);
        String url = "https://resources.learning.example/legal.html";
        webView.loadUrl(url);
    }

    /**
     * No view ids are handled, so clicks do nothing.
     */
    @Override
    protected void onViewClicked(int viewId) {
        switch (viewId) {

        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
