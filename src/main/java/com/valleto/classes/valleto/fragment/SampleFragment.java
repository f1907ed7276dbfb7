/*
 * Minimal fragment that shows one title string in a TextView. The title is copied into the view
 * only in initViews, so setTitle affects the display only if it is called before the view is
 * created, as newInstance does.
 */
package com.valleto.classes.valleto.fragment;

import android.view.View;
import android.widget.TextView;

import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.common.BaseFragment;

public class SampleFragment extends BaseFragment {

    /**
     * Defaults to empty, so the label shows no text when no title was set.
     */
    private String title = "";

    public static SampleFragment newInstance(String title){
        SampleFragment sampleFragment = new SampleFragment();
        sampleFragment.setTitle(title);
        return sampleFragment;
    }

    @Override
    protected void initViews(View view) {
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_sample_title);
        tvTitle.setText(title);
    }

    public void setTitle(String title){
        this.title = title;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.sample_fragment;
    }


    @Override
    protected void onViewClick(int id) {

    }

    @Override
    protected String getPageName() {
        return "SampleFragment";
    }
}
