/*
 * Popup at 70% of screen height that shows one question's stem in a WebView. The caller picks one
 * of two loadQuestion overloads and passes its activity's bridge object. Both overloads register
 * that bridge under the same script name, then load the same local page with the question id and
 * the saved font-size setting in the query string.
 */
package com.valleto.classes.valleto.popup;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.activity.v2.BasePracticeDetailActivity;
import com.valleto.classes.valleto.activity.v2.PracticeMockDetailActivity;
import com.valleto.classes.valleto.utils.PreferenceUtils;

/**
 * 题干
 */

public class QuestionBodyPopup extends PopupWindow {
    private View contentView;
    private WebView webView;
    private int screenWidth, screenHeight;

    public QuestionBodyPopup(Context context) {
        super(context);
        measureScreen(context);
        setWidth(screenWidth);
        setHeight(screenHeight);
        contentView = LayoutInflater.from(context).inflate(R.layout.v2_pop_practice_mock_question_body, null);
        setContentView(contentView);

        webView = ((WebView) contentView.findViewById(R.id.web_practice_question_body));

        setFocusable(true);
        setTouchable(true);
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(true);

        setupWebView(webView);
    }

    private void measureScreen(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        screenWidth = outMetrics.widthPixels;
        screenHeight = (int) (outMetrics.heightPixels * 0.7);
    }

    private void setupWebView(WebView webView) {
        WebSettings webSettings = webView.getSettings();
        // JavaScript is enabled so the local page can call the bridge registered in loadQuestion.
        webSettings.setJavaScriptEnabled(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        // A WebChromeClient must be set for the page's alert() dialogs to appear. This override
        // keeps the default handling.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });
    }

    public void loadQuestion(int questionId, BasePracticeDetailActivity.QuestionJsInterface jsInterface) {
        // Added before loadUrl, because an added interface only becomes visible to pages loaded
        // after the call.
        webView.addJavascriptInterface(jsInterface, "questionJsInterface");
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        String fontSize = PreferenceUtils.getStringOrDefault("practice-setting-font", "normal");
        // With no saved font preference, question 42 loads
        // v2-question-body.html?questionId=42&fontSize=normal.
        webView.loadUrl("file:///android_asset/v2-question-body.html?questionId=" + questionId + "&fontSize=" + fontSize);
    }

    /**
     * Same steps for the mock-practice bridge type. The page sees the same script name whichever
     * bridge is passed.
     */
    public void loadQuestion(int questionId, PracticeMockDetailActivity.QuestionJsBridge jsBridge) {
        webView.addJavascriptInterface(jsBridge, "questionJsInterface");
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        String fontSize = PreferenceUtils.getStringOrDefault("practice-setting-font", "normal");
        webView.loadUrl("file:///android_asset/v2-question-body.html?questionId=" + questionId + "&fontSize=" + fontSize);
    }

}
