/*
 * Shows a book's detail screen: a horizontally scrolling level bar with four level icons and three
 * progress bars, a grouped reading list, and a unit-test/challenge panel. initView binds the views
 * and starts loadBookDetail. That method sends a GET request from a new thread, caches the raw
 * JSON in preferences, parses a V2Book and posts it to handler, which stores it in the book field
 * and fills the level bar, readings, title and challenge info. EventBus messages, received between
 * onCreate and onDestroy, change the stored book in place and redraw the level bar. A level-up
 * below level 4 is saved and shown as a panel on the next onResume; a level-up to 4 reloads the
 * book. Clicks and events that read book need a load to have finished first.
 */
package com.valleto.classes.valleto.activity.v2;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.adapter.v2.ReadingGroupAdapter;
import com.valleto.classes.valleto.api.ApiUrls;
import com.valleto.classes.valleto.common.BaseResponseListener;
import com.valleto.classes.valleto.model.BaseResponse;
import com.valleto.classes.valleto.model.event.v2.V2ChallengeStatusUpdateMessage;
import com.valleto.classes.valleto.model.event.v2.V2SubjectStatusUpdateMessage;
import com.valleto.classes.valleto.model.event.v2.V2VideoStatusUpdateMessage;
import com.valleto.classes.valleto.model.v2.V2BaseBook;
import com.valleto.classes.valleto.model.v2.V2Book;
import com.valleto.classes.valleto.model.v2.V2BookLevel;
import com.valleto.classes.valleto.utils.AppUtils;
import com.valleto.classes.valleto.utils.DensityUtils;
import com.valleto.classes.valleto.utils.GsonUtils;
import com.valleto.classes.valleto.utils.PreferenceUtils;

import java.lang.reflect.Type;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class V2BookActivity extends V2BaseBookActivity {
  /**
   * The message code handler checks before treating msg.obj as a loaded V2Book.
   */
  private static final int MSG_LOAD_BOOK = 1;
  private TextView toolbarTitle, challengeHistoryButton, progressText, levelText1, levelText2, levelText3, levelText4, startChallengeButton;
  private HorizontalScrollView levelBarScroll;
  private RecyclerView readingList;
  private ImageView downloadIcon, levelUpIcon, challengeIcon, levelIcon1, levelIcon2, levelIcon3, levelIcon4;
  private ImageView levelUpCloseIcon;
  private TextView levelUpTitle, levelUpSubTitle;
  private ProgressBar levelProgress1, levelProgress2, levelProgress3;
  private LinearLayout levelContainer;
  private View unitTestView, levelUpView;
  private NestedScrollView scrollView;
  private int bookId;
  private String courseName;
  private ReadingGroupAdapter readingGroupAdapter;

  /**
   * Passes only the loaded book's id, so book must already be set.
   */
  private void openChallengeHistory() {
    Intent intent = new Intent(this, V2ChallengeHistoryActivity.class);
    Bundle bundle = new Bundle();
    bundle.putInt("bookId", book.getBookId());
    intent.putExtras(bundle);
    gotoActivity(intent);
  }

  /**
   * Starts the unit-test practice for this book, passing the course id, the book's id and name as
   * subjectName, and the fixed practice-type-key 2.
   */
  private void openPracticeDetail() {
    Intent intent = new Intent(this, PracticeDetailSubjectActivity.class);
    Bundle bundle = new Bundle();
    bundle.putInt("courseId", courseId);
    bundle.putInt("bookId", book.getBookId());
    bundle.putString("subjectName", book.getBookName());
    bundle.putInt("practice-type-key", 2);
    intent.putExtras(bundle);
    gotoActivity(intent);
  }

  /**
   * Carries the parsed book from the request thread to this handler so the views are updated here.
   * The progress panel is hidden for any message, whatever its code.
   */
  public Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      if (msg.what == MSG_LOAD_BOOK) {
        V2Book book = (V2Book) msg.obj;
        // The field is set before the refresh calls because later clicks, events and showLevelUp
        // read the field, not the message.
        V2BookActivity.this.book = book;
        updateLevelViews(V2BookActivity.this.book);
        readingGroupAdapter.setData(book.getReadingGroupList());
        toolbarTitle.setText(courseName);
        unitTestView.setVisibility(View.VISIBLE);
        updateChallengeInfo(V2BookActivity.this.book);
        hideProgressBarPanel();
      }
      hideProgressBarPanel();
      super.handleMessage(msg);
    }
  };

  /**
   * Sets a bar's progress from the level's rate, truncated to a whole percent: a rate of 0.456
   * gives 45.6, which becomes 45 of 100. The bar's width is the screen width minus 120dp; on a
   * 1080px-wide screen where dpToPx(120) is 360, that is 720px.
   */
  private void setupLevelBar(ProgressBar levelProgress, V2BookLevel level, V2Book book) {
    levelProgress.setMax(100);
    levelProgress.setProgress(Float.valueOf(level.getCurrentRate() * 100).intValue());
    levelProgress.setProgressDrawable(getResources().getDrawable(book.getDivisionLevelProgressRes()));

    DisplayMetrics metrics = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(metrics);

    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) levelProgress.getLayoutParams();
    layoutParams.width = metrics.widthPixels - DensityUtils.dpToPx(120.0F);
    levelProgress.setLayoutParams(layoutParams);
  }
  /**
   * Redraws the level bar from the book's points. An empty points list returns at once and leaves
   * the container as it was. Otherwise the first three entries are read, so at least three are
   * needed. Example: rates [1, 0.3, 0] colour icons 1 and 2, show icon 3 as empty, give icon 4 the
   * plain master image, and scroll to icon 2.
   */
  private void updateLevelViews(V2Book book) {
    List<V2BookLevel> bookLevels = book.getPoints();
    levelContainer = (LinearLayout) findViewById2(R.id.v_book_level);
    if(bookLevels.size() <= 0) {
      return;
    }
    levelContainer.setVisibility(View.VISIBLE);
    levelText1 = (TextView) findViewById2(R.id.tv_book_level1);
    levelText2 = (TextView) findViewById2(R.id.tv_book_level2);
    levelText3 = (TextView) findViewById2(R.id.tv_book_level3);
    levelText4 = (TextView) findViewById2(R.id.tv_book_level4);
    levelIcon1 = (ImageView) findViewById2(R.id.iv_book_level_icon_1);
    levelIcon2 = (ImageView) findViewById2(R.id.iv_book_level_icon_2);
    levelIcon3 = (ImageView) findViewById2(R.id.iv_book_level_icon_3);
    levelIcon4 = (ImageView) findViewById2(R.id.iv_book_level_icon_4);

    levelProgress1 = (ProgressBar) findViewById2(R.id.np_level1);
    levelProgress2 = (ProgressBar) findViewById2(R.id.np_level2);
    levelProgress3 = (ProgressBar) findViewById2(R.id.np_level3);


    // Each of the four labels is built from its level index (0 to 3) and the book's current
    // points.
    levelText1.setText(book.getLevelText(0, book.getCurrentPoints()));
    levelText2.setText(book.getLevelText(1, book.getCurrentPoints()));
    levelText3.setText(book.getLevelText(2, book.getCurrentPoints()));
    levelText4.setText(book.getLevelText(3, book.getCurrentPoints()));


    levelUpView = findViewById2(R.id.v_book_level_up);
    levelUpIcon = (ImageView) findViewById2(R.id.iv_book_level_up_icon);
    levelUpTitle = (TextView) findViewById2(R.id.tv_book_level_up_title);
    levelUpSubTitle = (TextView) findViewById2(R.id.tv_book_level_up_sub_title);
    levelUpCloseIcon = (ImageView) findViewById2(R.id.iv_book_level_up_close_icon);

    View scrollTo = null;
    // Icon 1 is only changed when its level has started; unlike icons 2 and 3, it is not reset to
    // the empty image.
    if(bookLevels.get(0).getCurrentRate() > 0) {
      levelIcon1.setImageResource(book.getDivisionLevelIconRes());
      scrollTo = levelIcon1;
    }

    if(bookLevels.get(1).getCurrentRate() > 0) {
      levelIcon2.setImageResource(book.getDivisionLevelIconRes());
      scrollTo = levelIcon2;
    } else {
      levelIcon2.setImageResource(R.drawable.v2_book_level_0);
    }
    if(bookLevels.get(2).getCurrentRate() > 0) {
      levelIcon3.setImageResource(book.getDivisionLevelIconRes());
      scrollTo = levelIcon3;
    } else {
      levelIcon3.setImageResource(R.drawable.v2_book_level_0);
    }


    // Icon 4 gets the master icon only when level 3's rate equals exactly 1. A passed challenge
    // sets every rate to 1, so it lands here.
    if(bookLevels.get(2).getCurrentRate() == 1) {
      levelIcon4.setImageResource(book.getDivisionLevelMasterIconRes());
    } else {
      levelIcon4.setImageResource(R.drawable.v2_book_level_0_master);
    }

    setupLevelBar(levelProgress1, bookLevels.get(0), book);
    setupLevelBar(levelProgress2, bookLevels.get(1), book);
    setupLevelBar(levelProgress3, bookLevels.get(2), book);


    int[] pos = new int[2];
    levelIcon4.getLocationInWindow(pos);

    levelIcon3.getLocationInWindow(pos);

    levelIcon2.getLocationInWindow(pos);

    levelIcon1.getLocationInWindow(pos);

    if(scrollTo != null) {
      // Resets to the start first, so the icon's window position taken in the posted runnable is
      // measured from an unscrolled bar.
      levelBarScroll.scrollTo(0,0);
      final View target = scrollTo;
      // scroll after layout so the icon's window position is known
      levelBarScroll.post(new Runnable() {
        @Override
        public void run() {

          int[] pos = new int[2];
          target.getLocationInWindow(pos);
          // Scrolls so the target icon sits 16dp from the left edge rather than flush against it.
          levelBarScroll.scrollTo(pos[0] - DensityUtils.dpToPx(16.0F), 0);
        }
      });
    }
    levelContainer.invalidate();
  }
  /**
   * Fills the challenge description and shows the history button only when the book reports past
   * challenges.
   */
  private void updateChallengeInfo(V2Book book) {
    progressText.setText(book.getChallengeDesc());
    if(book.isHaveChallengeHistory()) {
      challengeHistoryButton.setVisibility(View.VISIBLE);
    } else {
      challengeHistoryButton.setVisibility(View.GONE);
    }
  }

  /**
   * Nested scrolling is turned off so the list moves with the outer NestedScrollView. The adapter
   * is given courseId, so this must run after initView reads it.
   */
  private void setupReadingList() {

    readingList = (RecyclerView) findViewById2(R.id.ls_readings);
    readingGroupAdapter = new ReadingGroupAdapter(this, courseId);

    LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
    layoutManager.setSmoothScrollbarEnabled(true);
    layoutManager.setAutoMeasureEnabled(true);
    readingList.setLayoutManager(layoutManager);
    readingList.setHasFixedSize(true);
    readingList.setNestedScrollingEnabled(false);
    readingList.setItemAnimator(new DefaultItemAnimator());
    readingList.setAdapter(readingGroupAdapter);
  }

  /**
   * Clears the pending flag first so the panel shows once per level-up. The subtitle's remaining
   * points are the end of entry levelUpTo-1 minus the current points. For example, reaching level
   * 2 with points[1].end 300 and 240 current points gives 60. The icon comes from the book field,
   * so a book must be loaded.
   */
  private void showLevelUp(V2SubjectStatusUpdateMessage message) {
    levelUpPending = false;
    levelUpCloseIcon.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        levelUpView.setVisibility(View.GONE);
      }
    });
    levelUpIcon.setImageResource(book.getDivisionLevelIconRes());
    int levelUpTo = message.getBookLevelUpTo();
    levelUpTitle.setText("科目升级到 · 等级 " + levelUpTo + "!");

    V2BookLevel v2BookLevel = (V2BookLevel) message.getPoints().get(levelUpTo - 1);
    int level3End = v2BookLevel.getEnd();
    int currentPoint = message.getBookCurrentPoint();
    int secondsTo3Level = level3End - currentPoint;

    levelUpSubTitle.setText("恭喜您！你已经达到该课程的等级" + message.getBookLevelUpTo() + "级，再获得"+ secondsTo3Level +"分达到下一个级别.");
    levelUpView.setVisibility(View.VISIBLE);
    levelUpView.invalidate();

    // Plays the level-up sound, then scrolls the outer view to the panel.
    playSound("LevelUp");

    message.getBookLevelUpTo();

    scrollToView(scrollView, levelUpView);
  }
  /**
   * Shows the loading panel and hides the unit-test view until handler brings it back. The
   * listener passes the parsed book to handler rather than touching views itself.
   */
  public void loadBookDetail(final int bookId) {
    showProgressBarPanel("课程信息加载中...");
    unitTestView.setVisibility(View.GONE);
    new Thread(new Runnable() {
      @Override
      public void run() {
        sendGetRequest(ApiUrls.buildBookRecommendUrl(bookId), new BaseResponseListener(V2BookActivity.this) {
          @Override
          protected void processResponse(String responseString) {
            Type type = new TypeToken<BaseResponse<V2Book>>() {
            }.getType();
            // The raw JSON is saved under "v2-book-detail" before parsing, whatever it contains.
            PreferenceUtils.putValue("v2-book-detail", responseString);
            BaseResponse<V2Book> bookRecommend = (BaseResponse<V2Book>) GsonUtils.fromJsonStringType(responseString, type);
            Message msg = new Message();
            msg.what = MSG_LOAD_BOOK;
            msg.obj = bookRecommend.getData();
            handler.sendMessage(msg);
          }
        });
      }
    }).start();
  }

  @Override
  protected void onViewClicked(int viewId) {
    // Every click case is skipped when AppUtils.isFastClick() reports true.
    if(AppUtils.isFastClick()) {
      return;
    }
    switch (viewId) {
      case R.id.iv_challenge:
        // Scrolls to the unit-test panel, then hides the challenge icon 500 ms later.
        scrollToView(scrollView, unitTestView);
        Handler handler = new Handler();
        Runnable r = new Runnable() {
          public void run() {
            challengeIcon.setVisibility(View.GONE);
          }
        };
        handler.postDelayed(r, 500);
        break;
      case R.id.tv_start_challenge:
      case R.id.v_unit_test:
        // The unit test opens only once the book's videos are complete; otherwise a dialog is
        // shown.
        if (book.isVideoComplete()) {
          openPracticeDetail();
        } else {
          showDialog(R.string.v2_title, R.string.v2_cant_start_unit_message);
        }
        break;
      case R.id.tv_challenge_history:
        openChallengeHistory();
        break;
      case R.id.iv_download:
        if (!checkWriteStoragePermission()) {
          return;
        }
        openBook();
        break;
    }

  }

  @Override
  protected void initView() {
    // courseName from the extras, not the book's name, becomes the toolbar title once loaded.
    courseId = getIntExtra2("courseId");
    courseName = getStringExtra2("courseName");
    bookId = getIntExtra2("bookId");
    scrollView = (NestedScrollView) findViewById2(R.id.scrollView);
    levelBarScroll = (HorizontalScrollView) findViewById2(R.id.v_book_level_bar);
    unitTestView = findViewById2(R.id.v_unit_test);

    startChallengeButton = (TextView) findViewById2(R.id.tv_start_challenge);
    challengeHistoryButton = (TextView) findViewById2(R.id.tv_challenge_history);
    challengeIcon = (ImageView) findViewById2(R.id.iv_challenge);


    progressText = (TextView) findViewById2(R.id.tv_progress_text);
    toolbarTitle = (TextView) findViewById(R.id.tv_toolbar_title);
    downloadIcon = (ImageView) findViewById(R.id.iv_download);
    setupReadingList();
    // The book loads once here. onResume does not reload; it only shows a pending level-up.
    loadBookDetail(bookId);
    setOnClickListeners(downloadIcon, startChallengeButton, challengeHistoryButton, challengeIcon);
  }

  @Override
  protected V2BaseBook getBook() {
    return book;
  }

  @Override
  protected int getLayoutResId() {
    return R.layout.v2_activity_book;
  }

  /**
   * Set only by handler, then changed in place by the EventBus handlers; null until the first
   * load.
   */
  V2Book book;

  /**
   * Set by a subject message with a level-up below 4, and cleared by showLevelUp.
   */
  private boolean levelUpPending = false;
  private V2SubjectStatusUpdateMessage pendingSubjectMessage;
  @Subscribe
  public void onChallengeStatusUpdateMessage(V2ChallengeStatusUpdateMessage message) {
    readingGroupAdapter.onChallengeStatusUpdate(message);
    // On a passed challenge every level's rate becomes 1, which fills all bars and gives icon 4
    // the master image.
    if(message.isPassed()) {
      for (V2BookLevel point : book.getPoints()) {
        point.setCurrentRate(1);
      }
      book.setCurrentColor(message.getCurrentColor());
      book.setCurrentPoints(message.getBookTotalPoints());
      updateLevelViews(book);
    }
  }
  @Subscribe
  public void onSubjectStatusUpdateMessage(V2SubjectStatusUpdateMessage message) {
    // Copies colour, division level, points, reached level and current points from the message
    // into the stored book before redrawing.
    readingGroupAdapter.refreshSubjectMessage(message);
    book.setCurrentColor(message.getCurrentColor());
    book.setDivisionLevel(message.getDivisionLevel());
    book.setPoints(message.getPoints());
    book.setBookLevel(message.getReachLevel());
    book.setCurrentPoints(message.getBookCurrentPoint());
    updateLevelViews(book);
    // level 4 reloads the book; lower levels show the level-up panel on resume
    if(message.isBookLevelUp()) {
      if(message.getBookLevelUpTo() != 4) {
        levelUpPending = true;
        pendingSubjectMessage = message;
      } else {
        loadBookDetail(bookId);
      }
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Registration here is paired with unregister in onDestroy.
    EventBus.getDefault().register(this);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
  }

  @Subscribe
  public void onVideoStatusUpdateMessage(V2VideoStatusUpdateMessage message) {
    readingGroupAdapter.onVideoStatusUpdate(message);
  }

  @Override
  public void onResume() {
    super.onResume();
    if(levelUpPending) {
      showLevelUp(pendingSubjectMessage);
    }
  }
}
