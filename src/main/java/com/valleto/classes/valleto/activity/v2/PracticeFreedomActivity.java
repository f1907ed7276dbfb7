/*
 * Lets the user build a per-course practice filter made of a chained selection (book, reading,
 * subject, bullet) and a set of checked question-count rows. initView reads the filter saved for
 * the course id, or builds a default one, and then requests the question counts, which are
 * pre-checked against the saved filter's attributes. Each level is picked in
 * PracticeFreedomSelectActivity, which is launched with the level number as request code.
 * onActivityResult writes the returned id and name into the shared filter field and refreshes the
 * labels. Both the back and start buttons copy the checked rows into the filter, save it for the
 * course and finish with RESULT_OK.
 */
package com.valleto.classes.valleto.activity.v2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.adapter.BaseRecyclerAdapter;
import com.valleto.classes.valleto.adapter.v2.PracticeSpecialAdapter;
import com.valleto.classes.valleto.api.ApiUrls;
import com.valleto.classes.valleto.common.BaseActivity;
import com.valleto.classes.valleto.common.BaseResponseListener;
import com.valleto.classes.valleto.model.BaseResponse;
import com.valleto.classes.valleto.model.v2.V2FreedomFilter;
import com.valleto.classes.valleto.model.v2.V2PracticeAttribute;
import com.valleto.classes.valleto.model.v2.V2SepcailQuestionCount;
import com.valleto.classes.valleto.utils.GsonUtils;
import com.valleto.classes.valleto.utils.PreferenceUtils;
import com.valleto.classes.valleto.utils.ToastUtils;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.util.List;

public class PracticeFreedomActivity extends BaseActivity {

    /**
     * Rows of question counts; their checked flags are what getCheckedAttributes turns into the
     * filter's attributes when the screen closes.
     */
    private PracticeSpecialAdapter adapter;
    private TextView questionCountText;
    private TextView startPracticeButton;
    /**
     * Read from the intent in initView; it keys both the saved filter in preferences and the
     * type-list request.
     */
    private int courseId;
    private RecyclerView recyclerView;
    private StickyRecyclerHeadersDecoration headerDecoration;
    /**
     * Shared state for the whole screen: onViewClicked and onActivityResult read it and change it,
     * and initView sets it before any click or result can arrive.
     */
    private V2FreedomFilter filter;
    private View bookView;
    private View readingView;
    private View subjectView;
    private View bulletView;
    private TextView bookNameText;
    private TextView readingNameText;
    private TextView subjectNameText;
    private TextView bulletNameText;

    @Override
    protected int getLayoutResId() {
        return R.layout.v2_activity_practice_freedom;
    }

    /**
     * filterType (1 to 4) is both the picker's "filter" extra and the request code, so the
     * picker's result lands in the matching case of onActivityResult. parentFilterId is the id of
     * the level above (the course id for level 1), and selectedFilterId lets the picker highlight
     * the current choice.
     */
    private void startFilterSelect(int filterType, int parentFilterId, int selectedFilterId) {
        Intent i = new Intent(this, PracticeFreedomSelectActivity.class);
        Bundle extras = new Bundle();
        extras.putInt("filter", filterType);
        extras.putInt("filterId", parentFilterId);
        extras.putInt("selectedFilterId", selectedFilterId);
        i.putExtras(extras);
        gotoActivityForResult(i, filterType);
    }

    private void loadQuestionCounts(int courseId) {
        String url = ApiUrls.buildTypeListUrl(courseId);
        // The request is asynchronous; processResponse runs later, after initView has already set
        // filter, so the saved attributes are available for pre-checking.
        sendGetRequest(url, new BaseResponseListener(this) {

            @Override
            protected void processResponse(String responseJson) {
                BaseResponse<List<V2SepcailQuestionCount>> response = GsonUtils.fromJsonStringType(responseJson, new TypeToken<BaseResponse<List<V2SepcailQuestionCount>>>() {
                }.getType());
                List<V2SepcailQuestionCount> questionCounts = response.getData();

                // mark the counts already chosen in the saved filter
                if (filter != null) {
                    List<V2PracticeAttribute> checkedAttributes = filter.getAttributes();
                    for (V2SepcailQuestionCount questionCount : questionCounts) {
                        for (V2PracticeAttribute attribute : checkedAttributes) {
                            // A row counts as already chosen only when a saved attribute has the
                            // same group and an equal typeValue. The break stops at the first
                            // match, so one row is checked once even if several attributes match
                            // it.
                            if (attribute.getGroup() == questionCount.getGroup()
                                    && attribute.getTypeValue().equals(questionCount.getTypeValue())) {
                                questionCount.setChecked(true);
                                break;
                            }
                        }
                    }
                }

                // Data is handed to the adapter only after the marking loop, so rows first draw
                // with their saved checked state.
                adapter.setData(questionCounts);

                // The click listener is attached only once data has arrived. A tap just flips the
                // row's checked flag and redraws that one position; nothing is saved until the
                // screen is left.
                adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<V2SepcailQuestionCount>() {
                    @Override
                    public void onItemClick(int position, V2SepcailQuestionCount item) {
                        if (item.isChecked()) {
                            item.setChecked(false);
                        } else {
                            item.setChecked(true);
                        }
                        adapter.notifyItemChanged(position);
                    }
                });
            }
        });
    }

    /**
     * Called after every change to the filter so that all four labels show its current names.
     */
    private void showFilterLabels(V2FreedomFilter filter) {
        bookNameText.setText(filter.getBookName());
        readingNameText.setText(filter.getReadingName());
        subjectNameText.setText(filter.getSubjectName());
        bulletNameText.setText(filter.getBulletName());
    }

    @Override
    protected void onViewClicked(int viewId) {
        switch (viewId) {
            // Back and start share one path, so leaving by the back icon also saves the checked
            // rows and reports RESULT_OK.
            case R.id.iv_back:
            case R.id.tv_start_practice:
                List<V2PracticeAttribute> checkedAttributes = adapter.getCheckedAttributes();
                filter.setAttributes(checkedAttributes);
                PreferenceUtils.saveFreedomFilter(filter, courseId);
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.v_book:
                startFilterSelect(1, courseId, filter.getBookId());
                break;
            case R.id.v_reading:
                // Each level needs the level above it: an id of -1 means not chosen, and then a
                // toast is shown instead of opening the picker. For example, with bookId -1 a tap
                // on reading opens nothing; once a book is chosen, the picker opens for level 2
                // with the book id as parent.
                if (filter.getBookId() == -1) {
                    ToastUtils.showToast("\u8bf7\u5148\u9009\u62e9\u5b66\u79d1\uff01");
                } else {
                    startFilterSelect(2, filter.getBookId(), filter.getReadingId());
                }
                break;
            case R.id.v_subject:
                if (filter.getReadingId() == -1) {
                    ToastUtils.showToast("\u8bf7\u5148\u9009\u62e9\u7ae0\u8282\uff01");
                } else {
                    startFilterSelect(3, filter.getReadingId(), filter.getSubjectId());
                }
                break;
            case R.id.v_bullet:
                if (filter.getSubjectId() == -1) {
                    ToastUtils.showToast("\u8bf7\u5148\u9009\u62e9\u8bfe\u9898\uff01");
                } else {
                    startFilterSelect(4, filter.getSubjectId(), filter.getBulletId());
                }
                break;
        }
    }

    @Override
    protected void initView() {
        // courseId must be read first, because both the filter lookup and loadQuestionCounts below
        // depend on it.
        courseId = getIntExtra2("courseId");

        questionCountText = findViewById2(R.id.tv_question_count);
        startPracticeButton = findViewById2(R.id.tv_start_practice);
        bookView = findViewById2(R.id.v_book);
        readingView = findViewById2(R.id.v_reading);
        subjectView = findViewById2(R.id.v_subject);
        bulletView = findViewById2(R.id.v_bullet);

        bookNameText = findViewById2(R.id.tv_book_name);
        readingNameText = findViewById2(R.id.tv_reading_name);
        subjectNameText = findViewById2(R.id.tv_subject_name);
        bulletNameText = findViewById2(R.id.tv_bullet_name);

        setToolbarTitle("\u81ea\u7531\u7ec3\u4e60");
        recyclerView = findViewById2(R.id.rv_question_count_list);
        adapter = new PracticeSpecialAdapter(this, false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // The sticky header decoration wraps the same adapter instance that is set on the list, so
        // headers follow the adapter's data.
        headerDecoration = new StickyRecyclerHeadersDecoration(adapter);
        recyclerView.addItemDecoration(headerDecoration);
        recyclerView.setAdapter(adapter);

        filter = PreferenceUtils.getFreedomFilter(courseId);
        // No filter has been saved for this course yet, so the default filter is used from here
        // on.
        if (filter == null) {
            filter = V2FreedomFilter.buildDefaultFilter();
        }
        showFilterLabels(filter);

        // backButton is not declared in this class; it is registered together with the local
        // views, so the back icon also reaches onViewClicked.
        setOnClickListeners(startPracticeButton, readingView, bookView, subjectView, bulletView, backButton);

        // Started last, after filter is assigned, so that the response callback can match the
        // saved attributes.
        loadQuestionCounts(courseId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves the filter untouched. A missing "filterId" extra falls back to
        // -1, the same value that onViewClicked treats as not chosen.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    int bookId = data.getIntExtra("filterId", -1);
                    String bookName = data.getStringExtra("filterName");
                    filter.setBookInfo(bookId, bookName);
                    showFilterLabels(filter);
                    break;
                case 2:
                    int readingId = data.getIntExtra("filterId", -1);
                    String readingName = data.getStringExtra("filterName");
                    filter.setReadingInfo(readingId, readingName);
                    showFilterLabels(filter);
                    break;
                case 3:
                    int subjectId = data.getIntExtra("filterId", -1);
                    String subjectName = data.getStringExtra("filterName");
                    filter.setSubjectInfo(subjectId, subjectName);
                    showFilterLabels(filter);
                    break;
                case 4:
                    int bulletId = data.getIntExtra("filterId", -1);
                    String bulletName = data.getStringExtra("filterName");
                    filter.setBulletInfo(bulletId, bulletName);
                    showFilterLabels(filter);
                    break;
            }
        }
    }
}
