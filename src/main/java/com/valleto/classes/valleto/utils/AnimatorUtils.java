/*
 * Helpers that show, hide, shake or resize views with animation. Shakeview and the pz methods use
 * view animations, which only move or scale how the view is drawn; the pz methods set the final
 * visibility right after starting. animHeightToView instead animates the real layout height with a
 * ValueAnimator and changes visibility in its start and end callbacks. show and hide use
 * ObjectAnimator to drive a height property on a QuestionPanelHelper wrapper, between 0 and the
 * screen height.
 */
package com.valleto.classes.valleto.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Point;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.valleto.classes.valleto.view.QuestionPanelHelper;

public class AnimatorUtils {
    /**
     * Swings the view horizontally between -10 and +10 px, 60 ms per leg. A repeat count of 10 in
     * REVERSE mode gives 11 legs, about 660 ms. The last leg ends at +10, and the view then
     * returns to its place because fillAfter is not set.
     */
    public static void Shakeview(View v) {
        TranslateAnimation alphaAnimation = new TranslateAnimation(-10, 10, 0, 0);
        alphaAnimation.setDuration(60);
        alphaAnimation.setRepeatCount(10);
        alphaAnimation.setRepeatMode(Animation.REVERSE);
        v.startAnimation(alphaAnimation);
    }


    /**
     * 高度变化动画
     *
     * @param view            要操作的组件
     * @param startH          起始高度
     * @param endH            终止高度
     * @param bCauseCollapsed 是否由隐藏变为显示
     * @param animationDur    动画的时间
     */
    public static void animHeightToView(final View view, int startH, int endH, final boolean
            bCauseCollapsed, long animationDur) {
        // Each frame writes the animated int into the view's own LayoutParams and re-lays it out,
        // so the surrounding layout reflows. The view must already have LayoutParams.
        ValueAnimator va = ValueAnimator.ofInt(startH, endH);
        final ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                layoutParams.height = value;
                view.setLayoutParams(layoutParams);
                view.requestLayout();
            }
        });
        // bCauseCollapsed true means growing: the view becomes visible as the animation starts.
        // False means shrinking: the view is hidden only when it ends.
        va.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (!bCauseCollapsed) {
                    // 设置可视性必须动画执行完毕后才能设置。
                    view.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                // 设置可视性必须在动画开始前设置。
                if (bCauseCollapsed) {
                    view.setVisibility(View.VISIBLE);
                }
                super.onAnimationStart(animation);
            }
        });
        va.setDuration(animationDur);
        va.start();
    }

    /**
     * Animates the wrapper's height from the full screen height down to 0 over 500 ms; visibility
     * is not touched.
     */
    public static void hide(View view) {
        int height = ScreenUtils.getScreenHeight(view.getContext());

        ObjectAnimator animator = ObjectAnimator
                .ofInt(new QuestionPanelHelper(view), "height", height, 0);
        animator.setDuration(500);
        animator.start();
    }

    /**
     * Shrinks the view from full size to nothing around its center over layoutDuration, while it
     * is already marked GONE.
     */
    public static void pzHiddenWithScale(View view, long layoutDuration) {

        ScaleAnimation anim = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(layoutDuration);
        view.startAnimation(anim);
        view.setVisibility(View.GONE);
    }

    /**
     * Slides the view down by one parent height (toY of 1.0 relative to the parent) over one
     * second.
     */
    public static void pzHide(View view) {
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT,
                0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f);
        animation.setDuration(1000);
        view.startAnimation(animation);
        view.setVisibility(View.GONE);
    }

    /**
     * Draws the view starting its measured height below its place and moves it up into place over
     * one second. The offset is 0 if the view was never measured.
     */
    public static void pzHideToTop(View view) {
        int measuredHeight = view.getMeasuredHeight();
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT,
                0.0f, Animation.ABSOLUTE, measuredHeight, Animation.ABSOLUTE,
                0.0f);
        animation.setDuration(1000);

        view.startAnimation(animation);
        view.setVisibility(View.GONE);
    }

    /**
     * Slides in from one parent height below its layout position, the reverse of pzHide.
     */
    public static void pzShow(View view) {
        //动画效果
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT,
                0.0f, Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        animation.setDuration(1000);
        view.startAnimation(animation);

        view.setVisibility(View.VISIBLE);


    }

    /**
     * Moves the view down from its place by its measured height over one second; without
     * fillAfter, it jumps back at the end.
     */
    public static void pzShowFromTop(View view) {
        //获取view的高度
        int measuredHeight = view.getMeasuredHeight();
        //动画效果
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT,
                0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, measuredHeight);
        animation.setDuration(1000);
        view.startAnimation(animation);

        //设置视图显示
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Grows the view from 10% to full size around its center, unlike pzHiddenWithScale, which
     * shrinks to 0.
     */
    public static void pzShowWithScale(View view, long layoutDuration) {
        ScaleAnimation anim = new ScaleAnimation(0.1f, 1.0f, 0.1f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(layoutDuration);
        view.startAnimation(anim);
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Same as hide in reverse: height goes from 0 up to the screen height over 500 ms.
     */
    public static void show(View view) {
        int height = ScreenUtils.getScreenHeight(view.getContext());
        ObjectAnimator animator = ObjectAnimator
                .ofInt(new QuestionPanelHelper(view), "height", 0, height);
        animator.setDuration(500);
        animator.start();
    }

    /**
     * Expanding animates from 0 to the display height: on a 1920 px tall display, 0 to 1920.
     * Collapsing animates from the current LayoutParams height down to 0.
     */
    public static void animHeightToView(Activity context, final View view, final boolean
            bCauseCollapsed, long animationDur) {
        int hiddenHeight;
        if (bCauseCollapsed) {
            Display display = context.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            view.measure(size.x, size.y);
            hiddenHeight = view.getMeasuredHeight();

            hiddenHeight = size.y;
            animHeightToView(view, 0, hiddenHeight, bCauseCollapsed, animationDur);// 从0变成
            // hiddenHeight
        } else {
            hiddenHeight = view.getLayoutParams().height;// 当前高度
            animHeightToView(view, hiddenHeight, 0, bCauseCollapsed, animationDur);// 从当前高度变成0
        }
    }
}
