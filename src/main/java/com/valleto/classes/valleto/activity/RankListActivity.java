/*
 * Shows the detail of one ranking: the user's own position in a collapsing header and the full
 * ranking list below. initView picks the URL from intent extras. It loads a mock paper ranking
 * when "is-paper" is true, and otherwise the course and rank type sent by RankActivity. The
 * response is stored in rankDetail and used to fill the header and build a RankDetailAdapter. The
 * share button reads the same rankDetail and does nothing until that response has arrived.
 * formatRankCount trims counts the same way for the header text and for the share payload.
 */
package com.valleto.classes.valleto.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.reflect.TypeToken;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.adapter.RankDetailAdapter;
import com.valleto.classes.valleto.api.ApiUrls;
import com.valleto.classes.valleto.common.BaseActivity;
import com.valleto.classes.valleto.common.BaseResponseListener;
import com.valleto.classes.valleto.model.BaseResponse;
import com.valleto.classes.valleto.model.Course;
import com.valleto.classes.valleto.model.RankDetailModel;
import com.valleto.classes.valleto.utils.DensityUtils;
import com.valleto.classes.valleto.utils.GsonUtils;
import com.valleto.classes.valleto.utils.PreferenceUtils;
import com.valleto.classes.valleto.utils.image.loader.ImageCacheManager;
import com.valleto.classes.valleto.view.RoundImageView;

import java.util.HashMap;
import java.util.Map;

public class RankListActivity extends BaseActivity {
    private SuperRecyclerView rankList;
    private RankDetailAdapter rankAdapter;
    private ImageView shareView;
    private TextView rankingView, nickNameView;
    private RoundImageView avatarView;
    private AppBarLayout appBar;
    private TextView toolbarTitle;
    private View contentView,rankHeader;
    /**
     * Null until the ranking response arrives; onViewClicked checks it before building share data.
     */
    private RankDetailModel rankDetail;

    // drops the decimal part unless the unit is a percentage
    private String formatRankCount(String rankCount,String rankUnit){
        // rankUnit must be non-null, since trim is called outside the try. With unit "%", a value
        // such as "92.5" is returned unchanged.
        if("%".equals(rankUnit.trim())){
            return rankCount;
        }
        try {
            // With any other unit, "85.60" becomes "85". A value without a dot makes indexOf
            // return -1, so substring throws; the catch then falls through and "12" comes back
            // unchanged.
            return rankCount.substring(0, rankCount.indexOf("."));
        } catch (Exception e) {
        }
        return rankCount;
    }

    /**
     * The course name comes from the course JSON saved in preferences. When that parse yields
     * null, the courseName key is left out. The caller has already checked that rankDetail is
     * non-null.
     */
    private Map<String, String> buildShareParams() {
        Course course = GsonUtils.fromJsonString(
                PreferenceUtils.getString2("course_json"),
                Course.class);
        Map<String,String > params = new HashMap<>();
        params.put("userName",rankDetail.getStudentName());
        if(course != null){
            params.put("courseName",course.getCourseName());
        }
        params.put("rankingName",rankDetail.getRankingName());
        params.put("ranking",rankDetail.getRateORCountRanking());
        // Uses the same trimming as the header text, so the shared card and the screen show the
        // same count.
        params.put("rankingCount",formatRankCount(rankDetail.getRateORCount(),rankDetail.getRankingUnit()));
        params.put("rankingUnit",rankDetail.getRankingUnit());
        params.put("avatar",rankDetail.getAvatar());
        return params;
    }

    @Override
    protected void onViewClicked(int viewId) {
        if (viewId == R.id.iv_share && rankDetail != null) {
            Intent intent = new Intent(this, ShareActivity.class);
            Bundle bundle = new Bundle();
            // Appending the current time in milliseconds makes each share URL distinct.
            bundle.putString("url", "share_rank.html?timestamp=" + System.currentTimeMillis());
            bundle.putString("data",GsonUtils.toJson(buildShareParams()));
            bundle.putInt("share_type", 2);
            intent.putExtras(bundle);
            gotoActivity(intent);
        }
    }

    @Override
    protected void initView() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_navigate_before);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.setTitle("---");
        appBar = findViewById(R.id.app_bar);
        contentView = findViewById(R.id.toolbar_ranking_content);
        rankHeader = findViewById(R.id.item_rank_header);
        nickNameView = findViewById2(R.id.tv_nick_name);
        rankingView = findViewById2(R.id.tv_ranking);
        avatarView = findViewById2(R.id.iv_avatar);
        shareView = findViewById2(R.id.iv_share);
        avatarView.setDefaultImageResId(R.drawable.avatar);

        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Converts 122 dp to pixels on every callback; for example, on a display where 1
                // dp is 3 px this gives 366.
                int mViewHeight = DensityUtils.dpToPx(122.0F);
                // Only an exact match with the full collapse distance hides the header. Any offset
                // above it shows the header again, and offsets below it leave the visibility
                // unchanged.
                if (verticalOffset == -mViewHeight) {
                    rankHeader.setVisibility(View.INVISIBLE);
                } else if (verticalOffset > -mViewHeight) {
                    rankHeader.setVisibility(View.VISIBLE);
                }
            }
        });

        toolbarTitle = findViewById2(R.id.tv_toolbar_title);

        rankList = findViewById2(R.id.rankList);
        LinearLayoutManager lm = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rankList.setLayoutManager(lm);
        rankList.getRecyclerView().setHasFixedSize(true);
        rankList.getRecyclerView().setItemAnimator(null);
        int courseId = getIntExtra2("courseId");
        int rankType = getIntExtra2("rankType");
        boolean isPaper = getBooleanExtra2("is-paper");
        int paperId = getIntExtra2("paperId");
        // When "is-paper" is true, only paperId is used. Otherwise courseId and rankType select
        // the ranking.
        String url = isPaper ? ApiUrls.buildMockPaperRankingUrl(paperId) : ApiUrls.buildRankingUrl(courseId, rankType);

        sendGetRequest(url, new BaseResponseListener(this) {
            @Override
            protected void processResponse(String json) {

                BaseResponse<RankDetailModel> baseResponse = GsonUtils.fromJsonStringType(json, new TypeToken<BaseResponse<RankDetailModel>>() {}.getType());
                rankDetail = baseResponse.getData();
                String avatarUrl = rankDetail.getAvatarFullPath();

                avatarView.setImageUrl(avatarUrl, ImageCacheManager.getInstance().getImageLoader());
                nickNameView.setText(rankDetail.getStudentName());

                String rankingDesc = getString(R.string.ranking_desc);
                String rankingCount = formatRankCount(rankDetail.getRateORCount(),rankDetail.getRankingUnit());
                // ranking_desc receives four arguments in this order: position, ranking name,
                // trimmed count and unit.
                String text = String.format(rankingDesc,
                        rankDetail.getRateORCountRanking(),
                        rankDetail.getRankingName(),
                        rankingCount,
                        rankDetail.getRankingUnit());

                nickNameView.setText(rankDetail.getStudentName());
                rankingView.setText(text);
                // A new adapter is created per response because the ranking unit is a constructor
                // argument.
                rankAdapter = new RankDetailAdapter(rankDetail.getRankingUnit());
                rankList.setAdapter(rankAdapter);
                rankAdapter.setData(rankDetail.getRankingAllData());
                rankAdapter.notifyDataSetChanged();
            }
        });
        // The share listener is registered immediately; taps before the response arrives are
        // ignored by the null check in onViewClicked.
        setOnClickListeners(shareView);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_rank_list;
    }
}
