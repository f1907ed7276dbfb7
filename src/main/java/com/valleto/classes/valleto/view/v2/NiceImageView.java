/*
 * Draws an image view's content clipped to a rounded rectangle with 6 dp corners. The path is
 * rebuilt from the current width and height on every draw, so it follows size changes with no size
 * callback of its own.
 */
package com.valleto.classes.valleto.view.v2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view drawn with rounded corners (book cover of the flash card screen).
 */
public class NiceImageView extends AppCompatImageView {
    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();
    private final float radius;

    public NiceImageView(Context context) {
        this(context, null);
    }

    public NiceImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NiceImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        radius = 6 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        bounds.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        clipPath.addRoundRect(bounds, radius, radius, Path.Direction.CW);
        int saved = canvas.save();
        canvas.clipPath(clipPath);
        // Only the image view's own drawing falls inside the clip. The canvas is restored straight
        // after, so later drawing is not clipped.
        super.onDraw(canvas);
        canvas.restoreToCount(saved);
    }
}
