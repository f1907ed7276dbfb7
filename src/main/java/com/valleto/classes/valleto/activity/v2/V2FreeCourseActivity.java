/*
 * Lists the books of a free course, fetched from the server, and opens a book screen when one is
 * tapped. initView reads the course id, the name and the video-marking flag, then sets up the list
 * and picks a banner style from the course id. It requests the book list last, and the response
 * replaces the adapter's data. A tap needs network and a login, and without a login it leads to
 * the login screen. The favourite button shows only when video marking is allowed, and it opens
 * the favourites screen for the same course.
 */
package com.valleto.classes.valleto.activity.v2;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DefaultItemAnimator;

import com.google.gson.reflect.TypeToken;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.adapter.BaseRecyclerAdapter;
import com.valleto.classes.valleto.adapter.v2.FreeCourseAdapter;
import com.valleto.classes.valleto.api.ApiUrls;
import com.valleto.classes.valleto.common.BaseActivity;
import com.valleto.classes.valleto.common.BaseResponseListener;
import com.valleto.classes.valleto.model.BaseResponse;
import com.valleto.classes.valleto.model.v2.V2FreeCourse;
import com.valleto.classes.valleto.utils.GsonUtils;
import com.valleto.classes.valleto.view.DragFloatActionButton;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.lang.reflect.Type;
import java.util.List;

public class V2FreeCourseActivity extends BaseActivity {

    private int courseId;
    private String courseName;

    /**
     * Decides whether the favourite button is shown and is passed on to each book screen that
     * opens.
     */
    private boolean canMarkVideo;

    private TextView titleView9;
    private View bannerView;
    private ImageView bannerIcon;

    private DragFloatActionButton favoriteButton;

    private StickyRecyclerHeadersDecoration stickyDecoration;

    private RecyclerView courseRecycler;
    private FreeCourseAdapter courseAdapter = null;
    private List<V2FreeCourse> courses;

    //横幅样式：1 免费课程，2 直播，3 千人计划
    private int courseType;

    /**
     * Each branch sets the title, the banner colour and the image for one style, and any value
     * other than 1 to 3 leaves the layout's defaults. Style 2 also zeroes the icon's right and
     * bottom margins, which requires the icon's parent to be a RelativeLayout, because its layout
     * params are cast.
     */
    private void applyBannerStyle(int courseType) {

        if (1 == courseType) {
            titleView9.setText(courseName);
            bannerView.setBackgroundResource(R.color.v2_free_course_bg_color);
            bannerIcon.setImageResource(R.drawable.v2_free_img);
        }
        if (2 == courseType) {
            titleView9.setText(courseName);
            bannerView.setBackgroundResource(R.color.v2_free_pinzhibo_bg_color);
            bannerIcon.setImageResource(R.drawable.v2_pinzhibo_img);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bannerIcon.getLayoutParams();
            layoutParams.rightMargin = 0;
            layoutParams.bottomMargin = 0;
            bannerIcon.setLayoutParams(layoutParams);
        }
        if (3 == courseType) {
            titleView9.setText(courseName);
            bannerView.setBackgroundResource(R.color.v2_free_plan_bg_color);
            bannerIcon.setImageResource(R.drawable.v2_qianrenjihua_img);
        }
    }

    private void setupCourseList() {
        this.courseRecycler = (RecyclerView) findViewById2(R.id.courseList);
        this.courseAdapter = new FreeCourseAdapter(this);
        this.courseAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<V2FreeCourse>() {
            @Override
            public void onItemClick(int position, V2FreeCourse freeCourse) {
                // Without network the tap does nothing; without a login the user goes to login and
                // no book opens.
                if (checkNetWorkStatus()) {
                    if (!isLogin()) {
                        gotoLoginV3(false);
                        return;
                    }
                    // The book screen gets the course id together with the tapped book's id.
                    Intent intent = new Intent(V2FreeCourseActivity.this, V2SimpleBookActivity.class);
                    intent.putExtra("courseId", courseId);
                    intent.putExtra("bookId", freeCourse.getBookId());
                    intent.putExtra("can-mark-video", canMarkVideo);
                    gotoActivity(intent);
                }
            }
        });
        this.courseRecycler.setAdapter(this.courseAdapter);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        this.courseRecycler.setLayoutManager(mLayoutManager);
        this.courseRecycler.setItemAnimator(new DefaultItemAnimator());
        this.courseRecycler.setAdapter(this.courseAdapter);
    }

    @Override
    protected void onViewClicked(int viewId) {
        switch (viewId) {
            case R.id.fab_favorite_video:
                Intent intent = new Intent(this, V2FavoriteVideoBookActivity.class);
                intent.putExtra("courseId", courseId);
                gotoActivity(intent);
                break;
            default:
                break;
        }
    }

    public void loadCourses(int courseId) {
        String url = ApiUrls.buildFreeBooksUrl(courseId);
        sendGetRequest(url, new BaseResponseListener(this) {
            @Override
            protected void processResponse(String response) {
                String data = response;
                // The TypeToken keeps the full generic type that erasure would drop, so Gson
                // builds V2FreeCourse elements inside the list.
                Type jsonType = new TypeToken<BaseResponse<List<V2FreeCourse>>>() {
                }.getType();
                BaseResponse<List<V2FreeCourse>> baseResponse = (BaseResponse<List<V2FreeCourse>>) GsonUtils.fromJsonStringType(data, jsonType);
                // The parsed list is stored in courses and handed straight to the adapter,
                // replacing whatever it showed before.
                courses = baseResponse.getData();
                courseRecycler.setAdapter(courseAdapter);
                courseAdapter.setData(courses); }
        });
    }

    @Override
    protected void initView() {
        courseId = getIntExtra2("courseId");
        courseName = getStringExtra2("courseName");
        canMarkVideo = getBooleanExtra2("can-mark-video");
        titleView9 = (TextView) findViewById2(R.id.tv_free_type_title);
        bannerView = findViewById2(R.id.v_course_banner);
        bannerIcon = (ImageView) findViewById2(R.id.iv_banner_icon);

        favoriteButton = (DragFloatActionButton) findViewById2(R.id.fab_favorite_video);
        // Driven only by the intent flag; GONE also frees the button's space in the layout.
        if(this.canMarkVideo) {
            favoriteButton.setVisibility(View.VISIBLE);
        } else {
            favoriteButton.setVisibility(View.GONE);
        }

        setupCourseList();

        // The course id picks the banner style: 19598 gives style 2, 20426 gives style 1 with
        // sticky section headers, and any other id gives style 3; for example, courseId 20426 sets
        // courseType to 1 and adds the decoration.
        if (19598 == courseId) {
            this.courseType = 2;
        } else if (20426 == courseId) {
            this.courseType = 1;
            // Built after setupCourseList, because the decoration takes its headers from
            // courseAdapter and is attached to courseRecycler, and both must already exist.
            this.stickyDecoration = new StickyRecyclerHeadersDecoration(courseAdapter);
            this.courseRecycler.addItemDecoration(stickyDecoration);
        } else {
            this.courseType = 3;
        }

        setOnClickListeners(favoriteButton);
        // The banner is styled only once courseType is known, and the courses load last, so the
        // list and any decoration are ready before data arrives.
        applyBannerStyle(courseType);
        loadCourses(courseId);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.v2_activity_free_course;
    }
}
