/*
 * Shows a mock exam transcript by loading a bundled HTML template into a WebView and feeding it
 * the result fetched from the server. The student's nickname and avatar are Base64-encoded into
 * the page URL, together with a share image number kept per paper, and the same values build the
 * share URL. When a page load finishes, the result request runs. Its response is stored in a
 * JavaScript bridge, and then the page's loadResult() function is called, so the script reads the
 * data from the bridge rather than receiving it as an argument.
 */
package com.valleto.classes.valleto.activity.v2;

import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.google.gson.reflect.TypeToken;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.api.ApiUrls;
import com.valleto.classes.valleto.common.BaseActivity;
import com.valleto.classes.valleto.common.BaseResponseListener;
import com.valleto.classes.valleto.model.BaseResponse;
import com.valleto.classes.valleto.model.MockResult;
import com.valleto.classes.valleto.model.Student;
import com.valleto.classes.valleto.utils.AppUtils;
import com.valleto.classes.valleto.utils.GsonUtils;
import com.valleto.classes.valleto.utils.PreferenceUtils;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.Random;

public class V2MockResultActivity extends BaseActivity {

    private WebView webView;
    private ImageView shareView;
    private int paperId;
    private MockResult mockResult;
    private String mockUrl = "";
    private MockResultBridge bridge = null;

    /**
     * Object exposed to page script under the name "test"; it holds the latest result and serves
     * it on demand.
     */
    public class MockResultBridge {
        private MockResult mockResult;

        public void setMockResult(MockResult mockResult) {
            this.mockResult = mockResult;
        }

        /**
         * Only methods with this annotation can be called from JavaScript; it returns the stored
         * result as JSON, so it reflects whatever setMockResult last received.
         */
        @JavascriptInterface
        public String getMockResultJson() {
            return GsonUtils.toJson(mockResult);
        }
    }

    @Override
    protected void initView() {
        paperId = getIntExtra2("paperId");
        Student student = BaseActivity.getStudentInfo();

        webView = (WebView) findViewById2(R.id.wv_mock_result);
        shareView = (ImageView) findViewById2(R.id.iv_share);

        setOnClickListeners(shareView);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");

        AppUtils.secureWebView(webView);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        //桥接
        bridge = new MockResultBridge();
        // Registered before the template loads, so the page can reach the bridge as window.test.
        webView.addJavascriptInterface(bridge,"test");

        //加载内置的模板
        webView.loadUrl("file:///android_asset/mock/transcript.html");

        //编码
        String avatarB64 = Base64.encodeToString(student.getAvatar().getBytes(),Base64.NO_WRAP);
        // NO_WRAP keeps the Base64 text on one line; Uri.encode below still escapes '+', '/' and
        // '=' so the values survive as query parameters.
        String nicknameB64 = Base64.encodeToString(student.getNickname().getBytes(),Base64.NO_WRAP);

        int imageSeq = getShareImageSeq(paperId);
        //重新加载
        String url = "file:///android_asset/mock/transcript.html?nickname=" + Uri.encode(nicknameB64) +
                "&avatar=" + Uri.encode(avatarB64) +
                "&imageSeq=" + imageSeq + "&t=" + (new Date()).getTime();
        // The t parameter adds the current time in milliseconds, so every built URL differs even
        // for the same student and paper.
        webView.loadUrl(url);

        //分享的url
        mockUrl = ApiUrls.buildTranscriptShareUrl(paperId, student.getStudentId(), nicknameB64, avatarB64, imageSeq);

        webView.setWebChromeClient(new WebChromeClient());

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs after each page load finishes, so the result is requested only once the
                // template and its script are in place.
                super.onPageFinished(view, url);
                //页面加载完成后获取模考结果
                loadResult2(paperId);
            }

            @Override
            public boolean shouldOverrideUrlLoading(final WebView webView, final String url) {
                if (url.equals("share://wechat")) {
                    return true;
                }
                else if (url.equals("share://wechat_circle")) {
                    return true;
                }
                else if (url.equals("share://sina")) {
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_mock_result;
    }

    /**
     * 从服务端获取模考结果，交给页面脚本显示
     */
    private void loadResult2(int paperId) {
        int studentId = getStudentId();
        String url = ApiUrls.buildPzmockPaperResultUrl(paperId);
        sendGetRequest(url, new BaseResponseListener(this) {
            @Override
            protected void processResponse(String responseText) {
                // TypeToken keeps the generic type BaseResponse<MockResult> at runtime, so Gson
                // can build the nested data object.
                Type type = new TypeToken<BaseResponse<MockResult>>() {}.getType();
                BaseResponse<MockResult> response = GsonUtils.fromJsonStringType(responseText, type);
                mockResult = response.getData();

                // Must come before the javascript: call below, because the page's loadResult()
                // reads the data back through getMockResultJson.
                bridge.setMockResult(mockResult);


                //调用javascript的载入函数
                webView.loadUrl("javascript:loadResult();");
            }
        });
    }

    @Override
    protected void onViewClicked(int id) {
    }

    private int getShareImageSeq(int paperId) {
        String key = "share-image-seq" + paperId;
        // -1 marks a missing value; for paper 42 the key is "share-image-seq42".
        int imageSeq = PreferenceUtils.getInt2(key, -1);

        if (imageSeq == -1) {
            //不存在值，新生成一个存起来
            imageSeq = new Random().nextInt(3) + 1;
            PreferenceUtils.putValue(key, imageSeq);
        }
        return imageSeq;
    }
}
