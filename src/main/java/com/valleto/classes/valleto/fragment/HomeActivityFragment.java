/*
 * Shows a home tab with two entry views that open the mock activity or the quiz activity. Each tap
 * first checks connectivity; when offline, it shows a toast and stays on the page.
 */
package com.valleto.classes.valleto.fragment;

import android.content.Intent;
import android.view.View;

import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.activity.MockActivity;
import com.valleto.classes.valleto.activity.QuizActivity;
import com.valleto.classes.valleto.common.BaseFragment;
import com.valleto.classes.valleto.utils.NetworkUtils;
import com.valleto.classes.valleto.utils.ToastUtils;

public class HomeActivityFragment extends BaseFragment {
    private View mockView;
    private View quizView;

    /**
     * Builds the fragment with no arguments; no bundle is attached.
     */
    public static HomeActivityFragment newInstance() {
        HomeActivityFragment fragment = new HomeActivityFragment();
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home_activity;
    }

    @Override
    protected void initViews(View rootView) {
        mockView = findView(rootView, R.id.v_mock);
        quizView = findView(rootView, R.id.v_quiz);
        // Registering both views here routes their taps to onViewClick, keyed by view id.
        setClickListeners(mockView, quizView);
    }

    @Override
    protected void onViewClick(int viewId) {
        Intent intent = null;
        switch (viewId) {
            case R.id.v_mock:
                // Connectivity is checked on every tap, not once at setup, so it reflects the
                // state at click time. The early return skips building and starting the Intent.
                if (!NetworkUtils.isConnected(getBaseActivity())) {
                    ToastUtils.showToastRes(R.string.off_line_message);
                    return;
                }
                intent = new Intent(getBaseActivity(), MockActivity.class);
                getBaseActivity().gotoActivity(intent);
                break;
            case R.id.v_quiz:
                if (!NetworkUtils.isConnected(getBaseActivity())) {
                    ToastUtils.showToastRes(R.string.off_line_message);
                    return;
                }
                intent = new Intent(getBaseActivity(), QuizActivity.class);
                getBaseActivity().gotoActivity(intent);
                break;
        }

    }

    @Override
    protected String getPageName() {
        return "HomeActivityFragment";
    }
}
