/*
 * Sets up a practice over chosen question types. initView reads the course id and status, then
 * builds a vertical RecyclerView around a PracticeSpecialAdapter, with sticky headers drawn by a
 * decoration that wraps the same adapter. It then requests the question-type list for the course.
 * The response fills the adapter and installs an item click listener that flips each item's
 * checked flag and redraws that row. So the selection state lives on the data objects the adapter
 * holds. Start sends the adapter's checked-attribute JSON to PracticeDetailActivity as practice
 * type 6.
 */
package com.valleto.classes.valleto.activity.v2;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.adapter.v2.PracticeSpecialAdapter;
import com.valleto.classes.valleto.api.ApiUrls;
import com.valleto.classes.valleto.common.BaseActivity;
import com.valleto.classes.valleto.common.BaseResponseListener;
import com.valleto.classes.valleto.model.BaseResponse;
import com.valleto.classes.valleto.model.v2.V2SepcailQuestionCount;
import com.valleto.classes.valleto.adapter.BaseRecyclerAdapter;
import com.valleto.classes.valleto.utils.GsonUtils;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 专项练习
 */
public class PracticeSpecialActivity extends BaseActivity {


    private int courseId;
    private int courseStatus;

    private RecyclerView recyclerView;
    private PracticeSpecialAdapter adapter;
    /**
     * Built from the same adapter instance that the RecyclerView shows, so that header positions
     * match the rows.
     */
    private StickyRecyclerHeadersDecoration stickyDecoration;

    private TextView questionCountView, startView;


    private void startSpecialPractice() {
        Intent intent = new Intent(this, PracticeDetailActivity.class);
        // Practice type 6, with the chosen types carried as the JSON that the adapter builds from
        // its checked items.
        intent.putExtra("practiceType", 6);
        intent.putExtra("courseId", courseId);
        intent.putExtra("courseStatus", courseStatus);
        intent.putExtra("attribute-json", adapter.getCheckedAttributesJson());
        gotoActivity(intent);
    }

    /**
     * The parameter shadows the field of the same name; initView passes the field's value.
     */
    private void loadQuestionCounts(int courseId) {
        sendGetRequest(ApiUrls.buildQuestionTypeListUrl(courseId), new BaseResponseListener(this) {
            @Override
            protected void processResponse(String content) {
                Type typeToken = new TypeToken<BaseResponse<List<V2SepcailQuestionCount>>>() {
                }.getType();
                BaseResponse<List<V2SepcailQuestionCount>> response = GsonUtils.fromJsonStringType(content, typeToken);
                adapter.setData(response.getData());
                // The toggle listener is installed only once the data has arrived, together with
                // it.
                adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<V2SepcailQuestionCount>() {
                    @Override
                    public void onItemClick(int position, V2SepcailQuestionCount data) {

                        // Flips the flag on the item itself: an unchecked item becomes checked,
                        // and a checked one becomes unchecked.
                        if (data.isChecked()) {
                            data.setChecked(false);
                        } else {
                            data.setChecked(true);
                        }

                        // Rebinds only the tapped row; with the DefaultItemAnimator set in
                        // initView, the change is animated.
                        adapter.notifyItemChanged(position);
                    }
                });
            }
        });
    }

    @Override
    protected void onViewClicked(int viewId) {
        switch (viewId) {
            case R.id.tv_start_practice:
                startSpecialPractice();
                break;
        }
    }

    @Override
    protected void initView() {
        courseId = getIntExtra2("courseId");
        courseStatus = getIntExtra2("courseStatus");

        questionCountView = findViewById2(R.id.tv_question_count);
        startView = findViewById2(R.id.tv_start_practice);

        setToolbarTitle("专项练习");
        recyclerView = findViewById2(R.id.rv_question_count_list);

        adapter = new PracticeSpecialAdapter(this, true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        stickyDecoration = new StickyRecyclerHeadersDecoration(adapter);
        recyclerView.addItemDecoration(stickyDecoration);
        recyclerView.setAdapter(adapter);

        // Only the start button gets a view click listener; list rows are handled by the adapter's
        // item listener.
        setOnClickListeners(startView);

        loadQuestionCounts(courseId);


    }

    @Override
    protected int getLayoutResId() {
        return R.layout.v2_activity_practice_special;
    }
}
