/*
 * Shows one practice question inside a WebView and serves as the shared base for practice screens,
 * which fill in the abstract hooks. loadPractice fetches a V2Practices from the server into the
 * practices field, syncs the favorite marker and hands off to loadQuestionPage. loadQuestionPage
 * clears selectedAnswer, rebinds the WebView, loads a bundled HTML page and then calls
 * onPracticeLoaded. The page talks back through the questionJsInterface bridge and through custom
 * URL schemes caught in shouldOverrideUrlLoading, which lead to onAnswerSelected and onShowQa, and
 * native code drives the page in turn with javascript: URLs. Further helpers mark questions, open
 * Q&A, feedback and note screens, and style buttons.
 */
package com.valleto.classes.valleto.activity.v2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.reflect.TypeToken;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.activity.EditorQAActivity;
import com.valleto.classes.valleto.activity.PicPreviewActivity;
import com.valleto.classes.valleto.activity.QuestionNoteActivity;
import com.valleto.classes.valleto.activity.RelatedQuestionsActivity;
import com.valleto.classes.valleto.api.ApiUrls;
import com.valleto.classes.valleto.common.BaseActivity;
import com.valleto.classes.valleto.common.BaseResponseListener;
import com.valleto.classes.valleto.model.BaseResponse;
import com.valleto.classes.valleto.model.RelatedQuestion;
import com.valleto.classes.valleto.model.v2.V2Practices;
import com.valleto.classes.valleto.popup.CommonListPopup;
import com.valleto.classes.valleto.popup.PracticeSettingPopup;
import com.valleto.classes.valleto.utils.AppUtils;
import com.valleto.classes.valleto.utils.GsonUtils;
import com.valleto.classes.valleto.utils.PreferenceUtils;
import com.valleto.classes.valleto.utils.QuestionHtmlUtils;
import com.valleto.classes.valleto.utils.ToastUtils;
import com.valleto.classes.valleto.utils.UrlUtils;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BasePracticeDetailActivity extends BaseActivity{
    /**
     * Looked up in onCreate and used by every javascript: call below, so none of those calls may
     * run before onCreate.
     */
    public WebView webView;
    public ImageView settingButton;
    protected TextView favoriteView;
    public androidx.appcompat.app.AlertDialog dialog;

    protected PracticeSettingPopup popupWindow;
    protected CommonListPopup dialogHelper;

    protected TextView questionCountView;

    /**
     * Position in practices.getList() of the question on screen for list-type sets;
     * getCurrentQuestionId reads it, and it starts at 0.
     */
    protected int currentIndex = 0;
    /**
     * Written from the page through receiveGetSelectedAnswer and reset to an empty string each
     * time loadQuestionPage shows a question, so an answer never carries over to the next one.
     */
    protected String selectedAnswer;
    /**
     * Null until the first loadPractice response arrives with data; markQuestion and the favorite
     * marker read it.
     */
    protected V2Practices practices;
    List<V2Practices> practiceList;

    private FloatingActionButton floatingButton;

    /**
     * Bridge object registered under the name questionJsInterface; each instance keeps the
     * practice it was built with, so getQuestionText answers for that practice until setupWebView
     * registers a new one.
     */
    public class QuestionJsInterface {
        private V2Practices practice;

        public QuestionJsInterface(V2Practices practice) {
            this.practice = practice;
        }

        @JavascriptInterface
        public String getQuestionText() { return practice.getDecryptContent(); }

        /**
         * Receives the page's reply to callGetSelectedAnswer; bridge methods run on a WebView
         * background thread rather than the main thread, so this only stores the string and
         * touches no views.
         */
        @JavascriptInterface
        public void receiveGetSelectedAnswer(String answer) {
            selectedAnswer = answer;
        }

        /**
         * Opens PicPreviewActivity with the given address in the picUrl extra.
         */
        @JavascriptInterface
        public void loadImage(String url) {
            Intent intent = new Intent(BasePracticeDetailActivity.this, PicPreviewActivity.class);
            intent.putExtra("picUrl", url);
            gotoActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views are looked up right after super.onCreate and are found only if the layout is
        // in place by then; findViewById returns null otherwise.
        settingButton = (ImageView) findViewById(R.id.tv_toolbar_setting);
        webView = findViewById2(R.id.web_practice_detail);
        favoriteView =  findViewById2(R.id.tv_favorite);
    }

    /**
     * 获得当前题目的问题id
     */
    private int getCurrentQuestionId() {
        if ("OPL".equals(practices.getQuestionType()) || "QAL".equals(practices.getQuestionType())) {
            return practices.getList().get(currentIndex).getQuestionId();
        } else if ("OPS".equals(practices.getQuestionType()) || "QAS".equals(practices.getQuestionType())) {
            return practices.getQuestionId();
        } else {
            throw new IllegalArgumentException("获得问题id失败");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // soundPool, popupWindow and dialog are each optional here, so each is null-checked;
        // dismissing the popup and dialog keeps them from outliving the destroyed window.
        if (soundPool != null) {
            soundPool.release();
        }

        if(popupWindow != null) {
            popupWindow.dismiss();
        }

        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Runs on every loadQuestionPage, so each question gets a fresh bridge bound to its own
     * practices; a newly added interface is visible to scripts only after the next page load,
     * which loadQuestionPage starts right after this call.
     */
    protected void setupWebView(WebView webView, V2Practices practices) {
        webView.getSettings().setJavaScriptEnabled(true);
        AppUtils.secureWebView(webView);
        webView.addJavascriptInterface(new QuestionJsInterface(practices), "questionJsInterface");
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("select://")) {
                    String replacement = url.replace("select://", "");
                    String[] choices = replacement.split("_");
                    callGetSelectedAnswer();

                    onAnswerSelected("");

                } else if (url.startsWith("showqa://")) {
                    onShowQa();
                } else if (url.startsWith("image://")) {
                    ToastUtils.showToast("show image on native view");
                }
                // Returning true for every URL keeps the WebView from navigating anywhere on its
                // own, so links with other schemes go nowhere.
                return true;
            }
        });
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * loadUrl returns nothing to Java, so any result of getSelectedAnswer has to come back through
     * receiveGetSelectedAnswer.
     */
    protected void callGetSelectedAnswer() {
        webView.loadUrl("javascript:getSelectedAnswer()");
    }

    public void loadPractice(final int courseId, final int questionId, final int courseStatus) {
        // The flag passed to the URL builder is true only when courseStatus is 2: status 0 or 1
        // gives false, 2 gives true.
        String url = ApiUrls.buildChallengeQuestionUrl(courseId, questionId, 1 != courseStatus && 2 == courseStatus);

        sendGetRequest(url, new BaseResponseListener(this) {
            @Override
            protected void processResponse(String data) {
                Type type = new TypeToken<BaseResponse<V2Practices>>(){}.getType();
                BaseResponse<V2Practices> response = GsonUtils.fromJsonStringType(data, type);
                // The field is replaced even when the data is null; in that case only a toast is
                // shown and the page already on screen stays.
                practices = response.getData();
                if (practices != null) {
                    if (favoriteView != null) {
                        favoriteView.setSelected(practices.isMarked());
                    }

                    loadQuestionPage(practices, false);
                } else {
                    ToastUtils.showToast("加载题目失败！");
                }
            }
        });
    }

    protected void loadQuestionPage(V2Practices practices, boolean qaButtonShowing) {
        // Cleared before the new page loads so a reply from the previous question cannot stand as
        // this one's answer.
        selectedAnswer = "";
        setupWebView(webView, practices);

        String fontSize = PreferenceUtils.getStringOrDefault("practice-setting-font", "normal");
        boolean isMultiple = practices.isNoDefiniteQuestion();
        webView.loadUrl("file:///android_asset/v2-question-detail.html?questionId=" + practices.getQuestionId()
                + "&fontSize=" + fontSize + "&showQaButton=" + qaButtonShowing + "&isMultiple=" + isMultiple);

        // Called as soon as loading starts, not when the page has finished rendering.
        onPracticeLoaded(practices);
    }

    protected abstract void onShowQa();
    protected abstract void onPracticeLoaded(V2Practices practices);
    protected abstract void onAnswerSelected(String selectedAnswer);
    /**
     * Not called within this class; subclasses decide when to submit.
     */
    protected abstract void onSubmitAnswer(String selectedAnswer);

    /**
     * questionId goes into the URL, while courseId, isMark (1 to mark, 0 to unmark) and
     * courseStatus as _type go into the JSON body. The toast, practices.setMarked and the favorite
     * marker all change only inside processResponse, after the request returns.
     */
    protected void markQuestion(int courseId, int questionId, final boolean markOrUnmark, int courseStatus) {
        String url = ApiUrls.buildNuxtQuestionMarkUrl(questionId);

        Map<String,Object> jsonParams = new HashMap<>();
        jsonParams.put("courseId", courseId);
        jsonParams.put("isMark", markOrUnmark ? 1 : 0);
        jsonParams.put("_type", courseStatus);

        sendPostJson(url, jsonParams, new BaseResponseListener(this) {
            @Override
            protected void processResponse(String data) {
                Type type = new TypeToken<BaseResponse<String>>(){}.getType();
                BaseResponse<String> response = GsonUtils.fromJsonStringType(data, type);

                if (markOrUnmark) {
                    ToastUtils.showToastRes(R.string.question_is_marked_message);
                } else {
                    ToastUtils.showToastRes(R.string.question_is_unmarked_message);
                }

                if (practices != null) {
                    practices.setMarked(markOrUnmark);
                }

                if (favoriteView != null) {
                    favoriteView.setSelected(markOrUnmark);
                }
            }
        });
    }

    /**
     * Works on element index of a list-type set. A non-empty related-questions list caches the raw
     * response under related-question-json and opens RelatedQuestionsActivity. An empty one shows
     * a warning and stops when courseStatus is 0, and otherwise opens EditorQAActivity. Both
     * destinations get the same bundle, and the question HTML travels through the UrlUtils cache
     * under CONTENT_PARAM instead of the bundle.
     */
    public void openQaForListItem(final V2Practices questionList, final int index, final int courseStatus) {
        final V2Practices current = questionList.getList().get(index);
        final int questionId = current.getQuestionId();
        final String courseName = current.getCourseTagName();

        String url = ApiUrls.buildNuxtQaReferalUrl(questionId);
        sendGetRequest(url, new BaseResponseListener(this) {
            @Override
            protected void processResponse(String data) {
                Type type = new TypeToken<BaseResponse<List<RelatedQuestion>>>(){}.getType();

                BaseResponse<List<RelatedQuestion>> response = GsonUtils.fromJsonStringType(data, type);
                final Bundle bundle = new Bundle();

                Intent intent;
                if (response.getData().size() > 0) {    // 先显示相关问题
                    intent = new Intent(BasePracticeDetailActivity.this, RelatedQuestionsActivity.class);
                    UrlUtils.putCached("related-question-json", data);
                } else {
                    if (courseStatus == 0) {
                        showDialog(R.string.v2_warning_title, R.string.v2_course_not_buy_message);
                        return;
                    } else {
                        intent = new Intent(BasePracticeDetailActivity.this, EditorQAActivity.class);
                    }
                }

                String questionTitle = QuestionHtmlUtils.buildPlaceholder(questionList, courseName, index);
                String questionHtml = QuestionHtmlUtils.buildPracticesHtml(questionList, index);

                bundle.putString("TITLE_PARAM", questionTitle);
                bundle.putInt("QA_TYPE_PARAM", 1);
                bundle.putInt("QA_QUESTION_ID", questionId);
                bundle.putString("FROM", "question");
                bundle.putInt("course_tag", current.getCourseTagId());
                bundle.putInt("book_tag", current.getBookTagId());

                UrlUtils.putCached("CONTENT_PARAM", questionHtml);
                bundle.putString("TITLE_PLACEHOLDER_PARAM", getString(R.string.new_question_title_placeholder));
                bundle.putString("CONTENT_PLACEHOLDER_PARAM", getString(R.string.new_question_content_placeholder));
                bundle.putString("courseName", courseName);
                bundle.putInt("courseStatus", courseStatus);
                bundle.putInt("EDITOR_PARAM", 1);

                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    /**
     * Same flow as openQaForListItem, but for a single practice; index is passed only to the
     * QuestionHtmlUtils builders.
     */
    public void openQaForPractice(final V2Practices practice, final int index, final int courseStatus) {
        final int questionId = practice.getQuestionId();
        final String courseName = practice.getCourseTagName();

        String url = ApiUrls.buildNuxtQaReferalUrl(questionId);
        sendGetRequest(url, new BaseResponseListener(this) {
            @Override
            protected void processResponse(String data) {
                Type type = new TypeToken<BaseResponse<List<RelatedQuestion>>>(){}.getType();

                BaseResponse<List<RelatedQuestion>> response = GsonUtils.fromJsonStringType(data, type);
                final Bundle bundle = new Bundle();

                Intent intent;
                if (response.getData().size() > 0) {    // 先显示相关问题
                    intent = new Intent(BasePracticeDetailActivity.this, RelatedQuestionsActivity.class);
                    UrlUtils.putCached("related-question-json", data);
                } else {
                    if (courseStatus == 0) {
                        showDialog(R.string.v2_warning_title, R.string.v2_course_not_buy_message);
                        return;
                    } else {
                        intent = new Intent(BasePracticeDetailActivity.this, EditorQAActivity.class);
                    }
                }

                String questionTitle = QuestionHtmlUtils.buildPlaceholder(practice, courseName, index);
                String questionHtml = QuestionHtmlUtils.buildPracticesHtml(practice, index);

                bundle.putString("TITLE_PARAM", questionTitle);
                bundle.putInt("QA_TYPE_PARAM", 1);
                bundle.putInt("QA_QUESTION_ID", questionId);
                bundle.putString("FROM", "question");
                bundle.putInt("course_tag", practice.getCourseTagId());
                bundle.putInt("book_tag", practice.getBookTagId());

                UrlUtils.putCached("CONTENT_PARAM", questionHtml);
                bundle.putString("TITLE_PLACEHOLDER_PARAM", getString(R.string.new_question_title_placeholder));
                bundle.putString("CONTENT_PLACEHOLDER_PARAM", getString(R.string.new_question_content_placeholder));
                bundle.putString("courseName", courseName);
                bundle.putInt("courseStatus", courseStatus);
                bundle.putInt("EDITOR_PARAM", 1);

                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    /**
     * 打开问题纠错页面
     */
    protected void openFeedback(long feedbackId) {
        // Sends feedback type 1 and the given id through popActivityV2 with code 101.
        Bundle bundle = new Bundle();
        bundle.putString("webview-fragment-title", "问题纠错");
        bundle.putInt("feekback-type-key", 1);
        bundle.putLong("feekback-id-key", feedbackId);

        popActivityV2(101, bundle);
    }

    /**
     * Mind the key mapping: bookId is sent as questionId and readingId as groupId.
     */
    protected void openQuestionNote(int courseId, int bookId, int readingId) {
        Intent intent = new Intent(this, QuestionNoteActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("courseId", courseId);
        bundle.putInt("questionId", bookId);
        bundle.putInt("groupId", readingId);

        intent.putExtras(bundle);
        gotoActivity(intent);
    }

    /**
     * Setting a background resource can replace the view's padding with the drawable's own, so the
     * four paddings are read first and put back afterwards.
     */
    private void setBackgroundPreservePadding(View view, int backgroundResId) {
        int paddingBottom = view.getPaddingBottom();
        int paddingTop = view.getPaddingTop();
        int paddingRight = view.getPaddingRight();
        int paddingLeft = view.getPaddingLeft();

        view.setBackgroundResource(backgroundResId);

        view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    /**
     * Enabled previous and next buttons get white_border, any other enabled button gets
     * btn_primary_bg, and every disabled button gets grey_white_border.
     */
    protected void setButtonState(TextView button, boolean enabled) {
        if (enabled) {
            if (button.getId() == R.id.tv_pre_question || button.getId() == R.id.tv_next_question) {
                setBackgroundPreservePadding(button, R.drawable.white_border);
            } else {
                setBackgroundPreservePadding(button, R.drawable.btn_primary_bg);
            }
        } else {
            setBackgroundPreservePadding(button, R.drawable.grey_white_border);
        }

        button.setEnabled(enabled);
    }

    protected void setButton(TextView button, boolean enabled, String tag, String text) {
        setButtonState(button, enabled);

        button.setEnabled(enabled);
        button.setTag(tag);
        button.setText(text);
    }

    protected void showAnswerOp2(String answer) {
        // The answer is placed inside a double-quoted JavaScript string; for answer A the URL is
        // javascript:showAnswerOp("A" );.
        webView.loadUrl("javascript:showAnswerOp(\"" + answer + "\" );");
    }

    protected void callShowAnswerQa() {
        webView.loadUrl("javascript:showAnswerQa();");
    }

    public void showSuccess2(boolean success) {
        // Only a true value reaches the page; false leaves it unchanged.
        if (success) webView.loadUrl("javascript:showSuccess();");
    }
}
