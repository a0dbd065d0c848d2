/*
 * Click handler that routes a click through the activity's back-press dispatcher, so registered
 * back callbacks run as they would for the system back key.
 */
package app.update.activity;

import android.view.View;

import com.belromex.haloappstore.update.UpdateActivity;

public final class RetryClickListener implements View.OnClickListener {
    public final UpdateActivity activity;

    public RetryClickListener(UpdateActivity updateActivity) {
        this.activity = updateActivity;
    }

    @Override
    public final void onClick(View view) {
        activity.getOnBackPressedDispatcher().onBackPressed();
    }
}
