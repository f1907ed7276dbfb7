/*
 * Shows one course as a scrolling page: a header with level and trophies, practice/video/index
 * tabs, a train-camp panel and the course's book list, with links to related screens. initView
 * reads the course extras, binds the views, tints the tabs from the course colour, builds the book
 * list and requests train-camp status. onResume reloads the course and train camp. loadCourse
 * sends its request from a new thread; the response stores course and books and posts a message to
 * dataHandler. dataHandler fills the list, binds the header and, two seconds later, has
 * scrollHandler scroll the page to the adapter's current book. course is null until the first
 * response, and several click paths read it.
 */
package com.valleto.classes.valleto.activity.v2;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.activity.RankActivity;
import com.valleto.classes.valleto.activity.v3.TrainCampTaskActivity;
import com.valleto.classes.valleto.adapter.BaseRecyclerAdapter;
import com.valleto.classes.valleto.adapter.v2.BookHeaderAdapter;
import com.valleto.classes.valleto.adapter.v2.BookTrophyAdapter;
import com.valleto.classes.valleto.api.ApiUrls;
import com.valleto.classes.valleto.common.BaseActivity;
import com.valleto.classes.valleto.common.BaseResponseListener;
import com.valleto.classes.valleto.model.BaseResponse;
import com.valleto.classes.valleto.model.v2.V2Book;
import com.valleto.classes.valleto.model.v2.V2Course;
import com.valleto.classes.valleto.model.v2.traincamp.TrainCampInfo;
import com.valleto.classes.valleto.popup.CourseMorePopup;
import com.valleto.classes.valleto.utils.AnimatorUtils;
import com.valleto.classes.valleto.utils.AppLog;
import com.valleto.classes.valleto.utils.DensityUtils;
import com.valleto.classes.valleto.utils.GsonUtils;
import com.valleto.classes.valleto.utils.PreferenceUtils;
import com.valleto.classes.valleto.utils.ToastUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 书本列表
 */
public class V2CourseActivity extends BaseActivity {

    private static final int MSG_COURSE_LOADED = 1;

    private ImageView trophyIcon;
    private V2Course course;
    private List<V2Book> books;
    private TextView titleText;
    private TextView levelText;
    private ImageView trophy1Icon;
    private ImageView trophy2Icon;
    private ImageView trophy3Icon;
    private BookHeaderAdapter bookAdapter;
    private View toolbarView;
    private TextView practiceTypeText;
    private TextView videoTypeText;
    private TextView practiceIndexText;
    private View typePanel;
    private RecyclerView bookList;
    /**
     * courseColor is a colour resource id, not a colour value. It goes to setBackgroundResource
     * and is resolved through getResources().getColor.
     */
    private int courseId;
    private int courseStatus;
    private int courseColor;
    private View maskView3;
    private TextView trainCampText;
    private View trainCampPanel;
    private TextView trainCampTaskText;
    private ImageView moreButton;
    private int identificationStatus;
    private com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration stickyHeaderDecoration;
    private TextView favoriteText;
    private View earlyView;
    private int scrollViewTop;
    private NestedScrollView scrollView;
    private boolean canMarkVideo;  // 是否可以点亮视频

    @SuppressLint("HandlerLeak")
    Handler scrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                try {
                    int position = bookAdapter.getCurrentBookIndex();
                    scrollToBook(position);
                } catch (Exception e) {
                    AppLog.logError("Exception", e);
                }
            }
        }
    };

    private BookTrophyAdapter trophyAdapter;
    private CourseMorePopup moreMenu;
    private LinearLayoutManager bookLayoutManager;

    @Override
    protected int getLayoutResId() {
        return R.layout.v2_activity_course;
    }

    /**
     * Closed books (status other than 1) only show a toast. Books flagged as "other" open the
     * simple book screen with this screen's courseId and the can-mark-video flag. Regular books
     * open V2BookActivity with the book's own course id and the loaded course's name.
     */
    private void initBookList() {
        bookList = (RecyclerView) findViewById2(R.id.recyclerView);
        bookAdapter = new BookHeaderAdapter(this);

        bookLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        bookLayoutManager.setSmoothScrollbarEnabled(true);
        bookLayoutManager.setAutoMeasureEnabled(true);

        bookList.setLayoutManager(bookLayoutManager);
        bookList.setHasFixedSize(true);
        // The outer NestedScrollView does the scrolling, so scrollToBook and scrollPageTo move
        // that view, not this RecyclerView.
        bookList.setNestedScrollingEnabled(false);
        bookList.setItemAnimator(new DefaultItemAnimator());
        bookAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<V2Book>() {
            @Override
            public void onItemClick(int position, V2Book data) {
                if (data.getBookStatus() != 1) {
                    ToastUtils.showToastRes(R.string.v2_book_not_open);
                    return;
                }

                if (data.isOtherBook()) { // 其他类型的书本，跳转到简单版界面
                    Intent intent = new Intent(V2CourseActivity.this, V2SimpleBookActivity.class);
                    intent.putExtra("courseId", courseId);
                    intent.putExtra("bookId", data.getBookId());
                    intent.putExtra("can-mark-video", canMarkVideo);
                    gotoActivity(intent);
                } else {
                    Intent intent = new Intent(V2CourseActivity.this, V2BookActivity.class);
                    intent.putExtra("courseId", data.getCourseId());
                    intent.putExtra("courseName", course.getCourseName());
                    intent.putExtra("bookId", data.getBookId());
                    gotoActivity(intent);
                }
            }
        });
        bookList.setAdapter(bookAdapter);
    }

    /**
     * Runs after each course load, so it builds a new layout manager, touch listener and trophy
     * adapter every time. It needs course and the header views, which initView binds first.
     */
    private void bindCourseHeader() {
        levelText.setText(course.getCourseLevelText());

        trophy1Icon.setImageResource(course.getTrophyIconRes(1));
        trophy2Icon.setImageResource(course.getTrophyIconRes(2));
        trophy3Icon.setImageResource(course.getTrophyIconRes(3));

        int level = course.getDivisionLevel();
        // The trophy grid has 6 columns.
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(this, 6);
        layoutManager.setAutoMeasureEnabled(true);
        trophyList.setLayoutManager(layoutManager);
        trophyList.setHasFixedSize(true);
        trophyList.setItemAnimator(new DefaultItemAnimator());
        // On ACTION_UP the touch triggers a click on trophyPanel. Returning false lets the
        // RecyclerView still handle the event.
        trophyList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    trophyPanel.performClick();
                }
                return false;
            }
        });
        trophyAdapter = new BookTrophyAdapter(level);
        trophyList.setAdapter(trophyAdapter);
        // Uses the same "other book" filter as the click handler, so only regular books get trophy
        // cells.
        List<V2Book> items = new ArrayList<>();
        for (V2Book item : course.getBooks()) {
            if (!item.isOtherBook()) { // 过滤掉其他类型的书本
                items.add(item);
            }
        }
        trophyAdapter.setData(items);

        masterCountText.setText(course.getBookMastedText());
    }

    /**
     * Position 0 is the first row, so there is nothing to scroll to. For other rows, the row's
     * screen Y minus 16 dp goes to scrollPageTo. Example: a row at screen y 900 with 16 dp = 48 px
     * gives 852.
     */
    private void scrollToBook(int position) {
        if (position == 0) {
            return;
        }
        View targetView = bookLayoutManager.findViewByPosition(position);

        int[] location = new int[2];
        targetView.getLocationOnScreen(location);
        int y = location[1];
        int topPadding = DensityUtils.dpToPx(16.0F);
        scrollPageTo(y - topPadding);
    }

    /**
     * Handles clicks by view id. The practice-index and video cases open their screen with a fade
     * and then finish this one, so they replace it rather than stack on it.
     */
    @Override
    protected void onViewClicked(int viewId) {
        switch (viewId) {
            case R.id.tv_course_type_practice_index:
                // The practice-index path reads course fields, so it does nothing until the first
                // course response has arrived.
                if (course == null) {
                    break;
                }
                Intent intent = new Intent(V2CourseActivity.this, PracticeIndexActivity.class);
                intent.putExtra("courseId", courseId);
                intent.putExtra("courseName", course.getCourseName());
                intent.putExtra("courseStatus", courseStatus);
                intent.putExtra("identificationStatus", identificationStatus);
                intent.putExtra("only-question", false);
                intent.putExtra("courseColor", courseColor);
                intent.putExtra("hasLargeQuestion", course.isHasLargeQuestions());

                gotoActivityFade(intent);
                finish();
                break;

            case R.id.fab_course_more:
                showPopWindow(moreMenu, true);
                break;

            // iv_trophy has no body and falls through, so both the trophy icon and the close view
            // toggle the trophy panel.
            case R.id.iv_trophy:

            case R.id.tv_close_trophy:
                toggleTrophyPanel();
                break;

            case R.id.tv_train_camp_task:
                intent = new Intent(V2CourseActivity.this, TrainCampTaskActivity.class);
                intent.putExtra("courseId", courseId);
                gotoActivity(intent);
                break;

            case R.id.fab_favorite_video:
            case R.id.tv_favorite:
                intent = new Intent(V2CourseActivity.this, V2FavoriteVideoBookActivity.class);
                intent.putExtra("courseId", courseId);
                intent.putExtra("courseName", course.getCourseName());
                gotoActivity(intent);
                break;

            case R.id.tv_course_type_video:
                // 切换到视频模式
                PreferenceUtils.putValue("video-mode", Boolean.TRUE);

                // The video-mode preference is written before the video-only screen opens.
                intent = new Intent(V2CourseActivity.this, V2CourseVideoOnlyActivity.class);
                intent.putExtra("courseId", courseId);
                intent.putExtra("courseColor", courseColor);
                intent.putExtra("identificationStatus", identificationStatus);
                intent.putExtra("can-mark-video", canMarkVideo);
                gotoActivityFade(intent);
                finish();
                break;

            case R.id.v_early:
                intent = new Intent(V2CourseActivity.this, EarlyBookActivity.class);
                intent.putExtra("courseId", courseId);
                intent.putExtra("courseName", course.getCourseName());
                gotoActivity(intent);
                break;
        }

    }

    /**
     * The extras are read before any view is bound, because courseColor is needed for the toolbar
     * background and tab tints. loadCourse is not called here; onResume calls it.
     */
    @Override
    protected void initView() {

        courseId = getIntExtra2("courseId");
        courseStatus = getIntExtra2("courseStatus");
        courseColor = getIntExtra2("courseColor");
        identificationStatus = getIntExtra2("identificationStatus");
        canMarkVideo = getBooleanExtra2("can-mark-video");

        earlyView = findViewById2(R.id.v_early);

        moreButton = (ImageView) findViewById2(R.id.fab_course_more);
        closeTrophyView = findViewById2(R.id.tv_close_trophy);

        favoriteText = (TextView) findViewById2(R.id.tv_favorite);

        toolbarView = findViewById2(R.id.v_toolbar);
        typePanel = findViewById2(R.id.v_type_panel);

        trophyIcon = (ImageView) findViewById2(R.id.iv_trophy);

        trainCampText = (TextView) findViewById2(R.id.tv_train_camp);
        trainCampPanel = findViewById2(R.id.v_train_camp);
        trainCampTaskText = (TextView) findViewById2(R.id.tv_train_camp_task);

        titleText = (TextView) findViewById2(R.id.tv_toolbar_title);
        levelText = (TextView) findViewById2(R.id.tv_course_level_text);

        toolbarView.setBackgroundResource(courseColor);
        moreMenu = new CourseMorePopup(this, new CourseMorePopup.CourseMoreListener() {
            @Override
            public void onFavorite() {
                if (course == null) {
                    return;
                }
                Intent intent = new Intent(V2CourseActivity.this, V2FavoriteVideoBookActivity.class);
                intent.putExtra("courseId", courseId);
                intent.putExtra("courseName", course.getCourseName());
                gotoActivity(intent);
            }

            @Override
            public void onRanking() {
                Intent intent = new Intent(V2CourseActivity.this, RankActivity.class);
                intent.putExtra("courseId", courseId);
                gotoActivity(intent);
            }
        });

        trophy1Icon = (ImageView) findViewById2(R.id.iv_course_trophy_1);
        trophy2Icon = (ImageView) findViewById2(R.id.iv_course_trophy_2);
        trophy3Icon = (ImageView) findViewById2(R.id.iv_course_trophy_3);


        practiceTypeText = (TextView) findViewById2(R.id.tv_course_type_practice);
        videoTypeText = (TextView) findViewById2(R.id.tv_course_type_video);
        practiceIndexText = (TextView) findViewById2(R.id.tv_course_type_practice_index);

        practiceTypeText.setSelected(false);

        // getColor turns the resource id into an ARGB value. Despite the "Res" names,
        // indexColorRes and unselectColorRes hold colour values. The practice tab gets a brighter
        // shade; the other tabs and the panel share a darker one.
        int bgColorRes = getResources().getColor(courseColor);
        int indexColorRes = getBrighterColor(bgColorRes);
        int unselectColorRes = BaseActivity.getDarkerColor(bgColorRes);
        practiceTypeText.setBackgroundColor(indexColorRes);
        BaseActivity.setClipViewCornerRadius(practiceTypeText, DensityUtils.dpToPx(5.0F));
        videoTypeText.setBackgroundColor(unselectColorRes);
        practiceIndexText.setBackgroundColor(unselectColorRes);
        typePanel.setBackgroundColor(unselectColorRes);
        BaseActivity.setClipViewCornerRadius(typePanel, DensityUtils.dpToPx(5.0F));

        maskView3 = findViewById2(R.id.v_mask);

        scrollView = (NestedScrollView) findViewById2(R.id.scrollView);

        trophyList = (RecyclerView) findViewById2(R.id.rs_book_trophy);
        trophyPanel = findViewById2(R.id.v_course_trophy);

        levelText = (TextView) findViewById2(R.id.tv_course_level_text);
        masterCountText = (TextView) findViewById2(R.id.tv_book_master_count_tip);

        // Views that have no case in onViewClicked are registered here too; their clicks do
        // nothing in that method.
        setOnClickListeners(levelText,
                trophyIcon,
                closeTrophyView,
                trainCampText,
                trainCampTaskText,
                earlyView,
                trophyPanel,
                maskView3,
                trophyList,
                videoTypeText,
                moreButton,
                favoriteText,
                practiceIndexText);

        initBookList();

        loadTrainCamp(courseId);
    }

    @Override
    public void onBackPressed() {
        // Back navigation reports RESULT_OK to the caller.
        setResult(RESULT_OK);
        finish();
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        // Runs on every resume, including the first one after initView, so the course and
        // train-camp data are fetched again each time the screen comes back.
        loadCourse(courseId);
        loadTrainCamp(courseId);
        super.onResume();
    }

    /**
     * The progress panel shown here is hidden in dataHandler. The message handoff moves list
     * binding to the thread dataHandler was created on, the main thread during field
     * initialisation.
     */
    public void loadCourse(int courseId) {
        showProgressBarPanel("课程数据加载中...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                sendGetRequest(ApiUrls.buildTreeCourseUrl(courseId), new BaseResponseListener(V2CourseActivity.this) {
                    @Override
                    protected void processResponse(String response) {
                        Type type = new TypeToken<BaseResponse<V2Course>>() {
                        }.getType();
                        BaseResponse<V2Course> myResponse = GsonUtils.fromJsonStringType(response, type);

                        // course is assigned before the message is sent, so dataHandler and
                        // bindCourseHeader can read it when the message arrives.
                        course = myResponse.getData();
                        // Overwrites the course_json preference with the latest serialized course
                        // on each load.
                        PreferenceUtils.putValue("course_json", GsonUtils.toJson(course));
                        books = myResponse.getData().getBooks();
                        trophyIcon.setImageResource(course.getSmallTrophyIconRes());

                        Message message = new Message();
                        // The value 1 is the only what value that dataHandler binds. obj carries
                        // the book list.
                        message.what = 1;
                        message.obj = books;

                        dataHandler.sendMessage(message);
                    }
                });
            }
        }).start();
    }

    /**
     * A non-null TrainCampInfo shows the panel with its class label. A null data field hides the
     * panel.
     */
    public void loadTrainCamp(int courseId) {
        sendGetRequest(ApiUrls.buildTreeTaskStatusUrl(courseId), new BaseResponseListener(V2CourseActivity.this) {
            @Override
            protected void processResponse(String response) {
                Type type = new TypeToken<BaseResponse<TrainCampInfo>>() {
                }.getType();
                BaseResponse<TrainCampInfo> myResponse = GsonUtils.fromJsonStringType(response, type);
                TrainCampInfo trainCampInfo = myResponse.getData();
                if (trainCampInfo != null) {
                    trainCampText.setText(trainCampInfo.getClassNameLabel());
                    trainCampPanel.setVisibility(View.VISIBLE);
                } else {
                    trainCampPanel.setVisibility(View.GONE);
                }
            }
        });
    }

    public Handler dataHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only message 1 binds data. hideProgressBarPanel below runs for every message, so the
            // progress panel closes whatever the what value.
            if (msg.what == 1) { // 正确返回
                List<V2Book> books = (List<V2Book>) msg.obj;
                bookAdapter.setData(books);

                if (course.isHasEarlyCourses()) {
                    earlyView.setVisibility(View.VISIBLE);
                } else {
                    earlyView.setVisibility(View.GONE);
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        titleText.setText(course.getCourseName());
                        bindCourseHeader();
                        // Scrolling to the current book waits 2000 ms after the header is bound.
                        scrollHandler.sendEmptyMessageDelayed(0, 2000);
                    }
                });

            }
            hideProgressBarPanel();
            super.handleMessage(msg);
        }
    };

    private RecyclerView trophyList;
    private TextView masterCountText;
    private View trophyPanel;
    private View closeTrophyView;

    /**
     * Starts false, so the first toggle runs the show animation. The flag flips at once, before
     * the 500 ms animation ends, so quick taps alternate show and hide.
     */
    private boolean trophyPanelShown = false;

    /**
     * y is a screen coordinate. The scroll view's own top on screen is measured once and cached,
     * with 0 meaning "not measured yet". The current scroll position is added to get the content
     * position. Example: top 200, target 852 and current scroll 0 give a scroll to 652.
     */
    public void scrollPageTo(int y) {
        if (scrollViewTop == 0) {
            int[] location = new int[2];
            scrollView.getLocationOnScreen(location);
            scrollViewTop = location[1];
        }
        y = y - scrollViewTop + scrollView.getScrollY();
        scrollView.fling(y);
        scrollView.smoothScrollTo(0, y);
    }

    public void toggleTrophyPanel() {
        if (!trophyPanelShown) {
            AnimatorUtils.pzShowWithScale(trophyPanel, 500);
            trophyPanelShown = true;
        } else {
            AnimatorUtils.pzHiddenWithScale(trophyPanel, 500);
            trophyPanelShown = false;
        }
    }
}
