package com.belromex.haloappstore.fcm

import com.jalvalia.android.fcm.FCMInstanceIDService

/**
 * Receives a new push token. FCMInstanceIDService has already kept it (PrefsHelper); the main
 * screen's FcmRegistrationTask sends it to the server once a user is logged in.
 */
class TokenService : FCMInstanceIDService() {
    override fun onTokenReady(token: String?) {
    }
}
