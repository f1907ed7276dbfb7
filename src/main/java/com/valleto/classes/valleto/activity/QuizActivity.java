/*
 * Shows a two-tab exam screen. createPagerModels builds one fragment per tab through
 * FragmentFactory, and initView hands that list to a ModelPagerAdapter bound to a ViewPager, with
 * the TabLayout mirroring the pager's pages.
 */
package com.valleto.classes.valleto.activity;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.adapter.ModelPagerAdapter;
import com.valleto.classes.valleto.common.BaseActivity;
import com.valleto.classes.valleto.fragment.FragmentFactory;
import com.valleto.classes.valleto.model.FragmentPagerModel;
import com.valleto.classes.valleto.model.MockInfo;

import java.util.ArrayList;
import java.util.List;

public class QuizActivity extends BaseActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ModelPagerAdapter pagerAdapter;

    private List<MockInfo> examList;
    private List<MockInfo> extraMockList;
    private List<MockInfo> pastExamList;


    /**
     * Tab order follows list order: the "考试" page first, then "过往考试". Each fragment is chosen by
     * an integer code inside FragmentFactory and gets null arguments.
     */
    private List<FragmentPagerModel> createPagerModels(){
        List<FragmentPagerModel> pages = new ArrayList<>();
        Fragment quizFragment = FragmentFactory
                .createFragment(7020, null);
        FragmentPagerModel fragment1 = new FragmentPagerModel("考试", quizFragment);


        Fragment pastFragment = FragmentFactory
                .createFragment(7021, null);
        FragmentPagerModel fragment2 = new FragmentPagerModel("过往考试", pastFragment);

        pages.add(fragment1);
        pages.add(fragment2);
        return pages;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_quiz;
    }

    @Override
    protected void onViewClicked(int viewId) {

    }


    @Override
    protected void initView() {

        setToolbarTitleRes(R.string.quiz_title);
        tabLayout = findViewById2(R.id.tab_quiz);
        pagerAdapter = new ModelPagerAdapter(getSupportFragmentManager(), createPagerModels(), this);
        viewPager = findViewById2(R.id.vp_quiz);
        viewPager.setAdapter(pagerAdapter);
        // The tabs are populated from the adapter's pages and follow swipes in the pager.
        tabLayout.setupWithViewPager(viewPager);
        // With only two pages, a limit of 2 keeps both fragments alive while switching tabs
        // instead of recreating them.
        viewPager.setOffscreenPageLimit(2);
    }
}
