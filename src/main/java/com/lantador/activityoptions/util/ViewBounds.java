/*
 * Computes screen-coordinate rectangles for a view, one covering its full laid-out size and one
 * sized to its currently visible part. Both take their top-left corner from getLocationOnScreen.
 */
package com.lantador.activityoptions.util;

import android.graphics.Rect;
import android.view.View;

public class ViewBounds {
    public static Rect getScreenBounds(View v) {
        int[] position = new int[2];
        v.getLocationOnScreen(position);
        Rect bounds = new Rect();
        bounds.left = position[0];
        bounds.top = position[1];
        bounds.right = bounds.left + v.getWidth();
        bounds.bottom = bounds.top + v.getHeight();
        return bounds;
    }

    public static Rect getVisibleBounds(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        Rect globalVisibleRect = new Rect();
        // The visible rect is only used for its size, and the boolean says whether any part is
        // visible.
        boolean temp = view.getGlobalVisibleRect(globalVisibleRect);
        Rect visibleBound = new Rect();
        visibleBound.left = location[0];
        visibleBound.top = location[1];
        if (temp) {
            // Width and height come from the visible part, but the origin stays at the view's own
            // top-left. For example, a 100px-wide view with 40px clipped gives width 60, starting
            // at the view's left edge.
            visibleBound.right = visibleBound.left + globalVisibleRect.width();
            visibleBound.bottom = visibleBound.top + globalVisibleRect.height();
        } else {
            // not visible: collapse to an empty rect at the view's position
            visibleBound.right = visibleBound.left;
            visibleBound.bottom = visibleBound.top;
        }
        return visibleBound;
    }
}
