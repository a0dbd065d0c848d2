/*
 * Each test sets StubBackend's registration mode and authentication provider, then builds a
 * freshly verified session so the SDK sees that policy. @After restores the default policy and
 * ends the process state, so the next test starts clean. The tests cover pin registration with a
 * wrong and then the right pin, repeated email-only anonymous login, and the SAML WebView screen
 * with a refused and then an accepted assertion. The class manages its own session instead of
 * extending SdkSessionTest because the policy must be set before verification.
 */
package com.jalvalia.android.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belromex.haloappstore.R;
import com.jalvalia.android.api.impl.Session;
import com.jalvalia.android.saml.SamlAuthenticator;
import com.jalvalia.android.utils.EError;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import halo.stub.StubBackend;

/** Login in each registration mode the server's verify can hand out: pin, anonymous, SAML. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoginModesTest {

    /**
     * Holds whichever session the test verified, so endProcess can clear it.
     */
    private ISession session;

    private ISession verifiedAs(String registrationMode, String authenticationProvider) {
        // The policy is set before verifiedSession, because verification is where the SDK receives
        // it.
        StubBackend.policy(registrationMode, authenticationProvider);
        session = SdkTestSupport.verifiedSession();
        return session;
    }

    @After
    public void endProcess() {
        // Restores the default before ending, so later tests see provisioned users with the
        // default provider.
        StubBackend.policy("PROVISIONED_USERS_ONLY", "DEFAULT");
        SdkTestSupport.endProcess(session);
    }

    @Test
    public void aPinRegistrationLogsInOnlyWithThePinSent() throws Exception {
        verifiedAs("REGISTRATION_WITH_PIN", "DEFAULT").registerForPin("Pat", "Lo", "pat@example.com", null, "pw-pat", null);
        List<Map<String, Object>> sent = StubBackend.get().recorded("pin_sent");
        // Reads the pin back from StubBackend's record of the last pin it sent; appending "9"
        // gives a pin that cannot match.
        String pin = sent.get(sent.size() - 1).get("pin").toString();
        try {
            session.login("pat@example.com", "pw-pat", pin + "9");
            fail("a wrong pin was accepted");
        } catch (Exception e) { // thrown through @SneakyThrows
            // The cast is needed because the catch takes Exception; the error must be PIN_FAILURE,
            // not some other refusal.
            assertEquals(EError.PIN_FAILURE, ((JalvaliaException) e).getError());
        }
        assertNotNull(session.login("pat@example.com", "pw-pat", pin));
    }

    @Test
    public void anAnonymousAppLogsInWithTheEmailAloneAgainAndAgain() {
        IUser guest = verifiedAs("ANONYMOUS", "DEFAULT").loginWithEmail("guest@example.com");
        assertEquals("guest@example.com", guest.getEmail());
        // Stored so the token from the second login can be compared with it.
        String first = session.getAuthToken();
        assertNotNull(first);
        // the returning guest is logged in as the first time
        assertEquals("guest@example.com", session.loginWithEmail("guest@example.com").getEmail());
        // Each email-only login issues a new auth token, even for the same guest.
        assertNotEquals(first, session.getAuthToken());
    }

    @Test
    public void theSamlScreenLogsInWithTheAssertionAndTellsTheListener() throws Exception {
        String loginUrl = verifiedAs("PROVISIONED_USERS_ONLY", "SAML_PROVIDER").getSamlUrl();
        IUser[] verified = new IUser[1];
        // The screen reports the logged-in user through this static listener, so it is set before
        // the activity starts.
        Session.setmListener(user -> verified[0] = user);
        SamlAuthenticator screen = Robolectric.buildActivity(SamlAuthenticator.class,
                new Intent().putExtra("url", loginUrl)).setup().get();
        WebView page = screen.findViewById(R.id.webview);
        assertEquals(loginUrl, shadowOf(page).getLastLoadedUrl());

        SamlAuthenticator.JavaScriptInterface bridge =
                (SamlAuthenticator.JavaScriptInterface) shadowOf(page).getJavascriptInterface("jsInterface");
        // a refused assertion loads the sign-in page again, and it shows
        WebViewClient client = shadowOf(page).getWebViewClient();
        // A page start on the client-api/api/saml path comes before the response, as it would when
        // the browser posts to the server.
        client.onPageStarted(page, StubBackend.get().baseUrl() + "client-api/api/saml", null);
        bridge.setSAMLResponse("not an assertion");
        // A response that is not an assertion ends in a toast; the test waits for the toast.
        SdkTestSupport.waitUntil(() -> ShadowToast.getLatestToast() != null);
        client.onPageStarted(page, loginUrl, null);
        // When the sign-in page is loaded and finished again, the WebView must be visible.
        client.onPageFinished(page, loginUrl);
        assertEquals(View.VISIBLE, page.getVisibility());
        bridge.setSAMLResponse(StubBackend.samlAssertion("jane@example.com", "secret1"));
        // A valid assertion makes the screen log in, hand the user to the listener and finish
        // itself.
        SdkTestSupport.waitUntil(() -> verified[0] != null);
        assertEquals("jane@example.com", verified[0].getEmail());
        assertTrue(screen.isFinishing());
    }
}
