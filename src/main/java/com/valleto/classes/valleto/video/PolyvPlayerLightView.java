package com.valleto.classes.valleto.video;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Shows the screen brightness (0..100) while the user drags on the left half of the player.
 */
public class PolyvPlayerLightView extends PolyvPlayerHintView {

    public PolyvPlayerLightView(Context context) {
        this(context, null);
    }

    public PolyvPlayerLightView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PolyvPlayerLightView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shows the brightness; end is true for the last call of a gesture, which hides the view.
     */
    public void updateValue(int brightness, boolean end) {
        showHint("亮度 " + brightness + "%", end);
    }
}
