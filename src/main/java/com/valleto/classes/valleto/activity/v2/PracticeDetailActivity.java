/*
 * Runs a practice session. It asks the server for a list of questions picked by practice type,
 * then loads and shows one question at a time in a WebView, stepping through sub-questions when
 * the loaded question is a list type (OPL or QAL). Two indexes drive navigation:
 * currentQuestionIndex walks questionList, and the inherited currentIndex walks the sub-question
 * list of the loaded practices. Swipes, the submit button, the question-list popup and a delayed
 * auto-advance all move these indexes and then call showQuestionAt or showPractice. Answers are
 * graded on the device and reported through postQuestionStatus, whose response handler sets
 * hasAnswered. Once hasAnswered is set, leaving the screen fetches a summary popup instead of just
 * finishing.
 */
package com.valleto.classes.valleto.activity.v2;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.reflect.TypeToken;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.api.ApiUrls;
import com.valleto.classes.valleto.common.BaseResponseListener;
import com.valleto.classes.valleto.model.BaseResponse;
import com.valleto.classes.valleto.model.v2.V2CommonResult;
import com.valleto.classes.valleto.model.v2.V2FreedomFilter;
import com.valleto.classes.valleto.model.v2.V2PracticeAttribute;
import com.valleto.classes.valleto.model.v2.V2Practices;
import com.valleto.classes.valleto.model.v2.V2PracticesQuestionList;
import com.valleto.classes.valleto.model.v2.V2QuestionStatus;
import com.valleto.classes.valleto.popup.LevelUpPopup;
import com.valleto.classes.valleto.popup.PracticeListPopup;
import com.valleto.classes.valleto.popup.PracticeSettingPopup;
import com.valleto.classes.valleto.popup.QuestionBodyPopup;
import com.valleto.classes.valleto.utils.DensityUtils;
import com.valleto.classes.valleto.utils.GsonUtils;
import com.valleto.classes.valleto.utils.PreferenceUtils;
import com.valleto.classes.valleto.utils.ScreenUtils;
import com.valleto.classes.valleto.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PracticeDetailActivity extends BasePracticeDetailActivity {

    private LinearLayout indicatorLayout;
    private TextView backButton2;
    private FloatingActionButton askQuestionFab;
    private LevelUpPopup resultPopup;
    private View bottomBarView;
    private TextView titleText;
    private TextView countText;
    private TextView countBodyText;
    private TextView submitButton;

    private final String submitSubTag = "submit-sub";
    private final String startQuestionTag = "start-question";
    /**
     * True while a list question's body page is shown rather than one of its sub-questions;
     * goToNextQuestion reads it to skip straight to the next list entry.
     */
    private boolean isLargeQuestionMode = false;

    /**
     * Question rows from the list request; null until loadQuestionList's response arrives, and
     * showQuestionAt indexes into it by currentQuestionIndex.
     */
    List<V2PracticesQuestionList> questionList;
    private int practiceType;
    private String practiceTypeName;
    private int wrongTimes;
    private TextView prevQuestionButton;
    private TextView nextQuestionButton;
    private View questionBodyToolbar;
    private QuestionBodyPopup questionBodyPopup;
    private TextView showQuestionBodyButton;
    private int bookId;
    private int courseId;
    private int courseStatus;
    private Map<String, Integer> extraParams = new HashMap<>();
    private View contentView;
    private View noQuestionView;
    private String selectedSubId;

    /**
     * Set by every postQuestionStatus response and never cleared after initView. It decides
     * whether finishing or going back shows the result popup or just closes the activity.
     */
    private boolean hasAnswered = false;

    /**
     * Request code for the filter screen; onActivityResult reloads only for this code with
     * RESULT_OK.
     */
    private static final int REQUEST_CODE_FILTER = 999;
    /**
     * Minimum horizontal finger travel for a fling to change question. Vertical flings need three
     * times this distance before they are consumed.
     */
    protected static final float SWIPE_THRESHOLD_PX = DensityUtils.dpToPx(100);
    /**
     * Set when a swipe animation starts and cleared when it ends, so a second fling during the 500
     * ms slide is swallowed instead of skipping two questions.
     */
    boolean isAnimating = false;
    GestureDetector gestureDetector;
    /**
     * Position in questionList of the question on screen; showQuestionAt clamps it back into range
     * when a step runs past either end.
     */
    private int currentQuestionIndex = 0;
    private TextView noteButton;
    private PracticeListPopup questionCountPopup;
    private View questionBodyBottomBar;
    private TextView startLargeQuestionButton;
    private TextView questionBodyTipText;
    /**
     * Last free-practice filter sent to the server (type 8 only). onActivityResult compares it
     * with the newly saved filter to decide whether to reload.
     */
    private V2FreedomFilter filter;
    private ImageView filterIcon;
    /**
     * Holds the delayed auto-advance message (what == 0). cancelAutoNext removes that message
     * whenever the user navigates by hand, so the question does not advance twice.
     */
    private Handler autoNextHandler;


    @Override
    protected int getLayoutResId() {
        return R.layout.v2_activity_practice_details;
    }



    @Override
    protected void onAnswerSelected(String answer) {
        // The answer itself is fetched from the page by callGetSelectedAnswer. Enabling submit
        // with the "init" tag makes the next tap on it grade the question in onViewClicked.
        callGetSelectedAnswer();
        setButton(submitButton, true, "init", "提交");
    }

    @Override
    protected void onShowQa() {
        // 调用显示问答 题的答案
        callShowAnswerQa();
        // A shown QA answer is reported as correct (status 1) at once. The question is passed as
        // its own parent with bigQuestionStatus 1, because a single question has no enclosing
        // list.
        int questionId = practices.getQuestionId();
        postQuestionStatus(courseId, questionId, 1, "", questionId, 1, practices.getQuestionType());
    }

    @Override
    protected void onSubmitAnswer(String answer) {
        callGetSelectedAnswer();
        this.setButton(submitButton, true, "init", "提交");

    }

    @Override
    protected void initView() {

        // All session parameters come from intent extras. practiceType picks the request shape in
        // loadPracticeList and whether the filter icon is shown.
        courseId = getIntExtra2("courseId");

        bookId = getIntExtra2("bookId");

        practiceType = getIntExtra2("practiceType");

        courseStatus = getIntExtra2("courseStatus");

        practiceTypeName = getStringExtra2("practiceTypeName");

        wrongTimes = getIntExtra2("wrong-times");


        favoriteView = findViewById2(R.id.tv_favorite);
        questionCountView = findViewById2(R.id.tv_report_issue);
        noteButton = findViewById2(R.id.tv_note);

        countText = findViewById2(R.id.tv_count);
        countBodyText = findViewById2(R.id.tv_count_body);


        submitButton = findViewById2(R.id.tv_submit);


        webView = findViewById2(R.id.web_practice_detail);
        titleText = findViewById2(R.id.tv_toolbar_title);

        noQuestionView = findViewById2(R.id.v_no_question);

        filterIcon = findViewById2(R.id.iv_filter);


        // Reset here so a fresh session never shows the summary before an answer has been posted.
        hasAnswered = false;

        backButton2 = findViewById2(R.id.tv_back);


        contentView = findViewById2(R.id.v_practice_content);

        questionBodyToolbar = findViewById2(R.id.v_question_body_toolbar);

        showQuestionBodyButton = findViewById2(R.id.tv_show_question_body);


        bottomBarView = findViewById2(R.id.v_practice_bottom_bar);

        indicatorLayout = findViewById2(R.id.v_indicator);

        // A separate popup that shows the full body of a list question while the user is working
        // on its sub-questions (tv_show_question_body).
        questionBodyPopup = new QuestionBodyPopup(PracticeDetailActivity.this);

        prevQuestionButton = findViewById2(R.id.tv_pre_question);
        nextQuestionButton = findViewById2(R.id.tv_next_question);

        askQuestionFab = findViewById2(R.id.fab_ask_question);

        questionBodyBottomBar = findViewById2(R.id.v_practice_question_body_bottom_bar);

        startLargeQuestionButton = findViewById2(R.id.tv_start_large_question);

        questionBodyTipText = findViewById2(R.id.tv_question_body_tip);

        // Must run after filterIcon and titleText are bound, since it sets both.
        setToolbarTitle(practiceType, practiceTypeName);

        // 是否显示滑动提示
        boolean shouldShowTip = PreferenceUtils.getBoolean2("show-swipe-tip", true);

        if (shouldShowTip) {
            prevQuestionButton.setVisibility(View.VISIBLE);
            nextQuestionButton.setVisibility(View.VISIBLE);

        } else {

            prevQuestionButton.setVisibility(View.GONE);
            nextQuestionButton.setVisibility(View.GONE);
        }



        // The count popup is created before any load starts. loadQuestionList and refreshMarkState
        // call into it as soon as questions arrive.
        initQuestionCountPopup();

        initGestureDetector();


        // 给WebView设置手势识别器
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The detector's result is returned as-is. Ordinary touches give false, so the
                // WebView still scrolls and receives taps; only a fling that the listener consumes
                // returns true.
                return gestureDetector.onTouchEvent(event);
            }
        });

        // 获取题列表
        loadPracticeList(practiceType);


        setOnClickListeners(favoriteView, questionCountView, submitButton, noteButton, countText, countBodyText,
                askQuestionFab, startLargeQuestionButton, showQuestionBodyButton, backButton2, filterIcon);

        // Only the level-up callbacks (sound) and quit (finish) act; the other callbacks leave the
        // result popup to handle itself.
        resultPopup = new LevelUpPopup(this, new LevelUpPopup.LevelUpListener() {
            @Override
            public void onChallengeChoice(int requestCode) {

            }

            @Override
            public void onBookLevelUp() {

                playSound("LevelUpMaster");
            }

            @Override
            public void onTryAgain() {

            }

            @Override
            public void onCourseLevelUp() {

                playSound("LevelUpMaster");
            }

            @Override
            public void onQuit() {

                finish();
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onPageReady() {

            }
        }, 8);

        // The settings popup applies a font change to the page at once through changeFontSize. The
        // same preference key is read again whenever a page URL is built, so later pages keep the
        // size.
        settingButton = findViewById(R.id.tv_toolbar_setting);

        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopWindow(popupWindow, false);
            }
        });

        popupWindow = new PracticeSettingPopup(PracticeDetailActivity.this, new PracticeSettingPopup.SettingListener() {
            @Override
            public void onFontChanged(String fontSize) {

                webView.loadUrl("javascript:changeFontSize(\"" + fontSize + "\");");
            }

            @Override
            public void onVoiceChanged(boolean isTurnOn) {

                updateTurnOnVoice(isTurnOn);
            }
        }, true);
    }


    /**
     * Builds the list request body. The defaults are -1 for the ids and the limit, random false,
     * wrongCount 1 and an empty attribute list; each case then overrides only the fields its type
     * uses. Example for type 9 with bookId 12, readingId 3 and selected-question-count 20: bookId
     * 12, readingId 3, limit 20, random true, subjectId -1, bulletId -1, wrongCount 1, attribute
     * [].
     */
    private void loadPracticeList(int practiceType) {

        List<Map<String, Object>> attribute = new ArrayList<>();
        boolean random = false;
        int limit = -1;
        int bookId = -1;
        int readingId = -1;
        int wrongCount = 1;
        int subjectId = -1;
        int bulletId = -1;

        switch (practiceType) {

            // These types send only practiceType and courseId beyond the defaults.
            case 1:
            case 4:
            case 7:

                break;

            case 2:

                bookId = getIntExtra2("bookId");
                readingId = getIntExtra2("readingId");
                subjectId = getIntExtra2("subjectId");
                break;

            case 3:

                bookId = getIntExtra2("bookId");
                readingId = getIntExtra2("readingId");
                // For type 3 the "wrong-times" extra becomes wrongCount, replacing the default of
                // 1.
                wrongCount = getIntExtra2("wrong-times");
                break;

            case 5:

                bookId = getIntExtra2("bookId");
                readingId = getIntExtra2("readingId");
                break;

            case 6:

                // Type 6 passes its attribute filter through the intent as a JSON string, which is
                // parsed into a list of maps for the request body.
                String attrStr = getStringExtra2("attribute-json");

                attribute = GsonUtils.fromJsonStringType(attrStr, new TypeToken<List<Map<String, Object>>>() {
                }.getType());

                break;

            case 8:

                // Type 8 reads the filter saved for this course. The stored filter's ids and
                // attributes go into the request; the default filter built on first use is kept
                // only for later comparison, and the request still carries the -1 defaults.
                V2FreedomFilter freedomFilter = PreferenceUtils.getFreedomFilter(courseId);

                // 如果是第一次调用，filter == null
                if (freedomFilter == null) {
                    filter = V2FreedomFilter.buildDefaultFilter();
                } else {
                    filter = freedomFilter;
                    bookId = filter.getBookId();
                    readingId = filter.getReadingId();
                    subjectId = filter.getSubjectId();
                    bulletId = filter.getBulletId();

                    // The attributes are serialized and parsed back so they go into the body as
                    // plain maps, the same shape as in type 6.
                    String jsonAttribute = GsonUtils.toJson(filter.getAttributes());

                    attribute = GsonUtils.fromJsonStringType(jsonAttribute, new TypeToken<List<Map<String, Object>>>() {
                    }.getType());

                    wrongCount = 1;
                }
                break;

            case 9:
                bookId = getIntExtra2("bookId");
                readingId = getIntExtra2("readingId");
                limit = getIntExtra2("selected-question-count");
                random = true;

                break;


            default:

                // An unknown type only shows a toast. The request below is still sent, with every
                // field left at its default.
                ToastUtils.showToast("错误的练习类型");
                break;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("practiceType", practiceType);
        params.put("courseId", courseId);

        params.put("bookId", bookId);
        params.put("readingId", readingId);
        params.put("random", random);
        params.put("limit", limit);

        params.put("subjectId", subjectId);
        params.put("bulletId", bulletId);
        params.put("wrongCount", wrongCount);
        params.put("attribute", attribute);

        loadQuestionList(params);

    }

    private void loadQuestionList(Map<String, Object> params) {

        // The progress panel is hidden only inside the success handler below.
        showProgressBarPanel("习题加载中....");

        String url = "https://courses.example/api/nuxt/app/question/commonlist";

        sendPostJson(url, params, new BaseResponseListener(this) {

            @Override
            protected void processResponse(String responseBody) {

                BaseResponse<List<V2PracticesQuestionList>> baseResponseListener =
                        GsonUtils.fromJsonStringType(responseBody, new TypeToken<BaseResponse<List<V2PracticesQuestionList>>>() {
                        }.getType());

                // An empty or missing list shows the empty view and hides the bottom bar, so no
                // question is loaded and the navigation controls cannot run.
                questionList = baseResponseListener.getData();

                hideProgressBarPanel();

                if (questionList == null || questionList.size() == 0) {

                    noQuestionView.setVisibility(View.VISIBLE);
                    bottomBarView.setVisibility(View.GONE);

                } else {

                    noQuestionView.setVisibility(View.GONE);
                    bottomBarView.setVisibility(View.VISIBLE);

                    // The popup gets the full list before the first question loads, because
                    // refreshMarkState later asks it for the count text.
                    questionCountPopup.setQuestions(questionList);

                    currentQuestionIndex = 0;
                    showQuestionAt(currentQuestionIndex);

                }

            }


        });

    }

    private void openNoteEditor() {

        // Notes are keyed by course, question and group id of the loaded question; for a list
        // question that is the parent, not the sub-question on screen.
        int questionId = practices.getQuestionId();

        int groupId = practices.getGroupId();

        openQuestionNote(courseId, questionId, groupId);

    }


    private void initGestureDetector() {

        gestureDetector = new GestureDetector(this, new GestureDetector.OnGestureListener() {

            @Override
            public boolean onDown(MotionEvent e) {
                // Returning false from onDown means plain taps are not consumed; onFling below
                // still fires because the detector tracks the gesture on its own.
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

                if (isAnimating) {
                    return true;
                }

                // 从右向左滑动
                // 如果滑动超过了 SWIPE_THRESHOLD_PX, 就切换到下一题
                if (e1.getX() - e2.getX() > SWIPE_THRESHOLD_PX) {

                    // The first successful swipe turns off the hint for later sessions and hides
                    // the hint arrow on this side now.
                    PreferenceUtils.putValue("show-swipe-tip", false);

                    nextQuestionButton.setVisibility(View.GONE);

                    // Slides the WebView toward minus one screen width over 500 ms. This is purely
                    // visual; the question change happens at animation start.
                    ValueAnimator animator = ValueAnimator.ofInt(-ScreenUtils.getScreenWidth(PracticeDetailActivity.this));

                    animator.setDuration(500);

                    animator.setInterpolator(new AccelerateDecelerateInterpolator());

                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {

                            int animatedValue = (int) animation.getAnimatedValue();

                            webView.setX(animatedValue);
                        }
                    });

                    animator.addListener(new Animator.AnimatorListener() {

                        @Override
                        public void onAnimationStart(@NonNull Animator animation) {

                            isAnimating = true;

                            // The next question is requested as the slide begins, so the network
                            // load overlaps the animation. onAnimationEnd puts the view back at X
                            // 0 to show the new content.
                            goToNextQuestion();


                        }

                        @Override
                        public void onAnimationEnd(@NonNull Animator animation) {

                            isAnimating = false;

                            webView.setX(0);
                        }

                        @Override
                        public void onAnimationCancel(@NonNull Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(@NonNull Animator animation) {

                        }
                    });

                    animator.start();

                    return true;

                }

                // 从左向右滑动
                // 如果滑动超过了SWIPE_THRESHOLD_PX ， 切换到上一题
                if (e2.getX() - e1.getX() > SWIPE_THRESHOLD_PX) {

                    PreferenceUtils.putValue("show-swipe-tip", false);

                    prevQuestionButton.setVisibility(View.GONE);

                    // Mirror of the left swipe: the page slides toward plus one screen width while
                    // the previous question loads.
                    ValueAnimator animator = ValueAnimator.ofInt(ScreenUtils.getScreenWidth(PracticeDetailActivity.this));

                    animator.setDuration(500);

                    animator.setInterpolator(new AccelerateDecelerateInterpolator());

                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {

                            int animatedValue = (int) animation.getAnimatedValue();

                            webView.setX(animatedValue);
                        }
                    });

                    animator.addListener(new Animator.AnimatorListener() {

                        @Override
                        public void onAnimationStart(@NonNull Animator animation) {

                            isAnimating = true;

                            goToPreviousQuestion();


                        }

                        @Override
                        public void onAnimationEnd(@NonNull Animator animation) {

                            isAnimating = false;

                            webView.setX(0);
                        }

                        @Override
                        public void onAnimationCancel(@NonNull Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(@NonNull Animator animation) {

                        }
                    });

                    animator.start();

                    return true;
                }

                // Vertical flings of more than three times the threshold are consumed without any
                // action, so long vertical swipes do not count as taps. Shorter ones fall through
                // to false.
                if (e1.getY() - e2.getY() > SWIPE_THRESHOLD_PX * 3) {

                    // 往上滑动
                    return true;
                }

                if (e2.getY() - e1.getY() > SWIPE_THRESHOLD_PX * 3) {

                    // 往下滑动

                    return true;
                }

                return false;
            }
        });
    }

    /**
     * Rebuilds one dot per entry in result's sub-question list, marking position index as current.
     * It is called again after each grading so that dot colours follow the statuses just set.
     */
    private void refreshIndicators(V2Practices result, int index) {

        // Old dots are removed first, since the dots are appended and a rebuild would otherwise
        // add to the existing row.
        indicatorLayout.removeAllViews();

        int indexInIndicators = 0;
        for (V2Practices practices: result.getList()) {
            addIndicatorDot(result, indexInIndicators, index);
            indexInIndicators++;
        }

        indicatorLayout.setVisibility(View.VISIBLE);
    }

    private void showQuestionAt(int i) {

        // Stepping below the first question resets the index to 0 and keeps the current page, with
        // a toast instead of a load.
        if (i < 0) {

            currentQuestionIndex = 0;
            ToastUtils.showToast("这是第一个题,前面没有题目了");

            return;
        }

        // Stepping past the last question clamps the index to the last one. It shows the summary
        // only if something was answered; otherwise nothing happens.
        if (i >= questionList.size()) {

            currentQuestionIndex = questionList.size() - 1;



            if (hasAnswered) {

                showAfterPracticeResult();

            }

            return;
        }

        V2PracticesQuestionList practiceRow = questionList.get(i);

        int questionId = practiceRow.getQuestionId();

        // Only the question id comes from the list row; the full question, including
        // sub-questions, comes from the detail request.
        loadQuestionDetail(courseId, questionId);

    }


    @Override
    protected void onPracticeLoaded(V2Practices result) {

        if (favoriteView != null) {
            // Both views are null-checked because this hook can run from paths that do not go
            // through initView's bindings.
            favoriteView.setSelected(result.isMarked());
        }

        if (questionBodyTipText != null) {
            questionBodyTipText.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches one question and decides how to show it. List types (OPL, QAL) open on their body
     * page in large mode. Single types (OPS, QAS) load the whole question page directly, and their
     * submit button starts disabled for OPS until an answer is picked, but enabled with a
     * show-answer label for QAS.
     */
    private void loadQuestionDetail(int courseId, int questionId) {

        String url = ApiUrls.buildChallengeQuestionUrl(courseId, questionId, false);

        sendGetRequest(url, new BaseResponseListener(this) {

            @Override
            protected void processResponse(String responseBody) {

                BaseResponse<V2Practices> baseResponse =
                        GsonUtils.fromJsonStringType(responseBody, new TypeToken<BaseResponse<V2Practices>>() {
                        }.getType());

                // This replaces the inherited practices field that every later handler (grading,
                // favorite, navigation) reads, so a failed load leaves the previous question's
                // object in place.
                practices = baseResponse.getData();


                if (practices == null) {

                    ToastUtils.showToast("加载题目失败！");

                    return;
                }

                // Both sub-question bars are hidden first; showPractice or showSubQuestion turns
                // on the one that matches the mode.
                questionBodyBottomBar.setVisibility(View.GONE);

                questionBodyToolbar.setVisibility(View.GONE);

                if ("OPL".equals(practices.getQuestionType()) || "QAL".equals(practices.getQuestionType())) {

                    showPractice(practices, 0, true);

                } else if ("OPS".equals(practices.getQuestionType()) || "QAS".equals(practices.getQuestionType())) {

                    if ("OPS".equals(practices.getQuestionType())) {

                        setButton(submitButton, false, "init", "提交");

                    } else if ("QAS".equals(practices.getQuestionType())) {

                        setButton(submitButton, true, "init", "查看答案");

                    }

                    askQuestionFab.setVisibility(View.VISIBLE);

                    loadQuestionPage(practices, true);

                }

                // Runs for both kinds, so the count text and favorite state always match the
                // question just loaded.
                refreshMarkState();
            }


        });

    }


    /**
     * 提交题目的作答状态
     */
    public void postQuestionStatus(int courseId, int questionId, int status, String answer, int parentQuestionId,
                                   int bigQuestionStatus, String questionType) {

        // The URL is built from questionId (the sub-question for list types). parentQuestionId and
        // bigQuestionStatus are used only to update the list popup, and questionType decides sound
        // and auto-advance.
        String url = ApiUrls.buildNuxtQuestionAnswerUrl(questionId);

        Map<String, Object> params = new HashMap<>();
        params.put("courseId", courseId);
        params.put("questionStatus", status);
        params.put("answer", answer);

        sendPostJson(url, params, new BaseResponseListener(this) {

            @Override
            protected void processResponse(String responseBody) {

                // Set before the body is parsed, so even an empty response data marks the session
                // as answered.
                hasAnswered = true;

                BaseResponse<V2QuestionStatus> baseResponseListener =
                        GsonUtils.fromJsonStringType(responseBody, new TypeToken<BaseResponse<V2QuestionStatus>>() {
                        }.getType());

                V2QuestionStatus statusData = baseResponseListener.getData();

                questionCountPopup.updateAnswer(parentQuestionId, bigQuestionStatus);

                // Right/wrong sounds and feedback play only for option types; QA reports (status
                // always 1) are silent.
                if ("OPS".equals(questionType) || "OPL".equals(questionType)) {

                    if (status == 1) {
                        playSound("S");
                        showSuccess2(true);

                    } else {

                        playSound("F");
                        showSuccess2(false);
                    }
                }

                if ("OPS".equals(questionType)) {

                    // 判断是否启用自动滚屏
                    boolean autoNext = PreferenceUtils.isQuestionAutoNext();

                    // Auto-advance fires only for a correct answer with the preference on, one
                    // second later via a message, so the feedback stays visible. Any manual
                    // navigation in between cancels it.
                    if (autoNext && status == 1) {
                        // 延迟但不阻塞
                        autoNextHandler = new Handler() {
                            @Override
                            public void handleMessage(@NonNull Message msg) {

                                if (msg.what == 0) {

                                    // 自动滚屏， 小题和大题都自动滚屏
                                    currentQuestionIndex++;
                                    showQuestionAt(currentQuestionIndex);
                                }

                            }
                        };
                        autoNextHandler.sendEmptyMessageDelayed(0, 1000);

                    }

                } else if ("OPL".equals(questionType)) {

                    boolean autoNext = PreferenceUtils.isQuestionAutoNext();

                    if (autoNext && status == 1) {

                        // 延迟但不阻塞
                        autoNextHandler = new Handler() {
                            @Override
                            public void handleMessage(@NonNull Message msg) {

                                if (msg.what == 0) {

                                    // 自动滚屏， 小题和大题都自动滚屏
                                    if (currentIndex == (practices.getList().size() - 1)) {

                                        currentIndex = 0;
                                        currentQuestionIndex++;

                                        showQuestionAt(currentQuestionIndex);

                                        return;
                                    }

                                    showPractice(practices, ++currentIndex, false);

                                    refreshMarkState();
                                }


                            }
                        };
                        autoNextHandler.sendEmptyMessageDelayed(0, 1000);
                    }
                }
            }


        });


    }

    @Override
    protected void onViewClicked(int id) {
        switch (id) {

            case R.id.tv_report_issue:

                // For list questions (_type 1) the report targets the sub-question on screen;
                // otherwise the question itself.
                openFeedback(practices.get_type() == 1 ? practices.getList().get(currentIndex).getQuestionId()
                        : practices.getQuestionId());
                break;

            case R.id.tv_favorite:

                toggleFavorite();

                break;

            case R.id.tv_submit:

                // The submit button works as a three-state machine through its tag. "init" grades
                // the answer, "next" advances, and "finished" shows the summary or closes; the
                // third argument to setButton sets the tag compared here.
                if ("init".equals(submitButton.getTag())) {

                    submitAnswer();

                    // Grading happens before the tag changes, so the same tap grades the answer
                    // and turns the button into "next" (or "finished" when the index is past the
                    // list end).
                    if (currentQuestionIndex >= questionList.size()) {

                        setButton(submitButton, false, "finished", "完成");

                        return;
                    }

                    setButton(submitButton, true, "next", "下一题");

                } else if ("next".equals(submitButton.getTag())) {

                    goToNextQuestion();

                } else if ("finished".equals(submitButton.getTag())) {

                    if (hasAnswered) {

                        showAfterPracticeResult();

                    } else {

                        finish();
                    }
                }


                break;

            case R.id.tv_note:

                openNoteEditor();

                break;

            case R.id.tv_count:
            case R.id.tv_count_body:

                showPopWindow(questionCountPopup, true);

                break;

            case R.id.fab_ask_question:

                // currentIndex is passed through; askQuestion ignores it for single questions and
                // uses -1 instead.
                askQuestion(practices, currentIndex);

                break;

            case R.id.tv_start_large_question:

                // Starting a list question always begins at its first sub-question and leaves
                // large mode through showPractice with isLarge false.
                currentIndex = 0;

                showPractice(practices, currentIndex, false);

                refreshMarkState();

                break;

            case R.id.tv_show_question_body:


                // The body popup gets its own JavaScript bridge bound to the whole list question,
                // separate from the main WebView's bridge.
                BasePracticeDetailActivity.QuestionJsInterface jsInterface = new QuestionJsInterface(practices);

                questionBodyPopup.loadQuestion(practices.getQuestionId(), jsInterface);

                showPopWindow(questionBodyPopup, false);

                break;

            case R.id.tv_back:

                // The toolbar back button has no double-press guard, unlike onBackPressed; it
                // decides at once between the summary and finishing.
                if (hasAnswered) {

                    showAfterPracticeResult();

                } else {

                    finish();
                }


                break;

            case R.id.iv_filter:

                // 打开筛选界面
                Intent intent = new Intent(PracticeDetailActivity.this, PracticeFreedomActivity.class);
                intent.putExtra("courseId", courseId);

                gotoActivityForResult(intent, REQUEST_CODE_FILTER);

                break;


        }


    }

    private void showAfterPracticeResult() {

        String url = "https://courses.example/api/nuxt/app/question/commonlist/after";

        sendGetRequest(url, new BaseResponseListener(PracticeDetailActivity.this) {

            @Override
            protected void processResponse(String responseBody) {

                BaseResponse<V2CommonResult> baseResponseListener = GsonUtils.fromJsonStringType(responseBody, new TypeToken<BaseResponse<V2CommonResult>>() {
                }.getType());

                // The summary returned by the request is handed to the result popup. The popup is
                // sized to the height of the content root view so it covers the whole content
                // area.
                resultPopup.showPage(8, null, null, null, null, baseResponseListener.getData());

                View rootView = getWindow().getDecorView().findViewById(android.R.id.content);
                int height = rootView.getHeight();
                showPopWindow(resultPopup, false, height);

            }
        });
    }

    private void askQuestion(V2Practices practice, int index) {

        if ("OPL".equals(practice.getQuestionType()) ||

                "QAL".equals(practice.getQuestionType())) {

            // List questions open the Q&A screen for the sub-question at index; single questions
            // pass -1 as the index.
            openQaForListItem(practice, index, courseStatus);

        } else if ("OPS".equals(practice.getQuestionType()) ||

                "QAS".equals(practice.getQuestionType())) {

            openQaForPractice(practice, -1, courseStatus);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The filter screen saves its choice for the course itself; this only reads it back and
        // reloads when it differs from the filter used for the current list.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_FILTER) {

            // 重新加载
            // 判断是否跟filter改变了
            V2FreedomFilter newFilter = PreferenceUtils.getFreedomFilter(courseId);

            if (!isSameFilter(filter, newFilter)) {

                filter = newFilter;

                // Reloading replaces questionList and restarts at index 0 through
                // loadQuestionList.
                loadPracticeList(practiceType);

                PreferenceUtils.saveFreedomFilter(newFilter, courseId);
            }
        }
    }

    /**
     * Returns true only when book, reading, subject and bullet ids match, the attribute lists are
     * the same size, and each old attribute matches the new attribute at the same position in both
     * group and type value. Two empty lists count as the same. oldFilter must be non-null. It is set in
     * loadPracticeList case 8, and the filter icon is only visible for type 8.
     */
    private boolean isSameFilter(V2FreedomFilter oldFilter, V2FreedomFilter newFilter) {

        // 如果比较的基本点都一样，再扩展
        if (oldFilter.getBookId() == newFilter.getBookId() &&
                oldFilter.getReadingId() == newFilter.getReadingId() &&
                oldFilter.getSubjectId() == newFilter.getSubjectId() &&
                oldFilter.getBulletId() == newFilter.getBulletId()) {

            List<V2PracticeAttribute> oldFilters = oldFilter.getAttributes();
            List<V2PracticeAttribute> newFilters = newFilter.getAttributes();

            if (oldFilters.size() == newFilters.size()) {
                // Attributes are compared position by position. Any difference in group or type
                // value at the same position gives false.
                for (int k = 0; k < oldFilters.size(); k++) {
                    V2PracticeAttribute oldV2PracticeAttribute = oldFilters.get(k);
                    V2PracticeAttribute newV2PracticeAttribute = newFilters.get(k);
                        if (oldV2PracticeAttribute.getGroup() != newV2PracticeAttribute.getGroup()) {
                            return false;

                        }
                        if (!oldV2PracticeAttribute.getTypeValue().equals(newV2PracticeAttribute.getTypeValue())) {
                            return false;
                        }
                }

                return true;
            }
        }

        return false;
    }

    private void goToNextQuestion() {

        // Any pending auto-advance is dropped first; otherwise the delayed message would step
        // again after this manual step.
        cancelAutoNext();

        if ("OPL".equals(practices.getQuestionType()) || "QAL".equals(practices.getQuestionType())) {

            // 大型开放题， 如果当前是大题，
            if (isLargeQuestionMode) {

                showQuestionAt(++currentQuestionIndex);

            } else {

                // 如果当前是最后一个小题
                if (currentIndex == (practices.getList().size() - 1)) {

                    currentIndex = 0;

                    showQuestionAt(++currentQuestionIndex);

                } else {

                    showPractice(practices, ++currentIndex, false);

                    refreshMarkState();
                }
            }

        } else if ("OPS".equals(practices.getQuestionType()) || "QAS".equals(practices.getQuestionType())) {

            // 单个题目
            currentIndex = 0;


            showQuestionAt(++currentQuestionIndex);

        }
    }

    private void cancelAutoNext() {
        if (autoNextHandler != null) {
            autoNextHandler.removeMessages(0);
        }
    }


    private void goToPreviousQuestion() {

        cancelAutoNext();

        if ("OPL".equals(practices.getQuestionType()) || "QAL".equals(practices.getQuestionType())) {

            // 如果当前是第一个小题
            if (currentIndex == 0) {

                currentIndex = 0;

                showQuestionAt(--currentQuestionIndex);

            } else {

                showPractice(practices, --currentIndex, false);

                refreshMarkState();
            }
        } else if ("OPS".equals(practices.getQuestionType()) || "QAS".equals(practices.getQuestionType())) {

            // 完整的选择和问答模式
            showQuestionAt(--currentQuestionIndex);

        }

    }

    private void initQuestionCountPopup() {

        // The list popup drives navigation too: a tap jumps to a question by list position, and
        // notes and favorite reuse this activity's handlers.
        questionCountPopup = new PracticeListPopup(PracticeDetailActivity.this, new PracticeListPopup.PracticeListListener() {

            @Override
            public void onNoteClick() {
                openNoteEditor();
            }


            @Override
            public void onQuestionClick(int questionIndex, int subIndex) {

                // Jumping by hand cancels any pending auto-advance so it does not step past the
                // chosen question.
                cancelAutoNext();

                currentQuestionIndex = questionIndex;

                showQuestionAt(currentQuestionIndex);

                questionCountPopup.dismiss();

            }

            @Override
            public void onFavoriteClick() {

                toggleFavorite();

            }


        });
    }

    private void refreshMarkState() {

        // For list questions the favorite state and count come from the sub-question at
        // currentIndex; for single questions they come from the question itself. Both count views
        // get the same text from the popup.
        if ("OPL".equals(practices.getQuestionType()) || "QAL".equals(practices.getQuestionType())) {

            V2Practices sub = (V2Practices) practices.getList().get(currentIndex);
            boolean isFavorite = sub.isMarked();

            questionCountPopup.updateCurrent(currentQuestionIndex, practices);

            questionCountPopup.setFavorite(isFavorite);

            countText.setText(questionCountPopup.getCountText());
            countBodyText.setText(questionCountPopup.getCountText());
            if (favoriteView != null) {
                favoriteView.setSelected(isFavorite);
            }

        } else if ("QAS".equals(practices.getQuestionType()) || "OPS".equals(practices.getQuestionType())) {

            boolean isFavorite = practices.isMarked();

            questionCountPopup.updateCurrent(currentQuestionIndex, practices);

            questionCountPopup.setFavorite(isFavorite);

            countText.setText(questionCountPopup.getCountText());
            countBodyText.setText(questionCountPopup.getCountText());
            if (favoriteView != null) {
                favoriteView.setSelected(isFavorite);
            }

        }

    }

    /**
     * Shows sub-question index of parent in the shared WebView. It also sets the submit button for
     * the sub-question's type, rebuilds the dots, attaches a JavaScript bridge for the parent, and
     * installs a client that turns the page's custom links into answer events.
     */
    private void showSubQuestion(V2Practices parent, int index) {

        V2Practices sub = (V2Practices) parent.getList().get(index);

        questionBodyTipText.setVisibility(View.GONE);
        questionBodyToolbar.setVisibility(View.VISIBLE);

        questionBodyBottomBar.setVisibility(View.GONE);
        bottomBarView.setVisibility(View.VISIBLE);


        if ("OPL".equals(sub.getQuestionType()) || "OPS".equals(sub.getQuestionType())) {

            setButton(submitButton, false, "init", "提交");

        } else if ("QAL".equals(sub.getQuestionType()) || "QAS".equals(sub.getQuestionType())) {

            setButton(submitButton, true, "init", "查看答案");
        }


        refreshIndicators(parent, index);

        BasePracticeDetailActivity.QuestionJsInterface jsInterface = new QuestionJsInterface(parent);
        webView.addJavascriptInterface(jsInterface, "questionJsInterface");
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // The font preference falls back to "normal" and is passed to the page in the URL, as are
        // the parent and sub ids, the index and whether several answers may be chosen.
        String fontSize = PreferenceUtils.getStringOrDefault("practice-setting-font", "normal");

        boolean isMultiple = sub.isNoDefiniteQuestion();

        String url = String.format("file:///android_asset/v2-sub-question-detail.html?parentQuestionId=%1$s&questionId=%2$s&index=%3$s&fontSize=%4$s&isMultiple=%5$s",
                parent.getQuestionId(), sub.getQuestionId(), index, fontSize, isMultiple);

        webView.loadUrl(url);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                if (url.startsWith("selectsub://")) {

                    url = url.replace("selectsub://", "");
                    // The link body is split on underscores and the third segment is taken as the
                    // chosen id. A link with fewer than three segments would throw here.
                    String[] segs = url.split("_");

                    selectedSubId = segs[2];

                    onSubmitAnswer(selectedSubId);


                } else if (url.startsWith("showsubqa://")) {

                    onShowSubQaRequested();
                }


                // Every link is claimed, so the WebView never navigates away from the sub-question
                // page by itself.
                return true; // 表示我已经处理好了，不用让WebView自己处理了

            }
        });

        // Updates the favorite view and hides the body tip for the sub-question rather than the
        // parent.
        onPracticeLoaded(sub);

        questionCountPopup.setFavorite(sub.isMarked());
    }

    protected void showSubOpAnswer(String selectedAnswer) {

        // The page is told which sub-question (currentIndex) to reveal and which answer was
        // picked, through a JavaScript call built from strings.
        webView.loadUrl("javascript:showSubQuestionAnswerOp(\"" + selectedAnswer + "\" , " + currentIndex + ");");

    }

    protected void showSubQaAnswer(String subQa) {
        webView.loadUrl("javascript:showSubQuestionAnswerQa(\"" + subQa + "\" , " + currentIndex + ");");
    }

    public void onShowSubQaRequested() {
        // Showing a sub-question's QA answer counts it as correct (status 1). The dot is recolored
        // and the status is posted with the parent's id and overall status for the list popup.
        showSubQaAnswer(selectedAnswer);

        int questionId = ((V2Practices) practices.getList().get(currentIndex)).getQuestionId();

        V2Practices sub = (V2Practices) practices.getList().get(currentIndex);
        sub.setQuestionStatus(1);
        int bigQuestionStatus = practices.getBigQuestionStatus();
        int parentId = practices.getQuestionId();

        refreshIndicators(practices, currentIndex);

        postQuestionStatus(courseId, questionId, 1, "", parentId, bigQuestionStatus, sub.getQuestionType());
    }

    private void setToolbarTitle(int practiceType, String practiceTypeName) {

        // The filter icon only appears for free practice (type 8), the only type whose list comes
        // from a saved filter.
        if (practiceType == 8) {
            filterIcon.setVisibility(View.VISIBLE);
        } else {
            filterIcon.setVisibility(View.GONE);
        }

        titleText.setText(practiceTypeName);
    }

    /**
     * Adds one dot for sub-question index. Example with 4 sub-questions and currentIndex 2: dots
     * 0, 1 and 3 are 8 dp and dot 2 is 14 dp, each with 3 dp margins. The background is
     * not-started, right or wrong for status 0, 1 or -1; any other status leaves the dot without a
     * background.
     */
    private void addIndicatorDot(V2Practices parent, int index, int currentIndex) {


        TextView textView = new TextView(this);
        textView.setTag("" + index);

        int dotSize = DensityUtils.dpToPx(8);

        if (currentIndex == index) {
            dotSize = DensityUtils.dpToPx(14);
        }

        textView.setHeight(dotSize);
        textView.setWidth(dotSize);

        int margin = DensityUtils.dpToPx(3);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        layoutParams.setMargins(margin, margin, margin, margin);

        layoutParams.gravity = Gravity.CENTER_VERTICAL;

        textView.setLayoutParams(layoutParams);

        if (parent.getList().get(index).getQuestionStatus() == 0) {

            textView.setBackgroundResource(R.drawable.v2_question_not_start_bg);

        } else if (1 == parent.getList().get(index).getQuestionStatus()) {

            textView.setBackgroundResource(R.drawable.v2_question_right_bg);

        } else if (-1 == parent.getList().get(index).getQuestionStatus()) {

            textView.setBackgroundResource(R.drawable.v2_question_wrong_bg);

        }

        indicatorLayout.addView(textView);

    }

    private void styleStatusButton(TextView textView, int status) {


        // Statuses 1 and -1 both get the "right" drawable and style; every other value falls back
        // to not-started.
        int bgResId = R.drawable.question_right_selector;
        int styleResId = R.style.PzQuestionStyle_status_right;

        if (status != -1 && status != 1) {

            bgResId = R.drawable.question_not_start_selector;
            styleResId = R.style.PzQuestionStyle_status_notStart;

        }

        textView.setGravity(Gravity.CENTER);
        textView.setTextAppearance(PracticeDetailActivity.this, styleResId);
        textView.setBackgroundResource(bgResId);
        textView.postInvalidate();

    }

    private void showPractice(V2Practices practices, int index, boolean isLarge) {

        // Dots are rebuilt for the new position before the mode switch so they match whatever is
        // shown next.
        refreshIndicators(practices, index);

        isLargeQuestionMode = isLarge;

        if (isLarge) {

            // Large mode always resets currentIndex to 0, so starting the sub-questions or
            // auto-advancing from the body begins at the first one. The ask button is hidden
            // because no sub-question is on screen yet.
            currentIndex = 0;
            askQuestionFab.setVisibility(View.GONE);

            showQuestionBody(practices);

        } else {

            askQuestionFab.setVisibility(View.VISIBLE);

            currentIndex = index;

            showSubQuestion(practices, index);
        }
    }

    private void showQuestionBody(V2Practices practice) {

        questionBodyBottomBar.setVisibility(View.VISIBLE);
        questionBodyToolbar.setVisibility(View.GONE);

        // Unlike showSubQuestion, this path uses the base class's setupWebView for the bridge and
        // client.
        setupWebView(webView, practice);

        String fontSize = PreferenceUtils.getStringOrDefault("practice-setting-font", "normal");

        String url = "file:///android_asset/v2-question-body.html?questionId=" + practice.getQuestionId() + "&fontSize=" + fontSize;

        webView.loadUrl(url);

        // The tip text comes from the practices field, which loadQuestionDetail has just set to
        // the same object passed in.
        questionBodyTipText.setText(practices.getTipText());

        questionBodyTipText.setVisibility(View.VISIBLE);
    }

    private void submitAnswer() {


        // _type 0 grades the question itself and _type 1 grades the sub-question at currentIndex.
        // Any other _type does nothing.
        if (practices.get_type() == 0) {

            if ("QAS".equals(practices.getQuestionType())) {

                // 调用显示问答 题的答案
                callShowAnswerQa();
                int questionId = practices.getQuestionId();
                postQuestionStatus(courseId, questionId, 1, "", questionId, 1, practices.getQuestionType());


            } else if ("OPS".equals(practices.getQuestionType())) {


                showAnswerOp2(this.selectedAnswer);

                int status = -1;

                // OPS grading is an exact string match. For example, a selected "B" against a
                // stored answer "B" gives status 1, and "C" gives -1. The status is stored on the
                // object before posting, so the popup and dots can use it at once.
                if (selectedAnswer.equals(practices.getAnswer())) {
                    status = 1;
                }

                practices.setQuestionStatus(status);

                int questionId = practices.getQuestionId();
                // For a single question, the question is its own parent and its own status doubles
                // as bigQuestionStatus.
                postQuestionStatus(courseId, questionId, status, selectedAnswer, questionId, status, practices.getQuestionType());


            }

        } else if (1 == practices.get_type()) {

            V2Practices sub = (V2Practices) practices.getList().get(currentIndex);

            int questionId = sub.getQuestionId();

            // Starts at 0, which is kept only for sub-question types other than QAL, OPL and OPS.
            int status = 0;

            if ("QAL".equals(sub.getQuestionType())) {

                // QA sub-questions have no answer to compare, so the answer is cleared and they
                // always count as correct.
                selectedAnswer = "";
                showSubQaAnswer("");
                status = 1;

            } else if ("OPL".equals(sub.getQuestionType()) || "OPS".equals(sub.getQuestionType())) {

                showSubOpAnswer(selectedAnswer);

                if (!selectedAnswer.equals(sub.getAnswer())) {

                    status = -1;

                } else {

                    status = 1;
                }

            }

            sub.setQuestionStatus(status);

            int bigQuestionStatus = practices.getBigQuestionStatus();

            int parentId = practices.getQuestionId();

            // Dots are rebuilt after the status is set so the graded sub-question changes color
            // before the server replies.
            refreshIndicators(practices, currentIndex);

            postQuestionStatus(courseId, questionId, status, selectedAnswer, parentId, bigQuestionStatus, sub.getQuestionType());

        }
    }

    private void toggleFavorite() {

        V2Practices q;

        // For list questions the favorite belongs to the sub-question on screen, otherwise to the
        // question itself.
        if (practices.get_type() == 1) {

            q = (V2Practices) practices.getList().get(currentIndex);

        } else {

            q = practices;
        }

        int questionId = q.getQuestionId();

        boolean isFavorite = q.isMarked();

        // The request is sent and the local flag is flipped at once, without waiting for a reply,
        // so the star and popup update right away.
        markQuestion(courseId, questionId, !isFavorite, 0);
        q.setMarked(!isFavorite);

        onPracticeLoaded(q);

        questionCountPopup.setFavorite(q.isMarked());

    }

    @Override
    public void onBackPressed() {

        long currentTime = System.currentTimeMillis();

        // Back must be pressed twice within 2000 ms. lastBackPressTime starts at 0, so the first
        // press always exceeds the gap and only shows the toast; a second press 1500 ms later
        // exits.
        if ((currentTime - lastBackPressTime) > 2_000) {

            Toast.makeText(this, "再按一次退出练习", Toast.LENGTH_SHORT).show();

            lastBackPressTime = currentTime;

        } else {

            super.onBackPressed();
        }

    }

    /**
     * Time of the last back press that showed the exit toast, in epoch milliseconds.
     */
    long lastBackPressTime ;
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The result popup may still be open when the activity goes away, so it is dismissed here
        // and its window does not outlive the activity.
        if (resultPopup != null){

            resultPopup.dismiss();
        }
    }
}
