/*
 * Listens to package broadcasts for one application and tells an AppUpdateListener whether that
 * application's package was changed or replaced and can still be found by PackageManager.
 * Broadcasts with other actions or other packages are ignored.
 */
package app.listener

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.util.Log
import com.jalvalia.android.api.IApplication
import java.io.File

class AppChangeReceiver (haloApplication: IApplication, onPackageChangeInfo: AppUpdateListener): BroadcastReceiver() {

    var application: IApplication? = haloApplication
    var changeListener: AppUpdateListener? = onPackageChangeInfo

    override fun onReceive(context: Context?, intent: Intent?) {

        val action = intent!!.action
        if (action != null && (intent.action == Intent.ACTION_PACKAGE_CHANGED ||
                    intent.action == Intent.ACTION_PACKAGE_REPLACED))
        {
            val pkgName = intent.dataString
            if (pkgName != null) {
                // dataString has the form package:com.example.app, so index 1 after splitting on
                // the colon is the package name, which is then compared case-sensitively.
                val packageName = pkgName.split(":").toTypedArray()
                if (packageName.size >= 2) {
                    if (application?.appPackageName.equals(packageName[1])) {
                        try {

                            val packageManager: PackageManager = context!!.packageManager
                            // getApplicationInfo throws NameNotFoundException when the package is
                            // not installed; the catch then reports false.
                            var applicationInfo: ApplicationInfo? = application?.appPackageName?.let { packageManager.getApplicationInfo(it, 0) }

                            var file = File(applicationInfo?.sourceDir)

                            file.lastModified()


                            changeListener?.onUpdateResult(application,true)


                        } catch (ex: Exception) {

                            Log.e("TAG", ex.localizedMessage)
                            changeListener?.onUpdateResult(application,false)

                        }
                    }
                }
            }
        }
    }
}
