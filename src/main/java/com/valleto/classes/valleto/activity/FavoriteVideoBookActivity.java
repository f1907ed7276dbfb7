/*
 * Fetches, for one course, a list of groups that each hold video items, flattens them into one
 * list and shows it under sticky headers. Tapping an item opens BulletsActivity with that item's
 * book, reading and bullet ids and names. courseId and courseName come from the intent in
 * initView, and each onResume fetches again for courseId, so the list refreshes after returning
 * from any screen.
 */
package com.valleto.classes.valleto.activity;

import android.content.Intent;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.adapter.BaseRecyclerAdapter;
import com.valleto.classes.valleto.adapter.FavoriteVideoAdapter;
import com.valleto.classes.valleto.api.ApiUrls;
import com.valleto.classes.valleto.common.BaseActivity;
import com.valleto.classes.valleto.common.BaseResponseListener;
import com.valleto.classes.valleto.model.BaseResponse;
import com.valleto.classes.valleto.model.FavoriteVideoBook;
import com.valleto.classes.valleto.model.v2.V2FavoriteVideoItem;
import com.valleto.classes.valleto.utils.GsonUtils;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏的读物
 */
public class FavoriteVideoBookActivity extends BaseActivity {
    private FavoriteVideoAdapter adapter;
    private StickyRecyclerHeadersDecoration stickyDecoration;
    private SuperRecyclerView listView;
    /**
     * Request code for BulletsActivity. Nothing here reads its result; the reload in onResume
     * refreshes the list instead.
     */
    private static final int REQUEST_BULLETS = 999;
    // 课程Id
    int courseId;
    String courseName;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_favorite_video_book;
    }

    @Override
    protected void initView() {
        setToolbarTitleRes(R.string.favorite_title);
        courseId = getIntExtra2("courseId");
        courseName = getStringExtra2("courseName");
        listView = (SuperRecyclerView) findViewById2(R.id.ls_favorite_video);
        // The adapter gets courseId too, and also serves as the header source for
        // stickyDecoration.
        adapter = new FavoriteVideoAdapter(this, this.courseId);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        listView.setLayoutManager(layoutManager);
        listView.getRecyclerView().setHasFixedSize(true);
        listView.getRecyclerView().setItemAnimator(new DefaultItemAnimator());
        stickyDecoration = new StickyRecyclerHeadersDecoration(adapter);
        listView.addItemDecoration(stickyDecoration);
        // Only onChanged invalidates the headers, which is the notification the setData path is
        // expected to send.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                stickyDecoration.invalidateHeaders();
            }
        });
        listView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<V2FavoriteVideoItem>() {
            @Override
            public void onItemClick(int position, V2FavoriteVideoItem item) {
                openBullets(item);
            }
        });
    }

    @Override
    protected void onViewClicked(int viewId) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on the first display and on every return to this screen.
        loadVideoBooks(courseId);
    }

    private void loadVideoBooks(int courseId) {
        sendGetRequest(ApiUrls.buildVideosCollectListUrl(courseId), new BaseResponseListener(this) {
            @Override
            protected void processResponse(String value) {
                ArrayList<V2FavoriteVideoItem> list = new ArrayList<V2FavoriteVideoItem>();
                BaseResponse<List<FavoriteVideoBook>> vl = GsonUtils.fromJsonStringType(value, new TypeToken<BaseResponse<List<FavoriteVideoBook>>>() {
                }.getType());
                // Example: two groups with 2 and 3 items give 5 rows, in group order.
                for (FavoriteVideoBook it : vl.getData()) {
                    list.addAll(it.getItems());
                }
                adapter.setData(list);
            }
        });
    }

    private void openBullets(V2FavoriteVideoItem item) {
        // 进入读物
        Intent intent = new Intent(this, BulletsActivity.class);
        intent.putExtra("courseId", this.courseId);
        intent.putExtra("courseName", this.courseName);
        intent.putExtra("bookId", item.getBookId());
        intent.putExtra("bookName", item.getBookName());
        intent.putExtra("readingId", item.getReadingId());
        intent.putExtra("readingName", item.getReadingName());
        intent.putExtra("bulletId", item.getBulletId());
        intent.putExtra("bulletName", item.getBulletName());
        // Opens the bullets screen with auto_trace turned off.
        intent.putExtra("auto_trace", false);
        gotoActivityForResult(intent,REQUEST_BULLETS);

    }
}
