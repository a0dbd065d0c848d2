/*
 * Turns each incoming push into a subclass-built Serializable object and broadcasts it locally
 * under NOTIFICATION_RECEIVED. FCMInAppReceiver instances pick it up. When no receiver is
 * registered, the subclass's showNotification handles the object instead. Subclasses supply the
 * parsing in getPushObject and the system notification.
 */
package com.jalvalia.android.fcm;

import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.Serializable;

public abstract class FCMMessagingService<T extends Serializable> extends FirebaseMessagingService {

    public static final String NOTIFICATION_RECEIVED = "com.fcm.action.NOTIFICATION_RECEIVED";
    /**
     * FCMInAppReceiver registers with this same filter instance, so changing the action here
     * changes both sides.
     */
    public static final IntentFilter INTENT_FILTER = new IntentFilter(NOTIFICATION_RECEIVED);

    public static final String NOTIFICATION_OBJECT = "FCMNotificationObject";

    public FCMMessagingService() {
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("TAG", "onMessageReceived: ");

        Log.d("TAG", "onMessageReceived: " + remoteMessage.getData());
        Intent intent = new Intent(NOTIFICATION_RECEIVED);
        T obj = getPushObject(remoteMessage);
        // The object travels as a Serializable extra, so whatever getPushObject returns must
        // serialize.
        intent.putExtra(NOTIFICATION_OBJECT, obj);

        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
        // LocalBroadcastManager returns true when at least one registered receiver matched the
        // intent, not when it finished handling it.
        boolean delivered = manager.sendBroadcast(intent);
        // No in-app receiver took the broadcast, so fall back to a system notification
        if (!delivered) {
            Log.d("TAG", "onMessageReceived: showNotficaation called");
            showNotification(obj);
        }
    }

    public abstract void showNotification(T object);

    public abstract T getPushObject(RemoteMessage remoteMessage);

}
