/*
 * Wraps a broadcast receiver registered at runtime that passes screen-on, screen-off and
 * user-present broadcasts to one ScreenStateListener. start must come first: it stores the
 * listener, registers the receiver and then reports the current screen state once, because a
 * broadcast arrives only on the next change. stop needs an earlier start on the same instance,
 * since Android throws IllegalArgumentException when unregistering a receiver that is not
 * registered.
 */
package com.valleto.classes.valleto.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

public class ScreenStateWatcher {

    /**Screen state listener*/
    public interface ScreenStateListener {
        /**Screen has been turned on*/
        void onScreenOn();
        /**Screen has been turned off*/
        void onScreenOff();
        /**User is now present*/
        void onUserPresent();
    }

    private Context context;
    private ScreenReceiver screenReceiver;
    private ScreenStateListener listener;

    /**Screen broadcast receiver*/
    private class ScreenReceiver extends BroadcastReceiver {

        private String lastAction = null;

        @Override
        public void onReceive(Context context, Intent intent) {
            lastAction = intent.getAction();
            // Calls the listener with no null check and relies on start having assigned it before
            // the receiver was registered.
            if (Intent.ACTION_SCREEN_ON.equals(lastAction)) {
                listener.onScreenOn();
            } else if (Intent.ACTION_SCREEN_OFF.equals(lastAction)) {
                listener.onScreenOff();
            } else if (Intent.ACTION_USER_PRESENT.equals(lastAction)) {
                listener.onUserPresent();
            }
        }
    }

    /**Constructor*/
    public ScreenStateWatcher(Context context) {
        this.context = context;
        screenReceiver = new ScreenReceiver();
    }
    public void start(ScreenStateListener listener) {
        // Assigned before registration, so any broadcast that reaches the receiver finds this
        // listener in place.
        this.listener = listener;
        registerScreenReceiver();
        // Runs after registration, so a change that happens during start is still delivered by the
        // receiver; in that case the listener may be told the same state twice.
        dispatchCurrentState();
    }
    public void stop() {
        context.unregisterReceiver(screenReceiver);
    }

    /**Notify the listener of the current screen state*/
    private void dispatchCurrentState() {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (pm.isScreenOn()) {
            if (listener != null) listener.onScreenOn();
        } else {
            if (listener != null) listener.onScreenOff();
        }
    }
    private void registerScreenReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        context.registerReceiver(screenReceiver, filter);
    }
}
