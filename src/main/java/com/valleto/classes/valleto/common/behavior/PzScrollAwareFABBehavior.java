/*
 * Shrinks and fades a floating action button when nested vertical scrolling moves content down by
 * more than 10 pixels in one step, and grows it back when content moves up by more than 10.
 * onNestedScroll picks a direction from dyConsumed and the button's visibility, then starts one of
 * two 200 ms animations. Each animation cancels the one before it, so a reversal partway through
 * takes over from the current scale.
 */
package com.valleto.classes.valleto.common.behavior;

import androidx.interpolator.view.animation.FastOutLinearInInterpolator;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class PzScrollAwareFABBehavior extends FloatingActionButton.Behavior {
    /**
     * This (Context, AttributeSet) signature is the one CoordinatorLayout uses to build a behavior
     * named in a layout file.
     */
    public PzScrollAwareFABBehavior(Context context, AttributeSet attrs) {
        super();
    }


    private void animateHide(final View view) {
        view.animate().cancel();
        view.animate().scaleX(0).scaleY(0).alpha(0).setDuration(200).setInterpolator(new FastOutLinearInInterpolator()).setListener(new AnimatorListenerAdapter() {
            // Set when this particular hide is cancelled, for example by animateShow, so its end
            // callback leaves the button visible rather than marking it INVISIBLE.
            private boolean cancelled;
            @Override
            public void onAnimationStart(Animator animation) {
                view.setVisibility(View.VISIBLE);
                cancelled = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled) {
                    view.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    private void animateShow(final View view) {
        view.animate().cancel();
        // Resets scale and alpha to 0 so the grow always starts from nothing, even after a hide
        // that was cut off halfway.
        view.setAlpha(0);
        view.setScaleY(0);
        view.setScaleX(0);
        view.animate().scaleX(1).scaleY(1).alpha(1).setDuration(200).setInterpolator(new LinearOutSlowInInterpolator()).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }
        });
    }

    @Override
    public boolean onStartNestedScroll(final CoordinatorLayout coordinatorLayout, final FloatingActionButton child,
                                       final View directTargetChild, View target, final int nestedScrollAxes) {
        // Returning true is what makes later onNestedScroll calls arrive. Only an axis value
        // exactly equal to vertical is accepted here; anything else is left to the superclass.
        return nestedScrollAxes == View.SCROLL_AXIS_VERTICAL || super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes);
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View target,
                               int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
        // The button stays VISIBLE for the whole hide, so each further downward step above 10
        // pixels restarts the hide from the current scale. A step of 8 pixels does nothing.
        if (dyConsumed > 10 && child.getVisibility() == View.VISIBLE) {
            animateHide(child);
        } else if (dyConsumed < -10 && child.getVisibility() != View.VISIBLE) {
            animateShow(child);
        }
    }

}
