/*
 * Observer on the update activity's error stream. It acts only on a JalvaliaException whose error
 * code is 12 or 28. For those, it subscribes a ResultObserver to the view model's results, and if
 * results holds no value yet, it launches ReloadTask in the view model's scope. Every other error
 * is ignored.
 */
package app.update.activity;

import com.jalvalia.android.api.JalvaliaException;
import com.belromex.haloappstore.update.UpdateActivity;

import androidx.lifecycle.Observer;

import kotlin.jvm.internal.Intrinsics;

import androidx.lifecycle.ViewModelKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class ErrorObserver implements Observer {
    public final UpdateActivity activity;

    public ErrorObserver(UpdateActivity updateActivity) {
        this.activity = updateActivity;
    }

    @Override
    public final void onChanged(Object obj) {
        UpdateActivity activity = this.activity;
        Throwable error = (Throwable) obj;
        // A null emission or any other exception type fails instanceof and does nothing.
        if (error instanceof JalvaliaException) {
            JalvaliaException jalvaliaError = (JalvaliaException) error;
            // An exception without an error object is ignored.
            if (jalvaliaError.getError() != null) {
                int code = jalvaliaError.getError().getCode();
                // Only these two codes react. A code such as 5 falls through with no effect.
                if (code == 12 || code == 28) {
                    UpdateActivityViewModel viewModel = activity.viewModel;
                    if (viewModel == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("viewModel");
                        throw null;
                    }
                    // The observer is bound to the activity's lifecycle, so it stops receiving
                    // once the activity is destroyed.
                    viewModel.results.observe(activity, new ResultObserver(activity));
                    UpdateActivityViewModel currentViewModel = activity.viewModel;
                    if (currentViewModel == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("viewModel");
                        throw null;
                    }
                    // Start loading only when no result is there yet
                    if (currentViewModel.results.getValue() == null) {
                        UpdateActivityViewModel loadingViewModel = activity.viewModel;
                        if (loadingViewModel == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("viewModel");
                            throw null;
                        }
                        // Launched in viewModelScope, so the reload is cancelled if the view model
                        // is cleared; ReloadTask gets the view model and a null continuation.
                        BuildersKt.launch(ViewModelKt.getViewModelScope(loadingViewModel), EmptyCoroutineContext.INSTANCE,
                                CoroutineStart.DEFAULT, new ReloadTask(loadingViewModel, null));
                    }
                }
            }
        }
    }
}
