package app.apps;

import androidx.lifecycle.Observer;

import com.belromex.haloappstore.app.dialogs.Dialogs;
import com.belromex.haloappstore.ui.apps.AppsFragment;

import kotlin.reflect.KProperty;

/**
 * Stateless, so one shared instance serves every observer registration.
 */
public final class UpdateResultObserver implements Observer {
    public static final UpdateResultObserver instance = new UpdateResultObserver();

    // A numeric status is a progress value; SUCCESS or FAIL ends the progress.
    @Override
    public final void onChanged(Object obj) {
        String str = (String) obj;
        KProperty<Object>[] properties = AppsFragment.properties;
        // An empty string is ignored, and a null value throws here.
        if (!str.equals("")) {
            if (h.t.f_2.a(str, "SUCCESS", false, 2) || h.t.f_2.a(str, "FAIL", false, 2)) {
                Dialogs.hideProgress();
            } else {
                // Any other text must be a decimal integer, or NumberFormatException is thrown.
                Dialogs.showProgress(Integer.parseInt(str));
            }
        }
    }
}
