package com.valleto.classes.valleto.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.common.BaseFragment;
import com.valleto.classes.valleto.model.BaseResponse;
import com.valleto.classes.valleto.model.Question;
import com.valleto.classes.valleto.model.db.LocalQuestion;
import com.valleto.classes.valleto.model.db.LocalStatusHelper;
import com.valleto.classes.valleto.offline.OfflineSyncUtils;
import com.valleto.classes.valleto.utils.GsonUtils;
import com.valleto.classes.valleto.utils.NetworkUtils;
import com.valleto.classes.valleto.utils.ToastUtils;
import com.valleto.classes.valleto.utils.image.loader.ImageCacheManager;
import com.valleto.classes.valleto.view.DragFloatActionButton;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.List;

public class LocalBulletQuestionFragment extends BaseFragment {
    private WebView detailWebView;
    private TextView messageText;
    private TextView indexText;
    private TextView totalText;
    private TextView nextButton;
    private TextView rightButton;
    private TextView previousButton;
    private View detailPanel;
    private View countInfoView;
    private DragFloatActionButton askQuestionButton;
    /**
     * Zero-based position in questions of the question on screen; moveBy changes it by an offset
     * and showQuestion displays it.
     */
    private int currentIndex = 0;

    private int bulletId;
    private int courseId;

    private int selectedIndex;
    private String selectedAnswer;
    List<Question> questions;

    private OnQuestionSelectedListener optionListener;

    public interface OnQuestionSelectedListener {
        void onSelected(int index, String answer);
    }

    /**
     * Saves one graded attempt for the current student and course; onViewClick passes 1 for a
     * right answer and -1 for a wrong one, and it records every attempt, including repeated wrong
     * ones.
     */
    private void recordAnswer(int questionId, int isRight, String answer) {
        OfflineSyncUtils.saveQuestion(getStudentId(), courseId, questionId,isRight, answer);
    }

    /**
     * Installs the bridge, then a listener that enables the submit button once an option is
     * picked, then resets to the first question; moveBy(0) shows index 0 without shifting it and
     * sets the previous and next buttons for that position.
     */
    private void showQuestions(List<Question> questions) {
        setupWebView(detailWebView, questions);

        optionListener = new OnQuestionSelectedListener() {

            @Override
            public void onSelected(int index, String answer) {
                setButtonEnabled(rightButton, true);
                selectedIndex = index;
                selectedAnswer = answer;
            }
        };

        currentIndex = 0;
        moveBy(0);
        totalText.setText("" + questions.size());
    }

    public class QuestionJsInterface {
        private List<Question> questions;

        public QuestionJsInterface(List<Question> questions) {
            this.questions = questions;
        }

        /**
         * Parses the id, scans the whole list and returns the decrypted content of the matching
         * question, or an empty string if none matches. Each match is also stored as
         * currentQuestion, which is the question the submit button later grades; with duplicate
         * ids the last one wins. A non-numeric id makes Integer.valueOf throw
         * NumberFormatException.
         */
        @JavascriptInterface
        public String getQuestionText(String questionId) {
            int id = Integer.valueOf(questionId);
            String content = "";

            for (Question question : questions) {
                if (question.getQuestionId() == id) {
                    currentQuestion = question;
                    content = question.getDecryptContent();
                }
            }

            return content;
        }

        @JavascriptInterface
        public void loadImage(String questionId) {

        }
    }

    /**
     * Set only from getQuestionText, so it follows the question the page last asked for rather
     * than reading currentIndex.
     */
    private Question currentQuestion;

    private void setupWebView(WebView webView, final List<Question> questionList) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        // The cache mode is chosen once, at setup: the default when online, and cached content
        // before the network when offline.
        if (NetworkUtils.isNetworkAvailable(getBaseActivity())) {
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        webView.addJavascriptInterface(new QuestionJsInterface(questionList), "questionJsInterface");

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
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // Serve question images from the local cache, falling back to a placeholder
                if (url.startsWith("https://class.school.example/img/questions/") && !org.wordpress.android.util.NetworkUtils.isNetworkAvailable(getContext())) {
                    // This branch runs only for the question-image prefix while offline. The image
                    // cache is looked up by the full request URL, and the response is PNG whatever
                    // the original image format was.
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_action_cancel);
                    Bitmap localBitmap = ImageCacheManager.getInstance().getBitmap(url);
                    InputStream inputStream = null;
                    if (localBitmap != null) {
                        inputStream = bitmapToPngStream(localBitmap);
                    } else {
                        inputStream = bitmapToPngStream(bitmap);
                    }
                    WebResourceResponse response = new WebResourceResponse("image/png", "UTF-8", inputStream);
                    return response;
                }
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Option links look like select://<index>_<answer>
                if (url.startsWith("select://")) {
                    String[] params = url.replace("select://", "").split("_");
                    int selectedIndex = Integer.valueOf(params[0]);
                    String selectedAnswer = params[1];

                    if (optionListener != null) {
                        optionListener.onSelected(selectedIndex, selectedAnswer);
                    } else {
                        ToastUtils.showToast("OnQuestionSelectedListener 不能为空");
                    }
                } else if (url.startsWith("image://")) {
                    ToastUtils.showToast("show image on native view");
                }

                // The method returns true for every URL, so link clicks never navigate the WebView
                // away; only select and image links have any effect.
                return true;
            }
        });
    }

    /**
     * Compresses into memory and wraps the bytes in a stream for WebResourceResponse; the quality
     * of 90 has no effect because PNG is lossless.
     */
    public InputStream bitmapToPngStream(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 90, baos);
        ByteArrayInputStream fis = new ByteArrayInputStream(baos.toByteArray());
        return fis;
    }

    /**
     * Same as bitmapToPngStream, and the quality argument is likewise ignored for PNG.
     */
    public InputStream bitmapToStream(Bitmap bitmap, int quality) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, quality, baos);
        ByteArrayInputStream fis = new ByteArrayInputStream(baos.toByteArray());
        return fis;
    }

    @Override
    protected void initViews(View view) {
        nextButton = (TextView) findView(view, R.id.tv_next_question);
        askQuestionButton = (DragFloatActionButton) findView(view, R.id.fab_ask_question);
        askQuestionButton.setVisibility(View.GONE);
        previousButton = (TextView) findView(view, R.id.tv_pre_question);
        rightButton = (TextView) findView(view, R.id.tv_right);
        messageText = (TextView) findView(view, R.id.tv_message);
        indexText = (TextView) findView(view, R.id.tv_question_index);
        totalText = (TextView) findView(view, R.id.tv_question_total);
        detailPanel = findView(view, R.id.v_question_detail_panel);
        detailWebView = (WebView) findView(view, R.id.web_question_detail);

        countInfoView = findView(view, R.id.v_question_count_info);

        // courseId and bulletId must be read from the arguments before loadLocalQuestions, which
        // uses them to find the stored bank.
        courseId = getArgInt("courseId");
        bulletId = getArgInt("bulletId");
        loadLocalQuestions(bulletId, courseId);

        setClickListeners(nextButton, rightButton, previousButton);
    }


    /**
     * 查看题库
     */
    private void loadLocalQuestions(final int bulletId, final int courseId) {
        // Looks up the bank by student, course and bullet. If the record is missing or its content
        // is empty, a toast is shown and questions stays null, so moveBy does nothing. Otherwise
        // the content is a JSON BaseResponse envelope whose data is the question list.
        final LocalQuestion localQuestion = LocalStatusHelper.getLocalQuestion(getStudentId(), courseId, bulletId);
        if (localQuestion != null) {
            String questionText = localQuestion.getQuestionContent();
            if (TextUtils.isEmpty(questionText)) {
                ToastUtils.showToast("本地题库过期。请重新下载");
            } else {
                BaseResponse<List<Question>> response = GsonUtils.fromJsonStringType(questionText, new TypeToken<BaseResponse<List<Question>>>() {
                }.getType());
                // Must be assigned before showQuestions, because moveBy returns early while this
                // field is null.
                this.questions = response.getData();
                showQuestions(response.getData());
            }
        } else {
            ToastUtils.showToast("本地题库过期不能本地答题，请重新下载！");
        }
    }

    @Override
    protected void onViewClick(int viewId) {
        switch (viewId) {
            case R.id.tv_next_question:
                moveBy(1);
                break;
            case R.id.tv_pre_question:
                moveBy(-1);
                break;
            case R.id.tv_right:
                // The tag stays null until showQuestion has run once, for example when no bank was
                // loaded.
                if (rightButton.getTag() == null) {
                    ToastUtils.showToast("题目加载有问题,请稍后重试！");
                    return;
                }
                String tag = rightButton.getTag().toString();
                if ("init".equals(tag)) {
                    // Calls the page's showAnswerOp function with the chosen answer inside a
                    // JavaScript string literal.
                    detailWebView.loadUrl("javascript:showAnswerOp(\"" + selectedAnswer + "\" );");

                    // The comparison ignores case, so "b" matches "B". A right answer switches the
                    // tag to "go". A wrong answer keeps "init" and disables the button until
                    // another option is picked, which allows a retry.
                    if (selectedAnswer.equalsIgnoreCase(currentQuestion.getAnswer())) {
                        //答对了
                        rightButton.setText(R.string.question_go);
                        rightButton.setTag("go");
                        //记录答对的
                        recordAnswer(currentQuestion.getQuestionId(), 1, selectedAnswer);
                    } else {
                        //回答错误
                        rightButton.setTag("init");
                        setButtonEnabled(rightButton, false);
                        //记录答错的
                        recordAnswer(currentQuestion.getQuestionId(), -1, selectedAnswer);
                    }
                } else if ("go".equals(tag)) {
                    // On the last question, "go" opens the finish dialog instead of moving past
                    // the end of the list.
                    if (currentIndex == questions.size() - 1) {
                        showFinishedDialog();
                        return;
                    }
                    moveBy(1);
                }
                break;
        }
    }

    /**
     * Adds the offset, then disables previous at index 0 and next at the last index; there is no
     * clamping, so the disabled buttons are what keep the index in range. With 5 questions,
     * moveBy(1) from index 3 gives 4, which disables next; with one question both buttons end up
     * disabled.
     */
    private void moveBy(int offset) {
        if (questions == null) {
            return;
        }
        currentIndex += offset;

        if (currentIndex == 0) {
            setButtonEnabled(previousButton, false);
        } else {
            setButtonEnabled(previousButton, true);
        }

        if (currentIndex == questions.size() - 1) {
            setButtonEnabled(nextButton, false);
        } else {
            setButtonEnabled(nextButton, true);
        }

        showQuestion(currentIndex);
    }

    /**
     * Shows the index one-based, notifies the host, resets the submit button to the disabled
     * "init" state and loads the page. For question id 42 the URL ends in
     * question-detail.html?questionId=42, and the page then asks getQuestionText for the content.
     */
    private void showQuestion(int currentIndex) {
        Question question = questions.get(currentIndex);
        indexText.setText("" + (currentIndex + 1));

        questionLoadedListener.loaded(question);

        messageText.setVisibility(View.GONE);
        setButtonEnabled(rightButton, false);
        rightButton.setTag("init");
        rightButton.setText(R.string.question_submit);
        detailWebView.loadUrl("file:///android_asset/question-detail.html" + "?" + "questionId" + "=" + question.getQuestionId());
    }

    /**
     * Keeps the background style and the enabled flag in step.
     */
    private void setButtonEnabled(View view, boolean enabled) {
        setButtonStyle(view, enabled);
        view.setEnabled(enabled);
    }

    private void setButtonStyle(View view, boolean enable) {
        if (enable) {
            setButtonBackground(view, R.drawable.btn_primary_bg);
        } else {
            setButtonBackground(view, R.drawable.grey_white_border);
        }
    }

    /**
     * The padding is saved and restored because setting a background can reset the view's padding
     * to the drawable's own padding.
     */
    public void setButtonBackground(View view, int resId) {
        int paddingBottom = view.getPaddingBottom();
        int paddingTop = view.getPaddingTop();
        int paddingRight = view.getPaddingRight();
        int paddingLeft = view.getPaddingLeft();
        view.setBackgroundResource(resId);
        view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    private QuestionLoadedListener questionLoadedListener;

    public interface QuestionLoadedListener {
        void loaded(Question question);

        void finished(Question question);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement QuestionLoadedListener throws
        // IllegalArgumentException, so questionLoadedListener is set before any question is shown.
        if (context instanceof QuestionLoadedListener) {
            questionLoadedListener = (QuestionLoadedListener) context;
        } else {
            throw new IllegalArgumentException("activity must implements QuestionLoadedListener");
        }
    }

    private void showFinishedDialog() {
        // The first click handler restarts the quiz from index 0, and the second reports
        // completion to the host with currentQuestion.
        getBaseActivity().showConfirm(R.string.bullet_question_finished_title, R.string.question_bullet_finished, R.string.question_bullet_retry, R.string.question_finished, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentIndex = 0;
                moveBy(0);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                questionLoadedListener.finished(currentQuestion);
            }
        });
    }

    @Override
    protected String getPageName() {
        return "LocalBulletQuestionFragment";
    }

    /**
     * Copies the marked flag from the given question onto every list entry that has the same id.
     */
    public void updateMarked(int questionId, Question question) {

        for (Question q : questions) {
            if (questionId == q.getQuestionId()) {
                q.setIsmarked(question.getIsmarked());
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_bullet_question;
    }

}
