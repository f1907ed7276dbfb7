/*
 * Shows the introduction for one mock paper before it starts. initView reads the paper id,
 * question count, name, duration text and exam type from the launching intent. It fills the
 * toolbar title, duration and question-count labels, then loads one of three bundled HTML pages,
 * chosen by exam type, into a WebView with JavaScript enabled. Tapping start closes this screen
 * and opens PracticeMockDetailActivity with the paper id, the exam type and a paper-action of 1.
 */
package com.valleto.classes.valleto.activity.v2;

import android.content.Intent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.common.BaseActivity;

/**
 * 模拟考试介绍页面
 */
public class PracticeMockIntroActivity extends BaseActivity {

    /**
     * Filled from intent extras in initView; paperId and examType are forwarded to the detail
     * screen when the user starts.
     */
    private int paperId;
    private int questionCount;
    private String paperName = "";
    private String durationText = "";
    private int examType;

    private WebView webView;
    private TextView titleView6, durationView, questionCountView, startButton;

    @Override
    protected void onViewClicked(int viewId) {
        switch (viewId) {
            case R.id.tv_start_mock:
                // Finishing first removes this intro from the back stack, so leaving the detail
                // screen does not return here.
                finish();
                Intent intent = new Intent(this, PracticeMockDetailActivity.class);
                intent.putExtra("paperId", paperId);
                intent.putExtra("exam-type", examType);
                intent.putExtra("paper-action", 1);
                gotoActivity(intent);
                break;
        }
    }

    @Override
    protected void initView() {
        paperId = getIntExtra2("paperId");
        questionCount = getIntExtra2("questionCount");
        paperName = getStringExtra2("paperName");
        // The extra keys must match exactly the keys the launching screen uses, or the labels stay
        // as the extras' defaults.
        durationText = getStringExtra2("durtionText");
        examType = getIntExtra2("exam-type");
        webView = findViewById2(R.id.wv_mock_result);
        titleView6 = findViewById2(R.id.tv_toolbar_title);
        durationView = findViewById2(R.id.tv_duration);
        questionCountView = findViewById2(R.id.tv_question_count);
        startButton = findViewById2(R.id.tv_start_mock);

        titleView6.setText(paperName);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDefaultTextEncodingName("utf-8");
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

        durationView.setText(durationText);
        // For example, a questionCount of 20 is shown as "共20题".
        questionCountView.setText("共" + questionCount + "题");

        // Types 1 to 3 share one intro page and 4 to 5 share a second; any other value falls
        // through to the third page.
        switch (examType) {
            case 1:
            case 2:
            case 3:
                webView.loadUrl("file:///android_asset/v2_mock_intro.html");
                break;
            case 4:
            case 5:
                webView.loadUrl("file:///android_asset/v2_mock_intro_frm.html");
                break;
            default:
                webView.loadUrl("file:///android_asset/v2_mock_intro_cpa.html");
                break;
        }

        // Only the start button gets a listener, so onViewClicked only ever sees its id.
        setOnClickListeners(startButton);

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.v2_activity_mock_intro;
    }
}
