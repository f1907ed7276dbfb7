/*
 * Handles every broadcast it receives the same way, whatever the action: it reads the current
 * network type and type name through NetworkUtils and posts them as a NetworkChangeMessage on the
 * default EventBus, so subscribers react to the change and this receiver does not.
 */
package com.valleto.classes.valleto.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valleto.classes.valleto.model.event.NetworkChangeMessage;
import com.valleto.classes.valleto.utils.NetworkUtils;

import org.greenrobot.eventbus.EventBus;

public class NetworkChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        int networkType = NetworkUtils.getNetworkType(context);
        String networkTypeName = NetworkUtils.getNetworkTypeName(context);
        NetworkChangeMessage message = new NetworkChangeMessage(networkType, networkTypeName);
        EventBus.getDefault().post(message);
    }
}
