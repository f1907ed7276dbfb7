package com.valleto.classes.valleto.utils;

import android.content.Context;
import android.content.Intent;

import com.valleto.classes.valleto.activity.v3.V3SignInActivity;
import com.valleto.classes.valleto.common.BaseActivity;

/**
 * Screen changes asked for from places that may not hold a BaseActivity.
 */
public class NavigationUtils {

    private NavigationUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * Opens sign-in; after signing in the student goes on to the home screen. From a BaseActivity
     * this is its gotoLogin(true); from any other context the sign-in screen starts in a new task.
     */
    public static void gotoLogin(Context context) {
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).gotoLogin(true);
            return;
        }
        Intent intent = new Intent(context, V3SignInActivity.class);
        intent.putExtra("need-goto-home", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
