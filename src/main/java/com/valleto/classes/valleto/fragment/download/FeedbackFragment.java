/*
 * Shows a local HTML feedback form in a WebView and sends the text the user enters to a report
 * endpoint. initViews reads the title, target id and feedback type from the fragment arguments. It
 * picks the asset page for that type and exposes a FeedbackJsInterface to the page under the name
 * feedbackJsInterface. When the page calls submitFeedBack, the type routes the text to the
 * question or the card report request. A successful response closes the hosting activity.
 */
package com.valleto.classes.valleto.fragment.download;

import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;

import com.valleto.classes.valleto.common.BaseResponseListener;
import com.valleto.classes.valleto.fragment.WebViewFragment;
import com.valleto.classes.valleto.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

public class FeedbackFragment extends WebViewFragment {

    String title;
    String url = "";

    private ImageView toolbarIcon;
    int feedbackType = -1;
    long feedbackId = -1;

    @Override
    protected void initViews(View rootView) {
        title = getArgString("webview-fragment-title");
        feedbackId = getArgLong("feekback-id-key");
        feedbackType = getArgInt("feekback-type-key");
        // Type 1 loads the question page and type 2 the flashcard page. Any other value leaves url
        // empty and only shows a toast. The choice is made before super.initViews, so getStartUrl
        // already returns the chosen page from that point.
        if(1 ==  feedbackType){
            url =  "file:///android_asset/v2/question-feedback.html";
        }else if(2 ==  feedbackType){
            url =  "file:///android_asset/v2/flashcard-feedback.html";
        }else{
            ToastUtils.showToast("非法的feedback类型");
        }
        super.initViews(rootView);

        // The id and type are primitives copied into the bridge here, so later changes to the
        // fragment's own fields do not reach it.
        FeedbackJsInterface jsInterface = new FeedbackJsInterface(feedbackId, feedbackType);
        getWebView().addJavascriptInterface(jsInterface, "feedbackJsInterface");
        setTitleText(title);
    }

    @Override
    public String getStartUrl() {
        return url;
    }

    @Override
    public void onPageLoaded(WebView view, String url) {
    }

    @Override
    protected String getPageName() {
        return "V2FeedbackFragment";
    }

    public class FeedbackJsInterface {

        int feedbackType = -1;
        long feedbackId = -1;

        public FeedbackJsInterface(long feedbackId, int feedbackType) {
            this.feedbackType = feedbackType;
            this.feedbackId = feedbackId;
        }

        /**
         * Dispatches on the same type values as initViews: 1 posts a question report and 2 a card
         * report. Anything else shows a toast and sends nothing.
         */
        @JavascriptInterface
        public void submitFeedBack(String feedBackText){
            if(1 ==  feedbackType){
                postQuestionReport(feedbackId,feedBackText);
            }else if(2 ==  feedbackType){
                postCardReport(feedbackId,feedBackText);
            }else{
                ToastUtils.showToast("非法的feedback类型");
            }
        }
    }

    /**
     * Posts the id as cardDetailId together with the comment as JSON. On success it shows a
     * thank-you toast and finishes the hosting activity, which also leaves this page.
     */
    private void postCardReport(long cardDetailId, String comment) {
        Map<String, Object> params = new HashMap<>();
        params.put("cardDetailId",cardDetailId);
        params.put("comment",comment);
        requestJsonPost("https://learning.example/api/nuxt/card/report", params, new BaseResponseListener(getBaseActivity()) {
            @Override
            protected void processResponse(String response) {
                ToastUtils.showToast("谢谢你的反馈，如果我们会尽快查看并修正该卡片。");
                getBaseActivity().finish();
            }
        });
    }

    /**
     * Same flow as postCardReport, but the id is sent as questionId to the question report
     * endpoint.
     */
    private void postQuestionReport(long questionId, String comment) {
        Map<String, Object> params = new HashMap<>();
        params.put("questionId",questionId);
        params.put("comment",comment);
        requestJsonPost("https://learning.example/api/nuxt/app/question/report", params, new BaseResponseListener(getBaseActivity()) {
            @Override
            protected void processResponse(String response) {
                ToastUtils.showToast("谢谢你的反馈，如果我们会尽快查看并修正该题目。");
                getBaseActivity().finish();
            }
        });
    }


}
