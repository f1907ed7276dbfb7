/*
 * Lists past challenge attempts for one book. initView reads bookId from the intent, sets a fixed
 * toolbar title, prepares a vertical RecyclerView backed by ChallengeHistoryAdapter, and sends a
 * single GET request. The response is parsed with Gson into a list of V2ChallengeHistory, which is
 * handed straight to the adapter. Clicks are ignored.
 */
package com.valleto.classes.valleto.activity.v2;

import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.adapter.v2.ChallengeHistoryAdapter;
import com.valleto.classes.valleto.api.ApiUrls;
import com.valleto.classes.valleto.common.BaseActivity;
import com.valleto.classes.valleto.common.BaseResponseListener;
import com.valleto.classes.valleto.model.BaseResponse;
import com.valleto.classes.valleto.model.v2.V2ChallengeHistory;
import com.valleto.classes.valleto.utils.GsonUtils;

import java.lang.reflect.Type;
import java.util.List;

public class V2ChallengeHistoryActivity extends BaseActivity {
  private RecyclerView historyList;
  private TextView toolbarTitle;
  private ChallengeHistoryAdapter historyAdapter;
  private int bookId;

  /**
   * Creates the adapter that the loadHistory callback fills, so it runs before the request.
   */
  private void setupHistoryList() {
    historyList = (RecyclerView) findViewById2(R.id.ls_challenge_history);
    historyAdapter = new ChallengeHistoryAdapter(this);
    LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
    historyList.setLayoutManager(layoutManager);
    historyList.setItemAnimator(new DefaultItemAnimator());
    historyList.setAdapter(historyAdapter);
  }
  /**
   * The list is loaded once, from initView; the response data goes to the adapter unchanged.
   */
  public void loadHistory(final int bookId) {
    sendGetRequest(ApiUrls.buildChallengeHistoryUrl(bookId), new BaseResponseListener(this) {
      @Override
      protected void processResponse(String responseString) {
        Type type = new TypeToken<BaseResponse<List<V2ChallengeHistory>>>() {
        }.getType();
        BaseResponse<List<V2ChallengeHistory>> recommendations = (BaseResponse<List<V2ChallengeHistory>>) GsonUtils.fromJsonStringType(responseString, type);

        List<V2ChallengeHistory> histories = recommendations.getData();
        historyAdapter.setData(histories);
      }
    });
  }

  /**
   * No click listeners are registered, so nothing is handled here.
   */
  @Override
  protected void onViewClicked(int viewId) {

  }

  @Override
  protected void initView() {
    bookId = getIntExtra2("bookId");

    toolbarTitle = (TextView) findViewById(R.id.tv_toolbar_title);
    toolbarTitle.setText("挑战历史");
    setupHistoryList();
    loadHistory(bookId);
  }

  @Override
  protected int getLayoutResId() {
    return R.layout.v2_activity_challenge_history;
  }
}
