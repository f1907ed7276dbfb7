/*
 * Lists the ranking categories for one course. initView sets up a vertical list, requests the
 * rankings for the "courseId" intent extra, and fills a RankingAdapter when the response arrives.
 * Tapping a row opens RankListActivity with the course id and that row's ranking type, which that
 * screen reads to choose the ranking it loads.
 */
package com.valleto.classes.valleto.activity;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.gson.reflect.TypeToken;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.adapter.BaseRecyclerAdapter;
import com.valleto.classes.valleto.adapter.RankingAdapter;
import com.valleto.classes.valleto.api.ApiUrls;
import com.valleto.classes.valleto.common.BaseActivity;
import com.valleto.classes.valleto.common.BaseResponseListener;
import com.valleto.classes.valleto.model.BaseResponse;
import com.valleto.classes.valleto.model.RankingModel;
import com.valleto.classes.valleto.utils.GsonUtils;

import java.util.List;

public class RankActivity extends BaseActivity {
    private SuperRecyclerView rankList;
    private RankingAdapter rankAdapter;
    private TextView titleView4;
    /**
     * Read once from the intent and reused by the item click handler.
     */
    private int courseId;

    @Override
    protected void initView() {
        titleView4 = findViewById2(R.id.tv_toolbar_title);
        titleView4.setText("排行榜");
        rankList = findViewById2(R.id.rankList);
        LinearLayoutManager lm = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rankList.setLayoutManager(lm);
        rankList.getRecyclerView().setHasFixedSize(true);
        // With no item animator, the full notifyDataSetChanged refresh redraws rows without change
        // animations.
        rankList.getRecyclerView().setItemAnimator(null);

        rankAdapter = new RankingAdapter();
        courseId = getIntExtra2("courseId");
        String url = ApiUrls.buildRankingListUrl(courseId);
        sendGetRequest(url, new BaseResponseListener(this) {
            @Override
            protected void processResponse(String json) {
                BaseResponse<List<RankingModel>> baseResponse = GsonUtils.fromJsonStringType(json, new TypeToken<BaseResponse<List<RankingModel>>>() {
                }.getType());
                // The adapter is attached only here, when the response arrives, not during setup.
                rankList.setAdapter(rankAdapter);
                rankAdapter.setData(baseResponse.getData());
                rankAdapter.notifyDataSetChanged();
            }
        });
        // The rank type comes from the clicked item; RankListActivity pairs it with courseId to
        // build its ranking URL.
        rankAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<RankingModel>() {
            @Override
            public void onItemClick(int position, RankingModel item) {
                Intent intent = new Intent(RankActivity.this, RankListActivity.class);
                intent.putExtra("courseId", courseId);
                intent.putExtra("rankType", item.getRankingType());
                gotoActivity(intent);
            }
        });
    }


    @Override

    protected void onViewClicked(int viewId) {

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_rank;
    }
}
