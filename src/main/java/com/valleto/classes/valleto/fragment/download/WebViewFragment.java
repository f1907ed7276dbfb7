/*
 * Shows a web page whose URL, title and JavaScript flag come from fragment arguments, such as
 * those SettingFragment passes for its legal and privacy rows. initViews stores them before
 * handing off to the base class, and both reload and the start URL use the stored URL.
 */
package com.valleto.classes.valleto.fragment.download;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

public class WebViewFragment extends com.valleto.classes.valleto.fragment.WebViewFragment {

    String pageUrl = "";
    String pageTitle;

    private ImageView iconView;

    @Override
    protected void initViews(View rootView) {
        pageUrl = getArgString("webview-fragment-url-key");
        pageTitle = getArgString("webview-fragment-title");
        // JavaScript stays on unless a caller passes false.
        setJsEnabled(getArgBoolean("webview-fragment-js-enabled", true));

        super.initViews(rootView);

        setTitleText(pageTitle);
    }

    @Override
    public void onReloadClick() {
        loadUrl(pageUrl);
    }

    @Override
    public String getStartUrl() {
        return pageUrl;
    }

    @Override
    public void onPageLoaded(WebView view, String url) {

    }

    @Override
    protected String getPageName() {
        return "V2WebviewFragment";
    }
}
