package com.valleto.classes.valleto.activity;

import android.view.MotionEvent;
import android.view.View;

/**
 * Set on Book1Activity's mask view: it takes every touch, so nothing beneath the mask receives
 * touches while it is shown.
 */
public class TouchListener implements View.OnTouchListener {

    private final Book1Activity activity;

    public TouchListener(Book1Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return true;
    }
}
