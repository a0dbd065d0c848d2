package app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

import org.apache.commons.lang3.reflect.FieldUtils;

import java.lang.reflect.Field;

/**
 * Small helpers the screens and the SDK share: messages and a field lookup by name.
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

    /** The named field of the class or a superclass, made accessible when asked; null if absent. */
    public static Field findField(Class<?> cls, String name, boolean forceAccess) {
        return FieldUtils.getField(cls, name, forceAccess);
    }
}
