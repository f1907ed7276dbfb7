package com.valleto.classes.valleto.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.recyclerview.widget.RecyclerView;

import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.model.Question;
import com.valleto.classes.valleto.utils.AppUtils;
import com.valleto.classes.valleto.utils.ToastUtils;

/**
 * 题目详情列表
 */

public class QuestionDetailAdapter extends BaseRecyclerAdapter<Question> {

    private OnQuestionSelectedListener listener;

    /**
     * Runs on every bind, so a recycled WebView is registered with the newly bound question before
     * its page reloads.
     */
    private void setupWebView(final WebView webView, final Question question) {
        // 启用javascript
        webView.getSettings().setJavaScriptEnabled(true);

        AppUtils.secureWebView(webView);

        //方便在html中调用java的js方法
        webView.addJavascriptInterface(
                new QuestionJsInterface(question), "questionJsInterface");

        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        // Overrides onJsAlert only to hand the alert straight back to the default handling.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                                     final JsResult result) {

                return super.onJsAlert(view, url, message, result);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            // Returns true for every URL, so the WebView never navigates by itself. Each link is
            // reported in a toast, and the two schemes below are handled in native code.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                ToastUtils.showToast("url" + url);
                if (url.startsWith("select://")) {
                    if(listener!=null){
                        listener.onQuestionSelected(111);
                    }else{
                        ToastUtils.showToast("OnQuestionSelectedListener 不能为空");
                    }
                } else if (url.startsWith("image://")) {
                    ToastUtils.showToast("show image on native view");
                }
                return true;
            }
        });
    }


    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(
                parent.getContext()).inflate(R.layout.item_question_detail, parent,
                false);
        return new DetailViewHolder(view);
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, final int position, final Question data) {
        if (holder instanceof DetailViewHolder) {
            final DetailViewHolder itemView = (DetailViewHolder) holder;
            setupWebView(itemView.webView, data);
            data.getDecryptContent();
            // The page loads after setupWebView, so the bridge object is registered under its name
            // by the time the newly loaded page runs its scripts.
            itemView.webView.loadUrl("file:///android_asset/question-detail.html");
        }
    }

    private class DetailViewHolder extends RecyclerView.ViewHolder {
        public final WebView webView;

        public DetailViewHolder(View view) {
            super(view);
            webView = (WebView) findView(view, R.id.web_question_detail);
        }
    }

    /**
     * Bridge object exposed to the page's JavaScript. It holds the single Question it was built
     * for.
     */
    public class QuestionJsInterface {
        private Question question;

        public QuestionJsInterface(Question question) {
            this.question = question;
        }

        /**
         * On API 17 and later, page JavaScript can call a method only if it carries this
         * annotation. Each call asks the Question for its decrypted content again.
         */
        @JavascriptInterface
        public String getQuestionText() {
            return question.getDecryptContent();
        }
    }

    /**
     * Receives the index of the chosen question.
     */
    public interface OnQuestionSelectedListener{
        void onQuestionSelected(int index);
    }

}
