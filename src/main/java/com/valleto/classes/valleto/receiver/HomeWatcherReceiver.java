/*
 * Reads the action of each broadcast it gets. For ACTION_CLOSE_SYSTEM_DIALOGS it also reads the
 * reason extra and compares it with the four reason constants. None of the branches holds any
 * statements, so a match changes no state and posts nothing.
 */
package com.valleto.classes.valleto.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class HomeWatcherReceiver extends BroadcastReceiver {

    private static final String TAG = "HomeReceiver";
    private final static String EXTRA_REASON = "reason";
    private final static String REASON_RECENT_APPS = "recentapps";  //点击最近任务键，打开最程序任务管理页面
    private final static String REASON_HOME_KEY = "homekey"; //点击主屏键，将当前程序隐藏，并进入主屏
    private final static String REASON_LOCK = "lock"; //在应用程序上锁屏时
    private final static String REASON_ASSIST = "assist"; //在程序中点击Assist键时

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String logStr = "onReceive: action: " + action;


        if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
            // getStringExtra returns null when the extra is absent. Each comparison puts the
            // constant on the left so that case cannot throw, and no branch matches.
            String reason = intent.getStringExtra(EXTRA_REASON);
            
            if (REASON_HOME_KEY.equals(reason)) {
             //    手动按下home键
            } else if (REASON_RECENT_APPS.equals(reason)) {
            } else if (REASON_LOCK.equals(reason)) {
            } else if (REASON_ASSIST.equals(reason)) {
            }
        }
    }
}
