/*
 * Stores and reads the push token in a private SharedPreferences file. The class has only static
 * members and a private constructor, so it cannot be instantiated.
 */
package com.jalvalia.android.fcm;

import android.content.Context;

/** Keeps the push registration token. */
public final class PrefsHelper {
    private static final String PREFS = "jalvalia_fcm";
    private static final String KEY_TOKEN = "fcm_token";

    private PrefsHelper() {
    }

    public static void saveFCMToken(Context context, String token) {
        // apply writes to disk in the background, but the in-memory value is updated at once, so a
        // read straight after sees the new token.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_TOKEN, token).apply();
    }

    public static String getFCMToken(Context context) {
        // Returns null until saveFCMToken has run.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_TOKEN, null);
    }
}
