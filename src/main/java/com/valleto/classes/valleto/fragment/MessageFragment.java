/*
 * Declares a page with a layout id of 0 and no view setup or click handling; only its page name is
 * given.
 */
package com.valleto.classes.valleto.fragment;

import android.view.View;

import com.valleto.classes.valleto.common.BaseFragment;

public class MessageFragment extends BaseFragment {

    @Override
    protected void initViews(View view) {
    }

    @Override
    protected void onViewClick(int viewId) {

    }

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected String getPageName() {
        return "MessageFragment";
    }
}
