package app.update;

import android.app.Application;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import kotlin.jvm.internal.Intrinsics;

import app.client.ui.util.DownloadController;

/**
 * Creates a DownloadController from the application for every requested class; the cast to T is
 * unchecked.
 */
public final class ApplicationViewModelFactory extends ViewModelProvider.NewInstanceFactory {
    public final Application application;

    public ApplicationViewModelFactory(Application application) {
        Intrinsics.checkNotNullParameter(application, "app");
        this.application = application;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        Intrinsics.checkNotNullParameter(modelClass, "modelClass");
        return (T) new DownloadController(this.application);
    }
}
