/*
 * Hosts a tabbed ViewPager of download pages. Each page is created through FragmentFactory with a
 * copy of this fragment's arguments plus its own "download_type". TabLayout then takes its tabs
 * from the pager adapter's pages.
 */
package com.valleto.classes.valleto.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.adapter.ModelPagerAdapter;
import com.valleto.classes.valleto.common.BaseFragment;
import com.valleto.classes.valleto.model.FragmentPagerModel;

import java.util.ArrayList;
import java.util.List;

public class DownloadCenterFragment extends BaseFragment {

    private ViewPager viewPager;
    private ModelPagerAdapter pagerAdapter;

    private TabLayout tabLayout;

    /**
     * This fragment must have arguments, because getArguments() returns null otherwise. Each page
     * gets its own copy of those arguments, so its "download_type" value is its own.
     */
    private List<FragmentPagerModel> buildPagerModels() {
        List<FragmentPagerModel> models = new ArrayList<>();
        Bundle videoArgs = new Bundle(getArguments());
        // The video page (FRAGMENT_ID_3001) gets download_type 1 and the audio page gets 2.
        videoArgs.putInt("download_type", 1);
        FragmentPagerModel videoPage = new FragmentPagerModel("视频", FragmentFactory.createFragment(FragmentFactory.FRAGMENT_ID_3001, videoArgs));

        Bundle audioArgs = new Bundle(getArguments());
        audioArgs.putInt("download_type", 2);
        FragmentPagerModel audioPage = new FragmentPagerModel("音频", FragmentFactory.createFragment(FragmentFactory.FRAGMENT_ID_3002, audioArgs));

        Bundle pdfArgs = new Bundle(getArguments());
        audioArgs.putInt("download_type", 2);
        FragmentPagerModel pdfPage = new FragmentPagerModel("讲义", FragmentFactory.createFragment(FragmentFactory.FRAGMENT_ID_3003, pdfArgs));

        // The returned list holds the video page and then the audio page; this order sets the tab
        // order.
        models.add(videoPage);
        models.add(audioPage);

        return models;
    }

    @Override
    protected void initViews(View view) {
        // The pages are managed by the activity's fragment manager, not this fragment's child
        // manager.
        pagerAdapter = new ModelPagerAdapter(getActivity().getSupportFragmentManager(), buildPagerModels(), getBaseActivity());
        viewPager = (ViewPager) findView(view, R.id.vp_view);
        viewPager.setAdapter(pagerAdapter);
        tabLayout = (TabLayout) findView(view, R.id.tabs);
        // The tabs are built from the pager adapter's page titles and follow page swipes.
        tabLayout.setupWithViewPager(viewPager);
        //设置Tab模式
        tabLayout.setTabMode(TabLayout.MODE_FIXED);

    }

    @Override
    protected void onViewClick(int id) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_download_center;
    }

    @Override
    protected String getPageName() {
        return "DownloadCenterFragment";
    }
}
