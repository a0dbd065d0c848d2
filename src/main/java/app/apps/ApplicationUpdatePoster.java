/*
 * Runnable that asks one application to post its update. On any exception it logs the message and
 * shows a failure toast through runOnUiThread, which requires the adapter's context to be an
 * Activity.
 */
package app.apps;

import android.app.Activity;
import android.util.Log;

import com.jalvalia.android.api.IApplication;

public final class ApplicationUpdatePoster implements Runnable {
    public final IApplication app;
    public final AppsAdapter owner;

    public ApplicationUpdatePoster(IApplication application, AppsAdapter appsAdapter) {
        this.app = application;
        this.owner = appsAdapter;
    }

    // Only a failure is reported back on the UI thread.
    @Override
    public final void run() {
        try {
            app.postApplicationUpdate();
        } catch (Exception e) {
            Log.e("TAG", String.valueOf(e.getLocalizedMessage()));
            ((Activity) owner.context).runOnUiThread(new UpdateStatusToast(false, owner));
        }
    }
}
