/*
 * Hosts a live-stream web page in an AdvancedWebView, with a title bar, a back button and a share
 * menu. initView first reads the URL and title from the launching intent. It then installs a
 * WebViewClient that sends non-http(s) links to the system, and a PolyvWebChromeClient whose
 * fullscreen callback toggles window flags and screen orientation. Finally it loads the URL after
 * passing it through OkHttpStack.toServer. The activity is also the AdvancedWebView listener: it
 * hides the WebView while a page loads, shows it again when loading ends and injects a script into
 * each finished page. Lifecycle callbacks forward resume, pause, destroy, back presses and
 * activity results to the WebView.
 */
package com.valleto.classes.valleto.activity.v3;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.common.BaseActivity;
import com.valleto.classes.valleto.common.jsbridge.ClipboardBridge;
import com.valleto.classes.valleto.common.polyv.core.AdvancedWebView;
import com.valleto.classes.valleto.common.polyv.core.OrientationDetector;
import com.valleto.classes.valleto.common.polyv.core.PolyvWebChromeClient;
import com.valleto.classes.valleto.utils.AppUtils;
import com.valleto.classes.valleto.utils.ImageUtils;
import com.valleto.classes.valleto.utils.ToastUtils;

public class PolyvLiveWebviewActivity extends BaseActivity implements AdvancedWebView.Listener {

    private static final String TAG = "WebViewActivity";


    private AdvancedWebView webView;
    private TextView titleView;
    private ImageView backButton;

    private ImageView shareButton;
    /**
     * Built lazily on the first share tap and reused afterwards, so its item listener reads the
     * page title and URL at selection time, not when the dialog was built.
     */
    private me.curzbin.library.BottomDialog shareMenu;
    private PolyvWebChromeClient webChromeClient;
    // 屏幕方向监听
    private OrientationDetector orientationDetector;


    /**
     * Decides where tapped links go: http and https stay in this WebView, and every other scheme
     * is handed to another app.
     */
    private class UrlWebViewClient extends WebViewClient {

        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            handler.cancel(); // Reject pages with invalid SSL certificates
        }

        @Override
        public void onPageFinished(WebView view, String url) {
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A null URL returns false, which leaves the load to the WebView's default handling.
            if (url == null) {
                return false;
            }
            try {
                // Any URL that does not start with either web prefix is sent out as an ACTION_VIEW
                // intent, for example a mailto: link.
                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                    // 非 http(s) 链接交给系统处理
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(url));
                    // BROWSABLE plus a cleared component and selector means only apps that declare
                    // they open browsable links can receive it; a page cannot aim the intent at
                    // one chosen component.
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    // Intent.setSelector exists only from API 15, hence the version guard.
                    if (Build.VERSION.SDK_INT >= 15) {
                        intent.setSelector(null);
                    }
                    PolyvLiveWebviewActivity.this.startActivity(intent);
                    return true;
                }
            } catch (Exception e) {
                // startActivity throws when no app handles the scheme; returning true still stops
                // the WebView from trying to load the link itself.
                return true;
            }
            // Web links are loaded in this same WebView, and returning true suppresses the default
            // handling.
            view.loadUrl(url);
            return true;
        }
    }


    @Override
    protected int getLayoutResId() {
        return R.layout.activity_polyv_live_webview;
    }

    @Override
    protected void onViewClicked(int id) {

    }

    @Override
    protected void initView() {
        // Either extra may be absent; a null title leaves the bar blank until onReceivedTitle
        // supplies the page's title.
        String url = getIntent().getStringExtra("webview-fragment-url-key");
        String title = getIntent().getStringExtra("webview-fragment-title");

        webView = (AdvancedWebView) findViewById(R.id.webView);
        // Exposes ClipboardBridge to page JavaScript under the global name androidClipboard.
        webView.addJavascriptInterface(new ClipboardBridge(this), "androidClipboard");
        titleView = (TextView) findViewById(R.id.tv_toolbar_title);
        titleView.setText(title);

        backButton = (ImageView) findViewById(R.id.iv_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        shareButton = (ImageView) findViewById(R.id.iv_share);
        shareButton.setVisibility(View.VISIBLE);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shareMenu == null) {
                    shareMenu = new me.curzbin.library.BottomDialog(PolyvLiveWebviewActivity.this)
                            .title(R.string.share_title)
                            .orientation(0)
                            .inflateMenu(R.menu.menu_share, new me.curzbin.library.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(me.curzbin.library.Item item) {
                                    // Share text comes from the page currently shown; pages under
                                    // the school.example prefix get a fixed title and digest
                                    // instead.
                                    String shareTitle = webView.getTitle();
                                    String shareUrl = webView.getUrl();
                                    String shareDigest = "在线直播";
                                    if (shareUrl.startsWith("https://school.example/")) {
                                        shareTitle = "超多课程免费学";
                                        shareDigest = "0元试听课";
                                    }

                                    // Every share target uses the app launcher icon, converted to
                                    // a Bitmap, as its thumbnail.
                                    final int sdkDefaultRcode = R.drawable.ic_launcher_v2;

                                    Drawable shareDrawable = getResources().getDrawable(sdkDefaultRcode);
                                    Bitmap shareBitmap = ImageUtils.drawableToBitmap(shareDrawable);

                                    // The two WeChat items differ only in the final boolean flag.
                                    // Weibo receives the same bitmap twice. Any unlisted item only
                                    // shows a toast with its title.
                                    switch (item.getId()) {
                                        case R.id.v_share_browser:
                                            openBrowser(shareUrl);
                                            break;
                                        case R.id.v_share_wechat:
                                            sendWxMessage(3, shareDigest, shareTitle, shareUrl, shareBitmap, false);
                                            break;
                                        case R.id.v_share_wechat_circle:
                                            sendWxMessage(3, shareDigest, shareTitle, shareUrl, shareBitmap, true);
                                            break;

                                        case R.id.v_share_weibo:
                                            sendSinaWeiboMessage(3, shareDigest, shareTitle, shareUrl, shareBitmap, shareBitmap);
                                            break;
                                        default:
                                            ToastUtils.showToast("分享到" + item.getTitle());
                                    }

                                }

                            });
                }
                shareMenu.show();
            }
        });

        RelativeLayout nonVideoLayout = (RelativeLayout) findViewById(R.id.nonVideoLayout);
        RelativeLayout videoLayout = (RelativeLayout) findViewById(R.id.videoLayout);
        // 视频加载时显示的视图
        View loadingView = getLayoutInflater().inflate(R.layout.view_loading_video, null);

        // 创建方向监听器
        orientationDetector = new OrientationDetector(this);
        // The detector is enabled only when the device can report orientation; otherwise it is
        // kept disabled.
        if (orientationDetector.canDetectOrientation()) {
            orientationDetector.enable();
        } else {
            orientationDetector.disable();
        }
        // 设置回调
        webView.setListener(this, this);
        webView.setGeolocationEnabled(false);
        webView.setCookiesEnabled(true);
        webView.setThirdPartyCookiesEnabled(true);
        AppUtils.secureWebView(webView);
        webView.setWebViewClient(new UrlWebViewClient());

        // The chrome client is given the normal and video layouts, the loading view and the
        // WebView. Overriding onReceivedTitle keeps the toolbar in step with the page.
        webChromeClient = new PolyvWebChromeClient(nonVideoLayout, videoLayout, loadingView, webView) {

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Empty titles are ignored, so the title from the intent stays until the page
                // provides a real one.
                if (TextUtils.isEmpty(title) || titleView == null) {
                    return;
                }
                titleView.setText(title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {

            }

        };

        webChromeClient.setFullscreenListener(new PolyvWebChromeClient.FullscreenListener() {
            @Override
            public void onFullscreenChanged(boolean isFullscreen) {
                // Entering fullscreen ORs in the fullscreen and keep-screen-on bits, leaving other
                // window flags untouched, and dims system bars before switching to sensor
                // landscape.
                if (isFullscreen) {
                    WindowManager.LayoutParams attrs = getWindow().getAttributes();
                    // 在原有的Flags上加上全屏和常亮
                    attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    getWindow().setAttributes(attrs);
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);

                    // 切换到横屏
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                } else {
                    WindowManager.LayoutParams attrs = getWindow().getAttributes();
                    // 取消全屏设置，保留原来其他的Flags
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    // Leaving fullscreen clears only those two bits with AND-NOT, restores normal
                    // system UI and returns to sensor portrait.
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    getWindow().setAttributes(attrs);
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

                    // 切换到竖屏
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                }
                // 清除焦点
                webView.clearFocus();
                // Tells the detector the new state, so both agree on whether the page is
                // fullscreen.
                orientationDetector.setFullscreen(isFullscreen);
            }

        });
        webView.setWebChromeClient(webChromeClient);

        if (Build.VERSION.SDK_INT >= 17) {
            // Lets media start without a user tap; the setting exists only from API 17.
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
        String ua = webView.getSettings().getUserAgentString();
        // Appends a marker to the stock agent; for example "...Mobile Safari/537.36" becomes
        // "...Mobile Safari/537.36; Edu/App/Android/67".
        webView.getSettings().setUserAgentString(ua + "; Edu/App/Android/67");

        // Disable "X-Requested-With"
        webView.addHttpHeader("X-Requested-With", "");

        //设置需要加载的地址
        webView.loadUrl(com.valleto.classes.valleto.common.http.OkHttpStack.toServer(url));

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Passes results on so that the AdvancedWebView can handle results of activities it
        // started.
        webView.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        // The activity closes normally only when webView.onBackPressed returns true; false means
        // the WebView took the press itself.
        if (!webView.onBackPressed()) {
            return;
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The detector and the WebView are torn down before super.onDestroy; both fields are
        // null-checked in case initView never ran.
        if (orientationDetector != null) {
            orientationDetector.disable();
        }
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }

    @SuppressLint("NewApi")
    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            // The WebView resumes after super.onResume and pauses before super.onPause, mirroring
            // the activity's own order.
            webView.onResume();
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onPause() {
        if (webView != null) {
            webView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onPageStarted(String url, Bitmap favicon) {
        // The WebView stays hidden while a page loads, so partly rendered content is not shown;
        // onPageFinished makes it visible again.
        if (webView != null) {
            webView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onPageFinished(String url) {
        // After showing the page, a script tag for remove-talk.js is appended to the document
        // head. Once it loads, hideTalk() runs 300 ms later. This repeats on every finished
        // navigation.
        if (webView != null) {
            webView.setVisibility(View.VISIBLE);
        }
        // 加载 remove-talk.js，300ms 后调用 hideTalk()
        webView.loadUrl("javascript:(function() {   var script=document.createElement('script');  script.setAttribute('type','text/javascript');  script.setAttribute('src', 'https://files.example/android/remove-talk.js');  script.onload = function(){   console.log('aaaaaaaa' ) ;   setTimeout('hideTalk()' , 300 ) ;  };  document.getElementsByTagName('head')[0].appendChild(script); })()");
    }

    @Override
    public void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent) {
        // Nothing is downloaded here; the request details are only shown in a long toast.
        Toast.makeText(this, "onDownloadRequested(" +
                "url = " + url + ", " +
                " suggestedFilename = " + suggestedFilename + ", " +
                " mimeType = " + mimeType + ", " +
                " contentLength = " + contentLength + ", " +
                " contentDisposition = " + contentDisposition + ", " +
                " userAgent = " + userAgent + ")", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onExternalPageRequest(String url) {
        // External page requests are only reported with a short toast and are not opened.
        Toast.makeText(this, "onExternalPageRequest(url = " + url + ")", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPageError(int errorCode, String description, String failingUrl) {
        // Page errors are both shown as a toast and logged at error level under TAG.
        String message = "onPageError(" +
                "errorCode = " + errorCode + ", " +
                " description = " + description + ", " +
                " failingUrl = " + failingUrl + ")";
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        Log.e(TAG, message);
    }
}
