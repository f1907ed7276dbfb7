/*
 * Shows question numbers in a six-column grid, grouped by filter tabs for all, right, wrong, not
 * started and marked, and returns the user's choice to the caller. QuestionListHelper does the
 * filtering. Each tab takes a fresh filter parameter from it, sets status and mark values, and the
 * resulting id lists replace the adapter data. The tab and position the screen opened with come
 * from the intent extras and are restored whenever that tab is shown again. A grid tap returns
 * both tab and position, while back returns only the tab.
 */
package com.valleto.classes.valleto.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;

import com.google.android.material.tabs.TabLayout;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.adapter.BaseRecyclerAdapter;
import com.valleto.classes.valleto.adapter.SimpleQuestionStatusAdapter;
import com.valleto.classes.valleto.common.BaseActivity;
import com.valleto.classes.valleto.model.QuestionFilterParam;
import com.valleto.classes.valleto.model.QuestionInfo;
import com.valleto.classes.valleto.model.QuestionListHelper;

import java.util.List;

public class QuestionListActivity extends BaseActivity {

    private QuestionFilterParam filterParam;

    /**
     * Position to highlight within the tab the screen opened with; it is set once from the intent.
     */
    private int selectedIndex;

    /**
     * The tab the screen opened with. It is never reassigned, so applyFilter compares against the
     * starting tab, not the previous one.
     */
    private int selectedTab;

    private TabLayout filterTabs;

    private SuperRecyclerView questionList;

    private SimpleQuestionStatusAdapter questionAdapter;

    private List<List<Integer>> questionIds;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_question_list;
    }

    /**
     * Tag 0 (all) matches no case and keeps the layout's count color; tags 1 to 4 use the right,
     * wrong, not-started and mark border colors.
     */
    private View createTabView(int tag, int count, String name) {
        View tabView = getLayoutInflater().inflate(R.layout.item_question_list_tab, null);
        TextView countTextView = (TextView) tabView.findViewById(R.id.tv_count);
        TextView questionTagName = (TextView) tabView.findViewById(R.id.tv_name);
        switch (tag) {
            case 1:
                countTextView.setTextColor(getResources().getColor(R.color.question_right_border));
                break;
            case 2:
                countTextView.setTextColor(getResources().getColor(R.color.question_wrong_border));
                break;
            case 3:
                countTextView.setTextColor(getResources().getColor(R.color.question_not_start_border));
                break;
            case 4:
                countTextView.setTextColor(getResources().getColor(R.color.question_mark_border));
                break;
        }

        // Adding an empty string turns the count into text, so setText gets a string rather than
        // an int resource id.
        countTextView.setText(count + "");
        questionTagName.setText(name);
        return tabView;
    }

    private void applyFilter(int selectedTabIndex, QuestionFilterParam filterParam) {
        questionIds = QuestionListHelper.filterQuestionList(filterParam);
        questionAdapter.setData(questionIds);

        // Leaving the starting tab resets the highlight to the first item, and coming back
        // restores the original index. For example, if the screen opened on tab 2 at index 5,
        // selecting tab 0 highlights 0 and selecting tab 2 again highlights 5.
        if (selectedTabIndex != selectedTab) {
            questionAdapter.setSelectedPosition(0);
        } else {
            questionAdapter.setSelectedPosition(selectedIndex);
        }
    }

    @Override
    protected void initView() {

        selectedIndex = getIntExtra2("selectedIndex");
        selectedTab = getIntExtra2("selectedTab");
        filterParam = QuestionListHelper.getFilterParam();
        // Sets -99 on both fields, the same values as the tab-0 branch below, so the first list
        // matches the all tab.
        filterParam.setQuestionIsMark(-99);
        filterParam.setQuestionStatus(-99);
        questionIds = QuestionListHelper.filterQuestionList(filterParam);
        // Badge counts are taken once from this unfiltered list and are not updated when tabs
        // change.
        QuestionInfo questionInfo = QuestionListHelper.getQuestionInfo(questionIds);

        filterTabs = (TabLayout) findViewById2(R.id.tabs_filter);

        // Tags 0 to 4 follow the order the tabs are added, so each tag equals its tab's position.
        filterTabs.addTab(
                filterTabs.newTab().setTag(0).setCustomView(createTabView(0, questionIds.size(),
                        getString(R.string.question_filter_tab_all))));

        filterTabs.addTab(
                filterTabs.newTab().setTag(1).setCustomView(createTabView(1, questionInfo.getRightCount(),
                        getString(R.string.question_filter_tab_right))));

        filterTabs.addTab(
                filterTabs.newTab().setTag(2).setCustomView(createTabView(2, questionInfo.getWrongCount(),
                        getString(R.string.question_filter_tab_wrong))));

        filterTabs.addTab(
                filterTabs.newTab().setTag(3).setCustomView(createTabView(3, questionInfo.getNoStartCount(),
                        getString(R.string.question_filter_tab_not_start))));

        filterTabs.addTab(
                filterTabs.newTab().setTag(4).setCustomView(createTabView(4, questionInfo.getMarkCount(),
                        getString(R.string.question_filter_tab_mark))));

        questionList = (SuperRecyclerView) findViewById2(R.id.ls_questions);
        questionList.setLayoutManager(new GridLayoutManager(this, 6));
        questionList.getRecyclerView().setHasFixedSize(true);
        questionList.getRecyclerView().setItemAnimator(new DefaultItemAnimator());

        questionAdapter = new SimpleQuestionStatusAdapter();
        questionAdapter.setData(questionIds);
        questionAdapter.setSelectedPosition(selectedIndex);

        questionAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<List<Integer>>() {
            @Override
            public void onItemClick(int position, List<Integer> data) {
                Intent intent = new Intent();
                intent.putExtra("selectedTab", filterTabs.getSelectedTabPosition());
                intent.putExtra("selectedIndex", position);
                // The position is within the current tab's filtered list and is paired with that
                // tab's index.
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        questionList.setAdapter(questionAdapter);

        questionAdapter.notifyItemChanged(0, questionAdapter.getItemCount());


        // Registered after the tabs are added, so adding them does not trigger filtering.
        filterTabs.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int viewTag = (int) tab.getTag();
                switch (viewTag) {
                    case 0:
                        filterParam = QuestionListHelper.getFilterParam();
                        filterParam.setQuestionIsMark(-99);
                        filterParam.setQuestionStatus(-99);
                        applyFilter(0, filterParam);
                        break;
                    case 1:
                        filterParam = QuestionListHelper.getFilterParam();
                        filterParam.setQuestionIsMark(-99);
                        // Status is 1 for the right tab, -1 for wrong and 0 for not started; the
                        // marked tab instead sets the mark field to 1 and leaves status at -99.
                        filterParam.setQuestionStatus(1);
                        applyFilter(1, filterParam);
                        break;
                    case 2:
                        filterParam = QuestionListHelper.getFilterParam();
                        filterParam.setQuestionIsMark(-99);
                        filterParam.setQuestionStatus(-1);
                        applyFilter(2, filterParam);
                        break;
                    case 3:
                        filterParam = QuestionListHelper.getFilterParam();
                        filterParam.setQuestionIsMark(-99);
                        filterParam.setQuestionStatus(0);
                        applyFilter(3, filterParam);
                        break;
                    case 4:
                        filterParam = QuestionListHelper.getFilterParam();
                        filterParam.setQuestionIsMark(1);
                        filterParam.setQuestionStatus(-99);
                        applyFilter(4, filterParam);
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // For tabs 1 to 4 this runs applyFilter through the listener. Tab 0 was already selected
        // when TabLayout added it first, so selecting it counts as a reselect and the data set
        // above stays.
        filterTabs.getTabAt(selectedTab).select();

    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // Back reports only the current tab, with no selectedIndex.
        intent.putExtra("selectedTab", filterTabs.getSelectedTabPosition());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onViewClicked(int id) {

    }
}
