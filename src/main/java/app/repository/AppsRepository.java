package app.repository;

import com.jalvalia.android.api.IApplication;
import app.ui.AppUtils;

import i.a.g0;

import java.util.List;

import kotlin.coroutines.Continuation;

/**
 * Loads application lists for the apps screen.
 */
public final class AppsRepository {
    // Loads the session's applications inside a separate coroutine context.
    public final Object getNativeApplications(Continuation<? super List<IApplication>> continuation) {
        g0 instance = g0.a;
        // Returns the list through the continuation. The direct return value may instead be the
        // coroutine-suspended marker.
        return AppUtils.withContext(g0.c, new GetNativeApplicationsCoroutine(this, (Continuation<? super GetNativeApplicationsCoroutine>) null), continuation);
    }
}
