package app.apps;

import android.widget.Toast;

/**
 * Shows the outcome of an update post. It shows a Toast, so it must run on the UI thread.
 */
public final class UpdateStatusToast implements Runnable {
    public final boolean success;
    public final AppsAdapter owner;

    public UpdateStatusToast(boolean success, AppsAdapter owner) {
        this.success = success;
        this.owner = owner;
    }

    @Override
    public final void run() {
        boolean success = this.success;
        AppsAdapter appsAdapter = this.owner;
        if (success) {
            // Duration 0 is Toast.LENGTH_SHORT.
            Toast.makeText(appsAdapter.context, "App update posted successfully", 0).show();
            return;
        }
        Toast.makeText(appsAdapter.context, "Failed to post update status", 0).show();
    }
}
