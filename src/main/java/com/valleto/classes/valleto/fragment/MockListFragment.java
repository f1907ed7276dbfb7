/*
 * Fetches the mock paper list from the server, keeps only papers whose exam status is 3, and shows
 * them in a swipe-to-refresh list. The list is reloaded when the view is built, on pull to
 * refresh, each time the fragment becomes visible, and on a MockUpdateMessage for paper type 2.
 * Tapping a row opens PaperActivity for that paper, and the rank button opens RankListActivity;
 * both receive the paper id.
 */
package com.valleto.classes.valleto.fragment;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.reflect.TypeToken;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.activity.PaperActivity;
import com.valleto.classes.valleto.activity.RankListActivity;
import com.valleto.classes.valleto.adapter.MockAdapter;
import com.valleto.classes.valleto.common.BaseFragment;
import com.valleto.classes.valleto.common.BaseResponseListener;
import com.valleto.classes.valleto.model.BaseResponse;
import com.valleto.classes.valleto.model.MockInfo;
import com.valleto.classes.valleto.model.MockWrapper;
import com.valleto.classes.valleto.model.event.MockUpdateMessage;
import com.valleto.classes.valleto.utils.GsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * Displays list of online quizzes.
 */

public class MockListFragment extends BaseFragment {

    private SuperRecyclerView mockList;
    /**
     * The same list instance is cleared and refilled on every load and passed to the adapter each
     * time.
     */
    List<MockInfo> papers = new ArrayList<>();
    private MockAdapter adapter = null;

    public MockListFragment() {
    }

    @Override
    protected String getPageName() {
        return "QuizHistoryFragment";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_quiz_history;
    }

    @Override
    protected void initViews(View rootView) {


        mockList = (SuperRecyclerView) findView(rootView, R.id.mocklist);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mockList.setLayoutManager(layoutManager);
        mockList.getRecyclerView().setHasFixedSize(true);
        mockList.getRecyclerView().setItemAnimator(null);

        adapter = new MockAdapter(2, 2);

        mockList.setAdapter(adapter);

        mockList.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadPaperList();
            }
        });

        adapter.setListener(new MockAdapter.OnMockActionListener() {
            @Override
            public void onReportClick(int position, final MockInfo item) {


            }

            @Override
            public void onItemClick(int position, MockInfo item) {


                Intent i = new Intent(getBaseActivity(), PaperActivity.class);
                i.putExtra("paperId", item.getPaperId());
                // Paper type 2 is the same type that onMockUpdateMessage reacts to.
                i.putExtra("paper-type", 2);
                i.putExtra("paper-action", 2);
                getBaseActivity().gotoActivity(i);
            }

            @Override
            public void onRankClick(int position, MockInfo item) {

                Intent i = new Intent(getBaseActivity(), RankListActivity.class);
                // The is-paper flag is sent with the paper id so RankListActivity receives both
                // extras.
                i.putExtra("is-paper", true);
                i.putExtra("paperId", item.getPaperId());
                getBaseActivity().gotoActivity(i);
            }

            @Override
            public void onJoinClick(int position, MockInfo mockInfo) {

            }
        });

        loadPaperList();

    }

    @Subscribe
    public void onMockUpdateMessage(MockUpdateMessage message) {
        // Messages for any other paper type are ignored.
        if (message.getPaperType() == 2)
            loadPaperList();
    }

    private void loadPaperList() {
        // The response body is parsed as a BaseResponse wrapping a MockWrapper, whose papers are
        // then filtered.
        requestGet("https://school.example/api/web/v3/mock/paperlist", new BaseResponseListener(getBaseActivity()) {

            @Override
            protected void processResponse(String response) {

                BaseResponse<MockWrapper> baseResponse = GsonUtils.fromJsonStringType(response, new TypeToken<BaseResponse<MockWrapper>>() {
                }.getType());
                MockWrapper mockWrapper = baseResponse.getData();
                List<MockInfo> finished = mockWrapper.getPapers();
                // Clearing first keeps repeated loads from refresh, visibility and events from
                // adding duplicates.
                papers.clear();
                for (MockInfo mockInfo : finished) {
                    // keep only completed papers
                    if (mockInfo.getExamStatus() == 3)
                        papers.add(mockInfo);
                }
                // setData receives the refilled list, and a full notify redraws it since any
                // number of rows may have changed.
                adapter.setData(papers);
                adapter.notifyDataSetChanged();
            }
        });

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // This load comes in addition to the one in initViews, so each time the fragment becomes
        // visible it sends another request.
        if (isVisibleToUser) {
            loadPaperList();
        }
    }

    @Override
    protected void onViewClick(int resId) {


    }
}
