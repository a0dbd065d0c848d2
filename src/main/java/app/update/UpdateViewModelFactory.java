/*
 * Lets the view model provider build UpdateViewModel with the AppsRepository given to this
 * factory.
 */
package app.update;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import kotlin.jvm.internal.Intrinsics;

import app.repository.AppsRepository;

public final class UpdateViewModelFactory extends ViewModelProvider.NewInstanceFactory {
    public final AppsRepository repository;

    public UpdateViewModelFactory(AppsRepository repository) {
        Intrinsics.checkNotNullParameter(repository, "repository");
        this.repository = repository;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        Intrinsics.checkNotNullParameter(modelClass, "modelClass");
        // modelClass is only null-checked; every request gets an UpdateViewModel cast to T.
        return (T) new UpdateViewModel(this.repository);
    }
}
