/*
 * When the messaging token is refreshed, fetches the current token and stores it with PrefsHelper.
 * It then passes the token to the subclass. Saving comes first, so the stored token is current
 * when onTokenReady runs.
 */
package com.jalvalia.android.fcm;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public abstract class FCMInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        PrefsHelper.saveFCMToken(this, refreshedToken);
        onTokenReady(refreshedToken);
    }

    public abstract void onTokenReady(String token);
}
