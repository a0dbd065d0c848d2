/*
 * Hands the view model provider a way to build LoginViewModel around the one UserRepository given
 * to this factory, so the view model gets that dependency without a no-argument constructor.
 */
package app.auth;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import kotlin.jvm.internal.Intrinsics;

import app.repository.UserRepository;

public final class LoginViewModelFactory extends ViewModelProvider.NewInstanceFactory {
    public final UserRepository repository;

    public LoginViewModelFactory(UserRepository repository) {
        Intrinsics.checkNotNullParameter(repository, "repository");
        this.repository = repository;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        Intrinsics.checkNotNullParameter(modelClass, "modelClass");
        // modelClass is only null-checked; whatever class is asked for, a LoginViewModel is built
        // and cast to T.
        return (T) new LoginViewModel(this.repository);
    }
}
