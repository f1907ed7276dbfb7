/*
 * Runs a practice session over a list of questions in one of two modes set by the practice-type
 * extra: type 1 works through a subject's questions, and type 2 runs a book challenge at a level
 * chosen in the level-up popup. At start it fetches the before-level-up info and, for subjects,
 * the question list. It then shows one dot indicator per question and loads questions by id
 * through loadPractice; the 1-based curIndex ties together the dot, the list entry and the counter
 * text. The check button's tag moves each question from submit to next to show-result. Finishing
 * fetches the after-level-up result on a worker thread, posts the new status on EventBus and
 * passes the result to messageHandler, which opens the matching LevelUpPopup page.
 */
package com.valleto.classes.valleto.activity.v2;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.TextViewCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.reflect.TypeToken;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.api.ApiUrls;
import com.valleto.classes.valleto.common.BaseResponseListener;
import com.valleto.classes.valleto.model.BaseResponse;
import com.valleto.classes.valleto.model.event.v2.V2ChallengeStatusUpdateMessage;
import com.valleto.classes.valleto.model.event.v2.V2SubjectStatusUpdateMessage;
import com.valleto.classes.valleto.model.v2.V2ChallenageLevelUpResult;
import com.valleto.classes.valleto.model.v2.V2ChallengeLevelUp;
import com.valleto.classes.valleto.model.v2.V2Practices;
import com.valleto.classes.valleto.model.v2.V2PracticesQuestionList;
import com.valleto.classes.valleto.model.v2.V2QuestionStatus;
import com.valleto.classes.valleto.model.v2.V2SubjectLevelup;
import com.valleto.classes.valleto.model.v2.V2SubjectLevelupResult;
import com.valleto.classes.valleto.popup.LevelUpPopup;
import com.valleto.classes.valleto.popup.PracticeSettingPopup;
import com.valleto.classes.valleto.utils.AppLog;
import com.valleto.classes.valleto.utils.AppUtils;
import com.valleto.classes.valleto.utils.DensityUtils;
import com.valleto.classes.valleto.utils.GsonUtils;
import com.valleto.classes.valleto.utils.ToastUtils;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class PracticeDetailSubjectActivity extends BasePracticeDetailActivity {

    /**
     * Message codes for messageHandler, each opening one LevelUpPopup page: code 1 opens page 1,
     * code 2 page 2, code 3 page 3 and code 4 page 5. The before-level-up loaders send the odd
     * codes and the after-level-up loaders send the even ones.
     */
    private final static int MSG_SUBJECT_LEVEL_UP = 1;
    private final static int MSG_SUBJECT_LEVEL_UP_RESULT = 2;
    private final static int MSG_CHALLENGE_LEVEL_UP = 3;
    private final static int MSG_CHALLENGE_LEVEL_UP_RESULT = 4;
    private LinearLayout indicatorLayout;
    private View checkView;
    private View practiceContentView;
    TextView checkButton;
    private TextView backButton3;
    private TextView noteButton;
    TextView questionCountText;
    int courseId;
    private int bookId;
    private int readingId;
    private int subjectId;
    private String subjectName;
    private int bulletId;
    int practiceType;
    /**
     * 1-based position of the current question: the list entry and the indicator child are both at
     * curIndex - 1, and the counter shows curIndex/size. Example: curIndex 3 of 10 reads
     * questionList.get(2) and shows 3/10.
     */
    int curIndex = 0;
    /**
     * Set true by a check-button click on a question; while it is true, onBackPressed runs the
     * finish flow instead of just closing.
     */
    boolean answered;
    private TextView toolbarTitle;
    private FloatingActionButton askQuestionButton;
    /**
     * Questions of the running session, replaced by each subject or challenge load; each entry
     * also holds the local status (0 not answered, 1 right, -1 wrong) that the indicators draw.
     */
    List<V2PracticesQuestionList> questionList;
    /**
     * One LevelUpPopup reused for every level-up page; initView creates it before any loader can
     * post to messageHandler.
     */
    private LevelUpPopup resultDialog;
    private Runnable pendingRunnable;
    private Handler handler = new Handler();
    /**
     * Receives the level-up payloads posted from the loader threads. Each code opens a different
     * LevelUpPopup page (1, 2, 3 or 5) sized to the content view's current height. While the screen
     * is open, the progress panel is hidden after any message, including unknown codes.
     */
    public Handler messageHandler = new Handler() {
        public void handleMessage(Message message) {
            // A reply that arrives once the screen is left opens no popup on its closing window.
            if (isFinishing()) {
                return;
            }
            switch (message.what) {
                case MSG_SUBJECT_LEVEL_UP:
                    final V2SubjectLevelup subjectLevelUp = (V2SubjectLevelup) message.obj;
                    PracticeDetailSubjectActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The height is read when this runnable runs, so the popup matches the
                            // content area as it is laid out at that moment.
                            View contentView = getWindow().getDecorView().findViewById(android.R.id.content);
                            int height = contentView.getHeight();
                            resultDialog.showPage(1, subjectLevelUp, null, null, null, null);
                            showPopupWindowWithHeight(resultDialog, contentView, false, height);
                        }
                    });
                    break;
                case MSG_SUBJECT_LEVEL_UP_RESULT:
                    final V2SubjectLevelupResult subjectResult = (V2SubjectLevelupResult) message.obj;
                    PracticeDetailSubjectActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            View contentView = getWindow().getDecorView().findViewById(android.R.id.content);
                            int height = contentView.getHeight();
                            resultDialog.showPage(2, null, subjectResult, null, null, null);
                            showPopupWindowWithHeight(resultDialog, contentView, false, height);
                        }
                    });
                    break;
                case MSG_CHALLENGE_LEVEL_UP:
                    final V2ChallengeLevelUp challengeLevelUp = (V2ChallengeLevelUp) message.obj;
                    PracticeDetailSubjectActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            View contentView = getWindow().getDecorView().findViewById(android.R.id.content);
                            int height = contentView.getHeight();
                            resultDialog.showPage(3, null, null, challengeLevelUp, null, null);
                            showPopupWindowWithHeight(resultDialog, contentView, false, height);
                        }
                    });
                    break;
                case MSG_CHALLENGE_LEVEL_UP_RESULT:
                    final V2ChallenageLevelUpResult result = (V2ChallenageLevelUpResult) message.obj;
                    PracticeDetailSubjectActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            View contentView = getWindow().getDecorView().findViewById(android.R.id.content);
                            int height = contentView.getHeight();
                            resultDialog.showPage(5, null, null, null, result, null);
                            showPopupWindowWithHeight(resultDialog, contentView, false, height);
                        }
                    });
                    break;
            }
            hideProgressBarPanel();
            super.handleMessage(message);
        }
    };
    /**
     * Set only by the popup's quit callback; makes the next onBackPressed close with RESULT_OK and
     * the bullet id once an answer was given.
     */
    private boolean exitRequested = false;
    private PopupWindow tipPopup;

    /**
     * Centers the dot's text and applies the shared question-status text style; addIndicator calls
     * it for every new dot.
     */
    private void applyIndicatorStyle(TextView lbl) {
        lbl.setGravity(Gravity.CENTER);
        TextViewCompat.setTextAppearance(lbl, R.style.V2PzQuestionStatusStyle);
    }

    /**
     * Starts the after-level-up request for the current mode: type 1 uses subjectId and type 2
     * uses bookId through loadChallengeLevelUp, while any other type does nothing. The result
     * comes back to messageHandler as code 2 or code 4.
     */
    final void finishPractice() {
        if (1 == practiceType) {
            loadSubjectLevelUp(subjectId);
        } else if (2 == practiceType) {
            loadChallengeLevelUp();
        }
    }

    /**
     * Shows the tip layout in a gray wrapper as a focusable popup centered above the anchor.
     * measure(0, 0) passes an unspecified spec, so the content reports its natural size. Example:
     * an anchor at x 100 and y 500 with width 60, and a popup 200 wide and 80 high, place the
     * popup at x 100 + 30 - 100 = 30 and y 500 - 80 = 420.
     */
    private void showTipPopup(View anchorView) {
        View popContentView;
        RelativeLayout contentLayout = new RelativeLayout(this);
        contentLayout.setBackgroundColor(Color.GRAY);
        popContentView = LayoutInflater.from(this).inflate(R.layout.v2_pop_practice_tip, null);
        contentLayout.addView(popContentView);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        tipPopup = new PopupWindow(contentLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tipPopup.setFocusable(true);
        tipPopup.setOutsideTouchable(true);
        // The popup gets a non-null background drawable so that outside touches can dismiss it on
        // older platform versions.
        tipPopup.setBackgroundDrawable(new BitmapDrawable());
        popContentView.measure(0, 0);
        int width = popContentView.getMeasuredWidth();
        int height = popContentView.getMeasuredHeight();
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        tipPopup.showAtLocation(anchorView, Gravity.NO_GRAVITY, (location[0] + anchorView.getWidth() / 2) - width / 2, location[1] - height);
    }

    /**
     * Appends one 8 dp square dot with 3 dp margins to indicatorLayout, tagged with its index as a
     * string and drawn in the not-started style. Dots must be added in question order so that
     * child i matches questionList.get(i).
     */
    private void addIndicator(final int i) {
        TextView lbl = new TextView(this);
        lbl.setTag("" + i);
        int width = DensityUtils.dpToPx(8.0F);
        lbl.setHeight(width);
        lbl.setWidth(width);
        int margin = DensityUtils.dpToPx(3.0F);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(margin, margin, margin, margin);
        params.gravity = Gravity.CENTER_VERTICAL;
        lbl.setLayoutParams(params);
        applyIndicatorStyle(lbl);
        lbl.setBackground(getResources().getDrawable(R.drawable.v2_question_not_start_bg));
        indicatorLayout.addView(lbl);
    }

    /**
     * Fetches the challenge questions for a book at the chosen level, rebuilds the indicators and
     * loads the starting question. An empty or null list only shows a failure toast and hides the
     * progress panel. Level 0 resumes at the first question flagged current, and any other level
     * starts at question 1.
     */
    private void loadChallengeQuestions(int bookId, final int level) {
        showProgressBarPanel("挑战试题加载中...");
        String url = ApiUrls.buildChallengeDetailUrl(bookId, level);
        sendGetRequest(url, new BaseResponseListener(this) {
            @Override
            protected void processResponse(String response) {
                Type type = new TypeToken<BaseResponse<List<V2PracticesQuestionList>>>() {
                }.getType();
                BaseResponse resp = (BaseResponse) GsonUtils.fromJsonStringType(response, type);
                questionList = (List<V2PracticesQuestionList>) resp.getData();
                if (questionList == null || questionList.isEmpty()) {
                    ToastUtils.showToast("取得题目失败！");
                    hideProgressBarPanel();
                } else {
                    resetIndicators();
                    curIndex = 1;
                    // Example: flags false, false, true, false move curIndex from 1 to 2 to 3 and
                    // then break, so questionList.get(2) is loaded and dot 3 is highlighted. With
                    // no flag set the loop ends at size + 1, here 5, which the next step clamps to
                    // 4.
                    if (level == 0) {
                        // start at the first question marked as current
                        for (V2PracticesQuestionList qus : questionList) {
                            if (!qus.isCurrent()) {
                                curIndex++;
                            } else {
                                break;
                            }
                        }
                        // with none marked current, every question is answered: resume at the last
                        curIndex = Math.min(curIndex, questionList.size());
                    }
                    resultDialog.setQuestionCount(questionList);
                    hideProgressBarPanel();
                    loadPractice(courseId, questionList.get(curIndex - 1).getQuestionId(), practiceType);
                    markIndicatorStarted(curIndex);
                    refreshIndicators();
                }
            }
        });
    }

    /**
     * Requests the challenge result after the session on a new thread. When data is present it
     * first posts the book's pass flag, total points and current color on EventBus. It then sends
     * code 4 with the data in every case, so popup page 5 can receive null.
     */
    private void loadChallengeLevelUp() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String ops = ApiUrls.buildChallengeAfterUrl(bookId);
                sendGetRequest(ops, new BaseResponseListener(PracticeDetailSubjectActivity.this) {
                    @Override
                    protected void processResponse(String response) {
                        Type type = new TypeToken<BaseResponse<V2ChallenageLevelUpResult>>() {
                        }.getType();
                        BaseResponse res = (BaseResponse) GsonUtils.fromJsonStringType(response, type);
                        Message msg = new Message();
                        msg.what = MSG_CHALLENGE_LEVEL_UP_RESULT;
                        final V2ChallenageLevelUpResult data = (V2ChallenageLevelUpResult) res.getData();
                        if (data != null) {
                            int totalPoint = data.getBookTotalPoints();
                            int point = data.getCurrentColor();
                            postChallengeStatus(bookId, data.isChallengeResult(), totalPoint, point);
                        }
                        msg.obj = data;
                        messageHandler.sendMessage(msg);
                    }
                });
            }
        }).start();
    }

    /**
     * Requests the before-challenge info for the book on a new thread and sends it as code 3,
     * which opens popup page 3. Challenge mode loads no questions until the popup's
     * onChallengeChoice callback names a level.
     */
    private void loadChallengeResult(final int bookId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String ops = ApiUrls.buildChallengeBeforeUrl(bookId);
                sendGetRequest(ops, new BaseResponseListener(PracticeDetailSubjectActivity.this) {
                    @Override
                    protected void processResponse(String response) {
                        Type type = new TypeToken<BaseResponse<V2ChallengeLevelUp>>() {
                        }.getType();
                        BaseResponse res = (BaseResponse) GsonUtils.fromJsonStringType(response, type);
                        Message msg = new Message();
                        msg.what = MSG_CHALLENGE_LEVEL_UP;
                        msg.obj = res.getData();
                        messageHandler.sendMessage(msg);
                    }
                });
            }
        }).start();
    }

    /**
     * Requests the subject's after-practice result on a new thread, posts it through
     * postSubjectStatus and then sends it as code 2 for popup page 2. postSubjectStatus reads
     * getAfterSubject() from the result, so the response data must be present.
     */
    private void loadSubjectLevelUp(final int subjectId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String ops = ApiUrls.buildSubjectAfterUrl(subjectId);
                sendGetRequest(ops, new BaseResponseListener(PracticeDetailSubjectActivity.this) {
                    @Override
                    protected void processResponse(String response) {
                        Type type = new TypeToken<BaseResponse<V2SubjectLevelupResult>>() {
                        }.getType();
                        BaseResponse res = (BaseResponse) GsonUtils.fromJsonStringType(response, type);
                        Message msg = new Message();
                        msg.what = MSG_SUBJECT_LEVEL_UP_RESULT;
                        msg.obj = res.getData();
                        V2SubjectLevelupResult result=(V2SubjectLevelupResult)res.getData();
                        postSubjectStatus(subjectId,result);
                        messageHandler.sendMessage(msg);
                    }
                });
            }
        }).start();
    }

    /**
     * Requests the subject's before-practice level info on a new thread and sends it as code 1,
     * which opens popup page 1. initView starts this request together with loadSubjectQuestions,
     * so the two run independently.
     */
    private void loadSubjectLevelUpInfo(final int subjectId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String ops = ApiUrls.buildSubjectBeforeUrl(subjectId);
                sendGetRequest(ops, new BaseResponseListener(PracticeDetailSubjectActivity.this) {
                    @Override
                    protected void processResponse(String response) {
                        Type type = new TypeToken<BaseResponse<V2SubjectLevelup>>() {
                        }.getType();
                        BaseResponse res = (BaseResponse) GsonUtils.fromJsonStringType(response, type);
                        Message msg = new Message();
                        msg.what = MSG_SUBJECT_LEVEL_UP;
                        msg.obj = res.getData();
                        messageHandler.sendMessage(msg);
                    }
                });
            }
        }).start();
    }

    /**
     * Replaces questionList with the subject's questions, rebuilds one not-started dot per
     * question and highlights the first, but loads no question itself. In subject mode the first
     * question is loaded by the popup's onStart or onTryAgain callback. resetIndicators needs a
     * non-null list here.
     */
    private void loadSubjectQuestions(int subjectId) {
        String url = ApiUrls.buildSubjectUrl(subjectId);
        sendGetRequest(url, new BaseResponseListener(this) {
            @Override
            protected void processResponse(String response) {
                Type type = new TypeToken<BaseResponse<List<V2PracticesQuestionList>>>() {
                }.getType();
                BaseResponse resp = (BaseResponse) GsonUtils.fromJsonStringType(response, type);
                questionList = (List<V2PracticesQuestionList>) resp.getData();
                resetIndicators();
                curIndex = 1;
                markIndicatorStarted(curIndex);
                resultDialog.setQuestionCount(questionList);
            }
        });
    }

    /**
     * Pre-increments curIndex, highlights the new dot, loads that question and updates the
     * counter. Example: at 2 of 5, curIndex becomes 3, questionList.get(2) is loaded and the
     * counter shows 3/5. It is reached only through the "go" tag, which is set only when curIndex
     * differs from the list size.
     */
    final void nextQuestion() {
        markIndicatorStarted(++curIndex);
        AppLog.logInfo("===================", "curIndex == " + curIndex + " , getQuestionId =  " + questionList.get(curIndex - 1).getQuestionId());
        loadPractice(courseId, questionList.get(curIndex - 1).getQuestionId(), practiceType);
        questionCountText.setText(curIndex + "/" + questionList.size());
    }

    /**
     * Opens the note screen for the loaded practice, using its question and group ids together
     * with the course id.
     */
    private void onNoteClick() {
        int questionId = practices.getQuestionId();
        int groupId = practices.getGroupId();
        openQuestionNote(courseId, questionId, groupId);
    }

    /**
     * Creates the shared LevelUpPopup with a type derived from practiceType: 1 gives 1, 2 gives 3
     * and anything else gives 0. The listener below decides what happens after each popup page.
     */
    private void initResultDialog() {
        int resultType = 0;
        if (1 == practiceType) {
            resultType = 1;
        } else if (2 == practiceType) {
            resultType = 3;
        }
        resultDialog = new LevelUpPopup(this, new LevelUpPopup.LevelUpListener() {
            @Override
            public void onPageReady() {
            }

            @Override
            public void onTryAgain() {
                // Resets the session to question 1: clears answered, requests the subject list
                // again, rebuilds the dots and loads the first question of the list held at this
                // moment.
                resultDialog.dismiss();
                answered = false;
                loadSubjectQuestions(subjectId);
                curIndex = 1;
                resetIndicators();
                refreshIndicators();
                loadPractice(courseId, questionList.get(curIndex - 1).getQuestionId(), practiceType);
                markIndicatorStarted(curIndex);
            }

            @Override
            public void onStart() {
                // Dismisses the popup and loads question 1 of the list already fetched,
                // highlighting its dot; unlike onTryAgain it keeps the indicator states.
                resultDialog.dismiss();
                curIndex = 1;
                loadPractice(courseId, questionList.get(curIndex - 1).getQuestionId(), practiceType);
                markIndicatorStarted(curIndex);
            }

            @Override
            public void onQuit() {
                // The flag is set before onBackPressed runs, so that call closes with the bullet
                // id when answered is true; when answered is false it just closes.
                exitRequested = true;
                onBackPressed();
            }

            @Override
            public void onChallengeChoice(int choice) {
                // The chosen value becomes the challenge level, and level 0 resumes at the first
                // question flagged current.
                resultDialog.dismiss();
                loadChallengeQuestions(bookId, choice);
            }

            @Override
            public void onCourseLevelUp() {
                // Both level-up callbacks play the same sound.
                playSound("LevelUpMaster");
            }

            @Override
            public void onBookLevelUp() {
                playSound("LevelUpMaster");
            }
        }, resultType);
    }

    /**
     * Redraws each dot from its question's local status: 0 is not started, 1 is right and -1 is
     * wrong, and any other value keeps the current background. Every dot goes back to 8 dp, which
     * undoes the 14 dp highlight from markIndicatorStarted, and the counter is rewritten.
     * indicatorLayout needs at least as many children as questionList has entries, which
     * resetIndicators provides.
     */
    final void refreshIndicators() {
        int len = questionList.size() - 1;
        for (int i = 0; i <= len; i++) {
            TextView lbl = (TextView) indicatorLayout.getChildAt(i);
            int width = DensityUtils.dpToPx(8.0F);
            lbl.setHeight(width);
            lbl.setWidth(width);
            V2PracticesQuestionList qus = questionList.get(i);
            if (qus.getLocalQuestionStatus() == 0) {
                lbl.setBackgroundResource(R.drawable.v2_question_not_start_bg);
            } else if (1 == qus.getLocalQuestionStatus()) {
                lbl.setBackgroundResource(R.drawable.v2_question_right_bg);
            } else if (-1 == qus.getLocalQuestionStatus()) {
                lbl.setBackgroundResource(R.drawable.v2_question_wrong_bg);
            }
            lbl.invalidate();
        }
        questionCountText.setText(curIndex + "/" + questionList.size());
    }

    /**
     * Removes all dots, sets every local status to 0 and adds one fresh dot per question, so an
     * empty list leaves no dots. It must run after questionList is replaced and before any code
     * indexes dots by curIndex.
     */
    private void resetIndicators() {
        int len = questionList.size() - 1;
        indicatorLayout.removeAllViews();
        for (int i = 0; i <= len; i++) {
            questionList.get(i).setLocalQuestionStatus(0);
            addIndicator(i);
        }
    }

    /**
     * Saves the challenge and, once the server replies, returns RESULT_OK with bulletId to the
     * caller and closes, the same result that the quit path in onBackPressed sets.
     */
    private void saveChallenge() {
        try {
            sendGetRequest("https://learning.example/api/nuxt/app/challenge/save", new BaseResponseListener(this) {
                @Override
                protected void processResponse(String response) {
                    AppLog.logInfo("保存挑战成功！");
                    Intent intent = new Intent();
                    intent.putExtra("bulletId", bulletId);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Packs the book id, the pass flag, the total points and the point value, stored as the
     * current color, into one status message and posts it on the default EventBus.
     */
    private void postChallengeStatus(int bookId, boolean result, int totalPoint, int point) {
        V2ChallengeStatusUpdateMessage msg = new V2ChallengeStatusUpdateMessage();
        msg.setBookId(bookId);
        msg.setPassed(result);
        msg.setCurrentColor(point);
        msg.setBookTotalPoints(totalPoint);
        EventBus.getDefault().post(msg);
    }

    /**
     * Copies the after-practice subject points and reach level, the book level-up flag, target,
     * current and total points, and the color, points and division level into one message, then
     * posts it on the default EventBus. readingId comes from the launching intent, and both result
     * and its after-subject must be non-null.
     */
    final void postSubjectStatus(int subjectId,V2SubjectLevelupResult result) {
        int reachLevel=result.getAfterSubject().getPointsReachLevel();
        V2SubjectStatusUpdateMessage msg = new V2SubjectStatusUpdateMessage();
        msg.setReadingId(readingId);
        msg.setSubjectId(subjectId);
        msg.setCurrentPoint(result.getAfterSubject().getCurrentPoints());
        msg.setBookLevelUp(result.isBookLevelUp());
        msg.setBookLevelUpTo(result.getBookLevelUpTo());
        msg.setBookCurrentPoint(result.getBookCurrentPoints());
        msg.setBookTotolPoint(result.getBookTotalPoints());
        msg.setCurrentColor(result.getCurrentColor());
        msg.setPoints(result.getPoints());
        msg.setReachLevel(reachLevel);
        msg.setDivisionLevel(result.getDivisionLevel());
        EventBus.getDefault().post(msg);
    }

    /**
     * Highlights the dot for a 1-based index by growing it to 14 dp with the started background;
     * for example, index 1 targets child 0. The work goes through runOnUiThread, so a response
     * callback can call it. The question's local status is not changed, so the next
     * refreshIndicators restores the status look.
     */
    private void markIndicatorStarted(final int index) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView lbl = (TextView) indicatorLayout.getChildAt(index - 1);
                int width = DensityUtils.dpToPx(14.0F);
                lbl.setHeight(width);
                lbl.setWidth(width);
                lbl.setBackgroundResource(R.drawable.v2_question_start_bg);
                lbl.invalidate();
                indicatorLayout.invalidate();
            }
        });
    }

    @Override
    protected void onViewClicked(final int viewId) {
        final V2Practices practice = practices;
        switch (viewId) {
            case R.id.tv_back:
                if (AppUtils.isFastClick()) {
                    return;
                }
                onBackPressed();
                break;
            case R.id.tv_favorite:
                onFavoriteClick();
                break;
            case R.id.tv_report_issue:
                int questionId = practice.getQuestionId();
                openFeedback(questionId);
                break;
            case R.id.tv_note:
                onNoteClick();
                break;
            case R.id.fab_ask_question:
                openQaForPractice(practice, -1, 1);
                break;
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.v2_activity_practice_details_subject;
    }

    @Override
    protected void initView() {
        answered = false;
        indicatorLayout = (LinearLayout) findViewById2(R.id.v_indicator);
        checkView = findViewById2(R.id.v_check);
        practiceContentView = findViewById2(R.id.v_practice_content);
        toolbarTitle = (TextView) findViewById2(R.id.tv_toolbar_title);
        checkButton = (TextView) findViewById2(R.id.tv_check);
        backButton3 = (TextView) findViewById2(R.id.tv_back);
        questionCountText = (TextView) findViewById2(R.id.tv_question_count_text);
        webView = (WebView) findViewById2(R.id.web_practice_detail);
        favoriteView = (TextView) findViewById2(R.id.tv_favorite);
        questionCountView = (TextView) findViewById2(R.id.tv_report_issue);
        noteButton = (TextView) findViewById2(R.id.tv_note);
        askQuestionButton = (FloatingActionButton) findViewById2(R.id.fab_ask_question);
        courseId = getIntExtra2("courseId");
        bookId = getIntExtra2("bookId");
        readingId = getIntExtra2("readingId");
        subjectId = getIntExtra2("subjectId");
        practiceType = getIntExtra2("practice-type-key");
        subjectName = getStringExtra2("subjectName");
        bulletId = getIntExtra2("bulletId");
        toolbarTitle.setText(subjectName);
        initResultDialog();

        // Subject mode fetches the level info and the question list together. Challenge mode
        // fetches only the before-challenge info, and its questions follow the popup's level
        // choice.
        if (1 == practiceType) {
            loadSubjectLevelUpInfo(subjectId);//加载前的升级信息
            loadSubjectQuestions(subjectId);
        } else if (2 == practiceType) {
            loadChallengeResult(bookId);
        }
        settingButton = (ImageView) findViewById(R.id.tv_toolbar_setting);
        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopWindow(popupWindow, false);
            }
        });

        popupWindow = new PracticeSettingPopup(this, new PracticeSettingPopup.SettingListener() {
            @Override
            public void onFontChanged(String size) {
                // Calls the page's changeFontSize function in the WebView, passing the chosen size
                // in double quotes.
                webView.loadUrl("javascript:changeFontSize(\"" + size + "\");");
            }

            @Override
            public void onVoiceChanged(boolean turnOn) {
                PracticeDetailSubjectActivity.this.updateTurnOnVoice(turnOn);
            }
        }, false);

        setOnClickListeners(checkButton, favoriteView, questionCountView, backButton3, askQuestionButton, noteButton);
    }


    @Override
    protected void onShowQa() {
    }

    /**
     * Toggles the favorite mark of the loaded practice by sending the opposite of its current
     * marked flag together with its kind.
     */
    protected void onFavoriteClick() {
        int questionId = practices.getQuestionId();
        boolean marked = practices.isMarked();
        int ofKind = practices.get_type();
        markQuestion(courseId, questionId, !marked, ofKind);
    }

    @Override
    protected void onSubmitAnswer(String answer) {

    }

    @Override
    protected void onAnswerSelected(String answer) {
        if (questionList.get(curIndex - 1).getLocalQuestionStatus() == 0) {
            setButton(checkButton, true, "init", "提交");
        }
    }

    @Override
    public void onBackPressed() {
        if (!answered) {
            finish();
        } else {
            if (exitRequested) {
                Intent intent = new Intent();
                intent.putExtra("bulletId", bulletId);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                if (1 == practiceType) {
                    answered = false;
                    finishPractice();
                } else if (2 == practiceType) {
                    showChallengeConfirm(R.string.v2_challenge_title, R.string.v2_challenge_finish_message,
                            new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dlg, @NonNull DialogAction wh) {
                                    dlg.dismiss();
                                }
                            }, R.array.v2_challenge_finish_items, new MaterialDialog.ListCallback() {
                                @Override
                                public void onSelection(MaterialDialog materialDlg, View view, int which, CharSequence text) {
                                    switch (which) {
                                        case 0:
                                            saveChallenge();
                                            break;
                                        case 1:
                                            answered = false;
                                            finishPractice();
                                            break;
                                    }
                                }
                            });
                }
            }
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != resultDialog) {
            resultDialog.dismiss();
        }
        if (null != handler) {
            handler.removeCallbacksAndMessages(pendingRunnable);
        }
    }

    @Override
    protected void onPracticeLoaded(final V2Practices practice) {
        if ("QAS".equals(practice.getQuestionType())) {
            setButton(checkButton, true, "init", "查看答案");
            checkButton.setEnabled(true);
            checkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isFastClick drops taps that come too quickly, and the button stays disabled
                    // until the reply's setButton call passes true, so each step sends one
                    // submission.
                    if (!AppUtils.isFastClick()) {
                        answered = true;
                        checkButton.setEnabled(false);
                        final String tag = checkButton.getTag().toString();
                        final int questionId = practice.getQuestionId();
                        if ("init".equals(tag)) {
                            // A QAS question is not graded here: viewing the answer always posts
                            // status 1 and marks the dot right.
                            String questionUrl = ApiUrls.buildChallengeAnswerUrl(questionId, practiceType);
                            Map<String, Object> params = new HashMap<>();
                            params.put("courseId", courseId);
                            params.put("questionId", questionId);
                            params.put("questionStatus", 1);
                            params.put("answer", selectedAnswer);
                            sendPostJson(questionUrl, params, new BaseResponseListener(PracticeDetailSubjectActivity.this) {
                                @Override
                                protected void processResponse(String response) {
                                    Type type = new TypeToken<BaseResponse<V2QuestionStatus>>() {
                                    }.getType();
                                    BaseResponse resp = (BaseResponse) GsonUtils.fromJsonStringType(response, type);
                                    V2QuestionStatus status = (V2QuestionStatus) resp.getData();
                                    questionList.get(curIndex - 1).setLocalQuestionStatus(1);
                                    refreshIndicators();
                                    questionCountText.setText(curIndex + "/" + questionList.size());
                                    callShowAnswerQa();
                                    // On the last question the button switches to show-result, and
                                    // on any other question to go. Example: at 5 of 5 the next
                                    // click shows the results, and at 4 of 5 it moves to question
                                    // 5.
                                    if (curIndex == questionList.size()) {
                                        setButton(checkButton, true, "show-result", "查看结果");
                                    } else {
                                        setButton(checkButton, true, "go", "下一题");
                                    }
                                }
                            });
                        } else if ("go".equals(tag)) {
                            // 下一题
                            nextQuestion();
                        } else if ("show-result".equals(tag)) {
                            finishPractice();
                        }
                    }
                }
            });
        } else if ("OPS".equals(practice.getQuestionType())) {
            setButton(checkButton, false, "init", "提交");
            checkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!AppUtils.isFastClick()) {
                        answered = true;
                        checkButton.setEnabled(false);
                        final String tag = checkButton.getTag().toString();
                        final int status;
                        if ("init".equals(tag)) {
                            // The answer is graded locally by an exact string match against the
                            // practice's answer, and the dot is updated before the request goes
                            // out. The server receives the same 1 or -1 status.
                            status = selectedAnswer.equals(practice.getAnswer()) ? 1 : -1;
                            questionList.get(curIndex - 1).setLocalQuestionStatus(status);
                            refreshIndicators();
                            questionCountText.setText(curIndex + "/" + questionList.size());
                            String questionUrl = ApiUrls.buildChallengeAnswerUrl(practice.getQuestionId(), practiceType);
                            Map<String, Object> params = new HashMap<>();
                            params.put("courseId", courseId);
                            params.put("questionId", practice.getQuestionId());
                            params.put("questionStatus", status);
                            params.put("answer", selectedAnswer);
                            sendPostJson(questionUrl, params, new BaseResponseListener(PracticeDetailSubjectActivity.this) {
                                @Override
                                protected void processResponse(String response) {
                                    Type type = new TypeToken<BaseResponse<V2QuestionStatus>>() {
                                    }.getType();
                                    BaseResponse resp = (BaseResponse) GsonUtils.fromJsonStringType(response, type);
                                    V2QuestionStatus status = (V2QuestionStatus) resp.getData();
                                    // After the reply the correct answer is shown and the next
                                    // step is set; then a success or failure sound and banner are
                                    // chosen by the same string match.
                                    showAnswerOp2(selectedAnswer);
                                    if (curIndex == questionList.size()) {
                                        setButton(checkButton, true, "show-result", "查看结果");
                                    } else {
                                        setButton(checkButton, true, "go", "下一题");
                                    }
                                    if (selectedAnswer.equals(practice.getAnswer())) {
                                        playSound("S");
                                        showSuccess2(true);
                                    } else {
                                        playSound("F");
                                        showSuccess2(false);
                                    }
                                }
                            });
                        } else if ("go".equals(tag)) {
                            // 下一题
                            nextQuestion();
                        } else if ("show-result".equals(tag)) {
                            finishPractice();
                        }
                    }
                }
            });
        }
    }
}
