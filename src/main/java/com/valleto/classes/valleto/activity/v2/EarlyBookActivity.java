/*
 * Lists the early-reading books of one course and opens a chosen book. initView reads the courseId
 * and courseName extras, titles the toolbar, builds the list and then requests the books, whose
 * response replaces the adapter's data. A book with status -1 only shows a toast; any other opens
 * V2SimpleBookActivity with the course and book ids.
 */
package com.valleto.classes.valleto.activity.v2;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.adapter.v2.EarlyBookAdapter;
import com.valleto.classes.valleto.api.ApiUrls;
import com.valleto.classes.valleto.adapter.BaseRecyclerAdapter;
import com.valleto.classes.valleto.common.BaseActivity;
import com.valleto.classes.valleto.common.BaseResponseListener;
import com.valleto.classes.valleto.model.BaseResponse;
import com.valleto.classes.valleto.model.v2.V2EarlyBook;
import com.valleto.classes.valleto.utils.GsonUtils;
import com.valleto.classes.valleto.utils.ToastUtils;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.lang.reflect.Type;
import java.util.List;

public class EarlyBookActivity extends BaseActivity {
    private TextView titleView5;

    private RecyclerView recyclerView;
    private EarlyBookAdapter adapter;
    private StickyRecyclerHeadersDecoration stickyDecoration;
    private int courseId;
    private String courseName;

    @Override
    protected int getLayoutResId() {
        return R.layout.v2_activity_early_book;
    }

    private void initBookList() {
        recyclerView = (RecyclerView) findViewById2(R.id.ls_books);
        adapter = new EarlyBookAdapter(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, OrientationHelper.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        // StickyRecyclerHeadersDecoration takes the adapter as its header source, so
        // EarlyBookAdapter must supply the section headers.
        stickyDecoration = new StickyRecyclerHeadersDecoration(adapter);
        recyclerView.addItemDecoration(stickyDecoration);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<V2EarlyBook>() {
            @Override
            public void onItemClick(int position, V2EarlyBook item) {
                // Status -1 shows the v2_book_not_open message and opens nothing.
                if (item.getBookStatus() == -1) {
                    ToastUtils.showToastRes(R.string.v2_book_not_open);
                } else {
                    Intent intent = new Intent(EarlyBookActivity.this, V2SimpleBookActivity.class);
                    intent.putExtra("courseId", courseId);
                    intent.putExtra("bookId", item.getBookId());

                    gotoActivity(intent);
                }
            }
        });
    }

    /**
     * Left empty: this screen handles no clicks through onViewClicked.
     */
    @Override
    protected void onViewClicked(int viewId) {

    }

    /**
     * The courseId parameter shadows the field of the same name; the response list replaces
     * whatever the adapter held.
     */
    public void loadEarlyBooks(final int courseId) {
        String url = ApiUrls.buildEarlyCoursesUrl(courseId);
        sendGetRequest(url, new BaseResponseListener(this) {
            @Override
            protected void processResponse(String data) {
                Type type = new TypeToken<BaseResponse<List<V2EarlyBook>>>(){}.getType();
                BaseResponse<List<V2EarlyBook>> response = GsonUtils.fromJsonStringType(data, type);
                List<V2EarlyBook> list = response.getData();

                adapter.setData(list);
            }
        });
    }

    @Override
    protected void initView() {
        // The extras are read before loadEarlyBooks, which uses courseId; a missing courseName
        // gives the title "null 早读课" through string concatenation.
        courseId = getIntExtra2("courseId");
        courseName = getStringExtra2("courseName");
        titleView5 =(TextView) findViewById(R.id.tv_toolbar_title);
        titleView5.setText(courseName + " 早读课");

        initBookList();

        loadEarlyBooks(courseId);
    }
}
