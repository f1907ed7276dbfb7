package com.valleto.classes.valleto.video;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Locale;

/**
 * Shows the seek target while the user swipes left or right on the player, as
 * "快进 01:20 / 10:00" (or 快退 backwards). Hidden until the first value and again once the swipe
 * ends.
 */
public class PolyvPlayerProgressView extends FrameLayout {
    private TextView valueText;

    public PolyvPlayerProgressView(Context context) {
        this(context, null);
    }

    public PolyvPlayerProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PolyvPlayerProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        valueText = new TextView(context);
        valueText.setTextColor(Color.WHITE);
        valueText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        valueText.setGravity(Gravity.CENTER);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        valueText.setPadding(padding, padding, padding, padding);
        valueText.setBackgroundColor(0x99000000);
        addView(valueText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setVisibility(GONE);
    }

    /**
     * Shows the target position against the duration, both in milliseconds (a negative position
     * shows as 0). end is true for the last call of a swipe, which hides the view; forward tells
     * the direction.
     */
    public void showProgress(int position, int duration, boolean end, boolean forward) {
        if (end) {
            setVisibility(GONE);
            return;
        }
        valueText.setText((forward ? "快进 " : "快退 ") + formatTime(Math.max(position, 0)) + " / " + formatTime(duration));
        setVisibility(VISIBLE);
    }

    /**
     * Milliseconds as mm:ss, or h:mm:ss from one hour on. Example: 125000 gives 02:05.
     */
    private static String formatTime(int millis) {
        int seconds = millis / 1000;
        int hours = seconds / 3600;
        int minutes = seconds / 60 % 60;
        seconds = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }
}
