package com.jalvalia.android.fcm;

import java.io.Serializable;

/** Receives an in-app push payload. */
public interface FCMInAppListener<T extends Serializable> {
    void onReceived(T payload);
}
