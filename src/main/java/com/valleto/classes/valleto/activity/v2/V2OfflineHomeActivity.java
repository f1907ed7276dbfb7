/*
 * Offline home screen with two tabs, a download page and a user page, both built by
 * FragmentFactory with empty bundles and shown in a ViewPager. The TabLayout is linked to the
 * pager, and each tab then gets a custom view with a title and icon. Back asks for confirmation
 * before restarting the app.
 */
package com.valleto.classes.valleto.activity.v2;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.adapter.ModelPagerAdapter;
import com.valleto.classes.valleto.common.BaseActivity;
import com.valleto.classes.valleto.fragment.download.FragmentFactory;
import com.valleto.classes.valleto.model.FragmentPagerModel;
import com.valleto.classes.valleto.view.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

public class V2OfflineHomeActivity extends BaseActivity {

    private NoScrollViewPager viewPager;
    private ModelPagerAdapter pagerAdapter;
    private TabLayout tabLayout;


    @Override
    protected void onViewClicked(int id) {}

    /**
     * Inflates one tab view from item_home_bar and fills in its title and icon; with a null
     * parent, the layout's own root layout parameters are not applied.
     */
    private View createTabView(String name, int drawableId) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.item_home_bar, null);

        //标题
        TextView tvName = (TextView) view.findViewById(R.id.tv_tab_name);
        tvName.setText(name);

        //图标
        ImageView ivIcon = (ImageView) view.findViewById(R.id.iv_tab_icon);
        ivIcon.setImageResource(drawableId);
        return view;
    }


    /**
     * The order in the list sets the tab order: index 0 is download and index 1 is user, which the
     * getTabAt calls in initView rely on.
     */
    private List<FragmentPagerModel> createPagerModels() {
        List<FragmentPagerModel> list = new ArrayList<>();

        Bundle bundle = new Bundle();
        FragmentPagerModel downloadModel = new FragmentPagerModel("下载",
                FragmentFactory.createFragment(FragmentFactory.FRAGMENT_ID_20301, bundle));

        Bundle bundle2 = new Bundle();
        FragmentPagerModel userModel = new FragmentPagerModel("用户",
                FragmentFactory.createFragment(FragmentFactory.FRAGMENT_ID_204, bundle2));

        list.add(downloadModel);
        list.add(userModel);
        return list;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.v2_activity_home;
    }

    @Override
    protected void initView() {
        this.pagerAdapter = new ModelPagerAdapter(getSupportFragmentManager(), createPagerModels(), this);

        viewPager = (NoScrollViewPager) findViewById2(R.id.vp_view);
        viewPager.setAdapter(pagerAdapter);

        tabLayout = (TabLayout) findViewById2(R.id.tabs);
        // setupWithViewPager rebuilds the tabs from the adapter's pages, so custom views must be
        // set after this call or they would be replaced.
        tabLayout.setupWithViewPager(viewPager);

        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // With two pages, a limit of 2 keeps both fragments alive when switching tabs.
        viewPager.setOffscreenPageLimit(2);
        getAppInstance().initPolyvSdk();

        // getTabAt(0) and getTabAt(1) exist only because createPagerModels supplies exactly two
        // pages; with fewer, these calls would get null.
        tabLayout.getTabAt(0).setCustomView(createTabView("下载", R.drawable.icon_download_selector));
        tabLayout.getTabAt(1).setCustomView(createTabView("用户", R.drawable.icon_user_selector));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back shows an exit confirmation, and confirming restarts the app. The back key event is
        // consumed here; other keys are passed on to super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showConfirm(R.string.exit_title, R.string.exit_message, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getAppInstance().restartApp(V2OfflineHomeActivity.this);
                    finish();
                }
            });
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
