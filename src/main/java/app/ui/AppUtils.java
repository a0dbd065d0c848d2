package app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

/**
 * Small helpers the screens share: a toast and an alert.
 */
public final class AppUtils {
    private AppUtils() {
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showAlert(Context context, String message) {
        new AlertDialog.Builder(context).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
    }
}
