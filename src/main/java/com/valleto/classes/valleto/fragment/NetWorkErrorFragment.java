/*
 * Fragment that only inflates the network error layout; it has no state, binds no views and
 * ignores every click.
 */
package com.valleto.classes.valleto.fragment;

import android.view.View;

import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.common.BaseFragment;

public class NetWorkErrorFragment extends BaseFragment {

    @Override
    protected void initViews(View view) {
    }

    @Override
    protected void onViewClick(int id) {
        //do nothing
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_network_error;
    }

    @Override
    protected String getPageName() {
        return "NetWorkErrorFragment";
    }
}
