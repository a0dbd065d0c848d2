/*
 * Splash-screen step that picks the first real screen. It reads the splash activity's view model
 * for the UserRepository and moves credentials stored under the aes_ keys to the key_ names. It
 * then decrypts key_logged_user with SplashActivity.encryptionKey. A non-empty result opens
 * MainActivity, anything else opens LoginActivity, and the splash activity finishes in both cases.
 */
package app.splash;

import android.content.Intent;
import android.content.SharedPreferences;

import com.belromex.haloappstore.MainActivity;
import com.belromex.haloappstore.ui.login.LoginActivity;
import com.belromex.haloappstore.ui.splash.SplashActivity;

import kotlin.jvm.internal.Intrinsics;

import app.repository.UserRepository;
import app.storage.AesCipher;

public final class SplashNavigator implements Runnable {
    public final SplashActivity splash;

    public SplashNavigator(SplashActivity splashActivity) {
        this.splash = splashActivity;
    }

    @Override
    public final void run() {
        SplashActivity splash = this.splash;
        SplashViewModel viewModel = splash.viewModel;
        // viewModel must be assigned before this runs; otherwise an uninitialized-property
        // exception is thrown.
        if (viewModel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewModel");
            throw null;
        }
        UserRepository repository = viewModel.repository;
        // Move credentials saved under the old keys to the current keys
        if (repository.preferenceStore.sharedPref.contains("aes_username")) {
            String username = repository.preferenceStore.getString("aes_username");
            String password = repository.preferenceStore.getString("aes_password");
            SharedPreferences.Editor editor = repository.preferenceStore.sharedPref.edit();
            // clear() wipes every entry in this preference file, not only the old keys, so both
            // old values are read first and then written back under the new keys.
            editor.clear();
            // commit() writes synchronously, so the clear is applied before the puts below.
            editor.commit();
            if (username != null) {
                repository.preferenceStore.putString("key_logged_user", username);
            }
            // One old username fills both the current and the last-logged user. With aes_username
            // "u" and no aes_password, key_logged_user and key_last_logged_user become "u" and no
            // password key is written.
            if (username != null) {
                repository.preferenceStore.putString("key_last_logged_user", username);
            }
            if (password != null) {
                repository.preferenceStore.putString("key_logged_user_pw", password);
            }
        }
        String storedUser = repository.preferenceStore.getString("key_logged_user");
        String user;
        // A missing or empty entry skips decryption and is treated as logged out.
        if (storedUser == null || storedUser.length() == 0) {
            user = "";
        } else {
            String key = SplashActivity.encryptionKey;
            // encryptionKey must be set before run(); a null key throws here.
            Intrinsics.checkNotNull(key);
            user = AesCipher.decrypt(key, storedUser);
        }
        Intent intent;
        // A null or empty decrypt result also leads to the login screen.
        if (user != null && user.length() > 0) {
            intent = new Intent(splash.getApplicationContext(), MainActivity.class);
        } else {
            intent = new Intent(splash.getApplicationContext(), LoginActivity.class);
        }
        // NEW_TASK with CLEAR_TASK replaces the whole task, so back from the next screen does not
        // return to the splash.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        splash.startActivity(intent);
        splash.finish();
    }
}
