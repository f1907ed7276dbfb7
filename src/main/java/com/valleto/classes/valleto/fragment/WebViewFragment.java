/*
 * Serves as the base for screens that show a web page. Subclasses supply getStartUrl. initViews
 * configures the WebView with DOM storage, an extended user agent, JavaScript according to
 * jsEnabled, and a wide viewport. It then copies the stored cookie string into the cookie store
 * for the start URL and loads that URL. Link taps go through a WebViewClient: mailto, tel and
 * alipays links are handed to other apps, pz-mobile links are shown as a toast, pz: links are
 * reduced to an action for onSchemeAction, and all other URLs load in place. Subclasses hook in
 * through onPageLoaded, onSchemeAction, onReloadClick and the load helpers. onDestroy tears the
 * view down and nulls it.
 */
package com.valleto.classes.valleto.fragment;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.common.BaseFragment;
import com.valleto.classes.valleto.model.db.v2.PzSettingHelper;
import com.valleto.classes.valleto.utils.AppUtils;
import com.valleto.classes.valleto.utils.ToastUtils;
import com.valleto.classes.valleto.utils.ValidateUtils;

public abstract class WebViewFragment extends BaseFragment {
    /**
     * Package-private so subclasses in this package can reach it directly. It becomes null after
     * onDestroy; loadHtml and loadUrl check for that.
     */
    WebView webView;
    WebSettings webSettings;
    private View toolbarView;
    /**
     * Read only once, in initViews, so setJsEnabled takes effect only when called before the views
     * are built.
     */
    private boolean jsEnabled = true;
    private TextView titleView;
    private TextView reloadView;
    private CookieManager cookieManager;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_webview;
    }

    @Override
    protected void initViews(View rootView) {
        toolbarView = findView(rootView, R.id.toolbar);
        titleView = (TextView) findView(rootView, R.id.tv_toolbar_title);
        reloadView = (TextView) findView(rootView, R.id.tv_reload);
        reloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onReloadClick();
            }
        });

        webView = (WebView) findView(rootView, R.id.webview);

        // Remote debugging is turned on only for debuggable builds on API 19 and later.
        if (Build.VERSION.SDK_INT >= 19
                && (rootView.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        webSettings = webView.getSettings();

        webSettings.setDomStorageEnabled(true);
        // Appends a marker to the platform's default agent. For example, a default string D
        // becomes D; Pz/App/Android.
        String oldUserAgentString = webSettings.getUserAgentString();
        String userAgent = "%s; Pz/App/Android";

        webSettings.setUserAgentString(String.format(userAgent, oldUserAgentString));
        webSettings.setJavaScriptEnabled(jsEnabled);
        webSettings.setUseWideViewPort(true);
        AppUtils.secureWebView(webView);

        // The start URL passes through toServer before both the cookie sync and the load, so
        // cookies are set for the same URL that is loaded.
        String startUrl = com.valleto.classes.valleto.common.http.OkHttpStack.toServer(getStartUrl());
        String cookieValue = PzSettingHelper.getValue("cookie");
        // Cookies are written before loadUrl so they are already in the store when the first
        // request is made.
        syncCookies(startUrl, cookieValue);
        webView.loadUrl(startUrl);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                onPageLoaded(view, url);

            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // The alipays test uses contains rather than startsWith, so a URL holding that
                // text anywhere, even in the query of an http page, is sent out as ACTION_VIEW.
                if (url.startsWith("mailto:")) {
                    // 处理邮件
                    startExternal(new Intent(Intent.ACTION_SENDTO, Uri.parse(url)));
                } else if (url.startsWith("tel:")) {
                    // 处理电话
                    startExternal(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
                } else if (url.startsWith("pz-mobile://")) {
                    ToastUtils.showToast("url" + url);

                } else if (url.contains("alipays://platformapi")) {
                    Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startExternal(it);
                } else if (url.startsWith("pz:")) {
                    String action = stripPzScheme(url);
                    onSchemeAction(action);
                } else {
                    view.loadUrl(url);
                }
                return true;
            }

            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Applies the same routing as the String overload to the request's URL.
                Uri uri = request.getUrl();
                if (uri.toString().startsWith("mailto:")) {
// 处理邮件
                    startExternal(new Intent(Intent.ACTION_SENDTO, uri));
                } else if (uri.toString().startsWith("tel:")) {
                    // 处理电话
                    startExternal(new Intent(Intent.ACTION_DIAL, uri));
                } else if (uri.toString().contains("alipays://platformapi")) {
                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                    startExternal(it);
                } else if (uri.toString().startsWith("pz-mobile://")) {
                    ToastUtils.showToast("uri.toString()" + uri.toString());

                } else if (uri.toString().startsWith("pz:")) {
                    String action = stripPzScheme(uri.toString());
                    onSchemeAction(action);

                } else {
                    view.loadUrl(uri.toString());
                }
                return true;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onHideCustomView() {
                super.onHideCustomView();
                //全屏播放退出

            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress < 100) {
                    String progress = newProgress + "%";
                } else if (newProgress == 100) {
                    String progress = newProgress + "%";
                }
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                super.onShowCustomView(view, callback);
            }

            @Override
            public void onReceivedTitle(WebView view, String webTitle) {
            }
        });
    }

    /**
     * Shared by both overloads for the mailto, tel and alipays intents.
     */
    private void startExternal(Intent intent) {
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No installed app handles this link; the page stays as it is.
        }
    }

    protected String stripPzScheme(String url) {
        return url.startsWith("pz://") ? url.replace("pz://", "") : url.replaceFirst("^pz:", "");
    }

    public WebView getWebView() {
        return this.webView;
    }

    /**
     * Hook called from onPageFinished after the superclass handling; by default it does nothing.
     */
    public void onPageLoaded(WebView webView, String url) {
    }

    /**
     * By default shows the action in a toast; subclasses override it to act on pz: links.
     */
    public void onSchemeAction(String action) {
        ToastUtils.showToast("action" + action);
    }

    protected void hideToolbar() {
        if (toolbarView != null) {
            toolbarView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onViewClick(int viewId) {

    }

    protected void loadHtml(String html) {
        if (webView != null) {
            // With a null base URL, relative links in the HTML have no origin to resolve against.
            webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        }
    }

    public abstract String getStartUrl();

    /**
     * Runs script by loading a javascript: URL into the current page, so it needs JavaScript
     * enabled and a non-null webView.
     */
    public void runJavascript(String javascript) {
        webView.loadUrl("javascript:" + javascript);
    }

    public void loadUrl(String url) {
        if (webView != null) {
            // Applies the same toServer mapping as the start URL, but no cookie sync is done for
            // this URL.
            webView.loadUrl(com.valleto.classes.valleto.common.http.OkHttpStack.toServer(url));
        }
    }

    public void setJsEnabled(boolean jsEnabled) {
        this.jsEnabled = jsEnabled;
    }

    public void setTitleText(String titleText) {
        // Null or empty titles are ignored and the current title stays. Calls made before
        // initViews has found the title view do nothing.
        if (!ValidateUtils.isNullOrEmpty(titleText) && titleView != null) {
            titleView.setText(titleText);
        }
    }

    public void setWebView(WebView webView) {
        this.webView = webView;
    }

    @Override
    public void onDestroy() {
        // Teardown order: blank the page, clear history, detach from the parent, destroy, then
        // null the field so the null-checked helpers become no-ops. Detaching comes before destroy
        // because a WebView should not be destroyed while still attached.
        if (webView != null) {
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();

            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    public void onReloadClick() {
    }

    @Override
    protected String getPageName() {
        return "WebViewFragment";
    }

    protected void syncCookies(String url, String jsessionid) {
        // createInstance must run before CookieSyncManager.getInstance is used on older versions.
        CookieSyncManager.createInstance(getBaseActivity());
        cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);

        // The stored value is split on "; ". For example, a=1; b=2 is set as two separate cookies
        // for url.
        String[] cookies = jsessionid.split("; ");
        for (String cookie : cookies) {
            cookieManager.setCookie(url, cookie);
        }

        // Persists the cookies: CookieSyncManager.sync before Lollipop, CookieManager.flush from
        // Lollipop on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().sync();
        } else {
            CookieManager.getInstance().flush();
        }
    }

    /**
     * Defaults to true; subclasses may override it to return false.
     */
    public boolean allowBackNavigation() {
        return true;
    }

}
