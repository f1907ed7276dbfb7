/*
 * Shows current and past mock exams on two tabs. Each tab is a factory-made fragment created with
 * a null bundle and hosted in a view pager linked to a tab layout under the mock title.
 */
package com.valleto.classes.valleto.activity;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.adapter.ModelPagerAdapter;
import com.valleto.classes.valleto.common.BaseActivity;
import com.valleto.classes.valleto.fragment.FragmentFactory;
import com.valleto.classes.valleto.model.FragmentPagerModel;

import java.util.ArrayList;
import java.util.List;

public class MockActivity extends BaseActivity {


    private ViewPager viewPager;
    private TabLayout tabLayout;
    private ModelPagerAdapter pagerAdapter;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_mock;
    }

    /**
     * create mock pager models
     */
    private List<FragmentPagerModel> buildPagerModels() {
        List<FragmentPagerModel> modelList = new ArrayList<>();
        // List order sets tab order: current exams first, past exams second.
        FragmentPagerModel currentMock = new FragmentPagerModel("当前模拟考试", FragmentFactory.createFragment(FragmentFactory.FRAGMENT_ID_7010, null));
        FragmentPagerModel historyMock = new FragmentPagerModel("过往模拟考试", FragmentFactory.createFragment(FragmentFactory.FRAGMENT_ID_7011, null));
        modelList.add(currentMock);
        modelList.add(historyMock);
        return modelList;
    }

    @Override
    protected void initView() {
        setToolbarTitleRes(R.string.mock_title);
        tabLayout = (TabLayout) findViewById2(R.id.tab_mock);

        pagerAdapter = new ModelPagerAdapter(getSupportFragmentManager(), buildPagerModels(), this);
        viewPager = (ViewPager) findViewById2(R.id.vp_mock);
        viewPager.setAdapter(pagerAdapter);
        // Creates the tabs from the adapter's pages, so the adapter must be set first.
        tabLayout.setupWithViewPager(viewPager);
        // With only two pages, this limit keeps both fragments alive.
        viewPager.setOffscreenPageLimit(2);
    }

    @Override
    protected void onViewClicked(int resId) {
        // No click ids are handled.
        switch (resId) {

        }
    }
}
