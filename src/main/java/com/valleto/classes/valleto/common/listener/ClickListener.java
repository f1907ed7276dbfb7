package com.valleto.classes.valleto.common.listener;

import android.view.View;

/**
 * A click listener that ignores a click following the previous accepted one within 800 ms, so a
 * double tap acts once. Subclasses handle the click in onViewClick.
 */
public abstract class ClickListener implements View.OnClickListener {

    private static final long MIN_CLICK_INTERVAL = 800;

    private long lastClickTime;

    @Override
    public void onClick(View v) {
        long now = System.currentTimeMillis();
        if (now - lastClickTime < MIN_CLICK_INTERVAL) {
            return;
        }
        lastClickTime = now;
        onViewClick(v);
    }

    public abstract void onViewClick(View v);
}
