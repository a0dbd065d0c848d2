/*
 * Drives the login screen. It binds a LoginViewModel built by an injected factory to the layout,
 * registers itself as that view model's callback, asks for storage and phone-state permissions and
 * shows the app version. The view model then reports back through onSuccess, onFailure and
 * onComplete. onSuccess opens a non-cancelable animated progress dialog and keeps it in
 * progressDialog so the other two can dismiss it. onComplete also starts MainActivity and finishes
 * this activity, and a denied permission request is asked again from onRequestPermissionsResult
 * while the system still allows it.
 */
package com.belromex.haloappstore.ui.login

import android.Manifest.permission
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.AnimationSet
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider

import app.ui.AppUtils
import com.belromex.haloappstore.MainActivity
import com.belromex.haloappstore.R
import com.belromex.haloappstore.app.BaseApplication
import app.databinding.BaseRegisterBinding
import app.auth.LoginCallback
import app.auth.LoginViewModel
import app.auth.LoginViewModelFactory
import com.belromex.haloappstore.util.ImageAnimationListener

import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.android.closestKodein
import org.kodein.di.generic.instance

class LoginActivity : AppCompatActivity(), LoginCallback, KodeinAware {


    /**
     * Resolved from the nearest Kodein container in the context chain; factory below is looked up
     * from it lazily, so it is first read in onCreate once the activity is attached.
     */
    override val kodein: Kodein by closestKodein()

    private val factory: LoginViewModelFactory by instance()

    private lateinit var viewModel: LoginViewModel

    private lateinit var binding: BaseRegisterBinding

    /**
     * Holds the dialog opened by onSuccess so that onFailure and onComplete can dismiss it; it
     * stays null until a login succeeds.
     */
    private var progressDialog: ProgressDialog? = null

    /**
     * Read at construction through the application context, so it does not need this activity to
     * be attached yet; the preferences file is private to the app.
     */
    private val prefs: SharedPreferences =
        BaseApplication.getAppContext().getSharedPreferences("CmcAppSettings", Context.MODE_PRIVATE)

    /**
     * Sets the content view, sets up the action bar and shows the app version.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_login2)

        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setHomeButtonEnabled(true)
            supportActionBar!!.setIcon(R.mipmap.ic_launcher_foreground)
        }


        // ViewModelProvider keeps the same instance across configuration changes, and setting
        // listener routes the view model's login results back to this activity.
        viewModel = ViewModelProvider(this, factory)[LoginViewModel::class.java]
        binding.setModel(viewModel)
        viewModel.listener = this

        // Runs on every onCreate, so recreating the activity asks for the permissions again.
        requestStoragePermissions()

        try {
            // The label suffix comes from the configured app URL: version 1.2 built against the
            // development URL shows "Version: 1.2 Development", the pre-production URL adds "
            // Pre-Production", and any other URL shows just "Version: 1.2".
            var versionName = packageManager.getPackageInfo(packageName, 0).versionName
            val appurl = resources.getString(R.string.appurl)
            if (appurl == "https://dev.example/") {
                versionName = String.format("%s Development", versionName)

                binding.statusText.text = "Version: $versionName"
            } else if (appurl == "https://preprod.example/") {
                versionName = String.format("%s Pre-Production", versionName)
                binding.statusText.text = "Version: $versionName"
            } else {
                binding.statusText.text = "Version: $versionName"
            }

        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()

        }
    }

    override fun onSuccess() {
        // Frames for the login animation; the first frame is set directly on the view, and the
        // whole array goes to the listener with a starting index of 0.
        val images = intArrayOf(
            R.drawable.p1,
            R.drawable.p2,
            R.drawable.p3,
            R.drawable.p4,
            R.drawable.p5,
            R.drawable.p6,
            R.drawable.p7,
            R.drawable.p8,
            R.drawable.p9,
            R.drawable.p10,
            R.drawable.p11,
            R.drawable.p12,
            R.drawable.p13,
            R.drawable.p14,
            R.drawable.p15
        )

        val mProgressDialog = ProgressDialog(this)
        mProgressDialog.show()

        // A transparent window background leaves only the custom layout visible over the screen.
        if (mProgressDialog.window != null) mProgressDialog.window!!.setBackgroundDrawable(
            ColorDrawable(
                Color.TRANSPARENT
            )
        )
        val progressBar = ProgressBar(this)
        mProgressDialog.addContentView(progressBar, ViewGroup.LayoutParams(-2, -2))

        // The views below are looked up on the dialog itself, because the custom animation layout
        // is now its content.
        mProgressDialog.setContentView(R.layout.custom_animation)
        val mIvAnimation = mProgressDialog.findViewById<View>(R.id.ivAnimation) as ImageView
        val mProgressMessageTextView =
            mProgressDialog.findViewById<View>(R.id.progress_message) as TextView
        mProgressMessageTextView.text = "Login in"
        // Not cancelable, so the dialog stays up until onFailure or onComplete dismisses it.
        mProgressDialog.setCancelable(false)

        mIvAnimation.visibility = View.INVISIBLE

        val time = 500 //Time in milliseconds for the animation

        mIvAnimation.setImageResource(images[0])

        // ANIMATION STARTS HERE
        val fadeIn = AlphaAnimation(0.0f, 1.0f)
        fadeIn.interpolator = DecelerateInterpolator()
        fadeIn.duration = time.toLong()

        val fadeOut = AlphaAnimation(1.0f, 0.0f)
        fadeOut.interpolator = AccelerateInterpolator()
        // With time = 500 the set fades in over 0–500 ms, holds fully visible until 1000 ms, then
        // fades out from 1000 to 1500 ms; AnimationSet(false) lets each child keep its own
        // interpolator.
        fadeOut.startOffset = (time + time).toLong()
        fadeOut.duration = time.toLong()

        val animationSet = AnimationSet(false)
        animationSet.addAnimation(fadeIn)
        animationSet.addAnimation(fadeOut)
        animationSet.repeatCount = 1

        mIvAnimation.animation = animationSet
        // The listener gets the frame array, starting index 0, the target view and a flag, and
        // receives the set's start, repeat and end events.
        animationSet.setAnimationListener(
            ImageAnimationListener(
                images, 0, mIvAnimation,
                true
            )
        )
        // ANIMATION STOPS HERE
        progressDialog = mProgressDialog
    }

    /**
     * Shows the message first, then dismisses the progress dialog only if an earlier onSuccess
     * left one showing.
     */
    override fun onFailure(message: String) {
        AppUtils.showToast(this, message)
        if (progressDialog != null && progressDialog!!.isShowing) progressDialog!!.dismiss()
    }

    /**
     * The dialog is dismissed before leaving so it is not left on a finishing activity; finish()
     * then drops the login screen so Back from MainActivity does not return to it.
     */
    override fun onComplete() {
        if (progressDialog != null && progressDialog!!.isShowing)
            progressDialog!!.dismiss()
        // Load main screen.
        ContextCompat.startActivity(
            this,
            Intent(this@LoginActivity, MainActivity::class.java),
            null
        )
        finish()
    }


    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == permissionRequestCode) {
            // An empty result means the request was interrupted. Only the first permission is
            // checked, and the request repeats while the user can still be asked.
            if ((grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED)
                && ActivityCompat.shouldShowRequestPermissionRationale(this, permission.READ_EXTERNAL_STORAGE)) {
                requestStoragePermissions()
            }
        }
    }

    /**
     * Asks for read and write external storage and phone state in one request; the system prompts
     * only for permissions not yet granted, and the answer arrives in onRequestPermissionsResult
     * under this request code.
     */
    private fun requestStoragePermissions() {
        val permissions = listOf(
            permission.READ_EXTERNAL_STORAGE,
            permission.WRITE_EXTERNAL_STORAGE,
            permission.READ_PHONE_STATE
        ).toTypedArray()
        ActivityCompat.requestPermissions(this, permissions, permissionRequestCode)
    }

    companion object {
        /**
         * Links the request made in requestStoragePermissions to the check in
         * onRequestPermissionsResult.
         */
        private const val permissionRequestCode = 1112
    }

}
