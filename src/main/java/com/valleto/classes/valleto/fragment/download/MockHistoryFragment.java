/*
 * Lists the user's mock exam papers. Each load fetches the paper list and splits it: papers with
 * exam status 3 go to finishedMocks, which the recycler list shows, and every other status goes to
 * ongoingMocks. The ongoing list is offered through a popup opened from a card, and the card is
 * visible only when that list is not empty. Loads happen in initViews, on pull-to-refresh, each
 * time the fragment becomes visible, and on a MockUpdateMessage with paper type 1. Both lists are
 * shared by the loader, the adapter and the popup, and each load refills them in place.
 */
package com.valleto.classes.valleto.fragment.download;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.reflect.TypeToken;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.activity.v2.PracticeMockDetailActivity;
import com.valleto.classes.valleto.activity.v2.PracticeMockIntroActivity;
import com.valleto.classes.valleto.activity.v2.V2MockResultActivity;
import com.valleto.classes.valleto.adapter.v2.MockHistoryAdapter;
import com.valleto.classes.valleto.common.BaseFragment;
import com.valleto.classes.valleto.common.BaseResponseListener;
import com.valleto.classes.valleto.model.BaseResponse;
import com.valleto.classes.valleto.model.MockInfo;
import com.valleto.classes.valleto.model.MockWrapper;
import com.valleto.classes.valleto.model.event.MockUpdateMessage;
import com.valleto.classes.valleto.model.v2.V2MockInfo;
import com.valleto.classes.valleto.popup.MockListPopup;
import com.valleto.classes.valleto.utils.GsonUtils;
import com.valleto.classes.valleto.utils.ToastUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class MockHistoryFragment extends BaseFragment {
    private TextView titleView;

    private SuperRecyclerView mockList;
    private CardView mockCard;

    private MockHistoryAdapter mockAdapter;
    private MockListPopup mockPopup;

    /**
     * Filled by loadMockPapers; handed to the popup each time the card is tapped.
     */
    List<V2MockInfo> ongoingMocks = new ArrayList<V2MockInfo>();
    List<V2MockInfo> finishedMocks = new ArrayList<V2MockInfo>();

    /**
     * True when the latest load found at least one paper whose status is not 3; it decides the
     * card's visibility.
     */
    private boolean hasOngoingMock = false;

    /**
     * Copies each listed field into a new V2MockInfo, the type the adapter and popup work with.
     * Any field not copied here keeps its default value.
     */
    private V2MockInfo toMockInfo(MockInfo m) {
        V2MockInfo info = new V2MockInfo();

        info.setCourseId(m.getCourseId());
        info.setCourseName(m.getCourseName());
        info.setPaperId(m.getPaperId());
        info.setPaperName(m.getPaperName());
        info.setIsApply(m.getIsApply());
        info.setIsParticipate(m.getIsParticipate());
        info.setStartDate(m.getStartDate());
        info.setStartDateString(m.getStartDateString());
        info.setEndDate(m.getEndDate());
        info.setEndDateString(m.getEndDateString());
        info.setExamStatus(m.getExamStatus());
        info.setMockScore(m.getMockScore());
        info.setExamType(m.getExamType());
        info.setQuestionsCount(m.getQuestionsCount());
        info.setExamDurationString(m.getExamDurationString());
        info.setApplyNumber(m.getApplyNumber());

        return info;
    }

    private void loadMockPapers() {
        String url = "https://school.example/api/nuxt/app/mock/paperlist";
        requestGet(url, new BaseResponseListener(getBaseActivity()) {
            @Override
            protected void processResponse(String responseString) {
                Type type = new TypeToken<BaseResponse<MockWrapper>>() {
                }.getType();
                BaseResponse<MockWrapper> response = GsonUtils.fromJsonStringType(responseString, type);
                MockWrapper wrapper = response.getData();
                List<MockInfo> ls = wrapper.getPapers();

                // The lists are cleared first because loads repeat (refresh, visibility, events);
                // without this the papers would pile up as duplicates.
                finishedMocks.clear();
                ongoingMocks.clear();
                hasOngoingMock = false;

                for (MockInfo m : ls) {
                    // Only a status of exactly 3 goes to finishedMocks. For example, statuses [1,
                    // 3, 2] give two ongoing papers, one finished paper, and a visible card.
                    if (m.getExamStatus() != 3) {
                        ongoingMocks.add(toMockInfo(m));
                        hasOngoingMock = true;
                    } else {
                        finishedMocks.add(toMockInfo(m));
                    }
                }

                mockCard.setVisibility(hasOngoingMock ? View.VISIBLE : View.GONE);

                // The adapter gets the finished list object itself, so the notify call that
                // follows redraws it with the refilled contents.
                mockAdapter.setData(finishedMocks);
                mockAdapter.notifyDataSetChanged();
                mockList.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    protected void initViews(View rootView) {
        mockList = findView(rootView, R.id.mocklist);
        titleView = findView(rootView, R.id.tv_toolbar_title);
        titleView.setText("我的活动");

        mockCard = findView(rootView, R.id.cv_mock);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);

        mockList.setLayoutManager(linearLayoutManager);
        mockList.getRecyclerView().setHasFixedSize(true);
        // With no item animator, the rows change without animation when the data is replaced.
        mockList.getRecyclerView().setItemAnimator(null);

        mockAdapter = new MockHistoryAdapter();
        mockList.setAdapter(mockAdapter);

        // Picking an ongoing paper opens its intro screen with the paper's id, name, question
        // count, duration text and exam type, then closes the popup.
        mockPopup = new MockListPopup(getBaseActivity(), new MockListPopup.MockListListener() {
            @Override
            public void onSelect(V2MockInfo info) {
                Intent intent = new Intent(getBaseActivity(), PracticeMockIntroActivity.class);

                intent.putExtra("paperId", info.getPaperId());
                intent.putExtra("paperName", info.getPaperName());
                intent.putExtra("questionCount", info.getQuestionsCount());
                intent.putExtra("durtionText", info.getExamDurationString());
                intent.putExtra("exam-type", info.getExamType());

                getBaseActivity().gotoActivity(intent);
                mockPopup.dismiss();
            }

            @Override
            public void onTitleClick() {
                mockPopup.dismiss();
            }
        });

        mockList.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadMockPapers();
            }
        });

        mockAdapter.setListener(new MockHistoryAdapter.MockHistoryListener() {
            @Override
            public void onPaperClick(int index, V2MockInfo paper) {
                // Tapping a finished paper opens its detail screen with the fixed values exam-type
                // 1 and paper-action 2.
                Intent intent = new Intent(getBaseActivity(), PracticeMockDetailActivity.class);

                intent.putExtra("paperId", paper.getPaperId());
                intent.putExtra("exam-type", 1);
                intent.putExtra("paper-action", 2);

                getBaseActivity().gotoActivity(intent);
            }

            @Override
            public void onReportClick(int index, V2MockInfo paper) {
                if (paper.getIsParticipate() == 1) { //参加了考试 才可以看报告
                    Intent intent = new Intent(getBaseActivity(), V2MockResultActivity.class);
                    intent.putExtra("paperId", paper.getPaperId());

                    getBaseActivity().gotoActivity(intent);
                } else {
                    // Any isParticipate value other than 1 lands here and shows this toast.
                    ToastUtils.showToast("你没有参加这个考试");
                }
            }
        });

        setClickListeners(mockCard);

        // The first load happens here, once the views and listeners it touches exist.
        loadMockPapers();
    }

    @Override
    protected void onViewClick(int viewId) {
        if (viewId == R.id.cv_mock) {
            // The popup gets whatever ongoing papers the latest load produced.
            mockPopup.setItems(ongoingMocks);
            getBaseActivity().showPopWindow(mockPopup, true);
        }
    }

    /**
     * An EventBus handler; only messages with paper type 1 trigger a reload, and other types are
     * ignored.
     */
    @Subscribe
    public void onMockUpdateMessage(MockUpdateMessage message) {

        if (message.getPaperType() == 1) {
            loadMockPapers();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Only the change to visible does anything. The null check covers calls made before
        // initViews has created the popup.
        if (isVisibleToUser) {
            // when this fragment is displayed, dismiss the popup
            if (mockPopup != null) mockPopup.dismiss();

            loadMockPapers();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.v2_fragment_mock_history;
    }

    @Override
    protected String getPageName() {
        return "V2MockHistoryFragment";
    }
}
