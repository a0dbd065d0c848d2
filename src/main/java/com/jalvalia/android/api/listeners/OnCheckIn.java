package com.jalvalia.android.api.listeners;

import java.util.Map;

/** The result of an asynchronous check-in. */
public interface OnCheckIn {
    void onSuccess(Map<String, Object> result);

    void onError(String message);
}
