/*
 * Holds the apps screen's state as LiveData, the application list plus a status text, which the
 * fragment observes. Both are filled by background loading that this view model launches.
 */
package app.apps;

import android.content.Context;

import androidx.lifecycle.ViewModelKt;

import app.client.core.util.BackgroundWork;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.jalvalia.android.api.IApplication;
import app.repository.AppsRepository;

import java.util.List;

public final class AppsViewModel extends ViewModel {
    /**
     * Holds no value until the first load posts a list.
     */
    public final MutableLiveData<List<IApplication>> appsList = new MutableLiveData<>();
    public AppsRepository repository;
    public final MutableLiveData<String> statusMessage = new MutableLiveData<>();

    public AppsViewModel(AppsRepository appsRepository) {
        this.repository = appsRepository;
    }

    /** Loads the catalogue in this view model's scope (LoadAppsJob) into appsList and statusMessage. */
    public final void loadAppsFromServer(Context context) {
        LoadAppsJob job = new LoadAppsJob(this, context);
        // Running in viewModelScope cancels the job when the view model is cleared, and the
        // default start schedules it at once.
        BuildersKt.launch(ViewModelKt.getViewModelScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                new BackgroundWork(job::load, null));
    }
}
