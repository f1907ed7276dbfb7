/*
 * A WebView that takes part in AndroidX nested scrolling as a child, so a parent can scroll
 * together with it. Each vertical move is first offered to the parent. The part the page itself
 * can take is then estimated, and the rest is offered again. Events reach the WebView through a
 * copy shifted by how far the view has moved in its window. While the parent is consuming the
 * gesture, the WebView gets a cancel and later a fresh down. Every NestedScrollingChild method
 * forwards to one helper created in each constructor.
 */
package com.valleto.classes.valleto.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

import androidx.core.view.MotionEventCompat;
import androidx.core.view.NestedScrollingChild;
import androidx.core.view.NestedScrollingChildHelper;
import androidx.core.view.ViewCompat;

/**
 * 使WebView支持字面上的嵌套滚动
 */
public class NestedScrollWebView extends WebView implements NestedScrollingChild {

    public static final String TAG = NestedScrollWebView.class.getSimpleName();

    public NestedScrollWebView(Context context) {
        super(context);
        initChildHelper();
    }

    public NestedScrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initChildHelper();
    }

    public NestedScrollWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initChildHelper();
    }


    private NestedScrollingChildHelper childHelper;

    /**
     * The helper must exist before any nested scrolling method is called, since each override
     * forwards to it.
     */
    private void initChildHelper() {
        childHelper = new NestedScrollingChildHelper(this);
        setNestedScrollingEnabled(true);
    }

    private float downX, downY;
    private boolean cancelSent;

    private MotionEvent downEvent;
    /**
     * Total distance the view has moved in its window during the current gesture; adding it to
     * event copies keeps their coordinates steady as the view shifts.
     */
    private int nestedOffsetY;
    private int lastY;
    private final int[] scrollOffset = new int[2];
    private final int[] scrollConsumed = new int[2];

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Copy that gets shifted; the original event stays unchanged for the down path.
        MotionEvent vtev = MotionEvent.obtain(event);
        final int action = MotionEventCompat.getActionMasked(event);
        if (action == MotionEvent.ACTION_DOWN) {
            nestedOffsetY = 0;
        }
        int y = (int) event.getY();
        vtev.offsetLocation(0, nestedOffsetY);
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                lastY = y;
                startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL);
                boolean res = super.onTouchEvent(event);
                cancelSent = false;
                downX = event.getX();
                downY = event.getY();
                downEvent = MotionEvent.obtain(event);
                return res;
            }
            case MotionEvent.ACTION_MOVE: {
                // Positive when the finger moves up; the parent may take part of it first, and
                // scrollOffset tells how far the view moved as a result.
                int deltaY = lastY - y;
                if (dispatchNestedPreScroll(0, deltaY, scrollConsumed, scrollOffset)) {
                    deltaY -= scrollConsumed[1];
                    vtev.offsetLocation(0, scrollOffset[1]);
                    nestedOffsetY += scrollOffset[1];
                }
                int oldY = getScrollY();
                // Corrects the last position for the view's own movement, so that shift is not
                // counted again in the next delta.
                lastY = y - scrollOffset[1];
                // Page scroll cannot go below 0, so at the top a downward drag is left unconsumed
                // for the parent: with scrollY 0 and the finger moving down 30, deltaY is -30,
                // dyConsumed 0 and dyUnconsumed -30.
                int newScrollY = Math.max(0, oldY + deltaY);
                int dyConsumed = newScrollY - oldY;
                int dyUnconsumed = deltaY - dyConsumed;
                if (dispatchNestedScroll(0, dyConsumed, 0, dyUnconsumed, scrollOffset)) {
                    lastY -= scrollOffset[1];
                    vtev.offsetLocation(0, scrollOffset[1]);
                    nestedOffsetY += scrollOffset[1];
                }
                // While the parent consumes or the view moves, the WebView gets a single cancel so
                // it stops its own drag; once that ends, a down at the current point restarts it,
                // and otherwise the move passes through.
                if (scrollConsumed[1] != 0 || scrollOffset[1] != 0) {
                    if (!cancelSent) {
                        cancelSent = true;
                        super.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));
                    }
                } else if (cancelSent) {
                    cancelSent = false;
                    vtev.setAction(MotionEvent.ACTION_DOWN);
                    super.onTouchEvent(vtev);
                    vtev.recycle();
                } else {
                    boolean result = super.onTouchEvent(vtev);
                    vtev.recycle();
                    return result;
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
            // Ends the nested scroll on lift, cancel or a second finger and passes the shifted
            // event on; other actions return false without reaching the WebView.
            case MotionEvent.ACTION_POINTER_DOWN: {
                stopNestedScroll();
                return super.onTouchEvent(vtev);
            }
        }
        return false;
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return childHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return childHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return childHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return childHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return childHelper.hasNestedScrollingParent();
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return childHelper.isNestedScrollingEnabled();
    }


    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        childHelper.setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return childHelper.startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        childHelper.stopNestedScroll();
    }
}
