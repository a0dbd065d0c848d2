/*
 * Lets a screen receive push payloads while the app is in the foreground. register attaches a
 * local receiver to FCMMessagingService.INTENT_FILTER. That receiver passes the serialized
 * notification object to the listener. While it is registered, FCMMessagingService sees the
 * broadcast as delivered and skips its system notification. Pair every register with unregister on
 * the same lifecycle.
 */
package com.jalvalia.android.fcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.Serializable;

public class FCMInAppReceiver<T extends Serializable> {

    private BroadcastReceiver receiver;

    public void register(Context context, final FCMInAppListener<T> cpnInAppListener) {
        receiver = new BroadcastReceiver() {

            @Override
            @SuppressWarnings("unchecked")
            public void onReceive(Context context, Intent intent) {
                Serializable extra = intent.getSerializableExtra(FCMMessagingService.NOTIFICATION_OBJECT);
                // Broadcasts without the notification extra are dropped silently.
                if (extra == null) return;
                try {
                    cpnInAppListener.onReceived((T) extra);
                } catch (Exception e) {
                    Log.i("FCM", "Error in notification object: " + e.getMessage());
                }
            }

        };
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, FCMMessagingService.INTENT_FILTER);
    }

    public void unregister(Context context) {
        // Calling this before register is a no-op.
        if (receiver != null)
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }
}
