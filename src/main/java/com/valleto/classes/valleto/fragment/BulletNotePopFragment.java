/*
 * Fragment that inflates the same bullet note layout as BulletNoteFragment and adds no view setup
 * or click handling.
 */
package com.valleto.classes.valleto.fragment;

import android.view.View;

import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.common.BaseFragment;

/**
 * A simple {@link Fragment} subclass.
 */
public class BulletNotePopFragment extends BaseFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_bullet_note;
    }

    @Override
    protected void initViews(View rootView) {

    }

    @Override
    protected void onViewClick(int id) {

    }

    @Override
    protected String getPageName() {
        // getSimpleName yields "BulletNotePopFragment".
        return BulletNotePopFragment.class.getSimpleName();
    }

}
