package com.valleto.classes.valleto.activity;

import android.view.View;

/**
 * The toolbar's back arrow on Book1Activity: goes back as the back key does.
 */
public class NavigationClickListener implements View.OnClickListener {

    private final Book1Activity activity;

    public NavigationClickListener(Book1Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.onBackPressed();
    }
}
