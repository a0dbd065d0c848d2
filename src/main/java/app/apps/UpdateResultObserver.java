/*
 * A single shared observer, holding no state, that drives the progress dialog from update status
 * strings. Empty strings are ignored, and the SUCCESS/FAIL match is case-sensitive.
 */
package app.apps;

import androidx.lifecycle.Observer;

import app.client.ui.util.Dialogs;
import kotlin.text.StringsKt;


public final class UpdateResultObserver implements Observer {
    public static final UpdateResultObserver instance = new UpdateResultObserver();

    // A numeric status is a progress value; SUCCESS or FAIL ends the progress.
    @Override
    public final void onChanged(Object obj) {
        String str = (String) obj;
        if (!str.equals("")) {
            if (StringsKt.contains(str, "SUCCESS", false) || StringsKt.contains(str, "FAIL", false)) {
                Dialogs.hideProgress();
            } else {
                // Any other text, such as "40%", throws NumberFormatException.
                Dialogs.showProgress(Integer.parseInt(str));
            }
        }
    }
}
