/*
 * An empty fragment that only inflates the content_home layout; it creates no views and handles no
 * clicks.
 */
package com.valleto.classes.valleto.fragment;

import android.view.View;

import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.common.BaseFragment;

public class HomeFragment extends BaseFragment
{
    @Override
    protected void initViews(View parent)
    {

    }

    @Override
    protected void onViewClick(int viewId)
    {

    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.content_home;
    }

    @Override
    protected String getPageName()
    {
        return "HomeFragment";
    }
}
