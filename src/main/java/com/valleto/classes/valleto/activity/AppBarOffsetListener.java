package com.valleto.classes.valleto.activity;

import android.view.View;

import com.google.android.material.appbar.AppBarLayout;
import com.valleto.classes.valleto.R;

/**
 * Book1Activity's toolbar title (the course name) shows only while the app bar is fully
 * collapsed; while the app bar is open, it is hidden.
 */
public class AppBarOffsetListener implements AppBarLayout.OnOffsetChangedListener {

    private final Book1Activity activity;

    public AppBarOffsetListener(Book1Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        View titleView = activity.findViewById(R.id.tv_toolbar_title);
        if (-verticalOffset >= appBarLayout.getTotalScrollRange()) {
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.INVISIBLE);
        }
    }
}
