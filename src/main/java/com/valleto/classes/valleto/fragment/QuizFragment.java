/*
 * Lists mock exams from the paper list endpoint, leaving out those with exam status 3. A
 * one-second Timer refreshes the list on the UI thread and drops mocks whose remaining time is
 * negative. A join click shows a dialog of details, and confirming opens PaperActivity for that
 * paper. The list reloads on pull to refresh and when a MockUpdateMessage with paper type 2
 * reaches the subscriber method. The timer is created in initViews and cancelled in onDestroy.
 */
package com.valleto.classes.valleto.fragment;

import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.reflect.TypeToken;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.valleto.classes.valleto.R;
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
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;

public class QuizFragment extends  BaseFragment {

    private SuperRecyclerView mockList;
    private MockAdapter mockAdapter;
    /**
     * Filled by loadMocks and pruned by removeFinishedMocks; it is the list handed to the adapter
     * on each load.
     */
    List<MockInfo> mocks = new ArrayList<>();
    private Timer refreshTimer;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_quiz;
    }

    @Override
    protected void initViews(View rootView) {
        mockList = (SuperRecyclerView) findView(rootView, R.id.mocklist);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mockList.setLayoutManager(linearLayoutManager);
        mockList.getRecyclerView().setHasFixedSize(true);
        // With no animator, the once-a-second full refresh redraws rows without change animations.
        mockList.getRecyclerView().setItemAnimator(null);

        // A cancelled java.util.Timer can't schedule again, so any earlier timer is cancelled and
        // a new one is built.
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        refreshTimer = new Timer();
        startCountdownTimer();

        mockAdapter = new MockAdapter(1,2);
        mockList.setAdapter(mockAdapter);
        mockList.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
            @Override
            public void onRefresh() {
                loadMocks();
            }
        });
        mockAdapter.setListener(new MockAdapter.OnMockActionListener(){
            @Override
            public void onItemClick(int itemId, MockInfo mock) {

            }

            @Override
            public void onJoinClick(int itemId, final MockInfo mock) {
                View mockDialog = createMockDialogView(mock);

                getBaseActivity().showViewDialog(mock.getPaperName(), mockDialog, R.string.mock_start, R.string.cancel_text, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getBaseActivity(),PaperActivity.class);
                        intent.putExtra("paperId",mock.getPaperId());
                        intent.putExtra("paper-type",2);
                        intent.putExtra("exam-type",mock.getExamType());
                        intent.putExtra("paper-action", 1);
                        getBaseActivity().gotoActivity(intent);
                    }
                });
            }

            @Override
            public void onRankClick(int itemId, MockInfo mock) {

            }

            @Override
            public void onReportClick(int itemId, MockInfo mock) {

            }
        });

        loadMocks();
    }

    @Override
    protected void onViewClick(int id) {

    }

    @Override
    protected String getPageName() {
        return "QuizFragment";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancelling stops the timer thread, so no task posts to the activity after destruction.
        refreshTimer.cancel();
        refreshTimer = null;
    }

    private View createMockDialogView(MockInfo mock){
        // Inflated with a null parent because the view is handed to a dialog.
        View mockDialog = LayoutInflater.from(getBaseActivity()).inflate(R.layout.dialog_start_mock,null);
        TextView tvQuestionCount = (TextView)findView(mockDialog,R.id.tv_question_count);
        TextView tvMockTime = (TextView)findView(mockDialog,R.id.tv_mock_time);
        TextView tvEndDate = (TextView)findView(mockDialog,R.id.tv_mock_end_date);
        tvQuestionCount.setText(mock.getQuestionsCount()+"道");
        tvMockTime.setText(mock.getExamDurationString());
        tvEndDate.setText(Html.fromHtml("<font color='red'>"+mock.getEndDateText()+"</font>"));

        WebView webView = (WebView)findView(mockDialog,R.id.wv_mock_rule);
        // The rule is shown as HTML text in the TextView below instead of in the WebView.
        webView.setVisibility(View.GONE);

        TextView mockRule = (TextView)findView(mockDialog,R.id.tv_mock_rule);
        mockRule.setText(Html.fromHtml("<h6>考试规则:</h6><small>1. 一旦您开始考试，考试时间就会计时，请在规定时间内完成考试。</small><br/><small>2. 考试结束后您可以到“过往考试”标签中查看排名和成绩信息。</small>"));
        mockRule.setVisibility(View.VISIBLE);
        return mockDialog;
    }

    private void loadMocks(){
        String url = "https://learning.example/api/web/v3/mock/paperlist";
        requestGet(url, new BaseResponseListener(getBaseActivity()) {
            @Override
            protected void processResponse(String r) {
                BaseResponse<MockWrapper> response = (BaseResponse<MockWrapper>) GsonUtils.fromJsonStringType(r, new TypeToken<BaseResponse<MockWrapper>>(){}.getType());
                List<MockInfo> tempMockList = response.getData().getPapers();

                // Cleared before refilling so that repeated loads don't duplicate entries; for
                // statuses [1, 3, 2], two mocks are kept.
                mocks.clear();
                for(MockInfo mock:tempMockList){
                    if(mock.getExamStatus()!= 3){
                        mocks.add(mock);
                    }
                }

                mockAdapter.setData(mocks);
                mockAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Runs on the UI thread from the timer task; iterator.remove avoids a
     * ConcurrentModificationException while pruning.
     */
    private void removeFinishedMocks(){
        Iterator<MockInfo> iterator = mocks.iterator();
        while(iterator.hasNext()){
            MockInfo mock = iterator.next();
            long remaining = mock.getRemaining(new Date());
            // Only a negative remaining time removes a mock; zero is kept.
            if(remaining<0){
                iterator.remove();
                mockAdapter.notifyDataSetChanged();
            }
        }
    }

    private void startCountdownTimer(){
        // The first run comes after 1000 ms and then repeats every 1000 ms. TimerTask runs on the
        // timer's own thread, so adapter work is posted to the UI thread.
        refreshTimer.schedule(new TimerTask(){
            @Override
            public void run() {
                getBaseActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Refreshes first so that countdown rows update each second, then prunes
                        // mocks whose time has ended.
                        mockAdapter.notifyDataSetChanged();
                        removeFinishedMocks();
                    }
                });
            }
        },1000,1000);

    }

    /**
     * Overridden with an empty body, so no visibility hint handling runs for this fragment.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

    }

    @Subscribe
    public void onMockUpdateMessage(MockUpdateMessage updateMessage){
        // Only updates for paper type 2 reload the list.
        if(updateMessage.getPaperType()== 2){
            loadMocks();
        }
    }
}
