package com.valleto.classes.valleto.video;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Shows the volume (0..100) while the user drags on the right half of the player.
 */
public class PolyvPlayerVolumeView extends PolyvPlayerHintView {

    public PolyvPlayerVolumeView(Context context) {
        this(context, null);
    }

    public PolyvPlayerVolumeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PolyvPlayerVolumeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shows the volume; end is true for the last call of a gesture, which hides the view.
     */
    public void showVolume(int volume, boolean end) {
        showHint("音量 " + volume + "%", end);
    }
}
