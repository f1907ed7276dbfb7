/*
 * Lists finished mock exams. It fetches the same paper list as MockFragment and keeps only entries
 * with exam status 3, which it shows through a MockAdapter. Tapping an item opens PaperActivity
 * with paper-action 2, and the report action opens MockResultActivity for that paper; join and
 * rank taps do nothing. The list reloads when the view is set up, on pull-to-refresh, each time
 * the page becomes visible and on a paper-type-1 update event.
 */
package com.valleto.classes.valleto.fragment;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.reflect.TypeToken;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.activity.MockResultActivity;
import com.valleto.classes.valleto.activity.PaperActivity;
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

public class MockHistoryFragment extends BaseFragment {
    private SuperRecyclerView mockList;

    private MockAdapter adapter;

    @Override
    protected void initViews(View view) {
        mockList = (SuperRecyclerView) findView(view, R.id.mocklist);
        LinearLayoutManager lp = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mockList.setLayoutManager(lp);
        mockList.getRecyclerView().setHasFixedSize(true);
        mockList.getRecyclerView().setItemAnimator(null);

        adapter = new MockAdapter(2, 1);

        mockList.setAdapter(adapter);

        mockList.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadHistoryPapers();
            }
        });



        adapter.setListener(new MockAdapter.OnMockActionListener() {
            @Override
            public void onJoinClick(int position, MockInfo mock) {

            }

            @Override
            public void onReportClick(int position, MockInfo mock) {
                // Only the paper id is passed to the result screen.
                Intent intent = new Intent(getBaseActivity(), MockResultActivity.class);
                intent.putExtra("paperId", mock.getPaperId());
                getBaseActivity().gotoActivity(intent);
            }

            @Override
            public void onRankClick(int position, MockInfo mock) {

            }

            @Override
            public void onItemClick(int position, MockInfo mock) {
                // Uses the same extras as joining in MockFragment, but with paper-action 2 and no
                // exam type.
                Intent intent = new Intent(getBaseActivity(), PaperActivity.class);
                intent.putExtra("paperId", mock.getPaperId());
                intent.putExtra("paper-type", 1);
                intent.putExtra("paper-action", 2);
                getBaseActivity().gotoActivity(intent);
            }

        });
        loadHistoryPapers();
    }

    /**
     * Cleared and refilled on each load, then passed to the adapter.
     */
    List<MockInfo> historyPapers = new ArrayList<>();

    /**
     * Parses the BaseResponse envelope and keeps only status 3, the exact complement of
     * MockFragment's filter, so between the two pages every paper in the response is listed once.
     */
    private void loadHistoryPapers() {
        requestGet("https://school.example/api/web/v3/mock/paperlist", new BaseResponseListener(getBaseActivity()) {
            @Override
            protected void processResponse(String response) {
                BaseResponse<MockWrapper> base = GsonUtils.fromJsonStringType(response, new TypeToken<BaseResponse<MockWrapper>>() {
                }.getType());
                MockWrapper wrapper = (MockWrapper) base.getData();

                List<MockInfo> mocks = wrapper.getPapers();

                historyPapers.clear();

                for (MockInfo mock : mocks) {
                    if (mock.getExamStatus() == 3) {
                        historyPapers.add(mock);

                    }
                }

                adapter.setData(historyPapers);
                adapter.notifyDataSetChanged();

            }
        });
    }

    @Override
    protected void onViewClick(int viewId) {

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Reloads each time the page becomes visible, in addition to the load in initViews; super
        // is not called.
        if (isVisibleToUser) {
            loadHistoryPapers();
        }
    }

    @Override
    protected String getPageName() {
        return "MockHistoryFragment";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mock_history;
    }

    @Subscribe
    public void onMockUpdateMessage(MockUpdateMessage message) {
        // Only updates for paper type 1 trigger a reload.
        if (message.getPaperType() == 1) {
            loadHistoryPapers();
        }
    }
}
