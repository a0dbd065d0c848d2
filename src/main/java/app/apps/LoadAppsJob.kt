/*
 * Fetches the store's applications on the IO dispatcher and removes the entry for this app's own
 * package. It then publishes the list and a status string to the view model.
 */
package app.apps

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LoadAppsJob(private val viewModel: AppsViewModel, private val appContext: Context) {

       suspend fun load() {
       try {
           var outputList = withContext(Dispatchers.IO) {
               return@withContext viewModel.repository.getNativeApplications()
           }
           // A null result skips the loop and publishes null. Removal goes through the iterator,
           // comparing package names ignoring case. Any Throwable sets statusMessage to its
           // message and skips the success status.
           var iterator = outputList?.iterator()
           while (iterator != null && iterator.hasNext()) {
               if (iterator.next().appPackageName.equals(appContext.applicationContext.packageName, true)) {
                   iterator.remove()
               }
           }

           viewModel.appsList.value = outputList
       } catch (ex: Throwable) {
           viewModel.statusMessage.value = ex.localizedMessage
           return
       }
       viewModel.statusMessage.value = "success"

    }
}
