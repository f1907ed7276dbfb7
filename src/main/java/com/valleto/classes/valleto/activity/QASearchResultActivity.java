/*
 * Searches questions by text and shows the matches in a paged list with pull to refresh and load
 * more. A keyboard search, a refresh and a load-more request all go through searchQuestions. It
 * posts the query with a page index, then replaces or appends adapter items. The total in each
 * response decides when load more stops asking for pages. Tapping a result closes this screen and
 * opens the question through popActivity with its id.
 */
package com.valleto.classes.valleto.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.reflect.TypeToken;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.adapter.BaseRecyclerAdapter;
import com.valleto.classes.valleto.adapter.SearchResultAdapter;
import com.valleto.classes.valleto.common.BaseActivity;
import com.valleto.classes.valleto.common.BaseResponseListener;
import com.valleto.classes.valleto.model.BaseResponse;
import com.valleto.classes.valleto.model.QASearchResult;
import com.valleto.classes.valleto.utils.AppLog;
import com.valleto.classes.valleto.utils.GsonUtils;
import com.valleto.classes.valleto.utils.KeyboardUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class QASearchResultActivity extends BaseActivity {

    private static final int pageSize = 10;
    private static final String resultCountFormat = "找到约 %1$s 条结果";

    private int pageNumber = 1;
    private SuperRecyclerView resultList;
    private SearchResultAdapter resultAdapter;

    private int totalCount = 0;
    private EditText searchInput;
    private String queryText;

    /**
     * pageNumber counts from 1 here but is sent as a 0-based pageIndex, so page 1 goes out as 0
     * and page 3 as 2.
     */
    private void searchQuestions(String queryString, final int pageNumber, int pageSize) {
        Map<String, Object> params = new HashMap<>();
        params.put("pageIndex", pageNumber - 1);
        params.put("pageSize", pageSize);
        params.put("queryString", queryString);
        String apiUrl = "https://school.example/api/web/v3/public/qa/search?timestamp=" + new Date().getTime();
        sendPostJson(apiUrl, params, new BaseResponseListener(this) {
            @Override
            protected void processResponse(String jsonStr) {
                BaseResponse<QASearchResult> baseResponse = GsonUtils.fromJsonStringType(jsonStr, new TypeToken<BaseResponse<QASearchResult>>() {
                }.getType());
                // The total and the activity's page counter change only here, after a response is
                // parsed, not when the request is sent.
                totalCount = baseResponse.getData().getTotal();
                QASearchResultActivity.this.pageNumber = pageNumber;
                // Page 1 replaces the list, as for a new search or a refresh; later pages are
                // appended.
                if (pageNumber == 1) {
                    resultAdapter.setData(baseResponse.getData().getQas());
                } else {
                    resultAdapter.appendItems(baseResponse.getData().getQas());
                }
            }
        });
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_qa_result;
    }

    @Override
    protected void initView() {
        resultList = (SuperRecyclerView) findViewById2(R.id.search_result_list);
        searchInput = (EditText) findViewById2(R.id.et_query);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        resultList.setLayoutManager(linearLayoutManager);
        resultList.getRecyclerView().setHasFixedSize(true);
        resultList.getRecyclerView().setItemAnimator(null);
        resultAdapter = new SearchResultAdapter(this);
        resultAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<QASearchResult.Result>() {
            @Override
            public void onItemClick(int position, QASearchResult.Result data) {
                // This screen closes before the question is opened with its id under code 6002.
                finish();
                Bundle bundle = new Bundle();
                bundle.putInt("questionId",data.getQuestionId());
                popActivity(6002,bundle);

            }
        });
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action runs a query and resets to page 1; other actions return
                // false and get default handling.
                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEARCH:
                        pageNumber = 1;
                        queryText = v.getText().toString();
                        String queryString = queryText;
                        searchQuestions(queryString, pageNumber, pageSize);
                        KeyboardUtils.hideKeyboard(searchInput, QASearchResultActivity.this);
                        return true;
                }
                return false;
            }
        });
        resultList.setAdapter(resultAdapter);
        resultList.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh repeats the last submitted query from page 1, not whatever text is
                // currently in the input field.
                pageNumber = 1;
                searchQuestions(queryText, pageNumber, pageSize);
            }
        });
        resultList.setupMoreListener(new OnMoreListener() {
            @Override
            public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) {
                AppLog.logInfo("onMoreAskedoverallItemsCount = " + overallItemsCount + ", " +
                        "itemsBeforeMore= " + itemsBeforeMore + ",maxLastVisiblePositio =" + maxLastVisiblePosition);
                // Once the loaded count reaches the reported total, no request is sent and the
                // adapter is only notified. For example, with a total of 23 and 20 items loaded,
                // page 3 (pageIndex 2) is requested; after it brings the count to 23, the next
                // call stops here.
                if (overallItemsCount >= totalCount) {
                    resultAdapter.notifyDataSetChanged();
                } else {
                    // The literal 10 matches pageSize.
                    searchQuestions(queryText, pageNumber + 1, 10);
                }
            }
        }, 1);  //设置监听，并设置调取的临界条件，也就是倒数第几个开始请求,(非Grid模型请使用)


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only the stored intent is replaced; no new search starts.
        setIntent(intent);
    }

    @Override
    protected void onViewClicked(int id) {

    }
}
