/*
 * Shows five tabbed pages, each inflated from the same book item layout, in a ViewPager linked to
 * a fixed-mode TabLayout. initView builds the parallel pageViews and tabTitles lists, then hands
 * the views to ViewPagerAdapter, which adds and removes them from the pager on demand and reads
 * its titles from the outer tabTitles list. The toolbar becomes the action bar and the floating
 * button shows a Snackbar.
 */
package com.valleto.classes.valleto.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.common.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class CourseActivity extends BaseActivity {
    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Needs one entry per page view, since getPageTitle indexes it with the pager position.
     */
    private List<String> tabTitles = new ArrayList<>();
    /**
     * This same list instance is handed to the adapter, so changes to it change what the pager
     * shows.
     */
    private List<View> pageViews = new ArrayList<>();
    private View firstPage;
    private View secondPage;
    private View thirdPage;
    private View fourthPage;
    private View fifthPage;
    private LayoutInflater inflater;
    @Override
    protected int getLayoutResId() {
        return R.layout.activity_course;
    }

    @Override
    protected void onViewClicked(int resId) {

    }

    @Override
    protected void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });

        viewPager = (ViewPager) findViewById(R.id.vp_view);
        tabLayout = (TabLayout) findViewById(R.id.tabs);

        // Inflating with a null parent leaves the layout params to be set when the pager adds each
        // view.
        inflater = LayoutInflater.from(this);
        firstPage = inflater.inflate(R.layout.item_book,null);
        secondPage = inflater.inflate(R.layout.item_book, null);
        thirdPage = inflater.inflate(R.layout.item_book,null);
        fourthPage = inflater.inflate(R.layout.item_book,null);
        fifthPage = inflater.inflate(R.layout.item_book,null);

        pageViews.add(firstPage);
        pageViews.add(secondPage);
        pageViews.add(thirdPage);
        pageViews.add(fourthPage);
        pageViews.add(fifthPage);
        tabTitles.add("No:1");
        tabTitles.add("No:2");
        tabTitles.add("No:3");
        tabTitles.add("No:4");
        tabTitles.add("No:5");
        // The tabs added by hand are followed by setupWithViewPager, which repopulates the tabs
        // from the adapter, so the visible labels come from getPageTitle.
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.addTab(tabLayout.newTab().setText(tabTitles.get(0)));
        tabLayout.addTab(tabLayout.newTab().setText(tabTitles.get(1)));
        tabLayout.addTab(tabLayout.newTab().setText(tabTitles.get(2)));
        tabLayout.addTab(tabLayout.newTab().setText(tabTitles.get(3)));
        tabLayout.addTab(tabLayout.newTab().setText(tabTitles.get(4)));
        ViewPagerAdapter adapter = new ViewPagerAdapter(pageViews);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabsFromPagerAdapter(adapter);

    }
    /**
     * ViewpagerAdapter 适配器
     */
    class ViewPagerAdapter extends PagerAdapter {
        /**
         * Pages are pre-built views rather than fragments; the adapter only attaches and detaches
         * them.
         */
        private List<View> pages;
        public ViewPagerAdapter(List<View> pages) {
            this.pages = pages;
        }
        @Override
        public int getCount() {
            return pages.size();
        }
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Identity comparison works because instantiateItem returns the page view itself as
            // the key object.
            return arg0 == arg1;
        }
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removing the view detaches it but keeps it in the list, so it can be added again
            // when the user returns to that position.
            container.removeView(pages.get(position));
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles.get(position);
        }
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pages.get(position));
            return pages.get(position);
        }
    }

}
