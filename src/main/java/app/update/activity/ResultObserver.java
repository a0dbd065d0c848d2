/*
 * Observer on UpdateActivityViewModel.results that resets the LiveData to null each time a
 * UserSession arrives.
 */
package app.update.activity;

import com.belromex.haloappstore.update.UpdateActivity;

import app.client.core.model.UserSession;

import androidx.lifecycle.Observer;

import kotlin.jvm.internal.Intrinsics;

public final class ResultObserver implements Observer {
    public final UpdateActivity activity;

    public ResultObserver(UpdateActivity updateActivity) {
        this.activity = updateActivity;
    }

    @Override
    public final void onChanged(Object obj) {
        UpdateActivity activity = this.activity;
        UserSession session = (UserSession) obj;
        // Null values are ignored. This also stops the reset from looping: setValue(null) notifies
        // this observer again with null, and that call falls through.
        if (session != null) {
            UpdateActivityViewModel viewModel = activity.viewModel;
            if (viewModel == null) {
                Intrinsics.throwUninitializedPropertyAccessException("viewModel");
                throw null;
            }
            // With results back at null, ErrorObserver's "no result yet" check lets the next
            // matching error start another reload.
            viewModel.results.setValue(null);
        }
    }
}
