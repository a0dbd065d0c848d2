package app.repository

import com.jalvalia.android.api.IApplication
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The store catalogue: the first page of native apps from the session, fetched on the IO
 * dispatcher by GetNativeApplicationsCoroutine.
 */
class AppsRepository {
    @Suppress("UNCHECKED_CAST")
    suspend fun getNativeApplications(): MutableList<IApplication>? = withContext(Dispatchers.IO) {
        GetNativeApplicationsCoroutine(this@AppsRepository, null).invokeSuspend(Unit) as MutableList<IApplication>?
    }
}
