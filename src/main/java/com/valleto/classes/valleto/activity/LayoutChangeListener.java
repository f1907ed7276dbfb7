package com.valleto.classes.valleto.activity;

import android.view.View;

import com.valleto.classes.valleto.utils.AppLog;

/**
 * Logs the new bounds of Book1Activity's collapsing toolbar each time it is laid out.
 */
public class LayoutChangeListener implements View.OnLayoutChangeListener {

    private final Book1Activity activity;

    public LayoutChangeListener(Book1Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        AppLog.logDebug(activity.getLocalClassName(), "top = " + top + " , left = " + left + " , right = " + right + " , bottom = " + bottom);
    }
}
