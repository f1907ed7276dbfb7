package com.valleto.classes.valleto.video;

import android.content.Context;
import android.util.AttributeSet;

import com.valleto.classes.valleto.utils.DateTimeUtils;

/**
 * Shows the seek target while the user swipes left or right on the player, as
 * "快进 01:20 / 10:00" (or 快退 backwards).
 */
public class PolyvPlayerProgressView extends PolyvPlayerHintView {

    public PolyvPlayerProgressView(Context context) {
        this(context, null);
    }

    public PolyvPlayerProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PolyvPlayerProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shows the target position against the duration, both in milliseconds (a negative position
     * shows as 0). end is true for the last call of a swipe, which hides the view; forward tells
     * the direction.
     */
    public void showProgress(int position, int duration, boolean end, boolean forward) {
        showHint((forward ? "快进 " : "快退 ") + DateTimeUtils.formatMillisAsClock(Math.max(position, 0))
                + " / " + DateTimeUtils.formatMillisAsClock(duration), end);
    }
}
