package app.storage

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's settings file: the stored user and the update flag.
 */
class PreferenceStore(context: Context) {

    @JvmField
    val sharedPref: SharedPreferences = context.getSharedPreferences("CmcAppSettings", Context.MODE_PRIVATE)

    fun getString(key: String): String? = sharedPref.getString(key, null)

    fun putString(key: String, value: String) {
        sharedPref.edit().putString(key, value).apply()
    }
}
