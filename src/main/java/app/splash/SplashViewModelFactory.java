/*
 * Lets the view model provider build SplashViewModel with the UserRepository given to this
 * factory, which a no-argument constructor could not supply.
 */
package app.splash;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import kotlin.jvm.internal.Intrinsics;

import app.repository.UserRepository;

public final class SplashViewModelFactory extends ViewModelProvider.NewInstanceFactory {
    public final UserRepository repository;

    public SplashViewModelFactory(UserRepository repository) {
        Intrinsics.checkNotNullParameter(repository, "repository");
        this.repository = repository;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        Intrinsics.checkNotNullParameter(modelClass, "modelClass");
        // modelClass is only null-checked; every request gets a SplashViewModel cast to T.
        return (T) new SplashViewModel(this.repository);
    }
}
