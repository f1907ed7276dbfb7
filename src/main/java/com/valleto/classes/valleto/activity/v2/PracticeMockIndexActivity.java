/*
 * Shows the list of mock exam papers. initView sets up a vertical RecyclerView around a
 * MockInfoAdapter and then calls loadPapers, which issues a GET through the base class. The
 * response is parsed with Gson into a BaseResponse wrapping a MockWrapper. Each MockInfo in it is
 * copied into a V2MockInfo by toV2Info, and the resulting list replaces the adapter's data. The
 * adapter must exist before loadPapers runs, because the response callback writes into it. Clicks
 * are not handled here.
 */
package com.valleto.classes.valleto.activity.v2;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.adapter.v2.MockInfoAdapter;
import com.valleto.classes.valleto.common.BaseActivity;
import com.valleto.classes.valleto.common.BaseResponseListener;
import com.valleto.classes.valleto.model.BaseResponse;
import com.valleto.classes.valleto.model.MockInfo;
import com.valleto.classes.valleto.model.MockWrapper;
import com.valleto.classes.valleto.model.v2.V2MockInfo;
import com.valleto.classes.valleto.utils.GsonUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 模拟考试列表
 */
public class PracticeMockIndexActivity extends BaseActivity {

    /**
     * Created in initView before the request is sent; the response callback later fills it through
     * setData.
     */
    private MockInfoAdapter adapter;
    private RecyclerView recyclerView;

    /**
     * Copies twelve fields one by one, from course and paper ids through exam status, type,
     * question count, duration text and apply number; any other field of V2MockInfo keeps whatever
     * default that class gives it.
     */
    private V2MockInfo toV2Info(MockInfo info) {
        V2MockInfo mockInfo = new V2MockInfo();
        mockInfo.setCourseId(info.getCourseId());
        mockInfo.setPaperId(info.getPaperId());
        mockInfo.setPaperName(info.getPaperName());
        mockInfo.setStartDate(info.getStartDate());
        mockInfo.setStartDateString(info.getStartDateString());
        mockInfo.setEndDate(info.getEndDate());
        mockInfo.setEndDateString(info.getEndDateString());
        mockInfo.setExamStatus(info.getExamStatus());
        mockInfo.setExamType(info.getExamType());
        mockInfo.setQuestionsCount(info.getQuestionsCount());
        mockInfo.setExamDurationString(info.getExamDurationString());
        mockInfo.setApplyNumber(info.getApplyNumber());

        return mockInfo;
    }

    private void loadPapers() {
        sendGetRequest("https://learning.example/api/web/v3/pzmock/paperlist", new BaseResponseListener(this) {
            @Override
            protected void processResponse(String content) {
                // The anonymous TypeToken subclass keeps the full generic type, so Gson can build
                // the MockWrapper inside BaseResponse instead of a bare map.
                Type typeToken = new TypeToken<BaseResponse<MockWrapper>>() {
                }.getType();
                BaseResponse<MockWrapper> response = GsonUtils.fromJsonStringType(content, typeToken);

                List<MockInfo> infoList = response.getData().getPapers();
                List<V2MockInfo> listOfInfo = new ArrayList<>();
                listOfInfo.clear();
                // Keeps the server's order, producing one V2MockInfo for each paper in the
                // response.
                for (MockInfo mockInfo : infoList) {
                    listOfInfo.add(toV2Info(mockInfo));
                }

                // Hands the converted list to the adapter, which replaces what it showed before.
                adapter.setData(listOfInfo);

            }
        });

    }

    @Override
    protected void onViewClicked(int viewId) {

    }

    @Override
    protected void initView() {
        setToolbarTitle("模拟考试");

        recyclerView = findViewById2(R.id.rv_mock_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // Tells RecyclerView that item changes do not resize the list view itself; the null
        // animator turns off change animations.
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(null);

        adapter = new MockInfoAdapter(this);
        recyclerView.setAdapter(adapter);

        // Runs last so that the adapter is already attached when the callback delivers data.
        loadPapers();

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.v2_activity_mock_index;
    }
}
