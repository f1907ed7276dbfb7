package com.valleto.classes.valleto.activity;

import android.graphics.BitmapFactory;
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

import java.util.Date;
import java.util.Random;

public class MockResultActivity extends BaseActivity {

    private int paperId;
    private WebView resultWebView;
    private ImageView shareButton;
    private String resultPayload = "";
    private MockResultBridge bridge = null;
    private MockResult mockResult;

    /**
     * Returns an image number from 1 to 3 that stays fixed per paper. A stored -1 means nothing is
     * saved yet; nextInt(3) then gives 0 to 2, plus 1, and the value is stored under
     * "share-image-seq" plus the id, for example "share-image-seq42" for paper 42, so later visits
     * reuse it.
     */
    private int getShareImageSeq(int paperId) {
        int imageSeq = PreferenceUtils.getInt2("share-image-seq" + paperId, -1);
        if (imageSeq == -1) {
            imageSeq = 1 + new Random().nextInt(3);
            PreferenceUtils.putValue("share-image-seq" + paperId, imageSeq);
        }
        return imageSeq;
    }

    private void loadMockResult(int paperId) {
        getStudentId();
        String apiUrl = ApiUrls.buildPzmockPaperResultUrl(paperId);
        sendGetRequest(apiUrl, new BaseResponseListener(this) {
            @Override
            protected void processResponse(String jsonStr) {
                BaseResponse<MockResult> baseResponse = GsonUtils.fromJsonStringType(jsonStr, new TypeToken<BaseResponse<MockResult>>() {
                }.getType());

                // Kept on the activity because shouldOverrideUrlLoading reads it, and until this
                // line runs it is null.
                mockResult = baseResponse.getData();

                // set updated mock result.
                bridge.setMockResult(mockResult);
                // The bridge gets the data before loadResult() runs, so a page script reading
                // getMockResultJson during that call sees the new result.
                resultWebView.loadUrl("javascript:loadResult();");
            }
        });
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_mock_result;
    }

    @Override
    protected void initView() {
        paperId = getIntExtra2("paperId");
        Student student = getStudentInfo();
        resultWebView = (WebView) findViewById2(R.id.wv_mock_result);
        shareButton = (ImageView) findViewById2(R.id.iv_share);
        setOnClickListeners(shareButton);
        WebSettings settings = resultWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDefaultTextEncodingName("utf-8");
        AppUtils.secureWebView(resultWebView);
        resultWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        bridge = new MockResultBridge();
        // Exposed to page scripts under the name "test"; only getMockResultJson, which is marked
        // @JavascriptInterface, can be called from them.
        resultWebView.addJavascriptInterface(bridge, "test");
        resultWebView.loadUrl("file:///android_asset/mock/transcript.html");
        // NO_WRAP keeps each encoded value on one line so it fits in a query string.
        String encodedAvatar = Base64.encodeToString(student.getAvatar().getBytes(), Base64.NO_WRAP);
        String encodedNickname = Base64.encodeToString(student.getNickname().getBytes(), Base64.NO_WRAP);
        int imageSeq = getShareImageSeq(paperId);
        resultWebView.loadUrl(
                "file:///android_asset/mock/transcript.html?nickname=" + encodedNickname +
                        "&avatar=" + encodedAvatar + "&imageSeq=" + imageSeq +
                        "&t=" + new Date().getTime());

        // Built from the same encoded values and image number as the page URL.
        resultPayload = ApiUrls.buildTranscriptShareUrl(paperId, student.getStudentId(), encodedNickname, encodedAvatar, imageSeq);

        resultWebView.setWebChromeClient(new WebChromeClient());
        resultWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                loadMockResult(paperId);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Until the result arrives, share links are consumed without action, because the
                // branches below read the paper name and rate title from mockResult.
                if (mockResult == null && url.startsWith("share://")) {
                    return true;
                }
                // This branch and the circle branch both call sendWxMessage with type 3 and the
                // app logo, and differ only in the last flag.
                if (url.equals("share://wechat")) {
                    sendWxMessage(3, mockResult.getPaperName(), mockResult.getRateTitle(), resultPayload, BitmapFactory.decodeResource(getResources(), R.drawable.ic_logo), false);
                    return true;
                }
                if (url.equals("share://wechat_circle")) {
                    sendWxMessage(3, mockResult.getPaperName(), mockResult.getRateTitle(), resultPayload, BitmapFactory.decodeResource(getResources(), R.drawable.ic_logo), true);
                    return true;
                }
                if (url.equals("share://sina")) {
                    sendSinaWeiboMessage(3, mockResult.getPaperName(), mockResult.getRateTitle(), resultPayload, null, BitmapFactory.decodeResource(getResources(), R.drawable.ic_logo));
                    return true;
                }
                // For any other URL this returns false, so the WebView loads it itself.
                return false;
            }

        });
    }

    @Override
    protected void onViewClicked(int id) {

    }

    /**
     * Holds the last result that loadMockResult passed in and serializes it with Gson on each call
     * from the page; its field is separate from the activity's field of the same name.
     */
    public class MockResultBridge {

        private MockResult mockResult;

        public void setMockResult(MockResult mockResult) {
            this.mockResult = mockResult;
        }

        @JavascriptInterface
        public String getMockResultJson() {
            return GsonUtils.toJson(mockResult);
        }
    }
}
