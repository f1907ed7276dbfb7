/*
 * Converts between pixels and dp or sp using the application's display metrics, read fresh on
 * every call. dp and sp to px go through TypedValue.applyDimension and truncate to int, e.g. at
 * density 2.0, dpToPx(10.7) gives 21.4, truncated to 21. The reverse directions divide by density
 * or scaledDensity and keep the float.
 */
package com.valleto.classes.valleto.utils;

import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.valleto.classes.valleto.ValleToApplication;

public class DensityUtils {

    private DensityUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * dp to px
     */
    public static int dpToPx(float dpValue) {
        DisplayMetrics metrics= ValleToApplication.getInstance().
                                getResources().getDisplayMetrics();
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, metrics);
    }

    /**
     * px to dp
     */
    public static float pxToDp(float px){
        float density = ValleToApplication.getInstance().getResources().getDisplayMetrics().density;
        return px / density;
    }

    /**
     * px to sp
     */
    public static float pxToSp(float px){
        float fontScale = ValleToApplication.getInstance().getResources().getDisplayMetrics().scaledDensity;
        return px / fontScale;
    }

    /**
     * sp to px
     */
    public static int spToPx(float sp){
        DisplayMetrics metrics= ValleToApplication.getInstance().getResources().getDisplayMetrics();
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, metrics);
    }
}
