/*
 * Runs a mock-exam paper screen. It fetches the paper's question list, shows it as an answer-sheet
 * grid, and loads each question from the server into a WebView built from bundled HTML templates.
 * The page reports the chosen answer through a custom URL scheme, and the answer is posted to the
 * server before moving on. paperAction picks quiz mode (1) or review mode (2), and paperType 1 in
 * quiz mode adds a countdown, a spoken intro and background audio through one shared MediaPlayer.
 * currentIndex, subIndex, currentQuestion and studentAnswer are shared by every click handler and
 * async response, and paperInfo must be fetched before navigation or submission reads it.
 */
package com.valleto.classes.valleto.activity;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.google.gson.reflect.TypeToken;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.adapter.BaseRecyclerAdapter;
import com.valleto.classes.valleto.adapter.QuestionStatusAdapter;
import com.valleto.classes.valleto.api.ApiUrls;
import com.valleto.classes.valleto.common.BaseActivity;
import com.valleto.classes.valleto.common.BaseResponseListener;
import com.valleto.classes.valleto.model.BaseResponse;
import com.valleto.classes.valleto.model.MockSubmitResponse;
import com.valleto.classes.valleto.model.PaperInfo;
import com.valleto.classes.valleto.model.PaperQuestion;
import com.valleto.classes.valleto.model.event.MockUpdateMessage;
import com.valleto.classes.valleto.model.event.PhoneMessage;
import com.valleto.classes.valleto.utils.AppLog;
import com.valleto.classes.valleto.utils.AppUtils;
import com.valleto.classes.valleto.utils.DateTimeUtils;
import com.valleto.classes.valleto.utils.DensityUtils;
import com.valleto.classes.valleto.utils.GsonUtils;
import com.valleto.classes.valleto.utils.ToastUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 通用题目页面类
 */
public class PaperActivity extends BaseActivity {
    /**
     * Read from the "paper-type" extra. 0 stops setup in initView, 1 enables the countdown and
     * audio, and 2 gets a single-button congratulation dialog after submission.
     */
    private int paperType = 0;//一刷二刷
    private int paperId = 0;//试卷ID
    /**
     * 1 is quiz mode, with answers submitted and a back-press confirmation. 2 is review mode,
     * which hides submit and loads the templates with action=showResult.
     */
    private int paperAction = 0;//试卷的动作
    /**
     * Time counted by the countdown, growing by 1000 each tick and subtracted from the paper's
     * surplus time.
     */
    private int elapsedMillis = 0;
    /**
     * Passed to getVoiceFile to pick the intro audio asset.
     */
    private int examType = 0;//考试类型,CFA或者FRM
    /**
     * Kept in step by setQuestionTotal, and passed back to updateQuestionPosition on each question
     * load.
     */
    private int questionTotal;//题目总数
    /**
     * Index into paperInfo.getList(). loadQuestionAt only changes it once the question response
     * arrives.
     */
    private int currentIndex = 0;//当前题目索引
    /**
     * Position of the shown sub-question inside a group question. It is reset to 0 on every
     * question load.
     */
    private int subIndex = 0;//当前小题目索引
    private int selectedId = 0;//已选答案题目ID
    private int selectedSubId = 0;//已选答案子题目ID
    private TextView rightButton;//右侧按钮
    private TextView nextButton;//下一题按钮
    private TextView showBodyButton;//显示大题按钮
    private TextView prevButton;//前一题按钮
    private TextView submitButton;//提交按钮
    private TextView countdownView;//倒计时
    private TextView bookNameView;//考试书籍
    private TextView indexView;//当前所在题目索引
    private TextView totalView;//总题目数
    private ImageView answerSheetButton;//答题卡
    private ImageView closeSheetButton;//关闭答题卡
    private ImageView volumeButton;//音量控制按钮
    private PaperInfo paperInfo;//试卷信息
    private Timer countdownTimer;//定时器任务
    private MediaPlayer voicePlayer = null;//用来播放语音的
    private View answerView;//题目容器
    private View answerSheetView;//答题卡容器
    private View notificationView;//通知dialog
    private WebView questionWebView;//用来显示题目内容
    private PaperQuestion currentQuestion;//当前题目信息
    private SuperRecyclerView questionList;//题目列表,用来选择指定题目
    private TextView questionCountView;//题目总数
    /**
     * Polls the player once a second while playingVoice is true and posts the position to
     * progressHandler.
     */
    private Thread progressThread = null;//播放语音进度线程
    private DonutProgress progressView;//音频进度条
    /**
     * Loop condition for progressThread. It is cleared when the intro finishes and in onDestroy,
     * which lets the thread exit after its current sleep.
     */
    private boolean playingVoice;//控制是否播放音频语音
    /**
     * Cleared to null by loadQuestionAt and filled by the WebView selection URL. submitAnswer
     * refuses to send while it is empty.
     */
    private String studentAnswer = "";//当前选择的答案
    private LinearLayout indicatorLayout;//大题图标
    /**
     * Receives progress maps from progressThread, so progressView is only touched from the thread
     * that created the handler.
     */
    private Handler progressHandler;//更新进度处理器
    private QuestionStatusAdapter questionAdapter;//题目适配器

    /**
     * Tags stored on rightButton. Its click listener compares the tag with these to choose what
     * the tap does. actionSkip and actionSkipBtn hold the same text, as do actionShowBody and
     * actionShowBodyBtn, so either constant matches.
     */
    private final String actionSkip = "skip";
    private final String actionShowBody = "show-body";
    private final String actionSkipBtn = "skip";
    private final String actionSubmit = "submit";
    private final String actionSubmitSub = "submit-sub";
    private final String actionShowBodyBtn = "show-body";
    private final String actionShowQuestion = "show-question";
    private final String actionShowNextSub = "show-next-sub";

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_paper;
    }

    /**
     * Receives the clicks registered through setOnClickListeners at the end of initView.
     * iv_background is volumeButton.
     */
    @Override
    protected void onViewClicked(int viewId) {
        switch (viewId) {
            case R.id.iv_answer_sheet:
                //显示答题卡
                toggleAnswerSheet(true);
                break;
            case R.id.iv_background:
                //语音按钮
                toggleVoice();
                break;
            case R.id.iv_close_answer_sheet:
                //关闭答题卡
                toggleAnswerSheet(false);
                break;
            case R.id.tv_submit:
                confirmSubmit();
                break;
        }
    }

    @Override
    protected void initView() {
        // Both messages the progress thread sends use what 0. The empty one carries a null obj and
        // is skipped by the null check. The map one holds "position" and "total" in milliseconds.
        progressHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                if (msg.what == 0) {
                    Map<String, Integer> driverMap = (Map<String, Integer>) msg.obj;

                    if (driverMap != null) {
                        int position = driverMap.get("position");
                        int total = driverMap.get("total");

                        progressView.setProgress(position);

                        //注意单位是毫秒,需转换成秒
                        String durationText = DateTimeUtils.formatMinutesSeconds(total / 1000 - position / 1000);
                        progressView.setText(durationText);
                    }
                }
            }
        };
        // Everything after this depends on these extras. If paperType is 0, a toast is shown and
        // no views are bound, no listeners are set and no paper is fetched.
        paperType = getIntExtra2("paper-type");
        paperId = getIntExtra2("paperId");
        paperAction = getIntExtra2("paper-action");
        examType = getIntExtra2("exam-type");
        if (0 == paperType) {
            ToastUtils.showToast("错误的考试类型！");
            return;
        }
        answerSheetView = findViewById2(R.id.v_answer_sheet);
        closeSheetButton = (ImageView) findViewById2(R.id.iv_close_answer_sheet);
        answerView = findViewById2(R.id.v_answer);
        countdownView = (TextView) findViewById2(R.id.tv_paper_title);
        countdownView.setVisibility(View.GONE);
        bookNameView = (TextView) findViewById2(R.id.tv_mock_book_name);
        answerSheetButton = (ImageView) findViewById2(R.id.iv_answer_sheet);
        volumeButton = (ImageView) findViewById2(R.id.iv_background);
        submitButton = (TextView) findViewById2(R.id.tv_submit);
        indicatorLayout = (LinearLayout) findViewById2(R.id.v_indicator);
        nextButton = (TextView) findViewById2(R.id.tv_next_question);
        prevButton = (TextView) findViewById2(R.id.tv_pre_question);
        showBodyButton = (TextView) findViewById2(R.id.tv_show_question_body);
        showBodyButton.setVisibility(View.GONE);
        rightButton = (TextView) findViewById2(R.id.tv_right);
        indexView = (TextView) findViewById2(R.id.tv_question_index);
        totalView = (TextView) findViewById2(R.id.tv_question_total);
        //通知dialog
        notificationView = findViewById2(R.id.v_notification_dialog);
        // Consumes every touch so the intro overlay blocks taps on the question screen beneath it
        // while the voice plays.
        notificationView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return true;
            }
        });

        questionWebView = (WebView) findViewById2(R.id.wv_mock_question);
        WebSettings webSettings = questionWebView.getSettings();
        // The question templates call back into questionJsInterface and report selections by
        // navigating, so JavaScript must stay on.
        webSettings.setJavaScriptEnabled(true);
        AppUtils.secureWebView(questionWebView);
        // onJsAlert only delegates to the default behaviour, leaving alert handling unchanged.
        questionWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {

                return super.onJsAlert(view, url, message, result);
            }
        });

        // Review mode starts with rightButton tagged "next", labelled with the go text and
        // enabled.
        if (2 == paperAction) {
            //背题模式的一些设置(例如："提交按钮隐藏,音量控制按钮隐藏")
            submitButton.setVisibility(View.GONE);
            volumeButton.setVisibility(View.GONE);//开始时隐藏
            setRightButton(true, "next", R.string.question_go);
        } else {
            //普通模式的设置
            submitButton.setVisibility(View.VISIBLE);

            // In quiz mode the volume button is shown only for paperType 1. For other types it
            // keeps its layout visibility until the fetch response hides it.
            if (1 == paperType) {
                volumeButton.setVisibility(View.VISIBLE);
            }
        }

        //初始化答题卡
        initQuestionList();
        //获取服务器端数据
        String url = ApiUrls.buildPzmockPaperByTypeUrl(paperId, paperType);
        //开始请求题目信息
        sendGetRequest(url, new BaseResponseListener(this) {
            @Override
            protected void processResponse(String response) {
                BaseResponse<PaperInfo> baseResponse = GsonUtils.fromJsonStringType(response, new TypeToken<BaseResponse<PaperInfo>>() {
                }.getType());
                //请求成功,获取到paper的基本信息
                paperInfo = baseResponse.getData();
                //试题总数
                List<List<Integer>> questions = paperInfo.getList();
                questionTotal = questions.size();
                currentIndex = 0;
                //设置索引和总体数
                updateQuestionPosition(currentIndex, questionTotal);
                updateQuestionList(questions, 0);
                // currentQuestion is still null here, so toggleAnswerSheet also starts loading the
                // first question while it shows the grid.
                toggleAnswerSheet(true);
                // Only a type-1 paper in quiz mode gets the countdown and audio. A type-1 paper in
                // review mode gets neither, and its volume button stays as set earlier.
                if (1 == paperType) {
                    if (1 == paperAction) {
                        startCountdown(paperInfo);
                        //一刷需要播放语音
                        if (!paperInfo.isPlayedVoice()) {
                            final String voiceFileName = getVoiceFile(examType);
                            //开始播放语音(单独播放,不循环)
                            playAsset(voiceFileName, false, new MediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(MediaPlayer mediaPlayer) {
                                    //语音准备完成后,显示进度条
                                    notificationView.setVisibility(View.VISIBLE);
                                    // progressView is only assigned here, so progressHandler is
                                    // only driven once this has run.
                                    progressView = (DonutProgress) findViewIn(notificationView, R.id.pb_notification);
                                    final MediaPlayer finalPlayer = mediaPlayer;
                                    //设置进度条范围为整个音频时长
                                    progressView.setMax(mediaPlayer.getDuration());
                                    //开启单独线程更新进度
                                    playingVoice = true;
                                    // A plain thread is used because it sleeps between polls. It
                                    // never touches views, and passes each reading through
                                    // progressHandler instead.
                                    progressThread = new Thread() {
                                        @Override
                                        public void run() {
                                            while (playingVoice) {
                                                int current = finalPlayer.getCurrentPosition();
                                                int total = finalPlayer.getDuration();

                                                // Sends a message with a null payload, which the
                                                // handler ignores. The map message below carries the
                                                // real values.
                                                progressHandler.sendEmptyMessage(0);

                                                Map<String, Integer> driverMap = new HashMap<>();
                                                driverMap.put("position", current);
                                                driverMap.put("total", total);
                                                Message msg = new Message();
                                                msg.obj = driverMap;
                                                progressHandler.sendMessage(msg);

                                                try {
                                                    //每一秒更新一次
                                                    Thread.sleep(1000);
                                                } catch (InterruptedException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    };
                                    progressThread.start();
                                }
                            }, new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mediaPlayer) {
                                    //播放结束后
                                    playingVoice = false;
                                    Map<String, Object> params = new HashMap<>();
                                    params.put("paperId", paperId);
                                    String voiceFinishUrl = "https://exam-service.example/api/web/v3/mock/paper/voice/finish";
                                    //通知服务器语音播放结束
                                    sendPostJson(voiceFinishUrl, params, new BaseResponseListener(PaperActivity.this) {
                                        @Override
                                        protected void processResponse(String response) {
                                            //处理结果
                                            notificationView.setVisibility(View.GONE);
                                            //考试背景音乐播放
                                            volumeButton.setVisibility(View.VISIBLE);
                                            volumeButton.setImageResource(R.drawable.ic_volume_up);
                                            //题目背景中添加语音
                                            playAsset("background.mp3", true, null, null);
                                        }
                                    });
                                }
                            });
                        } else {
                            //已经播放过语音
                            volumeButton.setVisibility(View.VISIBLE);
                            volumeButton.setImageResource(R.drawable.ic_volume_up);
                            //题目背景中添加语音
                            playAsset("background.mp3", true, null, null);
                        }
                    }

                } else {
                    // Papers whose type is not 1 never use audio, so the volume control is hidden.
                    volumeButton.setVisibility(View.GONE);
                }
            }
        });
        // setButtonAction restyles rightButton whatever button it gets, so the second call decides
        // rightButton's look. nextButton is only retagged and relabelled, and keeps its enabled
        // state because false never disables.
        setButtonAction(nextButton, false, actionSkipBtn, R.string.question_next);
        setButtonAction(rightButton, true, actionSubmit, R.string.question_submit);
        //绑定基本事件
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moveQuestion(-1);
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moveQuestion(1);
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps before any question has loaded do nothing, because every branch below reads
                // currentQuestion.
                if (null == currentQuestion) {
                    return;
                }
                String action = rightButton.getTag().toString();

                // Submits a single (non-group) question using its own ids and the answer captured
                // from the page.
                if (actionSubmit.equals(action)) {
                    submitAnswer(paperId, currentQuestion.getQuestionId(), currentQuestion.getGroupId(), studentAnswer, new BaseResponseListener(PaperActivity.this) {
                        @Override
                        protected void processResponse(String response) {
                            BaseResponse<MockSubmitResponse> baseResponse = GsonUtils.fromJsonStringType(response, new TypeToken<BaseResponse<MockSubmitResponse>>() {
                            }.getType());
                            MockSubmitResponse submitResponse = baseResponse.getData();

                            // If the server reports the time is over, the whole paper is submitted
                            // instead of advancing.
                            if (submitResponse.isTimeout()) {
                                ToastUtils.showToast(submitResponse.getMsg());
                                //提交试卷
                                submitPaper(paperId, paperType);
                            } else {
                                // Sets the answered flag (index 1) in the paper list, so the grid
                                // and getUnAnsweredCount can see it, then moves on.
                                List<Integer> questionInfo = paperInfo.getList().get(currentIndex);
                                questionInfo.set(1, 1);
                                questionAdapter.setSelectedPosition(currentIndex);
                                questionAdapter.setData(paperInfo.getList());

                                goNextQuestion();
                            }
                        }
                    });

                } else if (actionSkip.equals(action)) {
                    goNextQuestion();
                } else if (actionShowNextSub.equals(action)) {
                    int total = currentQuestion.getList().size();
                    if (subIndex < total - 1) {
                        subIndex++;
                        showQuestionPart(currentQuestion, false, subIndex, paperAction);
                    } else {
                        goNextQuestion();
                    }

                } else if (actionSubmitSub.equals(action)) {
                    // subIndex is read before the request. If it changes while the request is
                    // pending, the response handler below still uses the index read here.
                    final int submitIndex = subIndex;
                    // The sub-question is resolved with the index captured above, so its ids match
                    // the answer being sent.
                    final PaperQuestion subQuestion = currentQuestion.getList().get(submitIndex);

                    //提交子题目
                    submitAnswer(paperId, subQuestion.getQuestionId(), subQuestion.getGroupId(), studentAnswer, new BaseResponseListener(PaperActivity.this) {
                        @Override
                        protected void processResponse(String response) {
                            BaseResponse<MockSubmitResponse> baseResponse = GsonUtils.fromJsonStringType(response, new TypeToken<BaseResponse<MockSubmitResponse>>() {
                            }.getType());
                            MockSubmitResponse submitResponse = baseResponse.getData();

                            if (submitResponse.isTimeout()) {
                                ToastUtils.showToast(submitResponse.getMsg());
                                //提交试卷
                                submitPaper(paperId, paperType);
                            } else {
                                // Looked up again from currentQuestion when the response arrives,
                                // so the local answered state is written onto the question shown
                                // at that time.
                                PaperQuestion subQuestion = currentQuestion.getList().get(submitIndex);
                                subQuestion.setStudentAnswer(studentAnswer);
                                subQuestion.setQuestionStatus(1);
                                subQuestion.setAnswered(true);
                                //根据答题情况改变状态
                                TextView indicator = (TextView) indicatorLayout.getChildAt(submitIndex);
                                styleIndicator(indicator, subQuestion.getQuestionStatus());
                                //只有所有子题目都回答了,大题才算已经完成
                                if (currentQuestion.isAllSubQuestionSubmit()) {
                                    List<Integer> questionInfo = paperInfo.getList().get(currentIndex);
                                    questionInfo.set(1, 1);
                                }
                                questionAdapter.setSelectedPosition(currentIndex);
                                questionAdapter.setData(paperInfo.getList());
                                //还有下一小题时显示下一小题,否则跳到下一题
                                if (subIndex < currentQuestion.getList().size() - 1) {
                                    //当前子题下标增加1,显示下一小题
                                    subIndex++;
                                    showQuestionPart(currentQuestion, false, subIndex, paperAction);
                                } else {
                                    //显示下一题
                                    goNextQuestion();
                                }
                            }
                        }
                    });
                } else if (actionShowBody.equals(action)) {
                    showQuestionPart(currentQuestion, true, subIndex, paperAction);
                } else if (actionShowQuestion.equals(action)) {
                    showBodyButton.setVisibility(View.VISIBLE);
                    showQuestionPart(currentQuestion, false, subIndex, paperAction);
                }
            }
        });

        // These four views are handled by onViewClicked rather than their own listeners.
        setOnClickListeners(answerSheetButton, volumeButton, submitButton, closeSheetButton);
    }

    /**
     * Clears the pending answer at once, then fetches the question. The response sets
     * currentIndex, resets subIndex and the arrow states, and shows either a single question or
     * the group text with its indicators. Until the response arrives, currentQuestion and
     * currentIndex still describe the previous question.
     */
    private void loadQuestionAt(final List<Integer> questionIds, final int index) {
        studentAnswer = null;
        // Grid entries hold the group id at index 0 and the question id at index 2. Index 1 is the
        // answered flag.
        final int groupId = questionIds.get(0);
        final int questionId = questionIds.get(2);
        final String url = ApiUrls.buildAppPzmockQuestionUrl(paperId, groupId, questionId);

        sendGetRequest(url, new BaseResponseListener(this) {
            @Override
            protected void processResponse(String response) {
                BaseResponse<PaperQuestion> baseResponse = GsonUtils.fromJsonStringType(response, new TypeToken<BaseResponse<PaperQuestion>>() {
                }.getType());
                currentQuestion = baseResponse.getData();
                currentIndex = index;
                subIndex = 0;
                //设置索引和总体数
                updateQuestionPosition(currentIndex, questionTotal);
                //题目索引
                if (0 == index) {
                    applyButtonStyle(prevButton, false);
                } else {
                    applyButtonStyle(prevButton, true);
                }
                if (index == paperInfo.getList().size() - 1) {
                    updateButtonState(nextButton, false);
                } else {
                    updateButtonState(nextButton, true);
                }
                showBodyButton.setVisibility(View.GONE);
                // Type 0 is a standalone question. Any other type is treated as a group with a
                // sub-question list.
                if (currentQuestion.get_type() == 0) {
                    showSingleQuestion(paperAction, currentQuestion);//显示单个问题(区别于大题的区分)
                    bookNameView.setText(currentQuestion.getBookName());
                } else {
                    // A group opens on its shared text (showBody true), with sub-question 0 marked
                    // selected in the indicators.
                    renderIndicators(currentQuestion, subIndex);
                    showQuestionPart(currentQuestion, true, subIndex, paperAction);
                    bookNameView.setText(currentQuestion.getBookName());
                }
            }
        });
    }

    /**
     * Maps exam types 1 to 3 to one intro asset and 4 to 5 to another. Any other value leaves the
     * name empty.
     */
    private String getVoiceFile(int examType) {
        String voiceFileName = "";
        switch (examType) {
            case 1:
                voiceFileName = "cfa.mp3";
                break;
            case 2:
                voiceFileName = "cfa.mp3";
                break;
            case 3:
                voiceFileName = "cfa.mp3";
                break;
            case 4:
                voiceFileName = "frm.mp3";
                break;
            case 5:
                voiceFileName = "frm.mp3";
                break;
        }
        return voiceFileName;
    }

    /**
     * Pauses or resumes the shared player and swaps the icon. Nothing happens after the player has
     * been released.
     */
    private void toggleVoice() {
        if (voicePlayer != null) {
            if (voicePlayer.isPlaying()) {
                voicePlayer.pause();
                volumeButton.setImageResource(R.drawable.ic_volume_off);
            } else {
                voicePlayer.start();
                volumeButton.setImageResource(R.drawable.ic_volume_up);
            }
        }
    }

    /**
     * 添加小题指示图标并设置其状态
     */
    private void addIndicator(final PaperQuestion questionInfo, final int index, final int selectedIndex) {
        // Builds one numbered 20dp square indicator. Its tag is the zero-based index as text,
        // which indexClickListener parses back. Labels are one-based, so index 0 shows "1".
        TextView resultView = new TextView(this);
        resultView.setText((index + 1) + "");
        resultView.setTag(index + "");
        int height = DensityUtils.dpToPx(20f);
        int width = DensityUtils.dpToPx(20f);
        resultView.setHeight(height);
        resultView.setWidth(width);
        int margin = DensityUtils.dpToPx(5f);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(margin, margin, margin, margin);
        resultView.setLayoutParams(layoutParams);
        // Initial style comes from the local status of the sub-question at this index. After a
        // submit, styleIndicator is called again with the updated status.
        styleIndicator(resultView, questionInfo.getList().get(index).getLocalQuestionStatus());
        resultView.setOnClickListener(indexClickListener);

        // Only the indicator for the currently shown sub-question is marked selected.
        if (selectedIndex == index) {
            resultView.setSelected(true);
        }
        indicatorLayout.addView(resultView);
    }

    /**
     * 点击其他index,进行题目切换
     */
    private View.OnClickListener indexClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int current = Integer.valueOf(view.getTag().toString());
            subIndex = current;
            showQuestionPart(currentQuestion, false, subIndex, paperAction);
        }
    };

    /**
     * The Timer fires after one second and then every second on its own thread, and each tick is
     * posted to the UI thread. Remaining time is the paper's surplus time minus elapsedMillis.
     * With a surplus of 5400000 and three ticks, 5397000 remains and 5397 seconds are formatted.
     * At zero or below the timer is cancelled and the paper is auto-submitted.
     */
    private void startCountdown(final PaperInfo paperInfo) {
        countdownTimer = new Timer();
        countdownView.setVisibility(View.VISIBLE);
        countdownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        elapsedMillis += 1000;
                        // Read on every tick rather than cached, so the value in paperInfo at that
                        // moment is used.
                        int surplusTime = paperInfo.getSurplusTime();
                        //当前剩余时间
                        int restTime = surplusTime - elapsedMillis;

                        if (restTime > 0) {
                            String clockTime = DateTimeUtils.formatSecondsAsClock(restTime / 1000);
                            countdownView.setText(Html.fromHtml(" 剩余时间: <font color='red'>" + clockTime + "</font>"));
                        } else {
                            countdownTimer.cancel();
                            ToastUtils.showToastRes(R.string.quiz_auto_submit_message);
                            //提交试卷
                            submitPaper(paperId, paperType);
                        }
                    }
                });
            }
        }, 1000, 1000);
    }

    /**
     * Stops the progress loop, cancels the countdown so no auto-submit fires after the screen
     * closes, and releases the shared player.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        playingVoice = false;
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        releaseMediaPlayer();
    }

    /**
     * Also loads the first question the first time it runs. This reads paperInfo, so it relies on
     * the paper having been fetched. Because loading is async, currentQuestion stays null until
     * the reply arrives, and calls made before then request question 0 again.
     */
    private void toggleAnswerSheet(boolean show) {
        //初始化数据,显示第一个题目
        if (null == currentQuestion) {
            currentIndex = 0;
            // The first question is fetched whenever the list holds at least one entry.
            if (paperInfo.getList().size() > 0) {
                loadQuestionAt(paperInfo.getList().get(currentIndex), currentIndex);
            }
        }
        // The answer sheet and the question area are never visible together.
        if (show) {
            answerSheetView.setVisibility(View.VISIBLE);
            answerView.setVisibility(View.GONE);
        } else {
            answerSheetView.setVisibility(View.GONE);
            answerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示题目的内容或者具体的小题目
     *
     * @param questionInfo 题目信息
     * @param showBody     是否显示大题的文字内容
     * @param index        如果是大题显示的时候,用来加载指定小题
     * @param action       试卷的动作(一刷,二刷,背题等)
     */
    private void showQuestionPart(final PaperQuestion questionInfo, final boolean showBody, final int index, final int action) {
        // setButtonAction always restyles rightButton, whatever button is passed, and enables
        // the button passed when asked to. Here it only retags and relabels showBodyButton.
        if (showBody) {
            setButtonAction(showBodyButton, true, "return", R.string.question_lager_return);
        } else {
            setButtonAction(showBodyButton, true, "showBody", R.string.question_show_question_body);
        }
        // Rebinds the toggle on every call so it flips showBody while keeping the same
        // sub-question index and mode. It reads currentQuestion at tap time.
        showBodyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showQuestionPart(currentQuestion, !showBody, index, action);
            }
        });
        // In quiz mode the group text leads to a "start" action. A sub-question view shows a
        // disabled submit-sub button, which the page enables once an option is selected.
        if (1 == action) {
            if (showBody) {
                loadQuestionBody(questionInfo);
                indicatorLayout.setVisibility(View.GONE);
                setButtonAction(rightButton, true, actionShowQuestion, R.string.question_lager_start);
            } else {
                loadSubQuestion(questionInfo, index);
                indicatorLayout.setVisibility(View.VISIBLE);
                setSubSubmitButton(rightButton, false, actionSubmitSub, index);
            }
        } else if (2 == action) {
            if (showBody) {
                loadQuestionBody(questionInfo);
                indicatorLayout.setVisibility(View.GONE);
                setButtonAction(rightButton, true, actionShowQuestion, R.string.question_lager_show_sub_question);
            } else {
                loadSubQuestion(questionInfo, index);
                indicatorLayout.setVisibility(View.VISIBLE);
                //显示下一题按钮

                if ((index) == (questionInfo.getList().size() - 1)) {
                    setButtonAction(rightButton, true, actionShowNextSub, R.string.question_large_next);
                } else {
                    setButtonAction(rightButton, true, actionShowNextSub, R.string.question_next_small);
                }
            }
        }
    }

    /**
     * 跳到下一题
     */
    private void goNextQuestion() {
        // With 10 questions and currentIndex 9, index becomes 10, which equals the size, so no
        // question is loaded.
        int index = currentIndex + 1;
        if (index >= paperInfo.getList().size()) {
            //没有下题
            if (2 != paperAction) {
                confirmSubmit();
            } else {
                ToastUtils.showToastRes(R.string.last_question_message);
            }
        } else {
            loadQuestionAt(paperInfo.getList().get(index), index);
        }
    }

    /**
     * 获取指定题目信息
     *
     * @param questionInfo
     */
    private void loadQuestionDetail(final PaperQuestion questionInfo) {
        // Registers the bridge under the name the templates call. An object added this way only
        // becomes visible to JavaScript on the next page load, which is why it is added before
        // loadUrl.
        final QuestionJsInterface questionJsInterface = new QuestionJsInterface(questionInfo);

        questionWebView.addJavascriptInterface(questionJsInterface, "questionJsInterface");
        questionWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);//滚动条在内容区域内覆盖显示
        //判断是背题还是测试(根据不同的状态加载不同的题目模板)
        if (2 == paperAction) {
            questionWebView.loadUrl("file:///android_asset/mock-question-detail.html" + "?questionId=" + questionInfo.getQuestionId() + "&action=showResult");
        } else {
            questionWebView.loadUrl("file:///android_asset/mock-question-detail.html" + "?questionId=" + questionInfo.getQuestionId() + "&action=quiz");
        }
        questionWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("select://")) {
                    url = url.replace("select://", "");
                    String[] result = url.split("_");
                    selectedId = Integer.valueOf(result[0]);
                    studentAnswer = result[1];

                    //是否可以提交答案
                    if (2 != paperAction) {
                        setRightButton(true, actionSubmit, R.string.question_submit);
                    }
                }
                return true;
            }
        });
    }

    /**
     * Both branches confirm before submitting the paper. When answers are missing, the dialog also
     * states how many questions are still unanswered.
     */
    private void confirmSubmit() {
        int unAnswered = paperInfo.getUnAnsweredCount();
        if (unAnswered > 0) {
            showConfirm(R.string.warning_title, Html.fromHtml(String.format("还剩 <font color='red'>%1$s</font> 道题没有答完，确定要交卷吗?", unAnswered)), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    submitPaper(paperId, paperType);
                }
            });
        } else {
            showConfirm(R.string.warning_title, R.string.mock_submit_confirm_message, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    submitPaper(paperId, paperType);
                }
            });
        }
    }

    /**
     * Replaces whatever the shared player was doing with an asset file. Null listeners are set
     * explicitly so callbacks from a previous track cannot fire for this one. prepare is
     * synchronous, and looping is set after start. A missing asset or other IOException is printed
     * and nothing plays. The call does nothing if the player was never created or has been
     * released.
     */
    private void playAsset(String fileName, boolean shouldLoop, MediaPlayer.OnPreparedListener preparedListener, MediaPlayer.OnCompletionListener completionListener) {
        if (voicePlayer == null) {
            return;
        }
        try {
            AssetFileDescriptor descriptor = getAssets().openFd(fileName);
            // reset returns the player to idle, which setDataSource requires whatever state it was
            // in.
            voicePlayer.reset();
            voicePlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            // The descriptor is closed once its offset and length have been handed to the player.
            descriptor.close();
            if (preparedListener != null) {
                //音频记载准备监听
                voicePlayer.setOnPreparedListener(preparedListener);
            } else {
                voicePlayer.setOnPreparedListener(null);
            }
            if (completionListener != null) {
                //音频播放结束监听
                voicePlayer.setOnCompletionListener(completionListener);
            } else {
                voicePlayer.setOnCompletionListener(null);
            }
            voicePlayer.prepare();
            voicePlayer.start();
            //是否循环播放
            voicePlayer.setLooping(shouldLoop);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Prev and next get the white-border background when enabled, other buttons the primary
     * background, and any disabled button the grey border. The enabled state is set along with the
     * style.
     */
    private void applyButtonStyle(TextView button, boolean enabled) {
        if (enabled) {
            if (button.getId() == R.id.tv_pre_question || button.getId() == R.id.tv_next_question) {
                //下一题按钮,前一题按钮
                setBackgroundKeepPadding(button, R.drawable.white_border);
            } else {
                setBackgroundKeepPadding(button, R.drawable.btn_primary_bg);
            }
        } else {
            setBackgroundKeepPadding(button, R.drawable.grey_white_border);
        }
        button.setEnabled(enabled);
    }

    /**
     * Changes only rightButton's background and not its enabled state. Callers set that
     * separately.
     */
    private void applyRightButtonStyle(boolean enabled) {
        if (enabled) {
            setBackgroundKeepPadding(rightButton, R.drawable.btn_primary_bg);
        } else {
            setBackgroundKeepPadding(rightButton, R.drawable.grey_white_border);
        }
    }

    /**
     * Labels the submit-sub button with the string resource formatted as (position, total).
     * subIndex 0 in a 4-part group gives "1" and "4". It reads currentQuestion, so a group
     * question must already be loaded.
     */
    private void setSubSubmitButton(TextView view, boolean enabled, String buttonTag, int subIndex) {
        applyRightButtonStyle(enabled);
        view.setEnabled(enabled);
        String extra = getString(R.string.question_large_submit);
        view.setTag(buttonTag);
        int total = currentQuestion.getList().size();

        view.setText(String.format(extra, (subIndex + 1) + "", total + ""));
    }

    /**
     * The enabled flag only ever enables, so passing false leaves the button's enabled state as it
     * was.
     */
    private void setButtonAction(TextView button, boolean enabled, String action, int buttonTextId) {
        applyRightButtonStyle(enabled);
        button.setTag(action);
        button.setText(buttonTextId);
        if (enabled) {
            button.setEnabled(true);
        }
    }

    /**
     * Unlike setButtonAction, this always targets rightButton and sets its enabled state both
     * ways.
     */
    private void setRightButton(boolean enabled, String buttonTag, int buttonTextId) {
        applyRightButtonStyle(enabled);
        rightButton.setEnabled(enabled);
        rightButton.setTag(buttonTag);
        rightButton.setText(buttonTextId);
    }

    private void updateButtonState(TextView button, boolean enabled) {
        applyButtonStyle(button, enabled);
        button.setEnabled(enabled);
    }

    /**
     * Refreshes the grid with the paper list, marks the selected position and updates the "共N题"
     * count label.
     */
    private void updateQuestionList(List<List<Integer>> questions, int index) {
        questionAdapter.setSelectedPosition(index);
        questionAdapter.setData(questions);
        questionAdapter.notifyDataSetChanged();
        questionCountView.setText("共" + questions.size() + "题");
    }

    /**
     * 初始化答题卡信息
     */
    private void initQuestionList() {
        questionCountView = (TextView) findViewById2(R.id.tv_question_count);
        questionList = (SuperRecyclerView) findViewById2(R.id.ls_questions);
        //设置grid
        questionList.setLayoutManager(new GridLayoutManager(this, 6));
        questionList.getRecyclerView().setHasFixedSize(true);
        questionList.getRecyclerView().setItemAnimator(new DefaultItemAnimator());

        questionAdapter = new QuestionStatusAdapter(paperType, paperAction);
        questionAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<List<Integer>>() {
            @Override
            public void onItemClick(int index, List<Integer> question) {
                questionAdapter.setSelectedPosition(index);
                loadQuestionAt(question, index);
                toggleAnswerSheet(false);//关闭答题卡
            }
        });
        questionList.setAdapter(questionAdapter);
    }

    /**
     * Clearing the field after release makes toggleVoice, playAsset and the phone handler skip the
     * player from then on.
     */
    private void releaseMediaPlayer() {
        if (voicePlayer != null) {
            voicePlayer.release();
            voicePlayer = null;
        }
    }

    /**
     * Hides the group-only controls. In quiz mode next becomes a skip control and submit stays
     * disabled until the page reports a selection. In review mode rightButton skips ahead.
     */
    private void showSingleQuestion(int action, PaperQuestion questionInfo) {
        indicatorLayout.setVisibility(View.GONE);
        showBodyButton.setVisibility(View.GONE);

        if (1 == action) {
            nextButton.setVisibility(View.VISIBLE);
            // setButtonAction also greys rightButton here, and setRightButton on the next line
            // then disables it too.
            setButtonAction(nextButton, false, actionSkip, R.string.question_next);
            setRightButton(false, actionSubmit, R.string.question_submit);
        } else if (2 == action) {
            setButtonAction(rightButton, true, actionSkip, R.string.question_go);
        }
        //加载题目内容
        loadQuestionDetail(questionInfo);
    }

    /**
     * 子问题
     */
    private void loadSubQuestion(final PaperQuestion questionInfo, int index) {
        AppLog.logInfo("********************", questionInfo.getDecryptContent());
        renderIndicators(questionInfo, index);//生成大题指示的小图标
        final QuestionJsInterface questionJsInterface = new QuestionJsInterface(questionInfo);
        // Captured so the WebViewClient enables submit-sub for the index that was loaded, even if
        // subIndex changes later.
        final int questionIndex = index;
        questionWebView.addJavascriptInterface(questionJsInterface, "questionJsInterface");
        questionWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);//滚动条在内容区域内覆盖显示
        String url;
        //判断是背题还是测试(根据不同的状态加载不同的题目模板)
        if (2 == paperAction) {
            url = String.format("file:///android_asset/mock-sub-question-detail.html?parentQuestionId=%1$s&questionId=%2$s&index=%3$s&action=%4$s", questionInfo.getQuestionId(), questionInfo.getList().get(questionIndex).getQuestionId(), questionIndex, "showResult");
        } else {
            url = String.format("file:///android_asset/mock-sub-question-detail.html?parentQuestionId=%1$s&questionId=%2$s&index=%3$s&action=%4$s", questionInfo.getQuestionId(), questionInfo.getList().get(questionIndex).getQuestionId(), questionIndex, "quiz");
        }
        questionWebView.loadUrl(url);
        questionWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("selectsub://")) {
                    url = url.replace("selectsub://", "");
                    String[] result = url.split("_");
                    selectedId = Integer.valueOf(result[0]);
                    selectedSubId = Integer.valueOf(result[1]);
                    studentAnswer = result[2];
                    //可以提交答案
                    setSubSubmitButton(rightButton, true, actionSubmitSub, questionIndex);
                }
                return true;
            }
        });
    }

    /**
     * Defaults to the not-started look. Only in quiz mode do statuses -1 and 1 get the "right"
     * look and 0 the not-started look. Any other status, or review mode, keeps the default.
     */
    private void styleIndicator(TextView resultView, int result) {
        int backgroundResId = R.drawable.question_not_start_selector;
        int style = R.style.PzQuestionStyle_status_notStart;
        if (1 == paperAction) {
            if (result == -1) {
                backgroundResId = R.drawable.question_right_selector;
                style = R.style.PzQuestionStyle_status_right;
            } else if (result == 0) {
                backgroundResId = R.drawable.question_not_start_selector;
                style = R.style.PzQuestionStyle_status_notStart;
            } else if (result == 1) {
                backgroundResId = R.drawable.question_right_selector;
                style = R.style.PzQuestionStyle_status_right;
            }
        }
        resultView.setGravity(Gravity.CENTER);
        resultView.setTextAppearance(this, style);
        resultView.setBackgroundResource(backgroundResId);
        // postInvalidate queues a redraw so the new appearance shows.
        resultView.postInvalidate();
    }

    /**
     * 根据大题子题目生成圆点
     */
    private void renderIndicators(PaperQuestion question, int index) {
        //加载子图标视图
        indicatorLayout.removeAllViews();
        int i = 0;
        for (PaperQuestion subQuestion : question.getList()) {
            addIndicator(question, i, index);
            i++;
        }
        indicatorLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Loads the group's shared text template. No new WebViewClient is set here, so the one from
     * the last question or sub-question load keeps handling navigation.
     */
    private void loadQuestionBody(PaperQuestion questionInfo) {
        final QuestionJsInterface questionJsInterface = new QuestionJsInterface(questionInfo);

        questionWebView.addJavascriptInterface(questionJsInterface, "questionJsInterface");
        questionWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);//滚动条在内容区域内覆盖显示
        String url = "file:///android_asset/question-body.html" + "?questionId=" + questionInfo.getQuestionId();

        questionWebView.loadUrl(url);
    }

    /**
     * Updates the arrow states for the target index before the fetch. For currentIndex 0 and
     * offset 1 in a 5-question paper, index 1 leaves both arrows enabled. The index is not
     * range-checked here, so the disabled arrows at the ends are what keep it inside the list.
     */
    private void moveQuestion(int offset) {
        int index = currentIndex + offset;
        int total = paperInfo.getList().size();

        if (index == 0) {
            applyButtonStyle(prevButton, false);
        } else {
            applyButtonStyle(prevButton, true);
        }
        if (index == total - 1) {
            updateButtonState(nextButton, false);
        } else {
            updateButtonState(nextButton, true);
        }
        loadQuestionAt(paperInfo.getList().get(index), index);
    }

    /**
     * Exposed to page JavaScript as questionJsInterface. Each instance is bound to one question.
     * Methods taking sid parse it as a zero-based sub-question index, and a non-numeric value
     * throws NumberFormatException. WebView calls these methods on its own background thread, not
     * the UI thread.
     */
    public class QuestionJsInterface {
        private PaperQuestion question;

        public QuestionJsInterface(PaperQuestion questionInfo) {
            question = questionInfo;
        }

        @JavascriptInterface
        public String getQuestionText(String sid) {
            int id = Integer.valueOf(sid);
            return question.getDecryptContent();
        }

        @JavascriptInterface
        public String getQuestionAnswer() {
            return question.getAnswer();
        }

        @JavascriptInterface
        public String getSubQuestionAnswer(String sid) {
            int id = Integer.valueOf(sid);
            return question.getList().get(id).getAnswer();
        }

        @JavascriptInterface
        public String getStudentAnswer() {
            return question.getStudentAnswer();
        }

        @JavascriptInterface
        public String getSubStudentAnswer(String sid) {
            int id = Integer.valueOf(sid);
            return question.getList().get(id).getStudentAnswer();
        }

        @JavascriptInterface
        public boolean isAnswered() {
            return question.isAnswered();
        }

        @JavascriptInterface
        public boolean isSubAnswered(String sid) {
            int id = Integer.valueOf(sid);
            return question.getList().get(id).isAnswered();
        }

        @JavascriptInterface
        public void loadImage(String url) {
            Intent intent = new Intent(PaperActivity.this, PicPreviewActivity.class);
            intent.putExtra("picUrl", url);
            gotoActivity(intent);
        }
    }

    /**
     * 提交自己的答案
     *
     * @param questionId 组ID或者题目ID
     * @param groupId    题组ID
     */
    private void submitAnswer(int paperId, int questionId, int groupId, String studentAnswer, BaseResponseListener listener) {
        if (TextUtils.isEmpty(this.studentAnswer)) {
            ToastUtils.showToast("你还没有选择答案，请选择后提交");
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("paperId", paperId);
        params.put("questionId", questionId);
        params.put("groupId", groupId);
        params.put("studentAnswer", studentAnswer);
        // The answer endpoint depends on paperType.
        String basePzmockQuestionAnswerUrl = ApiUrls.buildPzmockQuestionAnswerUrl(paperType);
        sendPostJson(basePzmockQuestionAnswerUrl, params, listener);
    }

    /**
     * 提交整套试卷
     *
     * @param paperId，试卷ID
     */
    private void submitPaper(int paperId, int paperType) {
        Map<String, Object> params = new HashMap<>();
        params.put("paperId", paperId);

        //根据不同类型构建不同地址
        String basePzmockPaperSubmitUrl = ApiUrls.buildPzmockPaperSubmitUrl(paperType);
        sendPostJson(basePzmockPaperSubmitUrl, params, new PaperSubmitCallback(PaperActivity.this, PaperActivity.this, paperType, paperId));
    }

    /**
     * 更换背景并保留原有内边距
     *
     * @param view       需要更换背景的元素
     * @param resourceId 新背景的资源
     */
    private void setBackgroundKeepPadding(View view, int resourceId) {
        int paddingBottom = view.getPaddingBottom();
        int paddingTop = view.getPaddingTop();
        int paddingRight = view.getPaddingRight();
        int paddingLeft = view.getPaddingLeft();
        view.setBackgroundResource(resourceId);
        view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    /**
     * Shows the one-based position and the total and moves the grid selection. setQuestionIndex
     * also writes currentIndex.
     */
    public void updateQuestionPosition(int current, int total) {
        //设置索引和总体数
        setQuestionIndex(current);
        setQuestionTotal(total);
        questionAdapter.setSelectedPosition(current);
        questionAdapter.notifyDataSetChanged();
    }

    private void setQuestionTotal(int total) {
        this.questionTotal = total;
        totalView.setText(total + "");
    }

    /**
     * The label is one-based, so index 0 shows "1".
     */
    private void setQuestionIndex(int index) {
        this.currentIndex = index;
        indexView.setText((index + 1) + "");
    }

    /**
     * In quiz mode leaving needs confirmation. Other modes use the default back behaviour.
     */
    @Override
    public void onBackPressed() {
        if (paperAction == 1) {
            showConfirm(R.string.warning_title, R.string.mock_quiz_confirm, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                    com.lantador.activityoptions.TransitionCompat.finishAfterTransition(PaperActivity.this);
                }
            });
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The player is created after the base class has run, and playAsset and toggleVoice both
        // depend on it.
        super.onCreate(savedInstanceState);
        initMediaPlayer();
    }

    /**
     * 初始化
     */
    private void initMediaPlayer() {
        // Reuses an existing player. reset puts either one into the idle state so a data source
        // can be set.
        if (voicePlayer == null) {
            voicePlayer = new MediaPlayer();
        }
        voicePlayer.reset();
    }

    /**
     * Playback position saved when a call starts. 0 means there is nothing to resume.
     */
    int resumePosition;
    /**
     * Starts true, and onPause overwrites it with the player's actual state. onResume restarts
     * playback only if it was playing.
     */
    private boolean wasPlaying = true;

    @Override
    public void onPause() {
        // The assignment inside the condition records whether the player was playing at pause
        // time. It only happens when the player exists.
        if (voicePlayer != null && (wasPlaying = voicePlayer.isPlaying())) {
            wasPlaying = true;
            voicePlayer.pause();
        }
        super.onPause();
    }

    /**
     * Status 0 pauses playing audio and remembers the position. Status 1 seeks back and resumes
     * only if a position above 0 was saved, then clears it so a second status 1 does nothing.
     */
    @Subscribe
    public void onPhoneStateChange(PhoneMessage message) {
        //打电话的时候
        if (message.getStatus() == 0) {
            if (voicePlayer != null && voicePlayer.isPlaying()) {
                resumePosition = voicePlayer.getCurrentPosition();
                voicePlayer.pause();
            }
        }
        if (1 == message.getStatus()) {
            //打完电话,或者拒绝
            if (voicePlayer != null) {
                if (resumePosition > 0) {
                    voicePlayer.seekTo(resumePosition);
                    voicePlayer.start();
                    resumePosition = 0;
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes only if audio was playing when the screen was paused.
        if (voicePlayer != null && wasPlaying) {
            voicePlayer.start();
        }
    }

    /**
     * Static, so it keeps only the explicit activity reference. A type-2 paper gets a one-button
     * dialog. A type-1 paper gets two choices: close, or view the transcript. Any other type shows
     * nothing.
     */
    private static class PaperSubmitCallback extends BaseResponseListener {
        final int paperType;
        final int paperId;
        final PaperActivity paperActivity;

        PaperSubmitCallback(PaperActivity paperActivity, BaseActivity activity, int paperType, int paperId) {
            super(activity);
            this.paperActivity = paperActivity;
            this.paperType = paperType;
            this.paperId = paperId;
        }

        @Override
        protected void processResponse(String response) {
            if (2 == paperType) {
                paperActivity.showDialog(R.string.warning_title, R.string.quiz_show_congratulations, new DismissFinishListener(this));
            } else if (1 == paperType) {
                paperActivity.showConfirm(R.string.warning_title, R.string.mock_show_congratulations, R.string.mock_show_confirm, R.string.mock_show_transcript, new ConfirmFinishListener(this), new ShowResultListener(this));
            }
        }
    }

    /**
     * Announces the paper type on the default EventBus so list screens can refresh their status.
     */
    public void postMockUpdate(int paperType) {
        MockUpdateMessage msg = new MockUpdateMessage();
        msg.setPaperType(paperType);
        EventBus.getDefault().post(msg);
    }

    /**
     * Closes the screen and announces the update. It is used by the type-2 dialog.
     */
    private static class DismissFinishListener implements View.OnClickListener {
        final PaperSubmitCallback callback;

        public DismissFinishListener(PaperSubmitCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onClick(View view) {
            callback.paperActivity.finish();
            callback.paperActivity.postMockUpdate(callback.paperType);
        }
    }

    /**
     * Confirm choice on the type-1 dialog: closes the screen and announces the update.
     */
    private static class ConfirmFinishListener implements View.OnClickListener {
        final PaperSubmitCallback callback;

        public ConfirmFinishListener(PaperSubmitCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onClick(View view) {
            callback.paperActivity.finish();
            callback.paperActivity.postMockUpdate(callback.paperType);
        }
    }

    /**
     * Closes this screen, opens the result screen for the same paperId, and announces the update.
     */
    private static class ShowResultListener implements View.OnClickListener {
        final PaperSubmitCallback callback;

        ShowResultListener(PaperSubmitCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onClick(View view) {
            callback.paperActivity.finish();
            //查看结果
            Intent intent = new Intent(callback.paperActivity, MockResultActivity.class);
            intent.putExtra("paperId", callback.paperId);
            callback.paperActivity.gotoActivity(intent);
            //通知列表更新状态
            callback.paperActivity.postMockUpdate(callback.paperType);
        }
    }
}
