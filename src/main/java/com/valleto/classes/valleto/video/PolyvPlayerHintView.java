package com.valleto.classes.valleto.video;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A hint over the player while the user drags on it: hidden until the first value and again once
 * the gesture ends.
 */
abstract class PolyvPlayerHintView extends FrameLayout {
    private final TextView valueText;

    PolyvPlayerHintView(Context context, AttributeSet attrs, int defStyleAttr) {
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

    /** Shows the text; end is true for the last call of a gesture, which hides the view. */
    void showHint(String text, boolean end) {
        if (end) {
            setVisibility(GONE);
            return;
        }
        valueText.setText(text);
        setVisibility(VISIBLE);
    }
}
