/*
 * View model that holds only the UserRepository; SplashNavigator reads the preference store
 * through it. A null repository fails in the constructor.
 */
package app.splash;

import androidx.lifecycle.ViewModel;

import kotlin.jvm.internal.Intrinsics;

import app.repository.UserRepository;

public final class SplashViewModel extends ViewModel {
    public final UserRepository repository;

    public SplashViewModel(UserRepository repository) {
        Intrinsics.checkNotNullParameter(repository, "repository");
        this.repository = repository;
    }
}
