/*
 * Share screen that shows a page in a WebView, either a remote http(s) address or a bundled asset,
 * and sends its content to a WeChat chat, WeChat Moments or Weibo. initView reads the url, data
 * and title extras. The data JSON is parsed into shareParams for the native share calls and is
 * also exposed unchanged to page scripts through the dataJsInterface bridge. share_type decides
 * which image goes with each share: none, a snapshot of the WebView, or the launcher icon. The
 * class also receives the Weibo SDK share callbacks and answers each one with a toast.
 */
package com.valleto.classes.valleto.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.common.BaseActivity;
import com.valleto.classes.valleto.utils.AppUtils;
import com.valleto.classes.valleto.utils.ImageUtils;
import com.valleto.classes.valleto.utils.GsonUtils;
import com.valleto.classes.valleto.utils.ToastUtils;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.share.WbShareCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * 分享跳转界面
 */
public class ShareActivity extends BaseActivity implements WbShareCallback {

    private WebView contentWebView;
    private View bottomView;
    private View toolbar;
    private TextView toolbarTitle;
    private ImageView wechatButton;
    private ImageView wxCircleButton;
    private ImageView sinaButton;

    /**
     * The keys read are share_text and share_url; the whole map is replaced by the parsed data
     * extra in initView.
     */
    private Map<String, String> shareParams = new HashMap<>();
    /**
     * 1 sends no image, 2 captures the WebView and 3 uses the launcher icon. Any other value sends
     * no image to WeChat and uses the fixed slogan title for Weibo.
     */
    private int shareType;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_share;
    }

    @Override
    protected void initView() {

        contentWebView = (WebView) findViewById2(R.id.wv_share_content);
        bottomView = findViewById2(R.id.v_share_bottom);
        toolbar = findViewById2(R.id.toolbar_common);
        toolbarTitle = (TextView) findViewIn(toolbar, R.id.tv_toolbar_title);

        String link = getStringExtra2("url");
        String dataText = getStringExtra2("data");
        String title = getStringExtra2("title");

        // With no title the whole common toolbar is hidden, leaving its space to the page.
        if (TextUtils.isEmpty(title)) {
            toolbar.setVisibility(View.GONE);
        } else {
            toolbarTitle.setText(title);
            toolbar.setVisibility(View.VISIBLE);
        }

        shareParams = GsonUtils.fromJsonString(dataText, Map.class);
        shareType = getIntExtra2("share_type");

        // JavaScript is enabled before the page loads, so page scripts can call the bridge added
        // below.
        contentWebView.getSettings().setJavaScriptEnabled(true);
        AppUtils.secureWebView(contentWebView);
        if (link.toLowerCase().startsWith("http://") || link.toLowerCase().startsWith("https://")) {
            contentWebView.loadUrl(link);
            // Remote pages get a transparent bottom bar; bundled pages get the app background
            // colour.
            int color = getResources().getColor(android.R.color.transparent);
            bottomView.setBackgroundColor(color);
        } else {
            String realUrl = "file:///android_asset/" + link;
            contentWebView.loadUrl(realUrl);
            int color = getResources().getColor(R.color.bg_color);
            bottomView.setBackgroundColor(color);
        }
        // Page scripts receive the raw JSON string from getDataText, not the parsed map.
        ShareDataInterface shareDataInterface = new ShareDataInterface(dataText);
        contentWebView.addJavascriptInterface(shareDataInterface, "dataJsInterface");

        wechatButton = (ImageView) findViewById2(R.id.iv_wechat);
        wxCircleButton = (ImageView) findViewById2(R.id.iv_wx_circle);
        sinaButton = (ImageView) findViewById2(R.id.iv_sina);

        setOnClickListeners(wechatButton, wxCircleButton, sinaButton);
    }

    @Override
    protected void onViewClicked(int id) {
        String shareTitle = shareParams.get("share_text");

        // Falls back to the default title when share_text is missing or empty.
        if (TextUtils.isEmpty(shareTitle)) {
            shareTitle = "示例学堂";
        }

        String shareContent = shareParams.get("share_text");
        String shareUrl = shareParams.get("share_url");


        if (id == R.id.iv_wechat) {
            Bitmap thumbImage = null;
            if (shareType == 1) {
                thumbImage = null;
            } else if (shareType == 2) {
                //将webview内容转为bitmap用于分享
                thumbImage = captureImage();
            } else if (shareType == 3) {
                thumbImage = ImageUtils.drawableToBitmap(getResources().getDrawable(R.drawable.ic_launcher_v2));
            }
            // The last argument chooses Moments (true) or a chat (false); a statistics event for
            // the chosen target is logged after each send.
            sendWxMessage(shareType, shareTitle, shareContent, shareUrl, thumbImage, false);
            onStatEvent("InvitationClick", "微信推荐分享");
        } else if (id == R.id.iv_wx_circle) {
            Bitmap thumbImage = null;
            if (shareType == 1) {
                thumbImage = null;
            } else if (shareType == 2) {
                //将webview内容转为bitmap用于分享
                thumbImage = captureImage();
            } else if (shareType == 3) {
                thumbImage = ImageUtils.drawableToBitmap(getResources().getDrawable(R.drawable.ic_launcher_v2));
            }

            sendWxMessage(shareType, shareTitle, shareContent, shareUrl, thumbImage, true);
            onStatEvent("InvitationClick", "朋友圈推荐分享");
        } else if (id == R.id.iv_sina) {
            // Weibo takes a separate large image and thumbnail; for type 2 the snapshot is the
            // image and the icon is the thumbnail. Type 1 prefixes the title with a hashtag, and
            // every other type replaces it with a fixed slogan.
            Bitmap weiboBitmap = null;
            Bitmap sinaThumbImage = null;
            if (shareType == 1) {
                shareTitle = "#示例学堂# " + shareTitle;
            } else if (shareType == 2) {
                //将webview内容转为bitmap用于分享
                weiboBitmap = captureImage();
                sinaThumbImage = ImageUtils.drawableToBitmap(getResources().getDrawable(R.drawable.ic_launcher_v2));
                shareTitle = "#示例学堂# 最好的CFA教育平台";
            } else if (shareType == 3) {
                sinaThumbImage = ImageUtils.drawableToBitmap(getResources().getDrawable(R.drawable.ic_launcher_v2));
                shareTitle = "#示例学堂# 最好的CFA教育平台";
            } else {
                shareTitle = "#示例学堂# 最好的CFA教育平台";
            }

            sendSinaWeiboMessage(shareType, shareTitle, shareContent, shareUrl, weiboBitmap, sinaThumbImage);
            onStatEvent("InvitationClick", "微博推荐分享");
        }
    }

    public class ShareDataInterface {
        private String content;

        public ShareDataInterface(String content) {
            this.content = content;
        }

        @JavascriptInterface
        public String getDataText() {

            return this.content;
        }
    }

    /**
     * Draws the WebView's current on-screen area into a new ARGB_8888 bitmap, so only the visible
     * part is captured. Width and height must be non-zero for createBitmap, which holds only after
     * the view has been laid out.
     */
    public Bitmap captureImage() {
        int w = contentWebView.getWidth();
        int h = contentWebView.getHeight();
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        contentWebView.draw(canvas);
        return bmp;
    }

    /**
     * Weibo SDK callback for a finished share; onError and onCancel below each show their own
     * toast.
     */
    @Override
    public void onComplete() {
        ToastUtils.showToast("分享到新浪微博！");
    }

    @Override
    public void onError(UiError uiError) {
        ToastUtils.showToast("分享到新浪微博失败！");
    }

    @Override
    public void onCancel() {
        ToastUtils.showToast("取消分享到新浪微博");
    }

}
