package com.valleto.classes.valleto.activity.v2;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.google.gson.reflect.TypeToken;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.activity.PicPreviewActivity;
import com.valleto.classes.valleto.api.ApiUrls;
import com.valleto.classes.valleto.common.BaseActivity;
import com.valleto.classes.valleto.common.BaseResponseListener;
import com.valleto.classes.valleto.model.BaseResponse;
import com.valleto.classes.valleto.model.MockSubmitResponse;
import com.valleto.classes.valleto.model.PaperInfo;
import com.valleto.classes.valleto.model.PaperQuestion;
import com.valleto.classes.valleto.model.event.MockUpdateMessage;
import com.valleto.classes.valleto.model.event.PhoneMessage;
import com.valleto.classes.valleto.popup.PracticeSettingPopup;
import com.valleto.classes.valleto.popup.QuestionBodyPopup;
import com.valleto.classes.valleto.popup.ScantronPopup;
import com.valleto.classes.valleto.utils.AppUtils;
import com.valleto.classes.valleto.utils.DateTimeUtils;
import com.valleto.classes.valleto.utils.DensityUtils;
import com.valleto.classes.valleto.utils.GsonUtils;
import com.valleto.classes.valleto.utils.PreferenceUtils;
import com.valleto.classes.valleto.utils.ToastUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class PracticeMockDetailActivity extends BaseActivity {
    protected TextView reportButton;
    private TextView backButton4;
    private ImageView voiceToggle;
    private TextView titleText;
    private TextView timerText;
    private TextView progressText;
    private TextView submitButton;
    private TextView actionButton;
    private TextView countdownText;
    private ImageView closeIcon;
    private View questionBodyToolbar;
    private TextView showQuestionButton;
    private LinearLayout indicatorLayout;

    private PracticeSettingPopup settingsPopup;
    private ScantronPopup answerSheet;
    private QuestionBodyPopup questionBodyPopup;

    /**
     * examType picks the intro audio file and decides whether the voice toggle shows (types 1 to
     * 5). paperAction switches every screen between the quiz flow (1) and the showResult flow (2).
     */
    private int examType;
    private int paperAction;
    private PaperInfo paperInfo;
    private WebView webView;
    private PaperQuestion currentQuestion;
    /**
     * Both initView and confirmSubmit reset this to 1. submitPaper passes it on as the submit URL
     * variant and as the mode that SubmitPaperCallback branches on.
     */
    private int submitMode = 1;
    private int paperId;
    /**
     * Position of the shown group in paperInfo.getList(). Only loadQuestion and loadPaper assign
     * it, and answer callbacks use it to mark that group answered.
     */
    private int groupIndex = 0;
    private int groupCount;
    /**
     * Filled asynchronously by QuestionJsBridge.receiveGetSelectedAnswer after fetchSelectedAnswer
     * runs. loadQuestion sets it to null, so postAnswer refuses to send until the new page reports
     * an answer.
     */
    private String selectedAnswer = "";
    /**
     * The six action strings below are stored as the actionButton tag. The tv_right branch of
     * onViewClicked compares the tag against each of them to choose the next step.
     */
    private final String skipAction = "skip";
    private final String submitAction = "submit";
    private final String submitSubAction = "submit-sub";
    private final String startQuestionAction = "start-question";
    private final String showNextSubAction = "show-next-sub";
    private final String showQuestionAction = "show-question";
    /**
     * Index of the shown sub-question inside currentQuestion.getList(). It is meaningful only when
     * the question's _type is not 0.
     */
    private int subIndex = 0;
    /**
     * Only touched inside the UI-thread runnable of startCountdown, growing by 1000 on each
     * one-second tick.
     */
    private int elapsedMillis = 0;
    private ScheduledExecutorService timerExecutor = null;
    private MediaPlayer mediaPlayer = null;
    /**
     * Zero means there is nothing to resume; onPhoneStateChange clears it back to 0 after
     * resuming.
     */
    int resumePosition;//某一时刻语音播放的位置
    /**
     * onPause records whether audio was playing, and onResume restarts the player only when this
     * is true.
     */
    private boolean wasPlaying = true;

    @Override
    protected void initView() {
        // Read before any view or popup setup, because the popups and the initial button state
        // depend on paperAction.
        paperId = getIntExtra2("paperId");
        examType = getIntExtra2("exam-type");
        paperAction = getIntExtra2("paper-action");

        titleText = (TextView) findViewById2(R.id.tv_toolbar_title);
        titleText.setVisibility(View.GONE);
        settingIcon = (ImageView) findViewById2(R.id.tv_toolbar_setting);
        timerText = (TextView) findViewById2(R.id.tv_timer);
        progressText = (TextView) findViewById2(R.id.tv_answer_sheet);
        submitButton = (TextView) findViewById2(R.id.tv_submit);
        actionButton = (TextView) findViewById2(R.id.tv_right);
        voiceToggle = (ImageView) findViewById2(R.id.iv_background);
        backButton4 = (TextView) findViewById2(R.id.tv_back);
        // Every submission path starts from mode 1.
        submitMode = 1;

        webView = (WebView) findViewById2(R.id.web_practice_detail);
        countdownText = (TextView) findViewById2(R.id.tv_mock_start_time);
        closeIcon = (ImageView) findViewById2(R.id.iv_mock_start_close_icon);
        startDescView = findViewById2(R.id.v_mock_start_desc);
        reportButton = (TextView) findViewById2(R.id.tv_report_issue);
        questionBodyToolbar = findViewById2(R.id.v_question_body_toolbar);
        showQuestionButton = (TextView) findViewById2(R.id.tv_show_question_body);
        indicatorLayout = (LinearLayout) findViewById2(R.id.v_indicator);

        // JavaScript must be on: font changes and answer fetching call page functions through
        // javascript: URLs, and the pages call back into QuestionJsBridge.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {

                return super.onJsAlert(view, url, message, result);
            }
        });

        // Submitting from the answer sheet goes through the same confirmation as the toolbar
        // button. Picking a group closes the sheet and loads that group's question.
        answerSheet = new ScantronPopup(this, paperAction, 
            new ScantronPopup.ScantronListener() {
                @Override
                public void onSubmit() {
                    confirmSubmit();
                }

                @Override
                public void onQuestionSelected(List<Integer> groupInfo, int groupIndex) {
                    dismissPopup(answerSheet);
                    loadQuestion(groupInfo, groupIndex);
                }
            });
        // In paperAction 2 there is nothing to submit, so the submit controls are hidden and the
        // action button starts as an enabled skip.
        if (paperAction == 2) {
            submitButton.setVisibility(View.GONE);
            answerSheet.setSubmitVisible(false);
            setActionButton(actionButton, true, skipAction, R.string.question_go);
        }
        // A font change is pushed into the open page through changeFontSize and the question-body
        // popup is reloaded. The early return covers changes made before the first question has
        // arrived.
        settingsPopup = new PracticeSettingPopup(this, new PracticeSettingPopup.SettingListener() {
            @Override
            public void onFontChanged(String fontSize) {
                webView.loadUrl("javascript:changeFontSize(\"" + fontSize + "\");");
                if (currentQuestion == null) return;
                QuestionJsBridge jsInterface = new QuestionJsBridge(currentQuestion);
                questionBodyPopup.loadQuestion(currentQuestion.getQuestionId(), jsInterface);
            }

            @Override
            public void onVoiceChanged(boolean isTurnOn) {
                updateTurnOnVoice(isTurnOn);
            }
        }, false, false);
        questionBodyPopup = new QuestionBodyPopup(this);

        // loadPaper only sends a request; the voice toggle visibility set just below can be
        // changed again once the paper response arrives.
        loadPaper();
        if (isVoiceExam()) {
            voiceToggle.setVisibility(View.VISIBLE);
        } else {
            voiceToggle.setVisibility(View.GONE);
        }

        // All these views report to onViewClicked, which dispatches on the view id.
        setOnClickListeners(progressText, voiceToggle, submitButton,
            actionButton, showQuestionButton, settingIcon, closeIcon, backButton4, reportButton);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.v2_activity_practice_details_mock;
    }

    /**
     * Opens the error-report screen for one question id, using request code 101.
     */
    protected void openFeedback(long questionId) {
        Bundle bundle = new Bundle();
        bundle.putString("webview-fragment-title", "问题纠错");
        bundle.putInt("feekback-type-key", 1);
        bundle.putLong("feekback-id-key", questionId);
        popActivityV2(101, bundle);
    }

    @Override
    public void onBackPressed() {
        // In quiz mode leaving needs confirmation; the confirm button finishes the activity and
        // runs the transition finish. Other modes leave at once.
        if (paperAction == 1) {
            showConfirm(R.string.warning_title, R.string.mock_quiz_confirm, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    com.lantador.activityoptions.TransitionCompat.finishAfterTransition(PracticeMockDetailActivity.this);
                }
            });
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The player is created once here; playAssetAudio silently does nothing when it is null,
        // so this must run before any playback.
        resetPlayer();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing voicePlaying ends the progress-polling loop in playVoice. The timer is shut
        // down and the popups dismissed so none outlive the activity, and the player is released
        // last.
        EventBus.getDefault().unregister(this);
        voicePlaying = false;
        if (timerExecutor != null) {
            timerExecutor.shutdown();
            timerExecutor = null;
        }
        if (settingsPopup != null) {
            settingsPopup.dismiss();
        }
        if (answerSheet != null) {
            answerSheet.dismiss();
        }
        if (questionBodyPopup != null) {
            questionBodyPopup.dismiss();
        }
        releasePlayer();
    }

    @Override
    public void onPause() {
        // The assignment stores the current playing state into wasPlaying, and the player is
        // paused only when it was playing.
        if (mediaPlayer != null && (wasPlaying = mediaPlayer.isPlaying())) {
            wasPlaying = true;
            mediaPlayer.pause();
        }
        super.onPause();
    }

    @Subscribe
    public void onPhoneStateChange(PhoneMessage phoneMessage) {
        // Status 0 saves the playback position and pauses. Status 1 seeks back to the saved
        // position and restarts, but only when a position greater than 0 was saved.
        if (phoneMessage.getStatus() == 0) {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                resumePosition = mediaPlayer.getCurrentPosition();
                mediaPlayer.pause();
            }
        }
        if (1 == phoneMessage.getStatus()) {
            if (mediaPlayer != null && resumePosition > 0) {
                mediaPlayer.seekTo(resumePosition);
                mediaPlayer.start();
                resumePosition = 0;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mediaPlayer != null && wasPlaying) {
            mediaPlayer.start();
        }
    }

    @Override
    protected void onViewClicked(int id) {
        switch (id) {
            case R.id.tv_submit:
                confirmSubmit();
                break;
            case R.id.iv_background:
                toggleVoice();
                break;
            case R.id.iv_mock_start_close_icon:
                onBackPressed();
                break;
            case R.id.tv_back:
                onBackPressed();
                break;
            case R.id.tv_answer_sheet:
                showPopWindow(answerSheet, true);
                break;
            case R.id.tv_right:
                // Ignores taps until a question has loaded and drops rapid repeat taps. The button
                // is disabled here and becomes usable again when a later step sets it enabled,
                // such as the end of loadQuestion's response.
                if (currentQuestion == null) break;
                if (AppUtils.isFastClick()) break;
                actionButton.setEnabled(false);
                String tag = actionButton.getTag().toString();
                if (submitAction.equals(tag)) {
                    // Single question submit. A timeout reply shows the server message and submits
                    // the whole paper instead. Otherwise index 1 of this group entry becomes 1,
                    // the answer sheet is refreshed, and the next group loads.
                    postAnswer(paperId, currentQuestion.getQuestionId(), currentQuestion.getGroupId(), selectedAnswer, new BaseResponseListener(this) {
                        @Override
                        protected void processResponse(String body) {
                            BaseResponse<MockSubmitResponse> response = GsonUtils.fromJsonStringType(body,
                                    new TypeToken<BaseResponse<MockSubmitResponse>>() {
                                    }.getType());
                            MockSubmitResponse submitResponse = response.getData();
                            if (submitResponse.isTimeout()) {
                                ToastUtils.showToast(submitResponse.getMsg());
                                submitPaper(paperId, submitMode);
                                return;
                            }
                            List<Integer> groupById = paperInfo.getList().get(groupIndex);
                            groupById.set(1, 1);
                            answerSheet.setQuestionGroups(paperInfo.getList());
                            goToNextQuestion();
                        }
                    });
                } else if (skipAction.equals(tag)) {
                    goToNextQuestion();
                } else if (showNextSubAction.equals(tag)) {
                    int countList = currentQuestion.getList().size();
                    if (subIndex < countList - 1) {
                        showQuestion(currentQuestion, ++subIndex, false);
                    } else {
                        goToNextQuestion();
                    }
                } else if (startQuestionAction.equals(tag)) {
                    // Leaves the group's body page and shows the current sub-question, which is 0
                    // right after loadQuestion.
                    showQuestion(currentQuestion, subIndex, false);
                } else if (submitSubAction.equals(tag)) {
                    // The index is captured in a final local because subIndex can change, for
                    // example through an indicator tap, before the server replies. The answer is
                    // stored locally before the request, and the question is marked answered and
                    // given status 1 only after a non-timeout reply.
                    final int submitIndex = subIndex;
                    PaperQuestion questionGroup = currentQuestion.getList().get(submitIndex);
                    questionGroup.setStudentAnswer(selectedAnswer);
                    currentQuestion.setAnswered(true);
                    postAnswer(paperId, questionGroup.getQuestionId(), questionGroup.getGroupId(), selectedAnswer, new BaseResponseListener(this) {
                        @Override
                        protected void processResponse(String body) {
                            BaseResponse<MockSubmitResponse> response = GsonUtils.fromJsonStringType(body,
                                    new TypeToken<BaseResponse<MockSubmitResponse>>() {
                                    }.getType());
                            MockSubmitResponse submitResponse = response.getData();
                            if (submitResponse.isTimeout()) {
                                ToastUtils.showToast(submitResponse.getMsg());
                                submitPaper(paperId, submitMode);
                                return;
                            }
                            PaperQuestion questionGroup = currentQuestion.getList().get(submitIndex);
                            questionGroup.setStudentAnswer(selectedAnswer);
                            questionGroup.setQuestionStatus(1);
                            questionGroup.setAnswered(true);
                            // Indicators were built one per sub-question in order, so child
                            // submitIndex is this sub-question's indicator.
                            TextView questionIndicator = (TextView) indicatorLayout.getChildAt(submitIndex);
                            styleIndicator(questionIndicator, questionGroup.getQuestionStatus());
                            // The group's answered flag is set only once every sub-question has
                            // been submitted.
                            if (currentQuestion.isAllSubQuestionSubmit()) {
                                List<Integer> groupById = paperInfo.getList().get(groupIndex);
                                groupById.set(1, 1);
                            }

                            if (subIndex < (currentQuestion.getList().size() - 1)) {
                                subIndex = subIndex + 1;
                                showQuestion(currentQuestion, subIndex, false);
                            } else {
                                goToNextQuestion();
                            }

                        }
                    });
                } else if (showQuestionAction.equals(tag)) {
                    // paperAction 2 path from the body page to the first sub-question; the body
                    // button is shown so the body stays reachable.
                    showQuestionButton.setVisibility(View.VISIBLE);
                    showQuestion(currentQuestion, subIndex, false);
                }
                break;
            case R.id.tv_show_question_body:
                showPopWindow(questionBodyPopup, true);
                break;
            case R.id.tv_toolbar_setting:
                showPopWindow(settingsPopup, false);
                break;
            case R.id.tv_report_issue:
                // For _type 0 the question itself is reported; for a grouped question it is the
                // sub-question being shown.
                long reportId = currentQuestion.get_type() == 0 ? currentQuestion.getQuestionId()
                        : currentQuestion.getList().get(subIndex).getQuestionId();
                openFeedback(reportId);
                break;
        }
    }

    /**
     * Loads the group after groupIndex. Past the end, quiz mode opens the submit confirmation and
     * paperAction 2 only shows a toast. Example with 5 groups: groupIndex 4 gives nextIndex 5,
     * which is not below 5, so it ends there.
     */
    private void goToNextQuestion() {
        int nextIndex = groupIndex + 1;
        if (nextIndex >= paperInfo.getList().size()) {
            if (paperAction != 2) {
                confirmSubmit();
            } else {
                ToastUtils.showToastRes(R.string.last_question_message);
            }
            return;
        }
        List<Integer> nextGroup = paperInfo.getList().get(nextIndex);
        loadQuestion(nextGroup, nextIndex);
    }

    /**
     * groupIndex and the progress text are updated before the request, so the answer sheet
     * highlights the target at once. The reply replaces currentQuestion; _type 0 renders one
     * question page, and any other type starts at sub-question 0 with the group's body page.
     */
    private void loadQuestion(List<Integer> groupInfo, int groupIndex) {
        this.groupIndex = groupIndex;
        updateProgress(groupIndex, groupCount);
        selectedAnswer = null;
        int groupId = groupInfo.get(0);
        int questionId = groupInfo.get(2);
        sendGetRequest(ApiUrls.buildPzmockQuestionUrl(paperId, groupId, questionId),
            new BaseResponseListener(this) {
                @Override
                protected void processResponse(String body) {
                    BaseResponse<PaperQuestion> questionResp = GsonUtils.fromJsonStringType(body,
                            new TypeToken<BaseResponse<PaperQuestion>>() {
                            }.getType());
                    currentQuestion = questionResp.getData();
                    // Reads the field rather than the parameter, so the display matches whichever
                    // group was loaded most recently.
                    updateProgress(PracticeMockDetailActivity.this.groupIndex, groupCount);
                    if (currentQuestion.get_type() == 0) {
                        showMainQuestion(paperAction, currentQuestion);
                    } else {
                        subIndex = 0;
                        showQuestion(currentQuestion, subIndex, true);
                    }
                    actionButton.setEnabled(true);
                }
            });
    }

    /**
     * Shows a 1-based position and selects the group in the answer sheet; for example groupIndex 0
     * of 10 groups shows 1/10.
     */
    public void updateProgress(int groupIndex, int groupCount) {
        int number = groupIndex + 1;
        progressText.setText(number + "/" + groupCount);
        answerSheet.selectQuestion(groupIndex);
    }

    /**
     * Fetches the paper, records the group count and loads group 0. In quiz mode it starts the
     * countdown, then either plays the intro audio when the paper says it has not been played, or,
     * for voice exam types, starts looping background audio. Other modes hide the intro view and
     * the voice toggle.
     */
    private void loadPaper() {
        sendGetRequest(ApiUrls.buildPzmockPaperUrl(paperId),
            new BaseResponseListener(this) {
                @Override
                protected void processResponse(String body) {
                    BaseResponse<PaperInfo> paperResponse = GsonUtils.fromJsonStringType(body,
                            new TypeToken<BaseResponse<PaperInfo>>() {
                            }.getType());
                    paperInfo = paperResponse.getData();
                    List<List<Integer>> groupInfos = paperInfo.getList();
                    groupCount = groupInfos.size();
                    groupIndex = 0;
                    loadQuestion(groupInfos.get(groupIndex), groupIndex);
                    answerSheet.setQuestionGroups(groupInfos);
                    if (1 == paperAction) {
                        startCountdown(paperInfo);
                        if (!paperInfo.isPlayedVoice()) {
                            String assetFile = voiceFileFor(examType);
                            playVoice(assetFile);
                        } else if (isVoiceExam()) {
                            startDescView.setVisibility(View.GONE);
                            voiceToggle.setVisibility(View.VISIBLE);
                            playAssetAudio("background.mp3", true, null, null);
                        }
                    } else {
                        startDescView.setVisibility(View.GONE);
                        voiceToggle.setVisibility(View.GONE);
                    }
                }
            });
    }

    /**
     * Ticks once per second after a one-second delay. The work is posted to the UI thread, so
     * elapsedMillis and the views are only touched there.
     */
    private void startCountdown(PaperInfo paperInfo) {
        timerExecutor = new ScheduledThreadPoolExecutor(2);
        titleText.setVisibility(View.VISIBLE);
        timerExecutor.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        elapsedMillis += 1000;
                        // getSurplusTime is used as milliseconds. Example: 3600000 after 5 ticks
                        // leaves 3595000, which is shown as the clock for 3595 seconds. Once
                        // remaining reaches 0 or below, the labels stop changing.
                        int remaining = paperInfo.getSurplusTime() - elapsedMillis;
                        if (remaining > 0) {
                            String elapsedStr = DateTimeUtils.formatSecondsAsClock(remaining / 1000);
                            titleText.setVisibility(View.GONE);
                            timerText.setVisibility(View.VISIBLE);
                            timerText.setText(Html.fromHtml(" 倒计时: <font color='red'>" + elapsedStr + "</font>"));
                            countdownText.setText(Html.fromHtml(" 倒计时: " + elapsedStr));
                        }
                    }
                });
            }
        }, 1, 1, TimeUnit.SECONDS);
    }

    /**
     * A null or empty answer only shows a toast, and the listener is never called in that case.
     * Otherwise the four values are posted as a JSON body.
     */
    private void postAnswer(int paperId, int questionId, int groupId, String studentAnswer, BaseResponseListener listener) {
        if (TextUtils.isEmpty(studentAnswer)) {
            ToastUtils.showToast("你还没有选择答案，请选择后提交");
        } else {
            Map<String, Object> params = new HashMap<>();
            params.put("paperId", paperId);
            params.put("questionId", questionId);
            params.put("groupId", groupId);
            params.put("studentAnswer", studentAnswer);
            sendPostJson(ApiUrls.buildNuxtPzmockAnswerUrl(), params, 
                listener);
        }
    }

    private void showQuestion(PaperQuestion groupQuestion, int subIndex, boolean isFirstQuestion) {
        refreshIndicators(groupQuestion, subIndex);
        if (1 == paperAction) {
            if (isFirstQuestion) {
                questionBodyToolbar.setVisibility(View.GONE);
                reportButton.setVisibility(View.GONE);
                loadQuestionBody(groupQuestion);
                setActionButton(actionButton, true, startQuestionAction, R.string.v2_question_lager_start);
            } else {
                questionBodyToolbar.setVisibility(View.VISIBLE);
                reportButton.setVisibility(View.VISIBLE);
                loadSubQuestion(groupQuestion, subIndex);
                setSubmitSubButton(actionButton, false, submitSubAction, subIndex);
            }

        } else if (2 == paperAction) {
            if (isFirstQuestion) {
                loadQuestionBody(groupQuestion);
                questionBodyToolbar.setVisibility(View.GONE);
                reportButton.setVisibility(View.GONE);
                setActionButton(actionButton, true, showQuestionAction, R.string.question_lager_show_sub_question);
            } else {
                loadSubQuestion(groupQuestion, subIndex);
                questionBodyToolbar.setVisibility(View.VISIBLE);
                reportButton.setVisibility(View.VISIBLE);
                // The last sub-question gets a different label, because the next tap leaves the
                // group.
                if (subIndex == groupQuestion.getList().size() - 1) {
                    setActionButton(actionButton, true, showNextSubAction, R.string.question_large_next);
                } else {
                    setActionButton(actionButton, true, showNextSubAction, R.string.question_next_small);
                }
            }
        }
        // The question-body popup is reloaded with the whole group question each time, so it
        // always matches the group on screen.
        QuestionJsBridge jsInterface = new QuestionJsBridge(currentQuestion);
        questionBodyPopup.loadQuestion(currentQuestion.getQuestionId(), jsInterface);
    }

    /**
     * Used for questions with _type 0: there is no body toolbar, the report button stays visible,
     * and loadQuestionPage renders the page.
     */
    private void showMainQuestion(int paperAction, PaperQuestion groupQuestion) {
        questionBodyToolbar.setVisibility(View.GONE);
        reportButton.setVisibility(View.VISIBLE);
        loadQuestionPage(groupQuestion);
    }

    private void confirmSubmit() {
        // When groups are still unanswered, their count goes into the red part of the message; for
        // example leftCount 3 puts 3 in red. Both branches submit the paper only when the user
        // confirms.
        int leftCount = paperInfo.getUnAnsweredCount();
        submitMode = 1;
        if (leftCount > 0) {
            String message = String.format("还剩 <font color='red'>%1$s</font> 道题没有答完，确定要交卷吗?", leftCount);
            showConfirm(R.string.warning_title, Html.fromHtml(message), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitPaper(paperId, submitMode);
                }
            });
        } else {
            showConfirm(R.string.warning_title, R.string.mock_submit_confirm_message, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitPaper(paperId, submitMode);
                }
            });
        }
    }

    /**
     * The parameter named paperAction receives the submit mode. It picks the submit URL variant
     * and tells SubmitPaperCallback which result dialog to show.
     */
    private void submitPaper(int paperId, int paperAction) {
        Map<String, Object> params = new HashMap<>();
        params.put("paperId", paperId);
        sendPostJson(ApiUrls.buildPzmockPaperSubmitUrl(paperAction),
                params, new SubmitPaperCallback(this, this, paperAction, paperId));
    }

    /**
     * Posts a MockUpdateMessage carrying the given type to any EventBus subscribers.
     */
    public void postMockUpdate(int paperAction) {
        MockUpdateMessage message = new MockUpdateMessage();
        message.setPaperType(paperAction);
        EventBus.getDefault().post(message);
    }

    /**
     * Types 4 and 5 share one intro file and types 1 to 3 another, matching the range that
     * isVoiceExam accepts.
     */
    private String voiceFileFor(int examType) {
        switch (examType) {
            case 4:
            case 5:
                return "frm.mp3";
            case 1:
            case 2:
            case 3:
                return "cfa.mp3";
            default:
                return "";
        }
    }

    /**
     * Plays the intro audio once. When it is prepared, the intro view and donut progress appear,
     * and a thread sends the position and duration to the handler each second while voicePlaying
     * is true. On completion the loop stops, the view hides and the server is told the voice
     * finished; after its reply, voice exam types switch to looping background audio.
     */
    private void playVoice(String voiceFileName) {
        playAssetAudio(voiceFileName, false,
            new MediaPlayer.OnPreparedListener() {
                public void onPrepared(final MediaPlayer player) {
                    startDescView.setVisibility(View.VISIBLE);
                    voiceProgress = (DonutProgress) findViewIn(startDescView, R.id.pb_notification);
                    voiceProgress.setMax(player.getDuration());
                    voicePlaying = true;
                    voiceThread = new Thread() {
                        public void run() {
                            while (voicePlaying) {
                                int currentTime = player.getCurrentPosition();
                                int totalTime = player.getDuration();
                                // Message.obtain is not used; new Message() also has what 0, so
                                // both messages reach case 0. The empty message carries no map and
                                // is skipped by the null check.
                                handler.sendEmptyMessage(0);
                                Map<String, Integer> dataMap = new HashMap<>();
                                dataMap.put("position", currentTime);
                                dataMap.put("total", totalTime);
                                Message msg = new Message();
                                msg.obj = dataMap;
                                handler.sendMessage(msg);
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    };
                    voiceThread.start();
                }
            },
            new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer var1) {
                    voicePlaying = false;
                    Map<String, Object> params = new HashMap<>();
                    params.put("paperId", paperId);
                    startDescView.setVisibility(View.GONE);
                    sendPostJson("https://mock.example/api/web/v3/pzmock/paper/voice/finish", params, 
                        new BaseResponseListener(PracticeMockDetailActivity.this) {
                            @Override
                            protected void processResponse(String body) {
                                if (isVoiceExam()) {
                                    startDescView.setVisibility(View.GONE);
                                    voiceToggle.setVisibility(View.VISIBLE);
                                    playAssetAudio("background.mp3", true, null, null);
                                }
                            }
                        });
                }
            });
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        Map<String, Integer> dataMap = (Map<String, Integer>) msg.obj;
                        if (dataMap != null) {
                            int currentTime = dataMap.get("position");
                            int totalTime = dataMap.get("total");
                            voiceProgress.setProgress(currentTime);
                            // Each value is truncated to whole seconds before subtracting.
                            // Example: total 90500 and position 30200 give 90 minus 30, so 60
                            // seconds are shown.
                            String timerStr = DateTimeUtils.formatMinutesSeconds(totalTime / 1000 - currentTime / 1000);
                            voiceProgress.setText(timerStr);
                        }
                }
            }
        };
    }

    private Thread voiceThread = null;
    private View startDescView;
    private ImageView settingIcon;
    private DonutProgress voiceProgress;
    /**
     * Loop flag for the progress thread, cleared on completion and in onDestroy.
     */
    private boolean voicePlaying;
    private Handler handler;

    /**
     * Quiz mode starts with a disabled submit button; paperAction 2 offers an enabled skip. The
     * bridge is added before loadUrl, since a registered interface becomes visible to the page on
     * its next load. The query passes question id, action, stored font size and the
     * multiple-choice flag.
     */
    private void loadQuestionPage(PaperQuestion questionGroup) {
        if (1 == paperAction) {
            setRightButton(false, submitAction, R.string.question_submit);
        } else if (2 == paperAction) {
            setActionButton(actionButton, true, skipAction, R.string.question_go);
        }

        QuestionJsBridge jsInterface = new QuestionJsBridge(questionGroup);
        webView.addJavascriptInterface(jsInterface, "questionJsInterface");
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        String fontSize = PreferenceUtils.getStringOrDefault("practice-setting-font", "normal");
        boolean isMultiCheckQuestion = questionGroup.isNoDefiniteQuestion();
        if (paperAction == 2) {
            webView.loadUrl("file:///android_asset/v2-mock-question-detail.html?questionId=" + questionGroup.getQuestionId() +
                    "&action=showResult" +
                    "&fontSize=" + fontSize +
                    "&isMultiple=" + isMultiCheckQuestion);
        } else {
            webView.loadUrl("file:///android_asset/v2-mock-question-detail.html?questionId=" + questionGroup.getQuestionId() + "&action=quiz" +
                    "&fontSize=" + fontSize +
                    "&isMultiple=" + isMultiCheckQuestion);
        }
        webView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("select://")) {
                    url.replace("select://", "").split("_");
                    fetchSelectedAnswer();
                    if (paperAction != 2) {
                        setRightButton(true, submitAction, R.string.question_submit);
                    }
                }
                // Returning true for every URL keeps the WebView from navigating away from the
                // loaded page.
                return true;
            }
        });
    }


    private void playAssetAudio(String assetName, boolean isLoop, 
          final MediaPlayer.OnPreparedListener preparedListener, 
          final MediaPlayer.OnCompletionListener completionListener) {
        // Resetting first lets the same player switch tracks. The listeners are replaced or
        // cleared so that ones from an earlier track cannot fire for this one. prepare is
        // synchronous and looping is set after start; an IOException is only printed.
        if (mediaPlayer == null) return;
        try {
            AssetFileDescriptor afd = getAssets().openFd(assetName);
            mediaPlayer.reset();
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            if (preparedListener != null) {
                mediaPlayer.setOnPreparedListener(preparedListener);
            } else {
                mediaPlayer.setOnPreparedListener(null);
            }
            if (completionListener != null) {
                mediaPlayer.setOnCompletionListener(completionListener);
            } else {
                mediaPlayer.setOnCompletionListener(null);
            }
            mediaPlayer.prepare();
            mediaPlayer.start();
            mediaPlayer.setLooping(isLoop);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            // Set to null so playAssetAudio, toggleVoice and the lifecycle methods see that no
            // player remains.
            mediaPlayer = null;
        }
    }

    /**
     * Shows a grouped question's shared body page with the stored font size, before any
     * sub-question.
     */
    private void loadQuestionBody(PaperQuestion questionGroup) {
        QuestionJsBridge jsInterface = new QuestionJsBridge(questionGroup);
        webView.addJavascriptInterface(jsInterface, "questionJsInterface");
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        String fontSize = PreferenceUtils.getStringOrDefault("practice-setting-font", "normal");
        webView.loadUrl("file:///android_asset/v2-question-body.html?questionId=" + questionGroup.getQuestionId() +
                "&fontSize=" + fontSize);
    }

    /**
     * Here groupIndex is the sub-question index. The URL carries the parent id, the child id at
     * that index, the index itself, and showResult for paperAction 2 or quiz otherwise.
     */
    private void loadSubQuestion(PaperQuestion questionGroup, int groupIndex) {
        refreshIndicators(questionGroup, groupIndex);
        QuestionJsBridge jsInterface = new QuestionJsBridge(questionGroup);
        webView.addJavascriptInterface(jsInterface, "questionJsInterface");
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        boolean isMultiCheckQuestion = questionGroup.isNoDefiniteQuestion();
        String fontSize = PreferenceUtils.getStringOrDefault("practice-setting-font", "normal");
        String url;
        if (paperAction == 2) {
            url = String.format("file:///android_asset/v2-mock-sub-question-detail.html" +
                    "?parentQuestionId=%1$s&questionId=%2$s&index=%3$s&action=%4$s&fontSize=%5$s&isMultiple=%6$s",
                    questionGroup.getQuestionId(), questionGroup.getList().get(groupIndex).getQuestionId(), groupIndex, "showResult",
                    fontSize, isMultiCheckQuestion);
        } else {
            url = String.format("file:///android_asset/v2-mock-sub-question-detail.html" +
                    "?parentQuestionId=%1$s&questionId=%2$s&index=%3$s&action=%4$s&fontSize=%5$s&isMultiple=%6$s",
                    questionGroup.getQuestionId(), questionGroup.getList().get(groupIndex).getQuestionId(), groupIndex, "quiz",
                    fontSize, isMultiCheckQuestion);
        }
        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("selectsub://")) {
                    url.replace("selectsub://", "").split("_");
                    fetchSelectedAnswer();
                    setSubmitSubButton(actionButton, true, submitSubAction, groupIndex);
                }
                return true;
            }
        });
    }

    /**
     * Style, enabled state, tag and text all follow the arguments, so a false isSubmit gives a
     * grey, disabled button.
     */
    private void setRightButton(boolean isSubmit, String actionName, int textResourceId) {
        styleRightButton(isSubmit);
        actionButton.setEnabled(isSubmit);
        actionButton.setTag(actionName);
        actionButton.setText(textResourceId);
    }

    /**
     * Only quiz mode uses the right style, and only for states -1 and 1; every other state, and
     * every state in paperAction 2, uses the not-started style.
     */
    private void styleIndicator(TextView indicator, int indicatorState) {
        int background = R.drawable.question_not_start_selector;
        int textStyle = R.style.PzQuestionStyle_status_notStart;
        if (paperAction == 1) {
            if (indicatorState == -1 || indicatorState == 1) {
                background = R.drawable.question_right_selector;
                textStyle = R.style.PzQuestionStyle_status_right;
            }
        }
        indicator.setGravity(Gravity.CENTER);
        indicator.setTextAppearance(this, textStyle);
        indicator.setBackgroundResource(background);
        indicator.postInvalidate();
    }

    /**
     * The previous and next question buttons get a white border and other buttons the primary
     * background when enabled; any disabled button gets the grey border.
     */
    private void styleButton(TextView button, boolean isSubmit) {
        if (isSubmit) {
            if (button.getId() == R.id.tv_pre_question || button.getId() == R.id.tv_next_question) {
                applyBackground(button, R.drawable.white_border);
            } else {
                applyBackground(button, R.drawable.btn_primary_bg);
            }
        } else {
            applyBackground(button, R.drawable.grey_white_border);
        }
        button.setEnabled(isSubmit);
    }

    private void setButtonEnabled(TextView button, boolean isEnabled) {
        styleButton(button, isEnabled);
        button.setEnabled(isEnabled);
    }

    // Changing the background drawable resets the padding, so it is restored afterwards
    private void applyBackground(View view, int backgroundResId) {
        int paddingBottom = view.getPaddingBottom();
        int paddingTop = view.getPaddingTop();
        int paddingRight = view.getPaddingRight();
        int paddingLeft = view.getPaddingLeft();
        view.setBackgroundResource(backgroundResId);
        view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    private void styleRightButton(boolean isSubmit) {
        if (isSubmit) {
            applyBackground(actionButton, R.drawable.btn_primary_bg);
        } else {
            applyBackground(actionButton, R.drawable.grey_white_border);
        }
    }

    /**
     * isJump only chooses the style; the button is always enabled.
     */
    private void setActionButton(TextView button, boolean isJump, String action, int textResourceId) {
        styleRightButton(isJump);
        button.setTag(action);
        button.setText(textResourceId);
        button.setEnabled(true);
    }

    /**
     * The label template takes a 1-based position and the group's sub-question count; for example
     * index 0 in a group of 3 passes 1 and 3.
     */
    private void setSubmitSubButton(TextView button, boolean isSubmit, String action, int groupIndex) {
        styleRightButton(isSubmit);
        button.setEnabled(isSubmit);
        String textTemplate = getString(R.string.question_large_submit);
        button.setTag(action);
        int totalCount = currentQuestion.getList().size();
        button.setText(String.format(textTemplate, "" + (groupIndex + 1), "" + totalCount));
    }

    /**
     * Asynchronous: the answer reaches selectedAnswer later through receiveGetSelectedAnswer, not
     * when this returns.
     */
    private void fetchSelectedAnswer() {
        webView.loadUrl("javascript:getSelectedAnswer()");
    }

    /**
     * Flips playback and updates the icon to match the new state.
     */
    private void toggleVoice() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                voiceToggle.setImageResource(R.drawable.ic_volume_off);
            } else {
                mediaPlayer.start();
                voiceToggle.setImageResource(R.drawable.ic_volume_up);
            }
        }
    }

    /**
     * Types OPL and QAL return the shown sub-question's id, and OPS and QAS return the question's
     * own id; any other type throws IllegalArgumentException.
     */
    private int currentQuestionId() {
        int questionId = 0;
        if ("OPL".equals(currentQuestion.getQuestionType()) ||
                "QAL".equals(currentQuestion.getQuestionType())) {
            questionId = currentQuestion.getList().get(subIndex).getQuestionId();
        } else if ("OPS".equals(currentQuestion.getQuestionType()) ||
                "QAS".equals(currentQuestion.getQuestionType())) {
            questionId = currentQuestion.getQuestionId();
        } else {
            throw new IllegalArgumentException("获得问题id失败");
        }
        return questionId;
    }

    /**
     * The tag holds the 0-based index written by addIndicator, so a tap jumps straight to that
     * sub-question.
     */
    private View.OnClickListener indicatorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String tagValue = v.getTag().toString();
            int newIndex = Integer.valueOf(tagValue);
            subIndex = newIndex;
            showQuestion(currentQuestion, subIndex, false);
        }
    };

    /**
     * Here groupIndex is the child's index. The label is 1-based and the tag 0-based; for example
     * child 2 shows 3 with tag 2. The indicator is a 20dp square with 5dp margins, styled from the
     * child's local status and marked selected when it equals subIndex.
     */
    private void addIndicator(PaperQuestion groupQuestion, int groupIndex, int subIndex) {
        TextView subQuestionIndicator = new TextView(this);
        subQuestionIndicator.setText(groupIndex + 1 + "");
        subQuestionIndicator.setTag(groupIndex + "");
        int heightPixels = DensityUtils.dpToPx(20.0F);
        int widthPixels = DensityUtils.dpToPx(20.0F);
        subQuestionIndicator.setHeight(heightPixels);
        subQuestionIndicator.setWidth(widthPixels);

        int spacing = DensityUtils.dpToPx(5.0F);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(spacing, spacing, spacing, spacing);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        subQuestionIndicator.setLayoutParams(layoutParams);

        PaperQuestion childQuestion = groupQuestion.getList().get(groupIndex);
        int indicatorState = childQuestion.getLocalQuestionStatus();
        styleIndicator(subQuestionIndicator, indicatorState);
        subQuestionIndicator.setOnClickListener(indicatorClickListener);
        if (subIndex == groupIndex) {
            subQuestionIndicator.setSelected(true);
        }
        indicatorLayout.addView(subQuestionIndicator);
    }

    /**
     * Rebuilds one indicator per child in list order, so child view n belongs to sub-question n;
     * the submit-sub reply relies on this through getChildAt.
     */
    private void refreshIndicators(PaperQuestion groupQuestion, int subIndex) {
        indicatorLayout.removeAllViews();
        int index = 0;
        for (PaperQuestion childQuestion : groupQuestion.getList()) {
            addIndicator(groupQuestion, index, subIndex);
            index++;
        }
        indicatorLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Creates the player only when missing, then always resets it to an idle state.
     */
    private void resetPlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        mediaPlayer.reset();
    }

    /**
     * Only exam types 1 to 5 count as voice exams.
     */
    private boolean isVoiceExam() {
        if (examType == 1 ||
                examType == 2 ||
                examType == 3 ||
                examType == 4 ||
                examType == 5) {
            return true;
        }
        return false;
    }

    /**
     * Page-side view of one question. Index arguments arrive as strings and are parsed with
     * Integer.valueOf, so a non-numeric value throws NumberFormatException. Methods marked
     * JavascriptInterface are called by the page, not on the UI thread.
     */
    public class QuestionJsBridge {
        private PaperQuestion question;

        public QuestionJsBridge(PaperQuestion question) {
            this.question = question;
        }

        @JavascriptInterface
        public String getQuestionText() {
            return question.getDecryptContent();
        }

        @JavascriptInterface
        public String getQuestionAnswer() {
            return question.getAnswer();
        }

        @JavascriptInterface
        public boolean isAnswered() {
            return question.isAnswered();
        }

        @JavascriptInterface
        public boolean isSubAnswered(String index) {
            return question.getList().get(Integer.valueOf(index)).isAnswered();
        }

        @JavascriptInterface
        public String getStudentAnswer() {
            return question.getStudentAnswer();
        }

        @JavascriptInterface
        public String getSubQuestionAnswer(String index) {
            return question.getList().get(Integer.valueOf(index)).getAnswer();
        }

        @JavascriptInterface
        public String getSubStudentAnswer(String index) {
            String answer = question.getList().get(Integer.valueOf(index)).getStudentAnswer();
            // A missing answer is returned as an empty string rather than null.
            return answer == null ? "" : answer;
        }

        @JavascriptInterface
        public void loadImage(String title) {
            Intent intent = new Intent(PracticeMockDetailActivity.this, PicPreviewActivity.class);
            intent.putExtra("picUrl", title);
            gotoActivity(intent);
        }

        @JavascriptInterface
        public void receiveGetSelectedAnswer(String answer) {
            selectedAnswer = answer;
        }
    }
}
