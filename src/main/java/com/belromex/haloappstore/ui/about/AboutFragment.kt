/*
 * Fills an About screen with device and app details: OS release and codename, app version tagged
 * by server environment, Android ID, Wi-Fi MAC address and a fixed release text. onCreateView
 * looks up every view by hand, builds FragmentAboutBinding from them and then calls
 * populateDeviceInfo. binding is non-null only between onCreateView and onDestroyView, so
 * populateDeviceInfo must run inside that window. onRequestPermissionsResult fills the views again
 * when the phone-state permission is granted and asks again when it is not. getMacAddress reads
 * the address from WifiManager below API 23 and from the wlan0 network interface otherwise.
 */
package com.belromex.haloappstore.ui.about

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import app.databinding.FragmentAboutBinding
import com.belromex.haloappstore.R
import java.lang.reflect.Field
import java.lang.reflect.Modifier
import java.net.NetworkInterface
import java.util.Collections

@Suppress("DEPRECATION", "LocalVariableName")
class AboutFragment : Fragment() {

    /**
     * populateDeviceInfo dereferences this with !!, so calling it while this is null throws
     * NullPointerException.
     */
    var binding : FragmentAboutBinding? =null

    /**
     * onRequestPermissionsResult acts only on this code, and re-requests with it after a denial.
     */
    val permissionRequestCode: Int = 111

    @SuppressLint("MissingPermission", "SetTextI18n")
    fun populateDeviceInfo() {
        // The OS name is the VERSION_CODES field whose value is SDK_INT.
        val fields: Array<Field> = Build.VERSION_CODES::class.java.fields
        val codeName = Build.VERSION.RELEASE
        // The lookup throws NoSuchElementException if no static constant equals SDK_INT. For
        // example, SDK_INT 30 matches field R, so the text becomes "Android 11 R".
        val versionCode = fields.first { Modifier.isStatic(it.modifiers) && it.getInt(null) == Build.VERSION.SDK_INT }.name

        // getPackageInfo runs before any text is set, so a NameNotFoundException leaves every view
        // unfilled, the OS version included.
        try {
            val pkgManager: PackageManager? = activity?.packageManager
            val pkgName: String? = activity?.packageName
            // When the fragment has no activity, version_name is null and the formatted labels
            // read "null Development" or "null Pre-Production".
            val pkgInfo: PackageInfo? = if (pkgManager != null && pkgName != null) pkgManager.getPackageInfo(pkgName, 0) else null
            val version_name = pkgInfo?.versionName

            binding!!.tvOsVersion.text = String.format("Android %s %s", codeName, versionCode)
            // The appurl string resource decides the label: one fixed server URL appends
            // "Development", another appends "Pre-Production", and any other value shows the bare
            // version name.
            val serverUrl_ = activity?.resources?.getString(R.string.appurl)
            if (serverUrl_ == "https://dev.appstore.example/") {
                binding!!.tvAppVersion.text = String.format("%s Development", version_name)
            } else if (serverUrl_ == "https://preprod.appstore.example/") {
                binding!!.tvAppVersion.text = String.format("%s Pre-Production", version_name)
            } else {
                binding!!.tvAppVersion.text = version_name
            }
            // requireActivity throws IllegalStateException when the fragment is detached, unlike
            // the activity?. calls above.
            binding!!.tvDeviceId.text = Settings.Secure.getString(requireActivity().contentResolver, Settings.Secure.ANDROID_ID)

            // Without a context the MAC text is set to null, which leaves the view empty.
            binding!!.tvMacAddress.text = context?.let { getMacAddress(it) }
            // This is a fixed literal and is not read from the build.
            binding!!.tvReleasedOn.text = "07/05/2021"
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
    }
    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        var view=inflater.inflate(R.layout.fragment_about, container, false)
        // Every view of the layout is required; a missing one fails with its resource name
        val guideline2 = view.findViewById<Guideline>(R.id.guideline2)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.guideline2))
        val imageView10 = view.findViewById<ImageView>(R.id.imageView10)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.imageView10))
        val imageView9 = view.findViewById<ImageView>(R.id.imageView9)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.imageView9))
        val llayout = view.findViewById<LinearLayout>(R.id.llayout)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.llayout))
        // The root must be a ConstraintLayout or this cast throws. It is passed to the binding
        // twice, as the first and the sixth argument.
        val container = view as ConstraintLayout
        val tvAppVersion = view.findViewById<TextView>(R.id.tv_app_version)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.tv_app_version))
        val tvDeviceId = view.findViewById<TextView>(R.id.tv_device_id)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.tv_device_id))
        val tvMacAddress = view.findViewById<TextView>(R.id.tv_mac_address)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.tv_mac_address))
        val tvOsVersion = view.findViewById<TextView>(R.id.tv_os_version)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.tv_os_version))
        val tvReleasedOn = view.findViewById<TextView>(R.id.tv_released_on)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.tv_released_on))
        val tvSerialNumber = view.findViewById<TextView>(R.id.tv_serial_number)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.tv_serial_number))
        val txtAppVersion = view.findViewById<TextView>(R.id.txtAppVersion)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.txtAppVersion))
        val txtDeviceId = view.findViewById<TextView>(R.id.txtDeviceId)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.txtDeviceId))
        val txtMacAddress = view.findViewById<TextView>(R.id.txtMacAddress)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.txtMacAddress))
        val txtOsVersion = view.findViewById<TextView>(R.id.txtOsVersion)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.txtOsVersion))
        val txtReleasedOn = view.findViewById<TextView>(R.id.txtReleasedOn)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.txtReleasedOn))
        val txtSerialNumber = view.findViewById<TextView>(R.id.txtSerialNumber)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.txtSerialNumber))
        this.binding = FragmentAboutBinding(
                container,
                guideline2,
                imageView10,
                imageView9,
                llayout,
                container,
                tvAppVersion,
                tvDeviceId,
                tvMacAddress,
                tvOsVersion,
                tvReleasedOn,
                tvSerialNumber,
                txtAppVersion,
                txtDeviceId,
                txtMacAddress,
                txtOsVersion,
                txtReleasedOn,
                txtSerialNumber
        )
        // This must follow the binding assignment above, because populateDeviceInfo dereferences
        // binding with !!.
        populateDeviceInfo()
        // Returning the root lets the views found above belong to the fragment's view.
        return container
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding stops the fragment from keeping the destroyed view tree reachable.
        binding = null
    }
    /**
     * Requests with any other code are ignored.
     */
    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            permissionRequestCode -> {
                // An empty result array, which happens when the request is interrupted, is handled
                // the same way as a denial.
                if (grantResults.isNotEmpty()) run {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        populateDeviceInfo()
                    } else {
                        Toast.makeText(activity, "Permission Denied, You cannot access Phone State.", Toast.LENGTH_LONG).show()
                        activity?.let { ActivityCompat.requestPermissions(it, arrayOf(Manifest.permission.READ_PHONE_STATE),permissionRequestCode) }
                    }
                } else {
                    Toast.makeText(activity, "Permission Denied, You cannot access Phone State.", Toast.LENGTH_LONG).show()
                    activity?.let { ActivityCompat.requestPermissions(it, arrayOf(Manifest.permission.READ_PHONE_STATE),permissionRequestCode) }
                }
            }
        }
    }


    /**
     * Returns the address as colon-separated uppercase hex pairs, or "" when none can be read.
     */
    fun getMacAddress (context: Context): String {
        var macAddressString: String = ""

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            val wifiMan: WifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            val wifiInfo = wifiMan.connectionInfo
            if (wifiInfo != null) {
                macAddressString = wifiInfo.macAddress ?: ""
            }
            // A rejected value still reaches the caller unchanged through the final return.
            if (!macAddressString.isEmpty() && !macAddressString.equals("02:00:00:00:00:00", ignoreCase = true)) {
                return macAddressString
            }
        } else {
            try {
                // Only interfaces named wlan0 (any case) are used, and if several match, the last
                // one wins.
                val networkInterfaces = Collections.list(NetworkInterface.getNetworkInterfaces())
                for (networkInterface in networkInterfaces) {
                    if (networkInterface.name.equals("wlan0", ignoreCase = true)) {
                        // A null hardware address returns "" at once and stops the loop.
                        val addr: ByteArray = networkInterface.hardwareAddress ?: return ""
                        val buffer: StringBuilder = StringBuilder()
                        for (mac: Byte in addr) {
                            // Each byte becomes two uppercase hex digits and a colon, and negative
                            // bytes print unsigned. For example, bytes 0x0A, 0xFF give "0A:FF:".
                            buffer.append(String.format("%02X", mac) + ":")
                        }
                        // The trailing colon is dropped, turning "0A:FF:" into "0A:FF". An empty
                        // address has no colon to drop and yields "".
                        if (buffer.isNotEmpty()) {
                            buffer.deleteCharAt(buffer.length - 1)
                        }
                        macAddressString = buffer.toString()
                    }
                }
                if (!macAddressString.isEmpty() && !macAddressString.equals("02:00:00:00:00:00", ignoreCase = true)) {
                    return macAddressString
                } else {
                    return macAddressString
                }
            } catch (ex: Exception) {
                // A failure while listing interfaces is only printed, so the final return gives ""
                // or a value already built.
                ex.printStackTrace()
            }
        }
        return macAddressString
    }

}
