/*
 * Builds a two-tab download pager for one course. buildPagerModels makes two instances of the same
 * fragment id, and each gets the courseId, bookId and readingId copied from this fragment's
 * arguments. The video tab (视频) gets download_type 1 and the audio tab (音频) gets download_type 2.
 * initViews hands both to a ModelPagerAdapter and ties the tab strip to the pager.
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

public class BulletDownloadFragment extends BaseFragment {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ModelPagerAdapter adapter;

    /**
     * Tab order follows list order: index 0 is the video tab with download_type 1, and index 1 is
     * the audio tab with download_type 2.
     */
    private List<FragmentPagerModel> buildPagerModels() {
        List<FragmentPagerModel> list = new ArrayList<>();

        Bundle bundle = createBundle(1);
        FragmentPagerModel fragmentPagerModel = new FragmentPagerModel("视频", FragmentFactory.createFragment(FragmentFactory.FRAGMENT_ID_200201, bundle));
        Bundle audioBundle = createBundle(2);
        audioBundle.putInt("download_type", 2);
        FragmentPagerModel fragmentPagerModelAudio = new FragmentPagerModel("音频", FragmentFactory.createFragment(FragmentFactory.FRAGMENT_ID_200201, audioBundle));

        list.add(fragmentPagerModel);
        list.add(fragmentPagerModelAudio);
        return list;
    }

    /**
     * Each call makes a new Bundle, so the two tabs never share one argument object. Each id is
     * copied as whatever getArgInt returns for that key.
     */
    private Bundle createBundle(int downloadType) {
        Bundle bundle = new Bundle();
        int courseId = getArgInt("courseId");
        int bookId = getArgInt("bookId");
        int readingId = getArgInt("readingId");

        bundle.putInt("courseId", courseId);
        bundle.putInt("bookId", bookId);
        bundle.putInt("readingId", readingId);
        bundle.putInt("download_type", downloadType);

        return bundle;
    }

    @Override
    protected void initViews(View view) {
        adapter = new ModelPagerAdapter(getActivity().getSupportFragmentManager(), buildPagerModels(), getBaseActivity());

        viewPager = (ViewPager) findView(view, R.id.vp_view);
        viewPager.setAdapter(adapter);

        tabLayout = (TabLayout) findView(view, R.id.tabs);
        // setupWithViewPager takes its tab titles from the pager's adapter, so it has to come
        // after setAdapter above.
        tabLayout.setupWithViewPager(viewPager);
        // Fixed mode gives each of the two tabs an equal share of the strip's width.
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
    }

    @Override
    protected void onViewClick(int id) {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_bullet_download;
    }

    @Override
    protected String getPageName() {
        return BulletDownloadFragment.class.getSimpleName();
    }
}
