package com.valleto.classes.valleto.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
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
import com.valleto.classes.valleto.model.QuestionFilterParam;
import com.valleto.classes.valleto.model.RelatedQuestion;
import com.valleto.classes.valleto.utils.AnimatorUtils;
import com.valleto.classes.valleto.utils.DensityUtils;
import com.valleto.classes.valleto.utils.GsonUtils;
import com.valleto.classes.valleto.utils.QuestionHtmlUtils;
import com.valleto.classes.valleto.utils.ToastUtils;
import com.valleto.classes.valleto.utils.UrlUtils;
import com.valleto.classes.valleto.view.QuestionPanelHelper;

import java.lang.reflect.Type;
import java.util.List;

/**
 * All per-question state lives in fields, so each bindQuestion call rebuilds the flipper pages,
 * indicators and submit click handler for the new question.
 */
public class MutipleQuestionFragment extends BaseFragment {

    private TextView nextButton;
    private TextView preButton;
    private TextView showBodyButton;
    private TextView submitButton;
    private TextView indexText;
    private TextView totalText;
    private RelativeLayout questionPanel;
    private View questionBodyView;
    private WebView bodyWebView;
    private View detailPanelView;
    private ViewFlipper questionFlipper;
    private LinearLayout indicatorLayout;
    /**
     * Set by bindQuestion and read by the submit logic, the ask button and the id getters, so
     * bindQuestion must run before any of them.
     */
    private Question currentQuestion;
    /**
     * Taken from the host context in onAttach; most calls here use it without a null check.
     */
    private QuestionListener questionListener;
    private QuestionPanelHelper questionBodyPanel;
    private QuestionPanelHelper detailPanel;

    private FloatingActionButton askQuestionButton;

    /**
     * Created in initViews; the WebView URL handler shows a toast instead if it is still null.
     */
    private OnQuestionSelectedListener selectionListener;

    /**
     * Value of the last option picked in a page; null until a pick arrives, and reset to null
     * whenever updateSubmitButton disables the button.
     */
    private String selectedAnswer;
    /**
     * Zero-based position in the host's list, shown one-based in indexText.
     */
    private int currentIndex = 0;
    private QuestionFilterParam filterParam = new QuestionFilterParam();
    private int questionTotal;


    /**
     * "op" or "qa" for the composite question being shown, set in showCompositeQuestion; single
     * questions leave the previous value in place.
     */
    String questionType = "";
    /**
     * Zero-based index of the sub-question on screen; it must match the flipper's displayed child
     * because answers and ids are looked up by it.
     */
    int subIndex = 0;
    /**
     * Indicator tags hold their index as text, so tapping the view tagged "2" shows the third
     * flipper page and makes subIndex 2.
     */
    private View.OnClickListener indicatorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int index = Integer.valueOf(v.getTag().toString());
            clearIndicatorSelection();
            v.setSelected(true);
            subIndex = index;
            // Going back to "answer" with enable false also clears selectedAnswer, so an option
            // picked on another sub-question cannot be submitted for this one.
            updateSubmitButton(submitButton, false, "answer", questionType, subIndex);
            questionFlipper.setDisplayedChild(index);
        }
    };

    private void setQuestionTotal(int questionTotal) {
        this.questionTotal = questionTotal;
        this.totalText.setText("" + questionTotal);
    }

    private void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
        // The label is one-based, e.g. currentIndex 0 is shown as "1".
        this.indexText.setText("" + (currentIndex + 1));
    }

    private void clearIndicatorSelection() {
        int count = indicatorLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            View v = indicatorLayout.getChildAt(i);
            v.setSelected(false);
        }
    }

    private View createDetailView(Question question) {
        // Inflated with no parent; the caller adds the view to the flipper itself.
        View ret = LayoutInflater.from(getBaseActivity()).inflate(R.layout.item_question_detail, null);
        WebView questionDetailWebView = (WebView) ret.findViewById(R.id.web_question_detail);
        // The page's JavaScript bridge is bound to the question passed here, the parent question
        // for composite pages.
        setupWebView(questionDetailWebView, question);
        return ret;
    }

    /**
     * For OPL and QAL questions the id comes from the sub-question at subIndex, so it depends on
     * which flipper page is showing; other types use the question's own id.
     */
    private int resolveQuestionId(Question current) {
        int questionId = current.getQuestionId();
        String questionType = current.getQuestionType();
        if ("OPL".equals(questionType) || "QAL".equals(questionType)) {
            questionId = current.getList().get(subIndex).getQuestionId();
        }
        return questionId;
    }

    /**
     * Composite flow: the stem is shown first with the submit button in "init", then sub-questions
     * are answered in order, each going through "answer" and "next".
     */
    private void showCompositeQuestion(final Question question) {
        showBodyButton.setVisibility(View.GONE);
        // Tagging the hidden button "showBody" means its first click opens the stem rather than
        // closing it.
        setButtonState(showBodyButton, true, "showBody", R.string.question_show_question_body);
        // The flipper is rebuilt from its first child, so the sub-question index has to restart at
        // 0 to match it.
        subIndex = 0;
        indicatorLayout.setVisibility(View.VISIBLE);
        int index = 0;

        if ("OPL".equals(question.getQuestionType())) {
            questionType = "op";
        } else if ("QAL".equals(question.getQuestionType())) {
            questionType = "qa";
        }
        setupWebView(bodyWebView, question);
        // The stem page finds its content by the questionId query parameter.
        bodyWebView.loadUrl("file:///android_asset/question-body.html?questionId=" + question.getQuestionId());
        toggleQuestionBody(true);
        // Old pages and indicators are removed before rebuilding; otherwise the flipper child and
        // indicator indices would no longer match subIndex.
        questionFlipper.removeAllViews();
        indicatorLayout.removeAllViews(); // 清除子项
        // One flipper page and one indicator are added per sub-question, both tagged with the same
        // zero-based index.
        for (Question subQuestion : question.getList()) {
            addSubQuestionView(question, index);
            addIndicator(question, index);
            index++;
        }
        submitButton.setEnabled(true);
        setButtonState(submitButton, true, "init", R.string.question_lager_start);
        showBodyButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Opening the stem disables submit so no answer can be sent while the stem covers
                // the page.
                if ("showBody".equals(showBodyButton.getTag().toString())) {
                    toggleQuestionBody(true);
                    submitButton.setEnabled(false);
                    setButtonState(showBodyButton, true, "return", R.string.question_lager_return);
                } else {
                    toggleQuestionBody(false);
                    // On closing the stem, submit is enabled again unless it is waiting in
                    // "answer" for an op sub-question with no option picked yet.
                    submitButton.setEnabled(!"answer".equals(submitButton.getTag().toString())
                            || "qa".equals(questionType) || selectedAnswer != null);
                    setButtonState(showBodyButton, true, "showBody", R.string.question_show_question_body);
                }
            }
        });
        submitButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // States run init → answer → next → answer … and, after the last sub-question,
                // "next" asks the host for the next whole question.
                String state = submitButton.getTag().toString();
                if ("init".equals(state)) {
                    // Leaving "init" hides the stem, shows the toggle button and switches to
                    // answering the sub-question at subIndex.
                    toggleQuestionBody(false);
                    showBodyButton.setVisibility(View.VISIBLE);
                    submitButton.setEnabled(false);
                    updateSubmitButton(submitButton, false, "answer", questionType, subIndex);
                } else if ("answer".equals(state)) {
                    // The detail WebView is taken from the current flipper page so the answer is
                    // revealed on the sub-question being shown.
                    View currentQuestionView = questionFlipper.getCurrentView();
                    WebView detailWebView = (WebView) currentQuestionView.findViewById(R.id.web_question_detail);
                    Question subQuestion = question.getList().get(subIndex);
                    if ("op".equals(questionType)) {
                        questionListener.onAnswerQuestion(subQuestion, selectedAnswer, currentIndex);
                        // The pick is compared with the stored answer by string equality: a match
                        // gives status 1 (right), anything else -1 (wrong), and the indicator is
                        // then repainted.
                        if (selectedAnswer.equals(subQuestion.getAnswer())) {
                            subQuestion.setQuestionStatus(1);
                        } else {
                            subQuestion.setQuestionStatus(-1);
                        }
                        // With selectedAnswer "B" and subIndex 2 this runs
                        // showSubQuestionAnswerOp("B" , 2); in the page.
                        detailWebView.loadUrl("javascript:showSubQuestionAnswerOp(\"" + selectedAnswer + "\" , "
                                + subIndex + ");");
                        selectIndicator(subIndex, currentQuestion);

                    } else if ("qa".equals(questionType)) {
                        // qa sub-questions report the literal "done" and are always marked status
                        // 1.
                        questionListener.onAnswerQuestion(subQuestion, "done", currentIndex);
                        detailWebView.loadUrl("javascript:showSubQuestionAnswerQa();");
                        subQuestion.setQuestionStatus(1);
                        selectIndicator(subIndex, currentQuestion);
                    }
                    setButtonState(submitButton, true, "next", R.string.question_large_next);
                } else if ("next".equals(state)) {
                    // With 4 sub-questions, subIndex 0 to 2 moves to the next page; at 3 the host
                    // is asked for the next question.
                    if (subIndex < currentQuestion.getList().size() - 1) {
                        showNextSubQuestion();
                        updateSubmitButton(submitButton, false, "answer", questionType, subIndex);
                    } else {
                        moveQuestionBy(1);
                    }
                } else if ("return".equals(state)) {
                    // Closes the stem and puts the current sub-question back into the "answer"
                    // state.
                    toggleQuestionBody(false);
                    updateSubmitButton(submitButton, false, "answer", questionType, subIndex);
                }
            }
        });

        // The host is told the question is ready only after all views and click handlers are in
        // place.
        if (questionListener != null) {
            questionListener.onLoaded(question);
        }
    }

    private void showSingleQuestion(final Question question) {

        // A non-zero height means the stem panel is on screen, e.g. left open by a composite
        // question, so it is hidden.
        if (questionBodyView.getHeight() != 0) {
            toggleQuestionBody(false);
        }
        indicatorLayout.setVisibility(View.GONE); // 子项
        showBodyButton.setVisibility(View.GONE);
        // A single question uses exactly one flipper page.
        questionFlipper.removeAllViews();
        final View detailView = createDetailView(question);
        questionFlipper.addView(detailView);
        final WebView webView = (WebView) detailView.findViewById(R.id.web_question_detail);
        webView.loadUrl("file:///android_asset/question-detail.html?questionId=" + question.getQuestionId());
        // OPS starts disabled in "init"; onSelected enables it once an option is picked in the
        // page.
        if ("OPS".equals(question.getQuestionType())) {
            setSubmitState(submitButton, false, "init", R.string.question_submit);
            submitButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    String state = submitButton.getTag().toString();
                    if ("init".equals(state)) {
                        // The answer goes to the host first, then the page is told to reveal it;
                        // the state then becomes "go".
                        questionListener.onAnswerQuestion(question, selectedAnswer, currentIndex);
                        webView.loadUrl("javascript:showAnswerOp(\"" + selectedAnswer + "\" );");
                        setSubmitState(submitButton, true, "go", R.string.question_go);
                    } else if ("go".equals(state)) {
                        // With questionTotal 10, index 9 is the last, so a toast saying answering
                        // is finished is shown instead of moving.
                        if (currentIndex != questionTotal - 1) {
                            moveQuestionBy(1);
                        } else {
                            ToastUtils.showToast("答题结束！");
                        }
                    }
                }
            });
        } else if ("QAS".equals(question.getQuestionType())) {
            // QAS needs no pick, so submit is enabled straight away and reports the literal
            // "done".
            setSubmitState(submitButton, true, "init", R.string.question_submit_qa);
            submitButton.setEnabled(true);
            submitButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    String state = submitButton.getTag().toString();
                    if ("init".equals(state)) {
                        questionListener.onAnswerQuestion(question, "done", currentIndex);
                        webView.loadUrl("javascript:showAnswerQa();");
                        setSubmitState(submitButton, true, "go", R.string.question_go);
                    } else if ("go".equals(state)) {
                        if (currentIndex != questionTotal - 1) {
                            moveQuestionBy(1);
                        } else {
                            ToastUtils.showToast("答题结束！");
                        }
                    }
                }
            });
        }
        if (questionListener != null) {
            questionListener.onLoaded(question);
        }
    }

    /**
     * Gives a WebView JavaScript, the questionJsInterface bridge for the given question, and a
     * client that turns special URLs into selection callbacks.
     */
    private void setupWebView(final WebView webView, final Question question) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new QuestionJsInterface(question), "questionJsInterface");
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setWebChromeClient(new WebChromeClient() {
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
                if (url.startsWith("select://")) {
                    String options = url.replace("select://", "");
                    String[] results = options.split("_");
                    int questionId = Integer.valueOf(results[0]);
                    String ret = results[1];
                    if (selectionListener != null) {
                        selectionListener.onSelected(questionId, ret);
                    } else {
                        ToastUtils.showToast("OnQuestionSelectedListener 不能为空");
                    }
                } else if (url.startsWith("selectsub://")) {
                    String options = url.replace("selectsub://", "");
                    String[] results = options.split("_");
                    int questionId = Integer.valueOf(results[0]);
                    int subIndex = Integer.valueOf(results[1]);
                    String ret = results[2];
                    if (selectionListener != null) {
                        selectionListener.onSubSelected(questionId, subIndex, ret);
                    } else {
                        ToastUtils.showToast("OnQuestionSelectedListener 不能为空");
                    }
                } else if (url.startsWith("image://")) {
                    ToastUtils.showToast("show image on native view");
                }

                // Returning true for every URL keeps the WebView on its asset page: no link,
                // matched or not, is loaded.
                return true;
            }

        });
    }

    /**
     * The host decides what moving means; +1 is used for next and -1 for previous.
     */
    private void moveQuestionBy(int position) {
        questionListener.moveQuestion(position);
    }

    /**
     * Only one indicator stays selected; its background and text style are then set from the
     * sub-question's stored status.
     */
    private void selectIndicator(int index, Question question) {
        clearIndicatorSelection();
        // 更新子项答题状态
        TextView indicatorView = (TextView) indicatorLayout.getChildAt(index);
        indicatorView.setSelected(true);
        Question subQuestion = question.getList().get(index);
        applyIndicatorStatus(indicatorView, subQuestion.getQuestionStatus());
    }

    /**
     * Setting a background resource can replace the view's padding with the drawable's, so the
     * four paddings are saved first and put back afterwards.
     */
    private void setBackgroundKeepPadding(View v, int resourceLiId) {
        int paddingBottom = v.getPaddingBottom();
        int paddingTop = v.getPaddingTop();
        int paddingRight = v.getPaddingRight();
        int paddingLeft = v.getPaddingLeft();
        v.setBackgroundResource(resourceLiId);
        v.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    private void setButtonEnabled(TextView button, boolean enable) {
        applyButtonStyle(button, enable);
        button.setEnabled(enable);
    }

    /**
     * Enabled prev/next buttons get a white border, other enabled buttons the primary background,
     * and any disabled button a grey border.
     */
    private void applyButtonStyle(TextView button, boolean enable) {
        if (enable) {
            if (button.getId() == R.id.tv_pre_question || button.getId() == R.id.tv_next_question) {
                setBackgroundKeepPadding(button, R.drawable.white_border);
            } else {
                setBackgroundKeepPadding(button, R.drawable.btn_primary_bg);
            }
        } else {
            setBackgroundKeepPadding(button, R.drawable.grey_white_border);
        }
        button.setEnabled(enable);
    }

    /**
     * Sets style, enabled state, state tag and label in one call; the tag is what the click
     * handlers branch on.
     */
    private void setButtonState(TextView button, boolean enable, String state, int textResourceId) {
        applyButtonStyle(button, enable);
        button.setTag(state);
        button.setText(textResourceId);
    }

    private void setSubmitState(TextView button, boolean enable, String state, int textResourceId) {
        applyButtonStyle(button, enable);
        button.setEnabled(enable);
        button.setTag(state);
        button.setText(textResourceId);
    }

    /**
     * qa sub-questions are always enabled because they need no pick; op sub-questions use the
     * enable argument.
     */
    private void updateSubmitButton(TextView button, boolean enable, String buttonState, String questionType,
                                    int subIndex) {
        String label = "";
        if ("qa".equals(questionType)) {
            applyButtonStyle(submitButton, true);
            label = getString(R.string.question_large_qa_submit);
            button.setEnabled(true);
        } else {
            applyButtonStyle(submitButton, enable);
            button.setEnabled(enable);
            label = getString(R.string.question_large_submit);
        }
        button.setTag(buttonState);
        // A disabled button means a fresh answer step, so any earlier pick is dropped.
        if (!enable) {
            selectedAnswer = null;
        }
        int size = currentQuestion.getList().size();
        // The label is a format string filled with a one-based position and the count, e.g.
        // subIndex 1 of 4 sub-questions passes 2 and 4.
        button.setText(String.format(label, subIndex + 1, size));
    }

    /**
     * Status 1 gives the right style, -1 the wrong style, and any other value the not-started
     * style.
     */
    private void applyIndicatorStatus(TextView v, int status) {
        int resourceId;
        int styleId;
        switch (status) {
            case 1:
                styleId = R.style.PzQuestionStyle_status_right;
                resourceId = R.drawable.question_right_selector;
                break;
            case -1:
                styleId = R.style.PzQuestionStyle_status_wrong;
                resourceId = R.drawable.question_wrong_selector;
                break;
            default:
                styleId = R.style.PzQuestionStyle_status_notStart;
                resourceId = R.drawable.question_not_start_selector;
                break;
        }
        v.setGravity(Gravity.CENTER);
        v.setTextAppearance(getBaseActivity(), styleId);
        v.setBackgroundResource(resourceId);
    }

    private void addSubQuestionView(Question question, int index) {
        View detailView = createDetailView(question);
        // The tag is read back by showNextSubQuestion to learn which sub-question became visible.
        detailView.setTag("" + index);
        questionFlipper.addView(detailView);
        WebView detailWebView = (WebView) detailView.findViewById(R.id.web_question_detail);
        // For parent 10, sub-question 55 at index 1 this builds
        // …?parentQuestionId=10&questionId=55&index=1.
        String url = String.format(
                "file:///android_asset/sub-question-detail.html?parentQuestionId=%1$s&questionId=%2$s&index=%3$s",
                question.getQuestionId(), question.getList().get(index).getQuestionId(), index);
        setupWebView(bodyWebView, question);
        detailWebView.loadUrl(url);
    }

    /**
     * Advances the flipper one page, asks the new page to reset its answer state through
     * initAnswer(), and selects its indicator.
     */
    private void showNextSubQuestion() {
        questionFlipper.showNext();
        View currentQuestionView = questionFlipper.getCurrentView();
        WebView detailWebView = (WebView) currentQuestionView.findViewById(R.id.web_question_detail);
        detailWebView.loadUrl("javascript:initAnswer();");

        // 更新子项答题状态
        int index = Integer.valueOf(questionFlipper.getCurrentView().getTag().toString());

        // Keeps subIndex in step with the flipper's showNext.
        subIndex++;
        selectIndicator(index, currentQuestion);
    }

    /**
     * Each indicator is a 20dp square with 5dp margins on every side, labelled one-based and
     * tagged zero-based for indicatorClickListener.
     */
    private void addIndicator(Question question, int index) {
        TextView v = new TextView(getBaseActivity());
        v.setText("" + (index + 1));
        v.setTag("" + index);
        int height = DensityUtils.dpToPx(20);
        int width = DensityUtils.dpToPx(20);
        v.setHeight(height);
        v.setWidth(width);
        int margin = DensityUtils.dpToPx(5);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(margin, margin, margin, margin);
        v.setLayoutParams(params);
        applyIndicatorStatus(v, question.getList().get(index).getQuestionStatus());
        v.setOnClickListener(indicatorClickListener);
        indicatorLayout.addView(v);
    }

    /**
     * Refreshes both progress labels; the index is zero-based and shown plus one.
     */
    public void updateProgress(int questionIndex, int questionTotal) {
        setCurrentIndex(questionIndex);
        setQuestionTotal(questionTotal);
    }

    /**
     * Returns -1 for _type 0 questions and the parent question's id otherwise, even while a
     * sub-question is showing.
     */
    public int getReportQuestionId() {
        if (currentQuestion.get_type() == 0) {
            return -1;
        } else {
            return currentQuestion.getQuestionId();
        }
    }

    /**
     * Returns the sub-question's id at subIndex for OPL and QAL questions, and the question's own
     * id for other types.
     */
    public int getCurrentQuestionId() {
        int questionId = currentQuestion.getQuestionId();
        String questionType = currentQuestion.getQuestionType();
        if ("OPL".equals(questionType) || "QAL".equals(questionType)) {
            questionId = currentQuestion.getList().get(subIndex).getQuestionId();
        }
        return questionId;
    }

    /**
     * The host activity must implement this, as onAttach checks; it receives answers, move
     * requests, stem visibility changes and load notices.
     */
    public interface QuestionListener {
        int getQuestionCount();

        int getQuestionIndex();

        void showQuestionBody(boolean showBody);

        void moveQuestion(int position);

        void onAnswerQuestion(Question question, String answer, int questionIndex);

        void onLoaded(Question question);

        String getCourseName();
    }

    public interface OnQuestionSelectedListener {
        /**
         * 选项点击回调
         */
        void onSelected(int questionId, String value);

        void onSubSelected(int questionId, int subIndex, String value);
    }

    /**
     * Exposed to page JavaScript as questionJsInterface; each instance serves one question object.
     */
    public class QuestionJsInterface {
        private Question question;

        public QuestionJsInterface(Question question) {
            this.question = question;
        }

        @JavascriptInterface
        public String getQuestionText(String id) {
            Integer questionId = Integer.valueOf(id);
            return question.getDecryptContent();
        }

        @JavascriptInterface
        public void loadImage(String url) {
            Intent intent = new Intent(getBaseActivity(), PicPreviewActivity.class);
            intent.putExtra("picUrl", url);
            getBaseActivity().gotoActivity(intent);
        }
    }

    /**
     * Shows text sent from page JavaScript as a short toast.
     */
    private class JsInterface {
        private Context context;

        public JsInterface(Context ctx) {
            context = ctx;
        }

        @JavascriptInterface
        public void showInfoFromJs(String info) {
            Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onViewClick(int viewId) {
    }

    @Override
    protected String getPageName() {
        return "MutipleQuestionFragment";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mutiple_question;
    }

    @Override
    protected void initViews(View parentView) {
        nextButton = (TextView) findView(parentView, R.id.tv_next_question);
        preButton = (TextView) findView(parentView, R.id.tv_pre_question);
        showBodyButton = (TextView) findView(parentView, R.id.tv_show_question_body);
        showBodyButton.setVisibility(View.GONE);
        submitButton = (TextView) findView(parentView, R.id.tv_right);
        questionPanel = (RelativeLayout) findView(parentView, R.id.v_question_panel);
        questionBodyView = findView(parentView, R.id.v_question_body);
        questionBodyPanel = new QuestionPanelHelper(questionBodyView);

        detailPanelView = findView(parentView, R.id.v_question_detail_panel);
        detailPanel = new QuestionPanelHelper(detailPanelView);

        indexText = (TextView) findView(parentView, R.id.tv_question_index);
        totalText = (TextView) findView(parentView, R.id.tv_question_total);

        bodyWebView = (WebView) findView(parentView, R.id.web_question_body);

        questionFlipper = (ViewFlipper) findView(parentView, R.id.v_question_list);
        indicatorLayout = (LinearLayout) findView(parentView, R.id.v_indicator);

        selectionListener = new OnQuestionSelectedListener() {
            @Override
            public void onSelected(int questionId, String value) {
                // A pick on a single question re-enables submit in "init" and stores the value for
                // the next submit click.
                setSubmitState(submitButton, true, "init", R.string.question_submit);
                selectedAnswer = value;
            }

            @Override
            public void onSubSelected(int questionId, int subId, String value) {
                submitButton.setEnabled(true);
                // Enabling does not clear selectedAnswer, and the value is stored right after, so
                // the next "answer" click sends this pick.
                updateSubmitButton(submitButton, true, "answer", questionType, subIndex);
                selectedAnswer = value;
            }
        };

        nextButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                moveQuestionBy(1);
            }
        });

        preButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                moveQuestionBy(-1);
            }
        });

        askQuestionButton = (FloatingActionButton) findView(parentView, R.id.fab_ask_question);
        // Asks the server for questions related to the current question or sub-question before
        // deciding which screen to open.
        askQuestionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int questionId = resolveQuestionId(currentQuestion);
                String url = ApiUrls.buildWebQaReferalUrl(questionId);

                requestGet(url, new BaseResponseListener(getBaseActivity()) {
                    @Override
                    protected void processResponse(String content) {
                        // The reply is parsed as BaseResponse holding a list of RelatedQuestion.
                        Type t = new TypeToken<BaseResponse<List<RelatedQuestion>>>() {
                        }.getType();
                        BaseResponse<List<RelatedQuestion>> result =
                                (BaseResponse<List<RelatedQuestion>>) GsonUtils.fromJsonStringType(content, t);
                        List<RelatedQuestion> list = result.getData();

                        Bundle bundle = new Bundle();
                        Intent intent;
                        // If there are related questions, the raw JSON is cached for the list
                        // screen; if none, the editor opens directly.
                        if (list.size() > 0) {
                            intent = new Intent(getBaseActivity(), RelatedQuestionsActivity.class);
                            UrlUtils.putCached("related-question-json", content);
                        } else {
                            intent = new Intent(getBaseActivity(), EditorQAActivity.class);
                        }

                        String courseName = questionListener.getCourseName();

                        String title = QuestionHtmlUtils.buildQuestionTitle(currentQuestion, courseName, subIndex);
                        String content2 = QuestionHtmlUtils.buildQuestionHtml(currentQuestion, subIndex);
                        int tagId;
                        int bookId;
                        if (currentQuestion.get_type() == 1) {
                            // 大题
                            if ("init".equals(submitButton.getTag().toString())) {
                                ToastUtils.showToast("题干不能提问问题，请选择小题提问！");
                                return;
                            }
                            // For composite questions the course and book tags come from the
                            // sub-question at subIndex.
                            tagId = currentQuestion.getList().get(subIndex).getCourseTagId();
                            bookId = currentQuestion.getList().get(subIndex).getBookTagId();
                        } else {
                            tagId = currentQuestion.getCourseTagId();
                            bookId = currentQuestion.getBookTagId();
                        }
                        bundle.putString("TITLE_PARAM", title);
                        bundle.putInt("QA_TYPE_PARAM", 1);

                        bundle.putInt("QA_QUESTION_ID", questionId);
                        bundle.putString("FROM", "question");

                        bundle.putInt("course_tag", tagId);

                        bundle.putInt("book_tag", bookId);

                        // The question HTML goes to UrlUtils' cache under "CONTENT_PARAM" rather
                        // than into the bundle.
                        UrlUtils.putCached("CONTENT_PARAM", content2);
                        bundle.putString("TITLE_PLACEHOLDER_PARAM",
                                MutipleQuestionFragment.this.getString(R.string.new_question_title_placeholder));
                        bundle.putString("CONTENT_PLACEHOLDER_PARAM",
                                MutipleQuestionFragment.this.getString(R.string.new_question_content_placeholder));
                        bundle.putString("courseName", courseName);
                        bundle.putInt("courseStatus", 1);
                        bundle.putInt("EDITOR_PARAM", 1);

                        intent.putExtras(bundle);
                        MutipleQuestionFragment.this.startActivity(intent);

                    }
                });


            }
        });
    }

    /**
     * Entry point for the host: stores the question, sets the prev/next buttons, builds the
     * question view and updates the progress labels.
     */
    public void bindQuestion(final Question question, int questionIndex, int questionTotal) {
        this.currentQuestion = question;

        // Index 0 disables previous and the last index disables next; with a total of 1, both are
        // disabled.
        if (questionIndex == 0) {
            setButtonEnabled(preButton, false);
        } else {
            setButtonEnabled(preButton, true);
        }
        if (questionIndex == questionTotal - 1) {
            setButtonEnabled(nextButton, false);
        } else {
            setButtonEnabled(nextButton, true);
        }

        // OPS，QAS 小题  OPL,QAL  大题
        switch (question.get_type()) {
            case 0:
                showSingleQuestion(question);
                break;
            case 1:
                showCompositeQuestion(question);
                break;
        }

        updateProgress(questionIndex, questionTotal);

    }

    /**
     * Tells the host first, then animates the stem panel and sets its visibility to match.
     */
    public void toggleQuestionBody(boolean showBody) {
        this.questionListener.showQuestionBody(showBody);
        if (showBody) {
            AnimatorUtils.show(questionBodyView);
            questionBodyView.setVisibility(View.VISIBLE);
        } else {
            AnimatorUtils.hide(questionBodyView);
            questionBodyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time if the host does not implement QuestionListener, since the fragment
        // calls it without null checks.
        if (!(context instanceof QuestionListener)) {
            throw new IllegalArgumentException("activity must implements QuestionListener");
        }
        this.questionListener = (QuestionListener) context;
    }
}
