/*
 * Turns a view in 3D about its vertical axis, from fromDegrees to toDegrees around (centerX,
 * centerY), while moving it along the depth axis. initialize builds the Camera that
 * applyTransformation uses on each frame, so the framework must initialize the animation before it
 * runs.
 */
package com.valleto.classes.valleto.animation;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class FlipAnimation extends Animation {
    private final float fromDegrees;
    private final float toDegrees;
    private final float centerX;
    private final float centerY;
    private final float depth;
    private final boolean reverse;
    private Camera camera;
    float density = 1.0F;

    public FlipAnimation(Context context, float fromDegrees, float toDegrees, float centerX, float centerY, float depth, boolean reverse) {
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
        this.centerX = centerX;
        this.centerY = centerY;
        this.depth = depth;
        this.reverse = reverse;
        this.density = context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        float fromDegrees = this.fromDegrees;
        // Linear blend of the two angles: going from 0 to 180 degrees, interpolatedTime 0.5 gives
        // 90.
        float degrees = fromDegrees + (this.toDegrees - fromDegrees) * interpolatedTime;
        float centerX = this.centerX;
        float centerY = this.centerY;
        Camera camera = this.camera;
        Matrix matrix = t.getMatrix();

        camera.save();
        // When reversed, the depth offset grows from 0 to depth over the run; otherwise it shrinks
        // from depth to 0.
        if(this.reverse) {
            camera.translate(0.0F, 0.0F, this.depth * interpolatedTime);
        } else {
            camera.translate(0.0F, 0.0F, this.depth * (1.0F - interpolatedTime));
        }

        camera.rotateY(degrees);
        camera.getMatrix(matrix);
        camera.restore();
        float[] mValues = new float[9];
        matrix.getValues(mValues);
        // Entries 6 and 7 are the matrix's perspective terms. On a density-3 screen they drop to a
        // third, so the perspective weakens as density rises.
        mValues[6] = mValues[6] / this.density;
        mValues[7] = mValues[7] / this.density;
        matrix.setValues(mValues);
        // Shifting the pivot to the origin before the rotation and back after it makes the turn
        // happen around (centerX, centerY).
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        this.camera = new Camera();
    }
}
