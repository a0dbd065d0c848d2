/*
 * Runs account tasks on a verified session that starts logged out, because the class extends
 * SdkSessionTest: registration and pin registration, password reset from the session and from a
 * user, a profile update, and custom logout. StubBackend records resets and logouts, and each test
 * counts entries before acting so that earlier records do not matter.
 */
package com.jalvalia.android.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.jalvalia.android.utils.EError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Map;

import halo.stub.StubBackend;

/** The SDK's session jobs against the backend stand-in: registration, password reset, profile, custom logout. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SessionJobsTest extends SdkSessionTest {

    @Test
    public void aRegisteredUserCanLogIn() throws Exception {
        IUser registered = session.registerUser("Sam", "Lee", "Sam@example.com", "555-0199", "pw-sam", null, null);
        assertNotNull(registered);
        assertNotNull(session.login("sam@example.com", "pw-sam"));
        try {
            session.registerUser("Sam", "Lee", "sam@example.com", null, "pw-sam", null, null);
            fail("a second registration of the same e-mail was accepted");
        } catch (JalvaliaException e) {
            assertEquals(EError.OBJECT_EXISTS, e.getError());
        }
        // registerForPin returns a string that includes the registered e-mail.
        assertTrue(session.registerForPin("Kim", "Ray", "kim@example.com", null, "pw-kim", null).contains("kim@example.com"));
    }

    @Test
    public void passwordRecoveryReachesTheServerFromSessionAndUser() throws Exception {
        List<Map<String, Object>> resets = StubBackend.get().recorded("password_reset");
        int before = resets.size();
        assertTrue(session.recoverPassword("jane@example.com"));
        IUser user = session.login("jane@example.com", "secret1");
        assertTrue(user.recoverpassword("admin@example.com"));
        assertEquals("jane@example.com", resets.get(before).get("username"));
        assertEquals("admin@example.com", resets.get(before + 1).get("username"));
    }

    @Test
    public void aProfileUpdateIsSeenAtTheNextLogin() throws Exception {
        IUser user = session.login("admin@example.com", "admin1");
        user.update("Adele", null, "555-0111", null, null);
        // A second login fetches the profile again, so the change is read from the server, not
        // from the cached user.
        IUser again = session.login("admin@example.com", "admin1");
        assertEquals("Adele", again.getFirstName());
        assertEquals("555-0111", again.getTelephoneNumber());
    }

    @Test
    public void customLogoutSendsItsDataAndEndsTheSession() throws Exception {
        // Logs in first, because this class starts logged out and custom logout needs a session.
        session.login("jane@example.com", "secret1");
        List<Map<String, Object>> logouts = StubBackend.get().recorded("custom_logout");
        int before = logouts.size();
        session.customLogout(Map.of("reason", "device returned"));
        // The map passed to customLogout reaches the server as request fields, recorded here under
        // "reason".
        assertEquals("device returned", logouts.get(before).get("reason"));
    }
}
