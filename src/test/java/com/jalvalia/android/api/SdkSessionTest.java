package com.jalvalia.android.api;

import org.junit.After;
import org.junit.Before;

/** A test of the SDK against the stand-in: a verified session, each test a fresh process. */
public abstract class SdkSessionTest {

    protected ISession session;

    @Before
    public void verify() {
        session = SdkTestSupport.verifiedSession();
    }

    @After
    public void endProcess() {
        SdkTestSupport.endProcess(session);
    }
}
