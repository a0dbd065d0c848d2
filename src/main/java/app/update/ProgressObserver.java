/*
 * LiveData observer that turns status strings into progress-dialog calls through Dialogs.
 */
package app.update;

import androidx.lifecycle.Observer;

import app.client.ui.util.Dialogs;
import kotlin.text.StringsKt;

public final class ProgressObserver implements Observer {
    /**
     * One shared instance, since the observer keeps no state.
     */
    public static final ProgressObserver INSTANCE = new ProgressObserver();

    public ProgressObserver() {
    }

    @Override
    public final void onChanged(Object obj) {
        String message = (String) obj;
        // A number is a progress value; SUCCESS or FAIL ends the progress
        if (!message.equals("")) {
            // The match is case-sensitive. "42" shows progress 42 and "DOWNLOAD_FAIL" hides the
            // dialog, while "fail" or "50%" reaches parseInt and throws NumberFormatException.
            if (!StringsKt.contains(message, "SUCCESS", false) && !StringsKt.contains(message, "FAIL", false)) {
                Dialogs.showProgress(Integer.parseInt(message));
            } else {
                Dialogs.hideProgress();
            }
        }
    }
}
