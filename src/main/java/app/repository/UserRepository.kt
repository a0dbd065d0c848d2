/*
 * Logs a user in through the application session on the IO dispatcher and stores the signed-in
 * username, encrypted, in preferences.
 */
package app.repository

import app.model.profile.AuthenticatedUser
import com.jalvalia.android.api.IUser
import com.belromex.haloappstore.app.BaseApplication
import com.belromex.haloappstore.ui.splash.SplashActivity
import app.storage.AesCipher
import app.storage.PreferenceStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class UserRepository {
    @JvmField
    val preferenceStore = PreferenceStore(BaseApplication.getAppContext())
    suspend fun userLogin(email: String, password: String): AuthenticatedUser {
        val user = AuthenticatedUser()

        val authResult: IUser? = withContext(Dispatchers.IO) { val session = BaseApplication.getSession()
              return@withContext session.login(email,password)

        }
        user.email = email
        // A null login result makes the non-null assertion throw, so nothing is stored; exceptions
        // from login also reach the caller.
        user.username = authResult!!.username
        user.password = password

        var encrypted = AesCipher.encrypt(SplashActivity.encryptionKey!!,authResult.username)



        // The same ciphertext, encrypted with the key held by SplashActivity, is written under
        // both the current and the last logged-in keys.
        preferenceStore.putString("key_logged_user", encrypted)
        preferenceStore.putString("key_last_logged_user", encrypted)
        return user

    }
}
