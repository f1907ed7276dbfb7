package com.valleto.classes.valleto.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service the video SDK keeps running for its downloads while the app is in the background.
 */
public class PzService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
