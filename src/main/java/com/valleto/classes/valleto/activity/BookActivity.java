/*
 * Shows a course's groups of books, built from a course JSON passed in the launching intent.
 * initView parses that JSON into a CourseByGroup, saves the raw JSON in preferences, and inflates
 * one panel per group. In each panel, bindGroupView adds one row per book. bindBookView stores
 * each book's id, status, name and icon as view tags, and the shared bookClickListener reads them
 * back to decide whether to open ReadingsActivity. Header entries and the question button open
 * other course screens through onViewClicked, each passing the course id plus the course name or
 * the raw JSON.
 */
package com.valleto.classes.valleto.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.valleto.classes.valleto.ValleToApplication;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.common.BaseActivity;
import com.valleto.classes.valleto.model.Book;
import com.valleto.classes.valleto.model.CourseByGroup;
import com.valleto.classes.valleto.model.Group;
import com.valleto.classes.valleto.utils.AppLog;
import com.valleto.classes.valleto.utils.DensityUtils;
import com.valleto.classes.valleto.utils.GsonUtils;
import com.valleto.classes.valleto.utils.NetworkUtils;
import com.valleto.classes.valleto.utils.PreferenceUtils;
import com.valleto.classes.valleto.utils.ToastUtils;
import com.valleto.classes.valleto.utils.image.loader.ImageCacheManager;
import com.valleto.classes.valleto.view.RoundImageView;

import java.text.DecimalFormat;

public class BookActivity extends BaseActivity {

    private View headerView;
    private LinearLayout rootPanel;
    private View diagnosisView;
    private View rankView;
    private View maskView2;
    private View favoriteVideoView;
    private FloatingActionButton fabQuestion;

    /**
     * Course id, name and raw JSON come from the intent in initView. course is parsed from that
     * JSON, and its name is read again when the question button is clicked.
     */
    private Integer courseId;
    private String courseName;
    private String courseJson;
    private CourseByGroup course;
    private boolean autoTrace = false;
    private TextView titleView2;
    private AppBarLayout appBarLayout;

    /**
     * Both colours are looked up through the application instance when the activity object is
     * built, so the application must already exist. disableTextColor styles books with status 0 or
     * -1, and textColor styles those with status 1.
     */
    int disableTextColor = ValleToApplication.getInstance()
            .getResources()
            .getColor(R.color.book_disable_text_color);

    int textColor = ValleToApplication.getInstance()
            .getResources()
            .getColor(R.color.book_text_color);

    /**
     * Shared by every book row. All it knows about a book comes from the tags that bindBookView
     * set, so the tag keys here and there must stay in step.
     */
    private View.OnClickListener bookClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The network check comes first, so an offline user gets the offline toast even for a
            // locked book.
            if (!NetworkUtils.isConnected(BookActivity.this)) {
                ToastUtils.showToastRes(R.string.off_line_message);
                return;
            }

            // Status -1 shows the not-open toast and 0 shows the not-bought toast. Any other
            // value, such as 1, falls through and opens the reading list.
            int bookStatus = (int) view.getTag(R.id.tag_book_status);
            if (-1 == bookStatus) {
                ToastUtils.showToastRes(R.string.book_not_open);
                return;
            } else if (bookStatus == 0) {
                ToastUtils.showToastRes(R.string.book_not_buy);
                return;
            }

            int bookId = (int) view.getTag(R.id.tag_book_id);
            String bookName = (String) view.getTag(R.id.tag_book_name);
            String bookIcion = (String) view.getTag(R.id.tag_book_icon);

            openReading(bookId, bookName, bookIcion, false);
        }
    };

    /**
     * Starts ReadingsActivity with this activity's course id and name plus the chosen book's
     * details. The autoTrace parameter shadows the field of the same name, and candownload is
     * always sent as true.
     */
    private void openReading(int bookId, String bookName, String
            bookIcion, boolean autoTrace) {
        Intent intent = new Intent(this, ReadingsActivity.class);
        intent.putExtra("courseId", courseId);
        intent.putExtra("courseName", courseName);
        intent.putExtra("bookId", bookId);
        intent.putExtra("bookName", bookName);
        intent.putExtra("bookIcon", bookIcion);
        intent.putExtra("auto_trace", autoTrace);
        intent.putExtra("candownload", true);
        gotoActivity(intent);
    }

    /**
     * Fills one inflated book row. The four tags set first are the only book data the click
     * listener gets later.
     */
    private void bindBookView(View bookView, Book book) {
        bookView.setTag(R.id.tag_book_id, book.getBookId());
        bookView.setTag(R.id.tag_book_status, book.getBookStatus());
        bookView.setTag(R.id.tag_book_name, book.getBookName());
        bookView.setTag(R.id.tag_book_icon, book.getBookIcon());

        RoundImageView iconView = findViewIn(bookView, R.id.iv_course_icon);
        String bookIcon = book.getBookIcon();
        iconView.setDefaultImageResId(R.drawable.icon_book_default);
        iconView.setImageUrl(bookIcon, ImageCacheManager.getInstance()
                .getImageLoader());

        TextView nameView = findViewIn(bookView, R.id.tv_courseName);
        nameView.setText(book.getBookName());

        TextView expireView = findViewIn(bookView, R.id.tv_expire_time);

        // A null or empty expiry string hides the line entirely instead of showing a bare label.
        if (TextUtils.isEmpty(book.getExpireTimeString())) {
            expireView.setVisibility(View.GONE);
        } else {
            expireView.setVisibility(View.VISIBLE);
            expireView.setText("有效期: " + book.getExpireTimeString());
        }

        TextView percentView = findViewIn(bookView, R.id.tv_percentage);

        // The float cast keeps the division from truncating. With 3 of 8 passed, 3f / 8 * 100 =
        // 37.5, Math.round gives 38, and the pattern "#.##" prints "38%".
        float percent = (float) book.getBookPassed() / book.getBookTotal()
                * 100F;
        int per = Math.round(percent);
        per = per / 10000;
        DecimalFormat df = new DecimalFormat("#.##");
        percentView.setText(df.format(Math.round(percent)) + "%");

        ImageView lockView = findViewIn(bookView, R.id.iv_lock);

        // Status 0 shows the lock and hides the percentage. Status -1 greys the row but keeps the
        // percentage and hides the lock. Status 1 uses normal colours. Any other status leaves the
        // styling the inflated layout had.
        if (book.getBookStatus() == 0) {
            nameView.setTextColor(disableTextColor);
            lockView.setVisibility(View.VISIBLE);
            percentView.setVisibility(View.GONE);
            percentView.setTextColor(disableTextColor);
        } else if (-1 == book.getBookStatus()) {
            nameView.setTextColor(disableTextColor);
            lockView.setVisibility(View.GONE);
            percentView.setVisibility(View.VISIBLE);
            percentView.setTextColor(disableTextColor);
        } else if (1 == book.getBookStatus()) {
            nameView.setTextColor(textColor);
            lockView.setVisibility(View.GONE);
            percentView.setVisibility(View.VISIBLE);
            percentView.setTextColor(textColor);
        }

        bookView.setOnClickListener(bookClickListener);
    }

    /**
     * Fills a group panel with its name and duration, then appends one row per book to its
     * bookList in list order.
     */
    private void bindGroupView(View groupView, Group group) {
        TextView nameView = findViewIn(groupView, R.id.tv_group_name);
        nameView.setText(group.getGroupName());

        TextView durationView = findViewIn(groupView, R.id
                .tv_group_duration);
        durationView.setText(group.getVideoDurationString());

        LinearLayout bookList = findViewIn(groupView, R.id.bookList);

        // i is a 1-based position so the last row can be spotted: with three books, only the third
        // has i equal to the size.
        int i = 1;
        LayoutInflater inflater = LayoutInflater.from(this);

        for (Book book : group.getBooks()) {
            // The row is inflated without a parent, so its size comes only from the LayoutParams
            // given to addView: full width and 60dp high.
            View inflate = inflater.inflate(R.layout.item_course_group, null);
            bindBookView(inflate, book);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams
                    (LinearLayout.LayoutParams.MATCH_PARENT, DensityUtils
                            .dpToPx(60f));
            int px = DensityUtils.dpToPx(12f);
            int px2 = DensityUtils.dpToPx(8f);

            // Every row gets an 8dp left margin and a 12dp top margin. The last one also gets a
            // 12dp bottom margin, so the list ends with the same gap.
            if (i == group.getBooks().size()) {
                layoutParams.setMargins(px2, px, 0, px);
            } else {
                layoutParams.setMargins(px2, px, 0, 0);
            }

            bookList.addView(inflate, layoutParams);
            i++;
        }
    }

    /**
     * Handles the views registered at the end of initView. The question screen takes its name from
     * the parsed course and the favourites screen from the courseName extra. The diagnosis and
     * rank screens get the raw course JSON instead of a name.
     */
    @Override
    protected void onViewClicked(int viewId) {
        switch (viewId) {
            case R.id.fab_question:
                Intent intent = new Intent(this, QuestionActivity.class);
                intent.putExtra("courseId", courseId);
                intent.putExtra("courseName", course.getCourseName());
                gotoActivity(intent);
                break;
            case R.id.v_favorite_video:
                Intent intent2 = new Intent(this, FavoriteVideoBookActivity.class);
                intent2.putExtra("courseId", courseId);
                intent2.putExtra("courseName", courseName);
                gotoActivity(intent2);
                break;
            case R.id.v_diagnosis:
                Intent intent3 = new Intent(this, DiagnosisActivity.class);
                intent3.putExtra("courseId", courseId);
                intent3.putExtra("course_json", courseJson);
                gotoActivity(intent3);
                break;
            case R.id.v_rank:
                Intent intent4 = new Intent(this, RankActivity.class);
                intent4.putExtra("courseId", courseId);
                intent4.putExtra("course_json", courseJson);
                gotoActivity(intent4);
                break;
            default:
                break;
        }
    }


    @Override
    protected void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.icon_left_arrow_dark_24dp);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BookActivity.this.onBackPressed();
            }
        });

        maskView2 = findViewById2(R.id.v_mask);
        fabQuestion = findViewById2(R.id.fab_question);

        courseId = getIntExtra2("courseId");
        courseName = getStringExtra2("courseName");
        courseJson = getStringExtra2("course_json");
        autoTrace = getBooleanExtra2("auto_trace");

        // Stores the raw JSON in preferences. course below is parsed from the same string, and the
        // title and every group panel come from it.
        PreferenceUtils.putValue("course_json", courseJson);

        course = GsonUtils.fromJsonString(courseJson, CourseByGroup.class);

        titleView2 = (TextView) findViewById2(R.id.tv_toolbar_title);
        titleView2.setText(course.getCourseName());

        headerView = findViewById2(R.id.v_header);
        diagnosisView = headerView.findViewById(R.id.v_diagnosis);
        rankView = headerView.findViewById(R.id.v_rank);
        favoriteVideoView = headerView.findViewById(R.id.v_favorite_video);

        rootPanel = (LinearLayout) findViewById2(R.id.v_root_panel);

        LayoutInflater inflater = LayoutInflater.from(this);
        for (Group group : course.getGroups()) {
            AppLog.logInfo("group" + group.getGroupName());
            View inflate = inflater.inflate(R.layout.panel_course_group,
                    null);
            bindGroupView(inflate, group);
            rootPanel.addView(inflate);
        }

        // Returning true consumes every touch on the mask, so views under it receive none.
        maskView2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        // These four views are the ones whose ids onViewClicked handles.
        setOnClickListeners(fabQuestion, diagnosisView, rankView, favoriteVideoView);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_book;
    }
}
