/*
 * Fetches the store's native application list from the UpdateViewModel's repository and keeps only
 * the apps that are installed here with a version different from the listed one. It then publishes
 * that list and "SUCCESS" to the view model. Any failure, including a non-numeric version, sets
 * the message to the error text instead, while cancellation is rethrown.
 */
package app.update

import android.content.Context
import app.util.NetworkUtils
import kotlinx.coroutines.CancellationException

class DeviceApplicationCoroutine(
    private val viewModel: UpdateViewModel, private val context: Context
) {
    suspend operator fun invoke() {
        try {
            val appList = viewModel.repository.getNativeApplications()
            val currentContext = context.applicationContext
            val packageName = currentContext.packageName// store will not be included

            // A listed version of "5" against an installed 5 is removed, while an installed 4 is
            // kept; the store's own package and uninstalled apps are always removed.
            appList?.removeAll { app ->
                val appPackage = app.appPackageName

                when {
                    // store
                    appPackage.equals(packageName, ignoreCase = true) -> true

                    NetworkUtils.isAppInstalled(appPackage, context) -> {
                        NetworkUtils.isAppInstalled(appPackage, context) &&
                            app.appVersion.toInt() == NetworkUtils.getInstalledVersion(context, appPackage)
                    }

                    else -> true
                }
            }

            viewModel.appsList.value = appList
            viewModel.message.value = "SUCCESS"
        } catch (throwable: Throwable) {
            // Rethrown so the coroutine can still be cancelled and is not reported as an error
            // message.
            if (throwable is CancellationException) throw throwable
            viewModel.message.value = throwable.localizedMessage
        }
    }

}
