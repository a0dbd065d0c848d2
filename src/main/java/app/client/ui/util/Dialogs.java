package app.client.ui.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The one download progress dialog: shown with a message when a download starts, updated with the
 * percent done, and dismissed when it ends.
 */
public final class Dialogs {
    private static ProgressDialog progressDialog;

    private Dialogs() {
    }

    public static void showProgressDialog(Context context, String message) {
        hideProgress();
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setMax(100);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        dialog.show();
        progressDialog = dialog;
    }

    /** Sets the percent done; nothing happens when no dialog is showing. */
    public static void showProgress(int percent) {
        if (progressDialog != null) {
            progressDialog.setProgress(percent);
        }
    }

    public static void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }
}
