/*
 * Clips a network-loaded image to a rounded rectangle and can show it in grey. onDraw rebuilds the
 * clip path from the current size on every draw and lets the network image view paint inside it.
 * setStatus only swaps the colour filter, apart from the clip.
 */
package com.valleto.classes.valleto.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * Network image with rounded corners. Status 1 shows the image in colour; any other status (a
 * book or card group that is not open) shows it in grey.
 */
public class RoundImageView extends NetworkImageView {
    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();
    private final float radius;

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The corner radius is 6 dp, in pixels.
        radius = 6 * context.getResources().getDisplayMetrics().density;
    }

    public void setStatus(int status) {
        if (status == 1) {
            clearColorFilter();
        } else {
            ColorMatrix grey = new ColorMatrix();
            // A saturation of 0 maps every colour to its grey level.
            grey.setSaturation(0);
            setColorFilter(new ColorMatrixColorFilter(grey));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        bounds.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        clipPath.addRoundRect(bounds, radius, radius, Path.Direction.CW);
        // Restoring to the count that save returned removes the clip, so drawing after this view's
        // content is not clipped.
        int saved = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(saved);
    }
}
