/*
 * A ViewPager whose swipe paging can be switched off; locked by default, it neither intercepts nor
 * handles touches, leaving them to its children.
 */
package com.valleto.classes.valleto.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class NoScrollViewPager extends ViewPager {
    private boolean scrollLocked = true; //是否禁止左右滑动

    public NoScrollViewPager(Context context) {
        super(context);
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (scrollLocked) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (scrollLocked) {
            return false;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Passing true locks swiping and false restores normal ViewPager touch handling.
     */
    public void setScroll(boolean scroll) {
        scrollLocked = scroll;
    }
}
