/*
 * On its first broadcast, attaches a PhoneStateListener to the TelephonyManager for call-state
 * changes. From then on the listener, not onReceive, turns each call state into a PhoneMessage
 * posted on the default EventBus. Ringing and off-hook both give the in-call message, and idle
 * gives the ended message.
 */
package com.valleto.classes.valleto.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.valleto.classes.valleto.model.event.PhoneMessage;

import org.greenrobot.eventbus.EventBus;

public class PhoneReceiver extends BroadcastReceiver {

    private boolean registered = false;
    private PhoneStateListener listener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String phoneNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    // 1: call ended
                    PhoneMessage stop = new PhoneMessage(1);
                    EventBus.getDefault().post(stop);
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                case TelephonyManager.CALL_STATE_RINGING:
                    // 0: call in progress
                    PhoneMessage start = new PhoneMessage(0);
                    EventBus.getDefault().post(start);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onReceive(Context context, Intent intent) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The registered flag belongs to this receiver instance, so more broadcasts to the same
        // instance do not attach the listener twice. A new instance starts with the flag false and
        // attaches its own listener.
        if (!registered) {
            telephonyManager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
            registered = true;
        }
    }
}
