/*
 * Factory that lets the ViewModel provider build AppsViewModel around the given repository, which
 * the default no-argument factory cannot supply; every create call returns a new instance.
 */
package app.apps;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.repository.AppsRepository;

public final class AppsViewModelFactory extends ViewModelProvider.NewInstanceFactory {
    public final AppsRepository repository;

    public AppsViewModelFactory(AppsRepository appsRepository) {
        this.repository = appsRepository;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> cls) {
        return (T) new AppsViewModel(this.repository);
    }
}
