/*
 * Lets the view model provider build UpdateActivityViewModel with the UserRepository given to this
 * factory.
 */
package app.update.activity;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import kotlin.jvm.internal.Intrinsics;

import app.repository.UserRepository;

public final class UpdateActivityViewModelFactory extends ViewModelProvider.NewInstanceFactory {
    public final UserRepository repository;

    public UpdateActivityViewModelFactory(UserRepository userRepository) {
        Intrinsics.checkNotNullParameter(userRepository, "userRepository");
        this.repository = userRepository;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        Intrinsics.checkNotNullParameter(modelClass, "modelClass");
        // modelClass is only null-checked; every request gets an UpdateActivityViewModel cast to
        // T.
        return (T) new UpdateActivityViewModel(this.repository);
    }
}
