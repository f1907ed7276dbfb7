/*
 * Shows questions one at a time in a ViewFlipper, with the right-hand button moving to the next
 * one under a slide-left animation. Touches on the root view go to a GestureDetector whose
 * listener reports horizontal flings but does not itself change the page.
 */
package com.valleto.classes.valleto.fragment;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.common.BaseFragment;

public class SingleQuestionFragment extends BaseFragment {
    private GestureDetector gestureDetector;
    private TextView nextButton;
    private ViewFlipper flipper;

    private class FlingGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        // Returns true if the touch event qualifies as a horizontal fling
        @Override
        public boolean onFling(MotionEvent e1,
                               MotionEvent e2,
                               float velocityX,
                               float velocityY) {
            float deltaX = e1.getX() - e2.getX();  // How far the finger moved in the x-axis
            float absVelocityX = Math.abs(velocityX);
            // A fling counts when the finger travels more than 120 px and the horizontal speed
            // exceeds 200: going from x=400 to x=250 at -900 px/s gives deltaX 150, a left fling,
            // while a 80 px move returns false.
            if (deltaX > 120.0f && absVelocityX > 200.0f) {
                // Fling left
            } else {
                deltaX = e2.getX() - e1.getX(); // Negate to keep the same sign as in deltaX
                if (deltaX > 120.0f && absVelocityX > 200.0f) {
                    // Fling right
                } else {
                    // No fling
                    return false;
                }
            }
            return true;
        }
    }

    private void showPreviousQuestion(){
        // The animations are set before each flip because the flipper uses whatever in and out
        // animations are current when showPrevious or showNext runs.
        flipper.setInAnimation(AnimationUtils.loadAnimation(getBaseActivity(), R.anim.slide_right_in));
        flipper.setOutAnimation(AnimationUtils.loadAnimation(getBaseActivity(), R.anim.slide_right_out));
        flipper.showPrevious();
    }

    private void showNextQuestion() {
        flipper.setInAnimation(AnimationUtils.loadAnimation(getBaseActivity(), R.anim.slide_left_in));
        flipper.setOutAnimation(AnimationUtils.loadAnimation(getBaseActivity(), R.anim.slide_left_out));
        flipper.showNext();
    }

    @Override
    protected void initViews(View root) {
        nextButton = findView(root, R.id.tv_right);
        flipper = findView(root, R.id.flipper);
        gestureDetector = new GestureDetector(getActivity(), new FlingGestureListener());
        root.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The touch listener returns the detector's result, so the root view consumes a
                // touch only when the detector handles it.
                return gestureDetector.onTouchEvent(event);
            }
        });

        setClickListeners(nextButton);
    }

    @Override
    protected void onViewClick(int viewId) {
        if (viewId == R.id.tv_right) {
            showNextQuestion();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_single_question;
    }

    @Override
    protected String getPageName() {
        return "SingleQuestionFragment";
    }
}
