/*
 * State holder for the update activity. It keeps a mutable error stream with a read-only view of
 * it, a UserSession results stream, a PreferenceStore and the UserRepository. ErrorObserver reads
 * the error stream, and ErrorObserver and ResultObserver share results.
 */
package app.update.activity;

import androidx.lifecycle.LiveData;

import com.belromex.haloappstore.app.BaseApplication;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import kotlin.jvm.internal.Intrinsics;

import app.client.core.model.UserSession;
import app.repository.UserRepository;
import app.storage.PreferenceStore;

public final class UpdateActivityViewModel extends ViewModel {
    public final MutableLiveData<Throwable> errors = new MutableLiveData<>();
    /**
     * Same object as errors, typed as LiveData so observers cannot post to it.
     */
    public final LiveData<Throwable> errorMessages = this.errors;
    /**
     * Built at construction from BaseApplication's app context, so the application context must be
     * available before this view model is created.
     */
    public PreferenceStore preferences = new PreferenceStore(BaseApplication.getAppContext());
    /**
     * A null value means there is no session yet; ErrorObserver starts a reload only in that
     * state.
     */
    public final MutableLiveData<UserSession> results = new MutableLiveData<>();
    public final UserRepository repository;

    public UpdateActivityViewModel(UserRepository userRepository) {
        Intrinsics.checkNotNullParameter(userRepository, "userRepository");
        this.repository = userRepository;
        new MutableLiveData<>();
    }
}
