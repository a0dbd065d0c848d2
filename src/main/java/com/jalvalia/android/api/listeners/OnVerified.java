package com.jalvalia.android.api.listeners;

import com.jalvalia.android.api.IUser;

/** Called when a SAML login has produced a user. */
public interface OnVerified {
    void onSuccess(IUser user);
}
