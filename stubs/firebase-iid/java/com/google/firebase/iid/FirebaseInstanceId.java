/*
 * Stand-in for firebase-iid's FirebaseInstanceId (see FirebaseInstanceIdService): the current
 * push token, as last delivered to the service.
 */
package com.google.firebase.iid;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    volatile String token;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return token;
    }
}
