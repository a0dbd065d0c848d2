/*
 * View model for the updates screen. It holds an AppsRepository, an appsList LiveData of
 * IApplication entries and a message string LiveData. loadDeviceApplications hands itself and a
 * Context to DeviceApplicationCoroutine and launches it in the view model's coroutine scope
 * through BackgroundWork.
 */
package app.update;

import com.jalvalia.android.api.IApplication;

import android.content.Context;

import androidx.lifecycle.ViewModelKt;

import app.client.core.util.BackgroundWork;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

import app.repository.AppsRepository;

public final class UpdateViewModel extends ViewModel {
    public final MutableLiveData<List<IApplication>> appsList;
    /**
     * Not final, so the repository can be swapped after construction.
     */
    public AppsRepository repository;
    public final MutableLiveData<String> message = new MutableLiveData<>();

    public UpdateViewModel(AppsRepository repository) {
        Intrinsics.checkNotNullParameter(repository, "repository");
        this.repository = repository;
        this.appsList = new MutableLiveData<>();
    }

    /** Lists, in this view model's scope, the installed catalogue apps whose version differs. */
    public final void loadDeviceApplications(Context context) {
        // The coroutine receives this view model, so it can reach the LiveData fields and the
        // repository.
        DeviceApplicationCoroutine job = new DeviceApplicationCoroutine(this, context);
        // viewModelScope is cancelled when the view model is cleared, so a load still running
        // stops with it.
        BuildersKt.launch(ViewModelKt.getViewModelScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                new BackgroundWork(job::invoke, null));
    }
}
