package com.valleto.classes.valleto.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.activity.EditorQAActivity;
import com.valleto.classes.valleto.activity.PicPreviewActivity;
import com.valleto.classes.valleto.activity.RelatedQuestionsActivity;
import com.valleto.classes.valleto.api.ApiUrls;
import com.valleto.classes.valleto.common.BaseFragment;
import com.valleto.classes.valleto.common.BaseResponseListener;
import com.valleto.classes.valleto.model.BaseResponse;
import com.valleto.classes.valleto.model.Question;
import com.valleto.classes.valleto.model.RelatedQuestion;
import com.valleto.classes.valleto.utils.AppUtils;
import com.valleto.classes.valleto.utils.GsonUtils;
import com.valleto.classes.valleto.utils.QuestionHtmlUtils;
import com.valleto.classes.valleto.utils.ToastUtils;
import com.valleto.classes.valleto.utils.UrlUtils;
import com.valleto.classes.valleto.view.DragFloatActionButton;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BulletQuestionFragment extends BaseFragment {
    private WebView webView;
    private DragFloatActionButton askFab;
    private TextView questionIndexView;
    private TextView messageView;
    private TextView totalCountView;
    private TextView rightButton;
    private int courseId;
    private int bulletId;
    private String courseName;
    /**
     * Set only when the questions response arrives; showQuestion, the go branch of onViewClick and
     * updateMarked index into it, so they need it loaded first.
     */
    List<Question> questions;
    /**
     * True from the moment the finished dialog opens; while it is set, getAnswerState reports
     * "finished" instead of the button tag, and retry clears it.
     */
    private boolean finished = false;
    /**
     * Zero-based index into questions of the question on screen; the user sees it as position + 1.
     */
    private int currentPosition = 0;
    private QuestionLoadedListener questionLoadedListener;
    private int selectedIndex;
    private String selectedAnswer;
    private OnQuestionSelectedListener selectedListener;

    /**
     * Moves by step and redraws that position; advanceBy(0) re-shows the current position, which
     * is how a reset to 0 takes effect.
     */
    private void advanceBy(int step) {
        currentPosition += step;
        showQuestion(currentPosition);
    }

    /**
     * Must be implemented by the host activity (checked in onAttach): loaded fires each time a
     * question is shown, and finished fires when the user leaves through the finished dialog.
     */
    public interface QuestionLoadedListener {
        void loaded(Question question);

        void finished(Question question);
    }

    public interface OnQuestionSelectedListener {
        void onSelected(int position, String answer);
    }

    /**
     * Keeps look and state paired, so a disabled button is also drawn with the grey border
     * background.
     */
    private void setButtonEnabled(View btn, boolean enable) {
        setButtonStyle(btn, enable);
        btn.setEnabled(enable);
    }

    private void setButtonStyle(View btn, boolean enable) {
        if (enable) {
            setButtonBackground(btn, R.drawable.btn_primary_bg);
        } else {
            setButtonBackground(btn, R.drawable.grey_white_border);
        }
    }

    /**
     * Sets finished before the confirm opens. One listener restarts from position 0 and clears
     * finished; the other passes currentQuestion to the host's finished callback.
     */
    private void showFinishedDialog() {
        finished = true;
        getBaseActivity().showConfirm(R.string.bullet_question_finished_title, R.string.question_bullet_finished, R.string.question_bullet_retry, R.string.question_finished,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finished = false;
                        currentPosition = 0;
                        advanceBy(0);
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        questionLoadedListener.finished(currentQuestion);
                    }
                }
        );
    }

    /**
     * Posts courseId, a status (onViewClick passes 1 for a correct answer and -1 for a wrong one)
     * and the answer text to the question's answer URL; the reply is parsed as a map of integers
     * and its questionStatus read.
     */
    private void submitAnswer(final int questionId, int status, String answer) {
        String url = ApiUrls.buildQuestionAnswerUrl(questionId);
        Map<String, Object> params = new HashMap<>();
        params.put("courseId", courseId);
        params.put("questionStatus", status);
        params.put("answer", answer);
        requestJsonPost(url, params, new BaseResponseListener(getBaseActivity()) {
            @Override
            protected void processResponse(String json) {
                Type type = new TypeToken<BaseResponse<Map<String, Integer>>>() {}.getType();
                BaseResponse<Map<String, Integer>> question = (BaseResponse<Map<String, Integer>>) GsonUtils.fromJsonStringType(json, type);
                int status = question.getData().get("questionStatus");
            }
        });
    }

    /**
     * Fetches questions related to questionId. A non-empty list opens RelatedQuestionsActivity and
     * caches the raw reply under "related-question-json"; an empty list goes straight to
     * EditorQAActivity. Both targets get the same extras.
     */
    private void openNewQuestion(final int questionId, final String courseName, final String title, final String content, final int courseTagId, final int bookTagId) {
        String url = ApiUrls.buildWebQaReferalUrl(questionId);
        requestGet(url, new BaseResponseListener(getBaseActivity()) {
            @Override
            protected void processResponse(String json) {
                Type type = new TypeToken<BaseResponse<List<RelatedQuestion>>>() {}.getType();
                BaseResponse<List<RelatedQuestion>> relatedQuestions = (BaseResponse<List<RelatedQuestion>>) GsonUtils.fromJsonStringType(json, type);
                Intent intent = null;
                Bundle params = new Bundle();
                if (relatedQuestions.getData().size() > 0) {
                    intent = new Intent(getBaseActivity(), RelatedQuestionsActivity.class);
                    UrlUtils.putCached("related-question-json", json);
                } else {
                    intent = new Intent(getBaseActivity(), EditorQAActivity.class);
                }
                params.putString("TITLE_PARAM", title);
                params.putInt("QA_TYPE_PARAM", 1);
                params.putInt("QA_QUESTION_ID", questionId);
                params.putString("FROM", "question");
                params.putInt("course_tag", courseTagId);
                params.putInt("book_tag", bookTagId);
                // The HTML content travels through the UrlUtils cache under CONTENT_PARAM instead
                // of the Bundle, so the receiving screen must read it from there.
                UrlUtils.putCached("CONTENT_PARAM", content);
                params.putString("TITLE_PLACEHOLDER_PARAM", getString(R.string.new_question_title_placeholder));
                params.putString("CONTENT_PLACEHOLDER_PARAM", getString(R.string.new_question_content_placeholder));
                params.putString("courseName", courseName);
                params.putInt("courseStatus", 1);
                params.putInt("EDITOR_PARAM", 1);
                intent.putExtras(params);
                startActivity(intent);
            }
        });
    }

    /**
     * Order matters: the JS interface is built on this list, the selection listener is installed
     * before the first page loads, and the position is reset to 0 before it is drawn. The total
     * shows the list size, for example 12.
     */
    private void showQuestions(List<Question> questions) {
        setupWebView(webView, questions);
        selectedListener = new OnQuestionSelectedListener() {
            @Override
            public void onSelected(int position, String answer) {
                setButtonEnabled(rightButton, true);
                selectedIndex = position;
                selectedAnswer = answer;
            }
        };
        currentPosition = 0;
        advanceBy(0);
        totalCountView.setText(questions.size() + "");
    }

    /**
     * Enables JavaScript and exposes QuestionJsInterface under the name questionJsInterface for
     * the local question page; URL navigations from the page are intercepted and treated as
     * commands.
     */
    private void setupWebView(WebView webView, List<Question> questions) {
        webView.getSettings().setJavaScriptEnabled(true);
        AppUtils.secureWebView(webView);
        webView.addJavascriptInterface(new QuestionJsInterface(questions), "questionJsInterface");
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String prefix = "select://";
                if (url.startsWith(prefix)) {
                    String s = url.replace(prefix, "");
                    String[] parts = s.split("_");
                    int selectedIndex = Integer.valueOf(parts[0]);
                    String answer = parts[1];
                    if (selectedListener != null) {
                        selectedListener.onSelected(selectedIndex, answer);
                    } else {
                        ToastUtils.showToast("OnQuestionSelectedListener 不能为空");
                    }
                } else if (url.startsWith("image://")) {
                    ToastUtils.showToast("show image on native view");
                }
                return true;
            }
        });
    }

    /**
     * Fetches the list for this bulletId and courseId, stores it in questions, then hands it to
     * showQuestions.
     */
    private void loadQuestions(int bulletId, int courseId) {
        String url = ApiUrls.buildBulletQuestionsUrl(bulletId, courseId);
        requestGet(url, new BaseResponseListener(getBaseActivity()) {
            @Override
            protected void processResponse(String json) {
                Type type = new TypeToken<BaseResponse<List<Question>>>() {}.getType();
                BaseResponse<List<Question>> listBaseResponse = (BaseResponse<List<Question>>) GsonUtils.fromJsonStringType(json, type);
                questions = listBaseResponse.getData();
                showQuestions(questions);
            }
        });
    }

    /**
     * Resets the per-question UI: notifies the host, hides the message, disables the right button
     * and sets its tag back to init. It then loads the local page with the question id, so the
     * page can ask getQuestionText for the text. Position 0 shows as 1.
     */
    private void showQuestion(int position) {
        Question question = questions.get(position);
        questionIndexView.setText((position + 1) + "");
        questionLoadedListener.loaded(question);
        messageView.setVisibility(View.GONE);
        setButtonEnabled(rightButton, false);
        rightButton.setTag("init");
        rightButton.setText(R.string.question_submit);
        webView.loadUrl("file:///android_asset/question-detail.html?questionId=" + question.getQuestionId());
    }

    /**
     * Saves the padding and restores it after setBackgroundResource, because the new drawable's
     * own padding can replace the view's padding.
     */
    public void setButtonBackground(View btn, int resId) {
        int vBottom = btn.getPaddingBottom();
        int vTop = btn.getPaddingTop();
        int vRight = btn.getPaddingRight();
        int vLeft = btn.getPaddingLeft();
        btn.setBackgroundResource(resId);
        btn.setPadding(vLeft, vTop, vRight, vBottom);
    }

    /**
     * Methods called from page JavaScript; lookups use the list given when the WebView was set up.
     */
    public class QuestionJsInterface {
        private List<Question> questions;

        public QuestionJsInterface(List<Question> questions) {
            this.questions = questions;
        }

        /**
         * Scans linearly for the id and returns the decrypted content of the last match, setting
         * currentQuestion to it; this is how the fragment learns which question is on screen. An
         * unknown id returns an empty string and leaves currentQuestion unchanged. A non-numeric
         * id makes Integer.valueOf throw.
         */
        @JavascriptInterface
        public String getQuestionText(String questionId) {
            int id = Integer.valueOf(questionId);
            String text = "";
            for (Question q : this.questions) {
                if (q.getQuestionId() == id) {
                    currentQuestion = q;
                    text = q.getDecryptContent();
                }
            }
            return text;
        }

        /**
         * Opens PicPreviewActivity with the image URL under the "picUrl" extra.
         */
        @JavascriptInterface
        public void loadImage(String imageUrl) {
            Intent intent = new Intent(getBaseActivity(), PicPreviewActivity.class);
            intent.putExtra("picUrl", imageUrl);
            getBaseActivity().gotoActivity(intent);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_bullet_question;
    }

    /**
     * Binds the views, reads courseId, bulletId and courseName from the arguments, and starts the
     * load; the right button starts tagged init. The ask button needs currentQuestion, which is
     * set only after the page has asked for its text.
     */
    @Override
    protected void initViews(View view) {
        rightButton = (TextView) findView(view, R.id.tv_right);
        messageView = (TextView) findView(view, R.id.tv_message);
        questionIndexView = (TextView) findView(view, R.id.tv_question_index);
        totalCountView = (TextView) findView(view, R.id.tv_question_total);
        rightButton.setTag("init");
        webView = (WebView) findView(view, R.id.web_question_detail);
        askFab = (DragFloatActionButton) findView(view, R.id.fab_ask_question);

        courseId = getArgInt("courseId");
        bulletId = getArgInt("bulletId");
        courseName = getArgString("courseName");
        loadQuestions(bulletId, courseId);
        setClickListeners(rightButton);

        askFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentQuestion == null) {
                    ToastUtils.showToast("题目加载有问题,请稍后重试！");
                    return;
                }
                int questionId = currentQuestion.getQuestionId();
                String title = QuestionHtmlUtils.buildQuestionTitle(currentQuestion, courseName, 0);
                String content = QuestionHtmlUtils.buildQuestionHtml(currentQuestion, 0);
                int courseTagId = currentQuestion.getCourseTagId();
                int bookTagId = currentQuestion.getBookTagId();
                openNewQuestion(questionId, courseName, title, content, courseTagId, bookTagId);
            }
        });
    }

    @Override
    protected void onViewClick(int id) {
        if (id == R.id.tv_right) {
            if (rightButton.getTag() == null || currentQuestion == null) {
                ToastUtils.showToast("题目加载有问题,请稍后重试！");
                return;
            }
            final String action = rightButton.getTag().toString();
            // Tells the page to reveal the answer for the selection, then compares
            // case-insensitively. A correct answer switches the tag to go and submits status 1; a
            // wrong one stays in init with the button disabled until a new selection, and submits
            // -1. For example, "b" against "B" counts as correct.
            if ("init".equals(action)) {
                webView.loadUrl("javascript:showAnswerOp(\"" + selectedAnswer + "\" );");
                if (selectedAnswer.equalsIgnoreCase(currentQuestion.getAnswer())) {
                    rightButton.setText(R.string.question_go);
                    rightButton.setTag("go");
                    try {
                        submitAnswer(currentQuestion.getQuestionId(), 1, selectedAnswer);
                    } catch (Exception e) {
                        //do nothing
                    }
                } else {
                    rightButton.setTag("init");
                    setButtonEnabled(rightButton, false);
                    try {
                        submitAnswer(currentQuestion.getQuestionId(), -1, selectedAnswer);
                    } catch (Exception e) {
                        //do nothing
                    }
                }
            } else if ("go".equals(action)) {
                // At the last index, size - 1, go opens the finished dialog instead of advancing.
                if (currentPosition == questions.size() - 1) {
                    showFinishedDialog();
                } else {
                    advanceBy(1);
                }
            }
        }
    }

    /**
     * The question last looked up by the page through getQuestionText; it is null until the first
     * page asks, and both the ask and submit paths check for that.
     */
    private Question currentQuestion;

    /**
     * Throws IllegalArgumentException unless the host is a QuestionLoadedListener, so later calls
     * use questionLoadedListener without checks.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!(context instanceof QuestionLoadedListener)) {
            throw new IllegalArgumentException("activity must implements QuestionLoadedListener");
        } else {
            questionLoadedListener = (QuestionLoadedListener) context;
        }
    }

    /**
     * Returns "finished" while the dialog state holds, otherwise the button tag, which is "init"
     * or "go".
     */
    public String getAnswerState() {
        if (finished) {
            return "finished";
        }
        return rightButton.getTag().toString();
    }

    /**
     * Copies the marked flag from question onto each list entry with a matching id; if no entry
     * matches, nothing changes.
     */
    public void updateMarked(int questionId, Question question) {
        for (Question q : questions) {
            if (questionId == q.getQuestionId()) {
                q.setIsmarked(question.getIsmarked());
            }
        }
    }

    @Override
    protected String getPageName() {
        return "BulletQuestionFragment";
    }
}
