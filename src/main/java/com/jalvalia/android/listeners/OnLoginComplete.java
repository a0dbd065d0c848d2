package com.jalvalia.android.listeners;

/** Called once a login has succeeded. */
public interface OnLoginComplete {
    void onLoginComplete();
}
