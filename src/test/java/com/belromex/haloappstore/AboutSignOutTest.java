/*
 * Robolectric tests that start MainActivity with a logged-in session and navigate the drawer's nav
 * host to the About page or the sign-out dialog, then check what each shows or does. The About
 * test compares the text fields against fixed expected strings. The sign-out tests watch the user
 * name saved in PreferenceStore and make direct HTTP calls with the session's bearer token to the
 * stub backend, to see whether the server session survives. They check the result through the next
 * started activity and the state of the dialog.
 */
package com.belromex.haloappstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.provider.Settings;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.belromex.haloappstore.app.BaseApplication;
import com.belromex.haloappstore.ui.about.AboutFragment;
import com.belromex.haloappstore.ui.login.LoginActivity;
import com.belromex.haloappstore.ui.logout.LogoutDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;

import app.storage.PreferenceStore;
import halo.stub.StubBackend;

/** The About page and the sign-out dialog, reached through the drawer's destinations. */
@RunWith(RobolectricTestRunner.class)
public class AboutSignOutTest {

    private MainActivity main;
    private PreferenceStore store;

    @Before
    public void loggedIn() {
        // Sets up the session before the activity is built, and the stored user name gives the
        // sign-out tests a value they can see cleared or kept.
        AppTestSupport.startLoggedIn();
        store = new PreferenceStore(RuntimeEnvironment.getApplication());
        store.putString("key_logged_user", "stored-user");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Navigates, then polls until the child fragment manager holds an AboutFragment or
     * LogoutDialog that has a view, because that fragment is not ready as soon as navigate
     * returns.
     */
    private Fragment open(int destination) {
        NavHostFragment host = (NavHostFragment) main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_content_main);
        host.getNavController().navigate(destination);
        // A one-element array lets the lambda hand back its result, since a captured local
        // variable must be effectively final.
        Fragment[] page = new Fragment[1];
        AppTestSupport.waitUntil(() -> {
            for (Fragment f : host.getChildFragmentManager().getFragments()) {
                if (f.getView() != null && (f instanceof AboutFragment || f instanceof LogoutDialog)) {
                    page[0] = f;
                }
            }
            return page[0] != null;
        });
        return page[0];
    }

    @Test
    public void aboutShowsTheDeviceAndAppValues() {
        // Writes a known ANDROID_ID before the page opens, so the device id field can be compared
        // exactly.
        Settings.Secure.putString(main.getContentResolver(), Settings.Secure.ANDROID_ID, "5ab1e0c4d3f2a190");
        Fragment about = open(R.id.nav_about);
        assertEquals("Android 15 VANILLA_ICE_CREAM", ((TextView) about.requireView().findViewById(R.id.tv_os_version)).getText().toString());
        assertEquals("1.0.0", ((TextView) about.requireView().findViewById(R.id.tv_app_version)).getText().toString());
        assertEquals("5ab1e0c4d3f2a190", ((TextView) about.requireView().findViewById(R.id.tv_device_id)).getText().toString());
        assertEquals("07/05/2021", ((TextView) about.requireView().findViewById(R.id.tv_released_on)).getText().toString());
    }

    private static int statusWithToken(String token) throws Exception {
        // Calls the stub backend's categories endpoint with the token as a bearer header and
        // returns only the status code, checking the server session directly rather than through
        // the app.
        HttpURLConnection connection = (HttpURLConnection) new URL(StubBackend.get().baseUrl() + "client-api/api/categories").openConnection();
        connection.setRequestProperty("Authorization", "Bearer " + token);
        return connection.getResponseCode();
    }

    @Test
    public void okRevokesTheServerSessionClearsTheUserAndOpensLogin() throws Exception {
        String token = BaseApplication.getSession().getAuthToken();
        // Confirms the token works before sign-out, so the later 401 shows that sign-out revoked
        // it rather than that the token was bad from the start.
        assertEquals(200, statusWithToken(token));
        Fragment dialog = open(R.id.nav_signout);
        dialog.requireView().findViewById(R.id.btnOk).performClick();
        assertEquals(LoginActivity.class.getName(), AppTestSupport.nextStarted(main).getComponent().getClassName());
        // The stored user is cleared by the time the login screen has been started.
        assertEquals("", store.getString("key_logged_user"));
        // Polls instead of asserting once, because the revocation can complete after the login
        // screen has started; any exception counts as not yet revoked.
        AppTestSupport.waitUntil(() -> {
            try {
                return statusWithToken(token) == 401;
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void cancelOnlyClosesTheDialog() {
        DialogFragment dialog = (DialogFragment) open(R.id.nav_signout);
        dialog.requireView().findViewById(R.id.btnCancel).performClick();
        // Waits until the dialog is gone or hidden before checking that the user, the started
        // activity and the main activity are unchanged.
        AppTestSupport.waitUntil(() -> dialog.getDialog() == null || !dialog.getDialog().isShowing());
        assertEquals("stored-user", store.getString("key_logged_user"));
        // Passes when no activity was started, or when the one started is not LoginActivity.
        assertTrue(shadowOf(main).peekNextStartedActivity() == null
                || !LoginActivity.class.getName().equals(shadowOf(main).peekNextStartedActivity().getComponent().getClassName()));
        assertFalse(main.isFinishing());
    }
}
