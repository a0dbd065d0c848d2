package com.jalvalia.android.api.listeners;

import com.jalvalia.android.api.impl.OfflineData;

/** Told of each offline write once it has been replayed to the server. */
public interface OfflineListener {
    void onOfflineWriteOperationFinished(OfflineData data);
}
