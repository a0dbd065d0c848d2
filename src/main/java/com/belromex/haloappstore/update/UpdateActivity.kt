/*
 * Displays details of the application held in the current BaseApplication session, namely its
 * version, last-modified date and size, and lets the user start downloading it. onCreate reads the
 * session once, turns the server timestamp into a readable date and the byte count into megabytes,
 * and stores the download URI that onClick needs later. The install button proceeds only when the
 * network is available and that URI is set. It then shows a progress dialog, starts
 * DownloadController and observes its progress. Error messages from the view model are observed
 * for the activity's lifetime.
 */
package com.belromex.haloappstore.update

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.appbar.MaterialToolbar
import com.jalvalia.android.api.IApplication
import com.belromex.haloappstore.R
import com.belromex.haloappstore.app.BaseApplication
import app.client.ui.util.Dialogs
import app.client.ui.util.DownloadController
import app.util.NetworkUtils
import app.update.activity.ErrorObserver
import app.update.activity.MessageObserver
import app.update.activity.RetryClickListener
import app.update.activity.UpdateActivityViewModel
import app.update.activity.UpdateActivityViewModelFactory
import com.belromex.haloappstore.showToast
import org.apache.commons.lang3.StringUtils
import org.kodein.di.KodeinAware
import org.kodein.di.android.closestKodein
import org.kodein.di.generic.instance
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class UpdateActivity : AppCompatActivity(), KodeinAware, View.OnClickListener {

    override val kodein by closestKodein()
    private val factory: UpdateActivityViewModelFactory by instance()

    private lateinit var mApplication: IApplication
    /**
     * Stays null if reading the session in onCreate fails, and in that case the install button
     * returns without doing anything.
     */
    private var downloadUri: String? = null

    lateinit var viewModel: UpdateActivityViewModel
    lateinit var downloadController: DownloadController

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.btn_release_note -> {
                val versionName = findViewById<TextView>(R.id.app_version).text
                val trimmedName = versionName.toString().trim()
                // The release-note button reveals the WebView and fills it with fixed placeholder
                // HTML, passing null for both the base URL and the history URL.
                findViewById<WebView>(R.id.wv_webview).visibility = View.VISIBLE
                findViewById<WebView>(R.id.wv_webview).loadDataWithBaseURL(
                    null, "N/A<br/><br/>",
                    "text/HTML", "UTF8", null
                )
            }
            R.id.install_btn -> {
                if (NetworkUtils.isNetworkAvailable(this@UpdateActivity)) {
                    downloadUri ?: return
                    // Taken from the activity's ViewModelProvider, so repeated taps get the same
                    // controller instance for as long as the activity lives.
                    downloadController = ViewModelProvider(this).get(DownloadController::class.java)
                    Dialogs.showProgressDialog(this, "Downloading")
                    downloadController.download(this, downloadUri)
                    downloadController.progress.observe(this@UpdateActivity, MessageObserver.INSTANCE)
                } else
                    showToast(this@UpdateActivity, "No internet connection")
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update)

        viewModel = ViewModelProvider(this, factory).get(UpdateActivityViewModel::class.java)

        val toolbar = findViewById<MaterialToolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
            it.setDisplayShowHomeEnabled(true)
            it.setLogo(R.drawable.daymark_gateway_icon)
            it.title = "Daymark Gateway - Update"
        }

        toolbar.setNavigationOnClickListener(
            RetryClickListener(
                this
            )
        )

        try {
            mApplication = BaseApplication.getSession().application

            downloadUri = mApplication.downloadUri


            // When the date is absent, both date views keep whatever text the layout gives them.
            if (mApplication.modifiedDate != null) {
                var dateToDisplay = mApplication.modifiedDate

                @SuppressLint("SimpleDateFormat") val NEW_FORMAT =
                    SimpleDateFormat("MMMM dd, yyyy", Locale.getDefault())
                // 'Z' is matched as a literal, and the time is read in UTC, as the server gives it.
                @SuppressLint("SimpleDateFormat") val OLD_FORMAT =
                    SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault())
                OLD_FORMAT.timeZone = TimeZone.getTimeZone("UTC")

                var d: Date? = null
                try {
                    // A string that does not match the old pattern throws ParseException, which
                    // leaves d null, so the raw server string is shown unchanged.
                    d = OLD_FORMAT.parse(dateToDisplay)
                } catch (e: ParseException) {
                    e.printStackTrace()
                }

                d?.let {
                    dateToDisplay = NEW_FORMAT.format(it)
                }

                findViewById<TextView>(R.id.app_last_updated).text = dateToDisplay
                findViewById<TextView>(R.id.tv_app_last_updated).text = dateToDisplay
            }

            findViewById<TextView>(R.id.app_version).text = mApplication.appVersionName
            findViewById<TextView>(R.id.tv_app_version).text = mApplication.appVersionName

            if (mApplication.appSize != null) {
                // Only all-digit strings pass, so empty, signed or decimal values leave the size
                // views untouched; a digit string too long for a Long makes valueOf throw, and the
                // catch below handles it.
                if (StringUtils.isNumeric(mApplication.appSize)) {
                    // Converts bytes to megabytes with two decimals: 5242880 / 1048576 = 5.0,
                    // shown as "5.00 MB". The decimal separator follows the default locale.
                    val mb = String.format(
                        "%.2f",
                        java.lang.Long.valueOf(mApplication.appSize) / (1024.0 * 1024))
                    findViewById<TextView>(R.id.app_size).text = "${mb} MB"
                    findViewById<TextView>(R.id.tv_app_size).text = "${mb} MB"
                }
            }

        } catch (except: java.lang.Exception) {
            // Any failure here skips the remaining fields, but the button listeners and the error
            // observer below are still set up.
            except.printStackTrace()
        }

        findViewById<AppCompatButton>(R.id.btn_release_note).setOnClickListener(this)
        findViewById<AppCompatButton>(R.id.install_btn).setOnClickListener(this)

        viewModel.errorMessages.observe(this, ErrorObserver(this))
    }

}
