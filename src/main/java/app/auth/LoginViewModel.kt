/*
 * Holds the login form's username and password, prefilled at construction by decrypting the last
 * stored user and password with the key held by SplashActivity. A button click hides the keyboard,
 * checks connectivity and the input, then logs in through the repository inside viewModelScope and
 * reports through the listener. When the returned email differs from the previously stored user,
 * the whole preference store is cleared before the new encrypted email and password are written.
 * The listener has to be set before a click, or the results go nowhere.
 */
package app.auth

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalvalia.android.api.JalvaliaException
import com.belromex.haloappstore.app.BaseApplication
import com.belromex.haloappstore.ui.splash.SplashActivity
import app.ui.AppUtils
import app.repository.UserRepository
import app.storage.AesCipher
import app.storage.PreferenceStore
import app.util.NetworkUtils
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class LoginViewModel(private val repository: UserRepository) : ViewModel() {

    /**
     * One store instance, read in init and in the login coroutine, and wiped by clearSavedSession
     * through its sharedPref.
     */
    private val preferences = PreferenceStore(BaseApplication.getAppContext())

    /**
     * These are plain Java fields, and onLoginButtonClick reads them only at click time, so later
     * edits replace the prefilled values.
     */
    @JvmField
    var username: String?
    @JvmField
    var password: String?

    init {
        val encUsername = preferences.getString("key_last_logged_user")
        val encPassword = preferences.getString("key_logged_user_pw")
        val secretKey = SplashActivity.encryptionKey
        // With no stored user, both fields start empty even if a password is saved; with a user
        // but no saved password, password stays null.
        if (encUsername.isNullOrEmpty()) {
            username = ""
            password = ""
        } else {
            // secretKey!! throws when a stored user exists but SplashActivity has no key set.
            username = AesCipher.decrypt(secretKey!!, encUsername)
            password = encPassword?.let { AesCipher.decrypt(secretKey!!, encPassword) }
        }
    }

    var listener: LoginCallback? = null

    /**
     * Clears every key in the store, not only the login keys, so the writes that follow go into an
     * empty store.
     */
    private suspend fun clearSavedSession(viewModel: LoginViewModel) {
        val sharedPreferences = viewModel.preferences.sharedPref
        sharedPreferences.edit().clear().apply()
        delay(5000)// wait for delete old data
    }

    fun onLoginButtonClick(view: View) {
        val inputMethodManager =
            view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)

        // When offline, only a toast is shown and the listener is not called.
        if (!NetworkUtils.isNetworkAvailable(view.context)) {
            AppUtils.showToast(view.context, "No internet connection")
        } else {
            listener?.onSuccess()
            if (username.isNullOrEmpty()) {
                listener?.onFailure("Please enter Username")
                return
            }
            // A username is rejected only when it has neither '@' nor '.', so "bob" fails while
            // "bob.smith" passes.
            if (!username!!.contains("@") && !username!!.contains(".")) {
                listener?.onFailure("Invalid Username")
                return
            }
            if (password.isNullOrEmpty()) {
                listener?.onFailure("Please enter Password")
                return
            }
            viewModelScope.launch {
                try {
                    // the last user, as plain text, read before the login stores the new one
                    val prevUser = preferences.getString("key_last_logged_user")
                        ?.let { AesCipher.decrypt(SplashActivity.encryptionKey, it) }
                    // Any failure thrown by userLogin is routed to the catch blocks below.
                    val user = repository.userLogin(username!!, password!!)
                    val uEmail = user.email
                    if (uEmail.isNullOrEmpty()) {
                        listener?.onFailure("Username/Password doesn't match or not a valid store user!")
                        return@launch
                    }

                    // On a first login prevUser is null, so the emails always differ and the store
                    // is cleared.
                    if (uEmail != prevUser) {// user has changed
                        clearSavedSession(this@LoginViewModel)
                    }

                    val secretKey = SplashActivity.encryptionKey

                    val eEmail = AesCipher.encrypt(secretKey!!, uEmail)
                    val ePassword = AesCipher.encrypt(secretKey, user.password!!)
                    // The same encrypted email is written under two keys, and init reads only
                    // key_last_logged_user back.
                    preferences.putString("key_logged_user", eEmail)
                    preferences.putString("key_last_logged_user", eEmail)
                    preferences.putString("key_logged_user_pw", ePassword)

                    listener?.onComplete()
                } catch (e: JalvaliaException) {
                    listener?.onFailure("Username/Password doesn't match or not a valid store user!")
                } catch (e: Exception) {
                    listener?.onFailure(e.message ?: e.toString())
                }
            }
        }
    }
}
