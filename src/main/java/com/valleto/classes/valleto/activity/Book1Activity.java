/*
 * Shows one course's books as a vertical list. The course id, its order and its JSON come from the
 * launching intent, and the JSON is parsed into a Course that supplies the toolbar title, the paid
 * flag and the book data. A header above the books holds the diagnosis and ranking entries. Clicks
 * on those entries and on the question button go to onViewClicked, which opens the matching screen
 * and passes on the course id and JSON. App bar offset, layout changes, mask touches and item
 * clicks are each handled by a listener object built with this activity.
 */
package com.valleto.classes.valleto.activity;

import android.content.Intent;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.appcompat.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.adapter.BookAdapter;
import com.valleto.classes.valleto.common.BaseActivity;
import com.valleto.classes.valleto.model.Course;
import com.valleto.classes.valleto.utils.AppLog;
import com.valleto.classes.valleto.utils.GsonUtils;

public class Book1Activity extends BaseActivity {

    private SuperRecyclerView bookList;
    private BookAdapter adapter;
    Integer courseId;
    int courseOrder;
    Course course;
    private View headerView;
    private TextView toolbarTitle;
    private FloatingActionButton questionFab;
    private View maskView;
    private View diagnosisView;//入学诊断报告
    private View rankView;//排行榜
    private AppBarLayout appBarLayout;
    /**
     * The raw JSON is kept so that the diagnosis and ranking screens receive the course exactly as
     * this screen got it.
     */
    private String courseJson;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_book1;
    }

    @Override
    protected void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.icon_left_arrow_dark_24dp);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new NavigationClickListener(this));

        maskView = findViewById2(R.id.v_mask);
        questionFab = (FloatingActionButton) findViewById2(R.id.fab_question);

        // The extras are read before any view that needs course data, because the title, adapter
        // flags and list contents below all come from them.
        courseId = getIntExtra2("courseId");
        courseOrder = getIntExtra2("courseOrder");
        courseJson = getStringExtra2("course_json");
        AppLog.logInfo("course_json", courseJson);
        // Later lines dereference course without a check, so initView depends on course_json
        // parsing to a Course.
        course = GsonUtils.fromJson(courseJson, Course.class);

        toolbarTitle = (TextView) findViewById2(R.id.tv_toolbar_title);
        toolbarTitle.setText(course.getCourseName());//课程名

        bookList = (SuperRecyclerView) findViewById2(R.id.bookList);
        // The list is vertical and not reversed, so the header and the first book appear at the
        // top.
        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        bookList.setLayoutManager(manager);
        bookList.getRecyclerView().setHasFixedSize(true);
        bookList.getRecyclerView().setItemAnimator(new DefaultItemAnimator());

        adapter = new BookAdapter();
        // The order and paid flag are given to the adapter before its data is set.
        adapter.setCourseOrder(courseOrder);
        adapter.setHasPay(course.isHasPay());//是否已经购买该课程

        // The header is inflated against the RecyclerView so it gets that parent's layout params,
        // but attachToRoot is false because the adapter places it as a row.
        headerView = LayoutInflater.from(this).inflate(R.layout.item_book_header, bookList.getRecyclerView(), false);
        diagnosisView = headerView.findViewById(R.id.v_diagnosis);
        rankView = headerView.findViewById(R.id.v_rank);
        // The header must be set before setData and setAdapter, because it counts as an extra
        // item in getItemCount.
        adapter.addHeaderView(headerView);

        adapter.setData(course.getBooks());
        bookList.setAdapter(adapter);
        // This runs after setAdapter, so the range from 0 to getItemCount covers the header row as
        // well as every book.
        adapter.notifyItemRangeChanged(0, adapter.getItemCount());
        adapter.setOnItemClickListener(new BookItemClickListener(this));

        CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsingToolbarLayout);
        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
        appBarLayout.addOnOffsetChangedListener(new AppBarOffsetListener(this));
        collapsingToolbarLayout.addOnLayoutChangeListener(new LayoutChangeListener(this));

        maskView.setOnTouchListener(new TouchListener(this));
        // These three views are the ids handled in onViewClicked.
        setOnClickListeners(questionFab, diagnosisView, rankView);

    }

    @Override
    protected void onViewClicked(int id) {
        Intent intent;
        switch (id) {
            case R.id.fab_question: //答疑室
                intent = new Intent(this, QuestionActivity.class);//跳转到答疑室
                intent.putExtra("courseId", courseId);
                intent.putExtra("bookId", -1);//-1 课程级的，不是书
                // nodeId repeats the course id and level is 0, which matches the course-level
                // bookId of -1.
                intent.putExtra("nodeId", courseId);
                intent.putExtra("level", 0);
                gotoActivity(intent);
                break;
            case R.id.v_diagnosis: //入学诊断报告
                intent = new Intent(this, DiagnosisActivity.class);
                intent.putExtra("courseId", courseId);
                // Only the diagnosis screen is given courseOrder; the ranking screen gets just the
                // id and the JSON.
                intent.putExtra("courseOrder", courseOrder);
                intent.putExtra("course_json", courseJson);
                gotoActivity(intent);
                break;
            case R.id.v_rank:
                intent = new Intent(this, RankActivity.class);//排行榜
                intent.putExtra("courseId", courseId);
                intent.putExtra("course_json", courseJson);
                gotoActivity(intent);
                break;
        }
    }
}
