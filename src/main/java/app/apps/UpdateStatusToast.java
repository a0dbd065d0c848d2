/*
 * Runnable that shows a short toast on the adapter's context, with one message for a posted update
 * and another for a failure; it is run on the UI thread.
 */
package app.apps;

import android.widget.Toast;

public final class UpdateStatusToast implements Runnable {
    public final boolean success;
    public final AppsAdapter owner;

    public UpdateStatusToast(boolean success, AppsAdapter owner) {
        this.success = success;
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (success) {
            Toast.makeText(owner.context, "App update posted successfully", Toast.LENGTH_SHORT).show();
            return;
        }
        Toast.makeText(owner.context, "Failed to post update status", Toast.LENGTH_SHORT).show();
    }
}
