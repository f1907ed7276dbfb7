/*
 * Full-screen popup that walks a learner through level-up screens: native panels in one inflated
 * layout hold the buttons, while a WebView loads a local HTML page for each screen and reads its
 * data as JSON from a bridge object. showPage does all the switching. It stores the five model
 * objects it is given, hides every panel, then shows one panel, hands the matching model to the
 * bridge and loads the matching asset. Button handlers read the stored models to choose the next
 * page, either by calling showPage again with them or by reporting to the LevelUpListener.
 */
package com.valleto.classes.valleto.popup;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.model.v2.V2Book;
import com.valleto.classes.valleto.model.v2.V2BookLevelMaster;
import com.valleto.classes.valleto.model.v2.V2ChallenageLevelUpResult;
import com.valleto.classes.valleto.model.v2.V2ChallengeLevelUp;
import com.valleto.classes.valleto.model.v2.V2CommonResult;
import com.valleto.classes.valleto.model.v2.V2CourseLevelUp;
import com.valleto.classes.valleto.model.v2.V2PracticesQuestionList;
import com.valleto.classes.valleto.model.v2.V2SubjectLevelup;
import com.valleto.classes.valleto.model.v2.V2SubjectLevelupResult;
import com.valleto.classes.valleto.utils.GsonUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class LevelUpPopup extends PopupWindow {
    /**
     * The click handlers built in the constructor capture the constructor argument, not this
     * field, while showPage calls through this field. Reassigning it therefore redirects only the
     * book and course level-up callbacks.
     */
    public LevelUpListener listener;

    private View contentView;
    private WebView webView;
    private TextView questionCountText;
    private TextView startButton, backButton, tryAgainButton;

    /**
     * Width comes from the display metrics; height comes from getScreenHeight, which on API 17 and
     * above is the real full display height.
     */
    private int screenWidth, screenHeight;
    private LevelUpJsInterface jsInterface;
    private View startView, subjectEndView, challengeStartView, challengeFinishedView,
            levelUpEndView, commonListEndView;
    /**
     * These are the models passed to the last showPage call. The quit and finished handlers pass
     * them back into showPage so the next page gets the same data.
     */
    private V2SubjectLevelup subjectLevelUp;
    private V2SubjectLevelupResult subjectLevelUpResult;
    private V2ChallengeLevelUp challengeLevelUp;
    private V2ChallenageLevelUpResult challengeLevelUpResult;
    private V2CommonResult commonResult;
    private TextView subjectQuitButton, challengeStartButton, challengeContinueButton,
            challengeFinishedText, levelUpQuitButton, commonQuitButton;
    private TextView challengeContinueTipText;
    private int levelUpType;

    public LevelUpPopup(Context context, LevelUpListener listener, int levelUpType) {
        super(context);
        this.listener = listener;
        this.levelUpType = levelUpType;

        // Must run before setWidth and setHeight, which read the fields it fills.
        measureScreen(context);
        setWidth(screenWidth);
        setHeight(screenHeight);
        contentView = LayoutInflater.from(context).inflate(R.layout.v2_pop_practice_level_up, null);
        setContentView(contentView);

        startButton = ((TextView) contentView.findViewById(R.id.tv_start));
        questionCountText = ((TextView) contentView.findViewById(R.id.tv_question_count));
        backButton = ((TextView) contentView.findViewById(R.id.tv_back));
        startView = contentView.findViewById(R.id.v_start);
        subjectEndView = contentView.findViewById(R.id.v_subject_end);
        subjectQuitButton = ((TextView) contentView.findViewById(R.id.tv_subject_quit));
        tryAgainButton = ((TextView) contentView.findViewById(R.id.tv_try_again));
        challengeStartView = contentView.findViewById(R.id.v_challenge_start);
        challengeStartButton = ((TextView) contentView.findViewById(R.id.tv_challenge_start));
        challengeContinueButton = ((TextView) contentView.findViewById(R.id.tv_challenge_continue));
        challengeContinueTipText = ((TextView) contentView.findViewById(R.id.tv_challenge_continue_tip));
        // Start reports 1 and begins a fresh challenge. Continue reports 0 and is only visible
        // when showPage(3) finds an unsubmitted challenge.
        challengeStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onChallengeChoice(1);
            }
        });
        challengeContinueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onChallengeChoice(0);
            }
        });
        challengeFinishedView = contentView.findViewById(R.id.v_challenge_finished);
        challengeFinishedText = ((TextView) contentView.findViewById(R.id.tv_challenge_finished));
        levelUpEndView = contentView.findViewById(R.id.v_level_up_end);
        levelUpQuitButton = ((TextView) contentView.findViewById(R.id.tv_level_up_quit));
        commonListEndView = contentView.findViewById(R.id.v_common_list_end);
        commonQuitButton = ((TextView) contentView.findViewById(R.id.tv_common_quit));
        // Must run before any showPage call, since showPage uses both webView and jsInterface.
        initWebView();

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onStart();
            }
        });

        subjectQuitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This panel only appears on page 2, so the result read here is the one stored by
                // that call. A course level-up takes priority. A book level-up gets its own page
                // only when it reaches level 4; for example, a book level-up to 3 falls through to
                // onQuit.
                if (subjectLevelUpResult.isCourseLevelUp()) {
                    showPage(10, subjectLevelUp, subjectLevelUpResult, challengeLevelUp, challengeLevelUpResult, commonResult);
                } else if (subjectLevelUpResult.isBookLevelUp() && subjectLevelUpResult.getBookLevelUpTo() == 4) {
                    showPage(9, subjectLevelUp, subjectLevelUpResult, challengeLevelUp, challengeLevelUpResult, commonResult);
                } else {
                    listener.onQuit();
                }
            }
        });

        tryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onTryAgain();
            }
        });

        commonQuitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the course flag on the shared result object before moving on, so later
                // isCourseLevelUp checks on that object return false. Page 11 is shown with only
                // commonResult, which sets the other four stored models to null.
                if (commonResult.isCourseLevelUp()) {
                    commonResult.setCourseLevelUp(false);
                    showPage(10, subjectLevelUp, subjectLevelUpResult, challengeLevelUp, challengeLevelUpResult, commonResult);
                } else if (commonResult.hasBookLevelUp()) {
                    showPage(11, null, null, null, null, commonResult);
                } else {
                    listener.onQuit();
                }
            }
        });

        challengeFinishedText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same priority as the subject quit, but checks the challenge result for
                // null first and goes to onQuit when it is null.
                if (challengeLevelUpResult != null && challengeLevelUpResult.isCourseLevelUp()) {
                    showPage(10, subjectLevelUp, subjectLevelUpResult, challengeLevelUp, challengeLevelUpResult, commonResult);
                } else if (challengeLevelUpResult != null && challengeLevelUpResult.isBookLevelUp() && challengeLevelUpResult.getBookLevelUpTo() == 4) {
                    showPage(9, subjectLevelUp, subjectLevelUpResult, challengeLevelUp, challengeLevelUpResult, commonResult);
                } else {
                    listener.onQuit();
                }
            }
        });

        levelUpQuitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pages 9, 10 and 11 show this panel, so those pages end the flow here.
                listener.onQuit();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onQuit();
            }
        });

        // Focusable, together with a background and outside touches, lets the back key or a tap
        // outside dismiss the popup. The empty BitmapDrawable only serves as that background.
        setFocusable(true);
        setTouchable(true);
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(true);
    }

    private void measureScreen(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        screenWidth = outMetrics.widthPixels;
        // Uses getScreenHeight instead of outMetrics.heightPixels, so on API 17 and above the
        // popup spans the whole physical display.
        screenHeight = getScreenHeight(context);
    }

    /**
     * Chooses a method by API level. API 17 and above read the real metrics. API 14 to 16 call the
     * getRawHeight method reflectively and fall back to the getMetrics height if that fails. Below
     * API 14 neither branch runs and 0 is returned.
     */
    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int screenHeight = 0;
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= 17) {
            DisplayMetrics realDisplayMetrics = new DisplayMetrics();
            display.getRealMetrics(realDisplayMetrics);
            screenHeight = realDisplayMetrics.heightPixels;
        }
        else if (sdkInt >= 14) {
            try {
                Method mGetRawH = Display.class.getMethod("getRawHeight");
                screenHeight = (Integer) mGetRawH.invoke(display);
            }
            catch (Exception e) {
                DisplayMetrics dm = new DisplayMetrics();
                display.getMetrics(dm);
                screenHeight = dm.heightPixels;
            }
        }
        return screenHeight;
    }

    private void initWebView() {
        webView = ((WebView) contentView.findViewById(R.id.wv_levelup));
        WebSettings webSettings = webView.getSettings();
        // JavaScript must be on for the asset pages to call the bridge. The bridge is registered
        // here, before any page load, because an added interface is only visible to pages loaded
        // after it is added.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        jsInterface = new LevelUpJsInterface();
        webView.addJavascriptInterface(jsInterface, "levelUpJsInterface");
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
    }

    public void setQuestionCount(List<V2PracticesQuestionList> questions) {
        // Fills the existing Chinese template with the list size; for example, 12 questions give
        // 共12道题.
        questionCountText.setText("共" + questions.size() + "道题");
    }

    /**
     * @param type   1-科目升级开始页面   2-科目升级结果   3-组队闯关开始页面
     *               5-组队闯关结果   8-普通结果页面   9-书籍升级页面
     *               10-课程升级页面   11-普通卷书籍升级页面
     */
    public void showPage(int type, V2SubjectLevelup subjectLevelUp, V2SubjectLevelupResult subjectLevelupResult, V2ChallengeLevelUp challengeLevelUp, V2ChallenageLevelUpResult challengeLevelUpResult, V2CommonResult commonResult) {
        this.subjectLevelUp = subjectLevelUp;
        this.subjectLevelUpResult = subjectLevelupResult;
        this.challengeLevelUp = challengeLevelUp;
        this.challengeLevelUpResult = challengeLevelUpResult;
        this.commonResult = commonResult;
        // Every panel is hidden and the back button reset to visible first, so each call shows at
        // most one panel. A type not handled below, such as 4, 6 or 7, leaves every panel hidden,
        // back visible and the current web page still loaded.
        startView.setVisibility(View.GONE);
        subjectEndView.setVisibility(View.GONE);
        commonListEndView.setVisibility(View.GONE);
        challengeFinishedView.setVisibility(View.GONE);
        levelUpEndView.setVisibility(View.GONE);
        challengeStartView.setVisibility(View.GONE);
        backButton.setVisibility(View.VISIBLE);
        if (type == 1) {
            startView.setVisibility(View.VISIBLE);
            jsInterface.setSubjectLevelUp(subjectLevelUp);
            webView.loadUrl("file:///android_asset/v2_subject_levelup_start.html");
        }
        else if (type == 2) {
            subjectEndView.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.GONE);
            // Try again is offered only when the attempt produced neither a course nor a book
            // level-up.
            if (subjectLevelupResult.isCourseLevelUp() || subjectLevelupResult.isBookLevelUp()) {
                tryAgainButton.setVisibility(View.GONE);
            }
            else {
                tryAgainButton.setVisibility(View.VISIBLE);
            }
            jsInterface.setSubjectLevelUpResult(subjectLevelupResult);
            webView.loadUrl("file:///android_asset/v2_subject_levelup_end.html");
        }
        else if (type == 3) {
            challengeStartView.setVisibility(View.VISIBLE);
            // The continue button and its tip appear only when an unsubmitted challenge exists.
            // The start button's label always comes from the model.
            if (challengeLevelUp.isHaveUnSubmitChallenge()) {
                challengeContinueButton.setVisibility(View.VISIBLE);
                challengeContinueTipText.setVisibility(View.VISIBLE);
                challengeContinueTipText.setText(challengeLevelUp.getChallengeTipText());
            }
            else {
                challengeContinueButton.setVisibility(View.GONE);
                challengeContinueTipText.setVisibility(View.GONE);
            }
            challengeStartButton.setText(challengeLevelUp.getStartButtonText());
            webView.loadUrl("file:///android_asset/v2_challenge_start.html");
            jsInterface.setChallengeLevelUp(challengeLevelUp);
        }
        else if (type == 5) {
            challengeFinishedView.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.GONE);
            jsInterface.setChallengeLevelUpResult(challengeLevelUpResult);
            webView.loadUrl("file:///android_asset/v2_challenge_end.html");
        }
        else if (type == 8) {
            commonListEndView.setVisibility(View.VISIBLE);
            jsInterface.setCommonResult(commonResult);
            webView.loadUrl("file:///android_asset/v2_common_result.html");
        }
        else if (type == 11) {
            // Book level-up reached from a common result. Its data comes only from commonResult,
            // and the listener is told before the page loads.
            backButton.setVisibility(View.GONE);
            levelUpEndView.setVisibility(View.VISIBLE);
            jsInterface.setCommonResult(commonResult);
            listener.onBookLevelUp();
            webView.loadUrl("file:///android_asset/v2_common_book_level_up.html");
        }
        else if (type == 9) {
            levelUpEndView.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.GONE);
            // Fills the book master from whichever result is non-null. If both are set, the
            // challenge values overwrite icon, level and points, and the book id is only ever
            // taken from the challenge result. If neither is set, an empty master is sent. For
            // example, a subject result with currentColor 3 and 120 total points gives level 3 and
            // 120 points.
            V2BookLevelMaster bookLevelMaster = new V2BookLevelMaster();
            if (subjectLevelupResult != null) {
                int totalPoints = subjectLevelupResult.getBookTotalPoints();
                int currentColor = subjectLevelupResult.getCurrentColor();
                bookLevelMaster.setBookIcon(subjectLevelupResult.getBookIcon());
                bookLevelMaster.setBookLevel(currentColor);
                bookLevelMaster.setTotalPoints(totalPoints);
            }
            if (challengeLevelUpResult != null) {
                int totalPoints = challengeLevelUpResult.getBookTotalPoints();
                int currentColor = challengeLevelUpResult.getCurrentColor();
                bookLevelMaster.setBookId(challengeLevelUpResult.getBookId());
                bookLevelMaster.setBookIcon(challengeLevelUpResult.getBookIcon());
                bookLevelMaster.setBookLevel(currentColor);
                bookLevelMaster.setTotalPoints(totalPoints);
            }
            listener.onBookLevelUp();
            jsInterface.setBookLevelMaster(bookLevelMaster);
            webView.loadUrl("file:///android_asset/v2_book_level_up_master.html");
        }
        else if (type == 10) {
            levelUpEndView.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.GONE);
            // All non-null sources add to one book list, but levelUpTo is overwritten, so the last
            // non-null source in the order subject, common, challenge decides it. Every entry gets
            // that course level as its book level. Subject books flagged isOtherBook are skipped,
            // all common books count, and the challenge adds its single book. For example, a
            // subject result with levelUpTo 2 and books A, B and other-book C yields A and B at
            // level 2.
            V2CourseLevelUp courseLevelUp = new V2CourseLevelUp();
            List<V2BookLevelMaster> bookLevelMasterList = new ArrayList<>();
            if (subjectLevelupResult != null) {
                int courseLevelUpTo = subjectLevelupResult.getCourseLevelUpTo();
                courseLevelUp.setLevelUpTo(courseLevelUpTo);
                for (V2Book book: subjectLevelupResult.getBookList()) {
                    if (!book.isOtherBook()) {
                        V2BookLevelMaster temp = new V2BookLevelMaster();
                        temp.setBookId(book.getBookId());
                        temp.setBookLevel(courseLevelUpTo);
                        bookLevelMasterList.add(temp);
                    }
                }
                courseLevelUp.setBookLists(bookLevelMasterList);
            }
            if (commonResult != null) {
                int courseLevelUpTo = commonResult.getCourseLevelUpTo();
                courseLevelUp.setLevelUpTo(courseLevelUpTo);
                for (V2Book book: commonResult.getBookList()) {
                    V2BookLevelMaster temp = new V2BookLevelMaster();
                    temp.setBookId(book.getBookId());
                    temp.setBookLevel(courseLevelUpTo);
                    bookLevelMasterList.add(temp);
                }
                courseLevelUp.setBookLists(bookLevelMasterList);
            }
            if(challengeLevelUpResult != null) {
                int courseLevelUpTo = challengeLevelUpResult.getCourseLevelUpTo();
                courseLevelUp.setLevelUpTo(courseLevelUpTo);
                V2BookLevelMaster temp = new V2BookLevelMaster();
                temp.setBookId(challengeLevelUpResult.getBookId());
                temp.setBookLevel(courseLevelUpTo);
                bookLevelMasterList.add(temp);
                courseLevelUp.setBookLists(bookLevelMasterList);
            }
            // The listener is notified before the course page starts loading.
            listener.onCourseLevelUp();
            jsInterface.setCourseLevelUp(courseLevelUp);
            webView.loadUrl("file:///android_asset/v2_course_level_up.html");
        }
    }

    public class LevelUpJsInterface {
        private V2SubjectLevelup subjectLevelUp;
        private V2SubjectLevelupResult subjectLevelUpResult;
        private V2ChallengeLevelUp challengeLevelUp;
        private V2ChallenageLevelUpResult challengeLevelUpResult;
        private V2CommonResult commonResult;
        private V2CourseLevelUp courseLevelUp;
        private V2BookLevelMaster bookLevelMaster;

        public void setBookLevelMaster(V2BookLevelMaster bookLevelMaster) {
            this.bookLevelMaster = bookLevelMaster;
        }

        public void setChallengeLevelUpResult(V2ChallenageLevelUpResult challengeLevelUpResult) {
            this.challengeLevelUpResult = challengeLevelUpResult;
        }

        public void setChallengeLevelUp(V2ChallengeLevelUp challengeLevelUp) {
            this.challengeLevelUp = challengeLevelUp;
        }

        public void setCommonResult(V2CommonResult commonResult) {
            this.commonResult = commonResult;
        }

        public void setCourseLevelUp(V2CourseLevelUp courseLevelUp) {
            this.courseLevelUp = courseLevelUp;
        }

        public void setSubjectLevelUp(V2SubjectLevelup subjectLevelup) {
            this.subjectLevelUp = subjectLevelup;
        }

        public void setSubjectLevelUpResult(V2SubjectLevelupResult subjectLevelUpResult) {
            this.subjectLevelUpResult = subjectLevelUpResult;
        }

        @JavascriptInterface
        public String getChallengeLevelUp() {
            return GsonUtils.toJson(challengeLevelUp);
        }

        @JavascriptInterface
        public String getChallengeLevelUpResult() {
            return GsonUtils.toJson(challengeLevelUpResult);
        }

        @JavascriptInterface
        public String getSubjectLevelUp() {
            return GsonUtils.toJson(subjectLevelUp);
        }

        @JavascriptInterface
        public String getSubjectLevelUpResult() {
            return GsonUtils.toJson(subjectLevelUpResult);
        }

        @JavascriptInterface
        public String getV2BookLevelMaster() {
            return GsonUtils.toJson(bookLevelMaster);
        }

        @JavascriptInterface
        public String getV2CommonResult() {
            return GsonUtils.toJson(commonResult);
        }

        @JavascriptInterface
        public String getV2CourseLevelUp() {
            return GsonUtils.toJson(courseLevelUp);
        }
    }

    public interface LevelUpListener {

        /**
         * isStart is 1 from the start button and 0 from the continue button.
         */
        void onChallengeChoice(int isStart);

        /**
         * Raised by showPage for pages 9 and 11, before their page loads.
         */
        void onBookLevelUp();

        /**
         * Raised by the try-again button on the subject result page.
         */
        void onTryAgain();

        /**
         * Raised by showPage for page 10, before the course page loads.
         */
        void onCourseLevelUp();

        /**
         * 开始刷题
         */
        void onStart();

        void onPageReady();

        /**
         * 结束刷题
         */
        void onQuit();

    }
}
