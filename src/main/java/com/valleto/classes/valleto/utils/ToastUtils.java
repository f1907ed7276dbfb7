/*
 * Shows toasts through an application context captured once, when the class is initialised, so the
 * ValleToApplication instance must exist before first use. The resource-id variants resolve the
 * string and delegate to the text variants. showCustomToast inflates R.layout.toast_pz and writes
 * the text into its R.id.message view. Every show method does nothing when the captured context is
 * null.
 */
package com.valleto.classes.valleto.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.valleto.classes.valleto.ValleToApplication;
import com.valleto.classes.valleto.R;

public class ToastUtils {
    /**
     * An application context holds no Activity, so toasts can be shown from anywhere without
     * keeping a screen alive.
     */
    private static Context appContext = ValleToApplication.getInstance().
                                        getApplicationContext();

    private ToastUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * Returns the toast unshown; the caller must call show. Any context with a layout inflater
     * works.
     */
    public static Toast makeToast(Context context, CharSequence text, int duration) {
        Toast result = new Toast(context);
        LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.
                                 LAYOUT_INFLATER_SERVICE);
        View v = inflate.inflate(R.layout.toast_pz, null);
        TextView tv = (TextView) v.findViewById(R.id.message);
        tv.setText(text);
        result.setView(v);
        result.setDuration(duration);
        return result;
    }

    public static void showToastRes(int stringRes) {
        if (appContext != null) {
            showToast(appContext.getResources().getString(stringRes));
        }
    }

    public static void showToastResDuration(int stringRes, int toastDuration) {
        if (appContext != null) {
            showToastDuration(appContext.getResources().getString(stringRes), toastDuration);
        }
    }

    public static void showToast(String message) {
        if (appContext != null) {
            Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * toastDuration is passed straight to Toast.makeText, so it should be Toast.LENGTH_SHORT or
     * Toast.LENGTH_LONG.
     */
    public static void showToastDuration(String message, int toastDuration) {
        if (appContext != null) {
            Toast.makeText(appContext, message, toastDuration).show();
        }
    }


    public static void showCustomToast(String tip) {
        if (appContext != null) {
            Toast toast = makeToast(appContext, tip, Toast.LENGTH_SHORT);
            toast.show();
        }
    }
}
