/*
 * Slides a floating action button downward out of place when nested vertical scrolling moves
 * content down, and slides it back when content moves up. onNestedScroll chooses a direction from
 * the sign of dyConsumed. animateOut moves the button down by its height plus its bottom margin
 * and then marks it INVISIBLE. animateIn makes it visible and returns it to translation 0. The
 * out-animation's listener sets and clears isAnimatingOut, which keeps repeated downward steps
 * from restarting the slide.
 */
package com.valleto.classes.valleto.common.behavior;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorListener;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class ScrollAwareFABBehavior extends FloatingActionButton.Behavior {

    /**
     * True only from the start of the out-animation until it ends or is cancelled; onNestedScroll
     * reads it.
     */
    private boolean isAnimatingOut = false;

    private static final Interpolator interpolator = new FastOutSlowInInterpolator();


    public ScrollAwareFABBehavior(Context context, AttributeSet attrs) {
        super();
    }

    @Override
    public boolean onStartNestedScroll(final CoordinatorLayout coordinatorLayout, final FloatingActionButton child,
                                       final View directTargetChild, View target, final int nestedScrollAxes) {
        return nestedScrollAxes == View.SCROLL_AXIS_VERTICAL || super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes);
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View target,
                               int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        String msg = "dyConsumed = " + dyConsumed + ", child.getVisibility() = " + child.getVisibility() + ", this.mIsAnimatingOut" + isAnimatingOut;
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
        // Any downward step, even 1 pixel, starts the slide. The button is still VISIBLE while it
        // slides, so the flag is what blocks a restart.
        if (dyConsumed > 0 && !isAnimatingOut && child.getVisibility() == View.VISIBLE) {
            // User scrolled down and the FAB is currently visible -> hide the FAB
            animateOut(child);
        } else if (dyConsumed < 0 && child.getVisibility() != View.VISIBLE) {
            // User scrolled up and the FAB is currently not visible -> show the FAB
            animateIn(child);
        }
    }


    // Slides the FAB down below its bottom margin, then hides it
    private void animateOut(FloatingActionButton button) {
        if (Build.VERSION.SDK_INT >= 14) {
            // Example target: a 56 pixel button with a 16 pixel bottom margin animates to
            // translationY 72. Below SDK 14 nothing runs and the button stays shown.
            ViewCompat.animate(button).translationY(button.getHeight() + getBottomMargin(button)).setInterpolator(interpolator).withLayer().setListener(new ViewPropertyAnimatorListener() {
                @Override
                public void onAnimationCancel(View view) {
                    isAnimatingOut = false;
                }

                @Override
                public void onAnimationEnd(View view) {
                    isAnimatingOut = false;
                    view.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationStart(View view) {
                    isAnimatingOut = true;
                }
            }).start();
        }
    }

    // Makes the FAB visible and slides it back to its resting position
    private void animateIn(FloatingActionButton button) {
        // Visibility is restored before the slide so the button is drawn while it moves back up.
        button.setVisibility(View.VISIBLE);

        if (Build.VERSION.SDK_INT >= 14) {
            // Clearing the listener removes the one set by animateOut, so the end of this slide
            // does not mark the button INVISIBLE or change isAnimatingOut.
            ViewCompat.animate(button).translationY(0).setInterpolator(interpolator).withLayer().setListener(null).start();
        }
    }


    private int getBottomMargin(View v) {
        ViewGroup.LayoutParams layoutParams = v.getLayoutParams();

        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            return ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin;
        }
        return 0;
    }

}
