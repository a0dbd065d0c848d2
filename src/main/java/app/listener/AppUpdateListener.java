/*
 * Callback for the outcome of updating one application, reporting whether it succeeded.
 */
package app.listener;

import com.jalvalia.android.api.IApplication;

public interface AppUpdateListener {
    void onUpdateResult(IApplication application, boolean success);
}
