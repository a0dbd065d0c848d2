package com.jalvalia.android.api;

import org.junit.Before;

/** An SDK test that runs with a user logged in. */
public abstract class LoggedInSdkTest extends SdkSessionTest {

    @Before
    public void logIn() throws Exception {
        session.login("jane@example.com", "secret1");
    }
}
