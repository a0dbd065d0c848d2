/*
 * Runs SplashActivity and reads which screen it starts after the main looper idles. It starts
 * LoginActivity when no stored user decrypts and MainActivity when one does. Another test checks
 * that neither the splash nor the login screen prompts again after a lasting denial of the three
 * permissions. The permissions are granted before each test, and the denial test revokes them.
 */
package com.belromex.haloappstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.belromex.haloappstore.ui.login.LoginActivity;
import com.belromex.haloappstore.ui.splash.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import app.storage.AesCipher;
import app.storage.PreferenceStore;

/** The start: SplashActivity, through BaseApplication's container, routes by the stored user. */
@RunWith(RobolectricTestRunner.class)
public class SplashRouteTest {

    private Application app;

    @Before
    public void grantPermissions() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * The splash is built first because it loads SplashActivity.encryptionKey; only then can a
     * user be encrypted with that key. The user is stored before the idle, so the splash's posted
     * work sees it when it routes.
     */
    private String routeAfterSplash(String storedUser) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        if (storedUser != null) {
            new PreferenceStore(app).putString("key_logged_user", AesCipher.encrypt(SplashActivity.encryptionKey, storedUser));
        }
        // Advances the main looper's clock by 1500 ms so the splash's posted work runs. If no
        // intent has been started by then, getNextStartedActivity returns null and the next line
        // throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Intent next = shadowOf(splash).getNextStartedActivity();
        return next.getComponent().getClassName();
    }

    @Test
    public void aLastingDenialOfThePermissionsIsNotAskedAgainAndAgain() {
        // Denying the permissions replaces the grants from setup, so each screen shows its prompt
        // for the helper to deny.
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertFalse(AppTestSupport.asksAgainAfterALastingDenial(Robolectric.buildActivity(SplashActivity.class).setup().get()));
        assertFalse(AppTestSupport.asksAgainAfterALastingDenial(Robolectric.buildActivity(LoginActivity.class).setup().get()));
    }

    @Test
    public void withNoStoredUserTheSplashOpensLogin() {
        assertEquals(LoginActivity.class.getName(), routeAfterSplash(null));
    }

    @Test
    public void aStoredEncryptedUserOpensTheMainScreen() {
        assertEquals(MainActivity.class.getName(), routeAfterSplash("jane@example.com"));
    }

    @Test
    public void aStoredUserThatDoesNotDecryptOpensLogin() {
        // The value is stored before the splash runs and without AesCipher, so it does not decrypt
        // with the key; routeAfterSplash(null) stores nothing over it.
        new PreferenceStore(RuntimeEnvironment.getApplication()).putString("key_logged_user", "bm90IGEgY2lwaGVy");
        assertEquals(LoginActivity.class.getName(), routeAfterSplash(null));
    }
}
