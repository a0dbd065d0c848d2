package app.apps;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.jalvalia.android.api.IApplication;
import app.repository.AppsRepository;

import java.util.List;

/**
 * Holds the apps list and status messages. Each LiveData is created once and lives as long as this
 * view model.
 */
public final class AppsViewModel extends ViewModel {
    public final MutableLiveData<List<IApplication>> appsList = new MutableLiveData<>();
    public AppsRepository repository;
    public final MutableLiveData<String> statusMessage = new MutableLiveData<>();

    public AppsViewModel(AppsRepository appsRepository) {
        this.repository = appsRepository;
    }
}
