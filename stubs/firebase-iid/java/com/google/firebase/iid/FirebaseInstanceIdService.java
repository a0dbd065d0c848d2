/*
 * Stand-in for firebase-iid's FirebaseInstanceIdService, the legacy push-token service, which no
 * served package has. A new token arrives as a start of the service with the extra "token" (what
 * the push provider does on a device); FirebaseInstanceId then holds it and onTokenRefresh runs.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public static final String EXTRA_TOKEN = "token";

    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String token = intent == null ? null : intent.getStringExtra(EXTRA_TOKEN);
        if (token != null) {
            FirebaseInstanceId.getInstance().token = token;
            onTokenRefresh();
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
