/*
 * Runs the SDK session against the StubBackend HTTP server under Robolectric, each test working on
 * the session field it inherits from SdkSessionTest. Tests that need a token log in first, and the
 * failure tests expect a JalvaliaException whose EError names the cause. The revocation test goes
 * around the SDK with a direct HTTP call, so that the server and the session no longer agree about
 * the token.
 */
package com.jalvalia.android.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;

import com.jalvalia.android.utils.EError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import halo.stub.StubBackend;

/** The SDK's session calls against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SessionTest extends SdkSessionTest {

    @Test
    public void verifiesLogsInAndListsTheCatalogue() {
        // The verified application record must report PROVISIONED_USERS_ONLY; the server's token
        // handler only creates unknown users at login under ANONYMOUS, so here only seeded users
        // can sign in.
        assertEquals("PROVISIONED_USERS_ONLY", session.getApplication().getRegistrationMode());
        // The capitalised address still logs in because the server lowercases the user name before
        // looking it up.
        IUser user = session.login("Jane@example.com", "secret1");
        assertNotNull(user);
        assertNotNull(session.getAuthToken());
        List<String> names = new ArrayList<>();
        for (IApplication app : session.getAppList(0, 50, null, null, true, true)) {
            names.add(app.getName());
        }
        // Compares order as well as names, so a change to the seeded apps or to their order fails
        // this assertion.
        assertEquals(List.of("Halo App Store", "Notes", "Weather"), names);
    }

    @Test
    public void savedCredentialsSignTheUserInAgainAfterARestart() {
        session.login("jane@example.com", "secret1");
        SdkTestSupport.endProcess(session);
        // The new session gets its user only from what the first login stored, since login is not
        // called again.
        session = SdkTestSupport.verifiedSession();
        assertEquals("jane@example.com", session.getUser().getEmail());
    }

    @Test
    public void invalidatingTheSessionDropsTheTokenAndItsRefreshAlarm() {
        session.login("jane@example.com", "secret1");
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        // Login must leave exactly one alarm, the token refresh one, for the invalidation below to
        // remove.
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        assertTrue(session.invalidateSession());
        assertNull(session.getAuthToken());
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
    }

    @Test
    public void aSchemaRefusedBeforeLoginIsFetchedOnceLoggedIn() throws Exception {
        session.invalidateSession();
        try {
            session.getClientObjectTypes();
            fail("the schema was given without a token");
        } catch (JalvaliaException e) {
            assertEquals(EError.INVALID_AUTH_TOKEN, e.getError());
        }
        session.login("jane@example.com", "secret1");
        // The earlier refusal must not stick: the same schema is fetched once a token exists.
        assertEquals("Note", session.getClientObjectType("Note").getName());
    }

    @Test
    public void wrongPasswordIsAnAuthenticationFailure() {
        try {
            session.login("jane@example.com", "wrong");
            fail("login with a wrong password succeeded");
        } catch (Exception e) { // thrown through @SneakyThrows
            // An exception of another type fails here with a ClassCastException rather than an
            // assertion error.
            assertEquals(EError.AUTHENTICATION_FAILURE, ((JalvaliaException) e).getError());
        }
    }

    @Test
    public void aTokenTheServerRevokedEndsInInvalidAuthToken() throws Exception {
        session.login("jane@example.com", "secret1");
        // Revokes over plain HTTP, bypassing the SDK, so the session still holds a token the
        // server has dropped; the server's revoke also drops the user's refresh tokens, so no
        // renewal can rescue the next call.
        HttpURLConnection revoke = (HttpURLConnection) new URL(StubBackend.get().baseUrl() + "client-api/api/revoke/").openConnection();
        revoke.setRequestMethod("POST");
        revoke.setRequestProperty("Authorization", "Bearer " + session.getAuthToken());
        revoke.setDoOutput(true);
        revoke.getOutputStream().write("token=revoked".getBytes(StandardCharsets.UTF_8));
        // Reading the response code sends the request, so the revocation is done before
        // getCategories runs.
        assertEquals(200, revoke.getResponseCode());
        try {
            session.getCategories();
            fail("a revoked token was accepted");
        } catch (Exception e) { // thrown through @SneakyThrows
            assertEquals(EError.INVALID_AUTH_TOKEN, ((JalvaliaException) e).getError());
        }
    }
}
