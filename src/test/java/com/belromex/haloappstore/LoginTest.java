/*
 * Enters credentials into LoginActivity and checks three outcomes: an empty name is refused, a
 * wrong password shows the failure toast, and a right one routes to MainActivity and stores the
 * credentials for the next start. The login helper starts the app through AppTestSupport first, so
 * the splash has loaded the encryption key the stored values are checked with.
 */
package com.belromex.haloappstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.widget.EditText;

import com.belromex.haloappstore.ui.login.LoginActivity;
import com.belromex.haloappstore.ui.splash.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.storage.AesCipher;
import app.storage.PreferenceStore;

/** Logging in from LoginActivity against the backend stand-in, and the next start. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Fills both fields and clicks the button with id registerButton, which submits the login
     * here. The busy animation is stopped afterwards so Robolectric does not keep drawing frames
     * while the test waits.
     */
    private LoginActivity login(String user, String password) {
        AppTestSupport.startApp();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.emailInput)).setText(user);
        ((EditText) activity.findViewById(R.id.passwordInput)).setText(password);
        activity.findViewById(R.id.registerButton).performClick();
        AppTestSupport.stopBusyAnimation();
        return activity;
    }

    @Test
    public void anEmptyUserNameIsRefused() {
        login("", "secret1");
        assertEquals("Please enter Username", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aWrongPasswordShowsTheFailure() {
        login("jane@example.com", "wrong");
        // The reply comes back asynchronously, so the test waits for any toast before reading its
        // text.
        AppTestSupport.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Username/Password doesn't match or not a valid store user!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRightPasswordStoresTheUserEncryptedAndOpensMainThenTheNextStartSkipsLogin() {
        LoginActivity activity = login("jane@example.com", "secret1");
        // nextStarted skips intents that name no component, such as the permission prompt, and
        // waits for the screen opened next.
        assertEquals(MainActivity.class.getName(), AppTestSupport.nextStarted(activity).getComponent().getClassName());

        PreferenceStore store = new PreferenceStore(RuntimeEnvironment.getApplication());
        String stored = store.getString("key_logged_user");
        // The stored value must differ from the plain name and decrypt back to it with the
        // splash's key, which shows it is kept encrypted.
        assertNotEquals("jane@example.com", stored);
        assertEquals("jane@example.com", AesCipher.decrypt(SplashActivity.encryptionKey, stored));
        assertEquals("secret1", AesCipher.decrypt(SplashActivity.encryptionKey, store.getString("key_logged_user_pw")));

        // A second start with the user stored is expected to route past login to MainActivity. A
        // LoginActivity built afterwards is expected to prefill the name.
        assertEquals(MainActivity.class.getName(), AppTestSupport.startApp().getComponent().getClassName());
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("jane@example.com", ((EditText) again.findViewById(R.id.emailInput)).getText().toString());
    }
}
