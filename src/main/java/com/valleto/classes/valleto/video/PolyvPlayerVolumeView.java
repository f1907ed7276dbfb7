package com.valleto.classes.valleto.video;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Shows the volume (0..100) while the user drags on the right half of the player. It is hidden
 * until the first value and again once the gesture ends.
 */
public class PolyvPlayerVolumeView extends FrameLayout {
    private TextView valueText;

    public PolyvPlayerVolumeView(Context context) {
        this(context, null);
    }

    public PolyvPlayerVolumeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PolyvPlayerVolumeView(Context context, AttributeSet attrs, int defStyleAttr) {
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
     * Shows the volume; end is true for the last call of a gesture, which hides the view.
     */
    public void showVolume(int volume, boolean end) {
        if (end) {
            setVisibility(GONE);
            return;
        }
        valueText.setText("音量 " + volume + "%");
        setVisibility(VISIBLE);
    }
}
