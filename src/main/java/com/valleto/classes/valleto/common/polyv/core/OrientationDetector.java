package com.valleto.classes.valleto.common.polyv.core;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.OrientationEventListener;

import java.lang.ref.WeakReference;

/**
 * Turns the live-lesson screen with the device between landscape and reverse landscape while its
 * video is fullscreen (setFullscreen tells it); out of fullscreen it leaves the orientation to the
 * screen.
 */
public class OrientationDetector extends OrientationEventListener {
    private final WeakReference<Activity> activityRef;
    private boolean fullscreen;
    private int requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

    public OrientationDetector(Activity activity) {
        super(activity.getApplicationContext());
        activityRef = new WeakReference<>(activity);
    }

    public void setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    }

    /**
     * degrees is the device's rotation clockwise from its natural position: about 90 means the
     * top points left (reverse landscape), about 270 the top points right (landscape).
     */
    @Override
    public void onOrientationChanged(int degrees) {
        Activity activity = activityRef.get();
        if (activity == null || degrees == ORIENTATION_UNKNOWN || !fullscreen) {
            return;
        }
        int orientation;
        if (degrees >= 60 && degrees <= 120) {
            orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
        } else if (degrees >= 240 && degrees <= 300) {
            orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        } else {
            return;
        }
        if (orientation != requestedOrientation) {
            requestedOrientation = orientation;
            activity.setRequestedOrientation(orientation);
        }
    }
}
