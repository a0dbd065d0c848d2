/*
 * Shows a splash screen, fetches a key from a native library, records the screen width, then
 * checks three runtime permissions before posting a delayed navigation. The companion's static
 * fields are filled in onCreate so other code can read them once this activity has started. The
 * native library loads when the companion is first initialised, which happens before
 * getEncryptionKey is called. A single SplashNavigator is posted on a Handler, either from
 * onCreate when all permissions are already held or from onRequestPermissionsResult after a grant,
 * and onDestroy cancels it.
 */
package com.belromex.haloappstore.ui.splash

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.util.DisplayMetrics
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import com.belromex.haloappstore.R
import app.databinding.BaseToolbarBinding
import app.splash.SplashNavigator
import app.splash.SplashViewModel
import app.splash.SplashViewModelFactory
import org.kodein.di.KodeinAware
import org.kodein.di.android.closestKodein
import org.kodein.di.generic.instance

class SplashActivity : AppCompatActivity(), KodeinAware {

    override val kodein by closestKodein()
    private val factory: SplashViewModelFactory by instance()

    companion object {
        init {
            System.loadLibrary("native-lib")
        }

        // Assigned in every onCreate from the native call; reading it before any SplashActivity
        // has been created throws UninitializedPropertyAccessException.
        lateinit var encryptionKey: String

        // @JvmField makes this a plain static field for Java callers; it stays 0 until onCreate
        // runs.
        @JvmField
        var screenWidth: Int = 0
    }

    private var handler: Handler? = null

    private val splashDelayMs = 1500L
    private val permissionRequestCode = 1112

    /**
     * One Runnable instance is reused, so that onDestroy removes exactly the callback that was
     * posted.
     */
    private val delayedNavigation = SplashNavigator(this)

    lateinit var viewModel: SplashViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bindingObject: BaseToolbarBinding = DataBindingUtil.setContentView(
            this,
            R.layout.activity_splash
        )

        viewModel = ViewModelProvider(this, factory).get(SplashViewModel::class.java)

        bindingObject.setViewModel(viewModel)

        handler = Handler()

        encryptionKey = getEncryptionKey()

        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)

        screenWidth = metrics.widthPixels

        // Check storage & phone state permissions
        val hasReadState = ContextCompat.checkSelfPermission(
            this, Manifest.permission.READ_PHONE_STATE
        )

        val hasReadStorage = ContextCompat.checkSelfPermission(
            this, Manifest.permission.READ_EXTERNAL_STORAGE
        )

        val hasWriteStorage = ContextCompat.checkSelfPermission(
            this, Manifest.permission.WRITE_EXTERNAL_STORAGE
        )

        // checkSelfPermission returns PERMISSION_GRANTED (0) or PERMISSION_DENIED (-1), so the sum
        // is 0 only when all three are granted; one denial gives -1 and three give -3.
        val totalPermissions = hasReadState + hasReadStorage + hasWriteStorage

        if (totalPermissions != PackageManager.PERMISSION_GRANTED) {
            requestStoragePermissions()
        } else {
            handler!!.postDelayed(delayedNavigation, splashDelayMs)
        }
    }

    /**
     * Requests permissions at runtime (if permission is not granted)
     */
    private fun requestStoragePermissions() {
        val requiredPermissions = listOf(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE
        ).toTypedArray()
        ActivityCompat.requestPermissions(this, requiredPermissions, permissionRequestCode)
    }

    external fun getEncryptionKey(): String

    override fun onDestroy() {
        // Removing the pending callback stops navigation from firing after the activity is gone,
        // for example when the user leaves within the 1.5 s delay.
        handler?.removeCallbacks(delayedNavigation)
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode == permissionRequestCode) {
            // Only the first result is checked, and that is READ_EXTERNAL_STORAGE because it is
            // listed first in requestStoragePermissions; if it is denied and no rationale may be
            // shown, neither branch runs and no navigation is posted.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                handler!!.postDelayed(delayedNavigation, splashDelayMs)
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                // If permission denied, retry request while the user can still be asked
                requestStoragePermissions()
            }
        }
    }
}
