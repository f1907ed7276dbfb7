/*
 * Lists mock exams whose status is not 3 and lets the student join one. It fetches the paper list
 * from the server, copies the kept entries into the mocks list and passes that list to a
 * MockAdapter. A Timer that ticks once a second posts to the UI thread to refresh the adapter and
 * run refreshExamStatus, which changes entries by their start and remaining times. Joining shows a
 * dialog with the exam's details and rules page and, on confirm, starts PaperActivity. A
 * paper-type-1 update event or a pull-to-refresh reloads the list.
 */
package com.valleto.classes.valleto.fragment;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.reflect.TypeToken;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.activity.PaperActivity;
import com.valleto.classes.valleto.adapter.MockAdapter;
import com.valleto.classes.valleto.api.ApiUrls;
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

public class MockFragment extends BaseFragment {
    private SuperRecyclerView mockList;

    private MockAdapter adapter;

    /**
     * Refilled by loadMockPapers and changed in place by refreshExamStatus.
     */
    List<MockInfo> mocks = new ArrayList<>();

    private Timer refreshTimer;

    /**
     * Uses the iterator's remove so entries can be dropped during the loop without a
     * ConcurrentModificationException, and each check takes a fresh Date. A status-1 entry whose
     * start time has passed becomes status 2 and stays in the list. Any other entry is removed
     * once its remaining time is negative.
     */
    private void refreshExamStatus() {
        Iterator<MockInfo> iterator = mocks.iterator();
        while (iterator.hasNext()) {
            MockInfo mock = iterator.next();
            if (mock.getExamStatus() == 1) {
                if (mock.getRemainingStart(new Date()) < 0) {
                    mock.setExamStatus(2);
                    adapter.notifyDataSetChanged();
                }
            } else {
                if (mock.getRemaining(new Date()) < 0) {
                    iterator.remove();
                    adapter.notifyDataSetChanged();
                }
            }
        }

    }

    @Override
    protected void initViews(View view) {
        // Cancels any earlier timer before creating a new one, so recreating the view does not
        // leave two timers ticking.
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        refreshTimer = new Timer();
        startRefreshTimer();

        mockList = (SuperRecyclerView) findView(view, R.id.mocklist);

        LinearLayoutManager lp = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mockList.setLayoutManager(lp);
        mockList.getRecyclerView().setHasFixedSize(true);
        mockList.getRecyclerView().setItemAnimator(null);

        adapter = new MockAdapter(1, 1);

        mockList.setAdapter(adapter);

        mockList.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadMockPapers();
            }
        });


        adapter.setListener(new MockAdapter.OnMockActionListener() {
            @Override
            public void onJoinClick(int position, final MockInfo mock) {
                // On confirm, opens PaperActivity with the paper id, paper-type 1, the exam's type
                // and paper-action 1.
                View startDialogView = buildStartDialogView(mock);
                getBaseActivity().showViewDialog(mock.getPaperName(), startDialogView, R.string.mock_start, R.string.cancel_text, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getBaseActivity(), PaperActivity.class);
                        intent.putExtra("paperId", mock.getPaperId());
                        intent.putExtra("paper-type", 1);
                        intent.putExtra("exam-type", mock.getExamType());
                        intent.putExtra("paper-action", 1);
                        getBaseActivity().gotoActivity(intent);
                    }
                });
            }

            @Override
            public void onReportClick(int position, MockInfo mock) {

            }

            @Override
            public void onRankClick(int position, MockInfo mock) {

            }

            @Override
            public void onItemClick(int position, MockInfo mock) {

            }

        });
        loadMockPapers();
    }

    /**
     * Fills in the question count, the duration and the end date, which is shown in red through an
     * HTML font tag. It then loads the rules page for the exam type into a WebView and hides the
     * plain-text rule view.
     */
    private View buildStartDialogView(MockInfo mock) {
        View view = LayoutInflater.from(getBaseActivity()).inflate(R.layout.dialog_start_mock, null);
        TextView questionCount = (TextView) findView(view, R.id.tv_question_count);
        TextView totalTime = (TextView) findView(view, R.id.tv_mock_time);
        TextView lastDate = (TextView) findView(view, R.id.tv_mock_end_date);


        questionCount.setText(mock.getQuestionsCount() + "道");
        totalTime.setText(mock.getExamDurationString());

        lastDate.setText(Html.fromHtml("<font color='red'>" + mock.getEndDateText() + "</font>"));

        WebView webView = (WebView) findView(view, R.id.wv_mock_rule);
        webView.getSettings().setJavaScriptEnabled(true);
        // Web links in the rules open in an external browser
        webView.setWebViewClient(new WebViewClient() {
            @Override
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    String url = request.getUrl().toString();
                    if (url.toString().contains("http://") || url.toString().contains("https://")) {
                        openUrl(url);

                        return true;
                    }
                }
                return false;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.toString().contains("http://") || url.toString().contains("https://")) {

                    openUrl(url);
                    return true;
                }
                return false;
            }
        });
        webView.loadUrl(ApiUrls.buildMockExamIntroUrl(mock.getExamType()));
        webView.setVisibility(View.VISIBLE);

        TextView ruleText = (TextView) findView(view, R.id.tv_mock_rule);
        ruleText.setVisibility(View.GONE);

        return view;
    }

    private void loadMockPapers() {
        // Uses the same endpoint as MockHistoryFragment and parses a BaseResponse envelope whose
        // data is a MockWrapper.
        requestGet("https://school.example/api/web/v3/mock/paperlist", new BaseResponseListener(getBaseActivity()) {
            @Override
            protected void processResponse(String response) {
                BaseResponse<MockWrapper> base = GsonUtils.fromJsonStringType(response, new TypeToken<BaseResponse<MockWrapper>>() {
                }.getType());
                MockWrapper wrapper = (MockWrapper) base.getData();

                List<MockInfo> mocks = wrapper.getPapers();

                MockFragment.this.mocks.clear();
                for (MockInfo mock : mocks) {
                    // Status-3 papers are left out here; MockHistoryFragment keeps exactly those.
                    if (mock.getExamStatus() != 3) {
                        MockFragment.this.mocks.add(mock);
                    }
                }

                adapter.setData(MockFragment.this.mocks);
                adapter.notifyDataSetChanged();

            }
        });
    }

    private void openUrl(String url) {
        Uri uri = Uri.parse(url);
        // ACTION_VIEW hands the URL to whichever app on the device handles it.
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    private void startRefreshTimer() {
        // Schedules the first run after 1000 ms and then 1000 ms between runs. TimerTask runs on
        // the Timer's own thread, so the adapter work is posted to the UI thread.
        refreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                getBaseActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                        refreshExamStatus();
                    }
                });
            }
        }, 1000, 1000);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Visibility changes are ignored; the timer keeps the list current
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancelling and clearing the timer stops the once-a-second ticks after the fragment is
        // destroyed.
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    @Override
    protected void onViewClick(int viewId) {
    }

    @Override
    protected String getPageName() {
        return "MockFragment";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mock;
    }

    @Subscribe
    public void onMockUpdateMessage(MockUpdateMessage message) {
        // Only updates for paper type 1 reload this list.
        if (message.getPaperType() == 1) {
            loadMockPapers();
        }
    }
}
