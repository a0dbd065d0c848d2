/*
 * Abstract toolbar binding base that forwards its constructor arguments to ViewDataBinding and
 * makes subclasses accept a SplashViewModel.
 */
package app.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import app.splash.SplashViewModel;

public abstract class BaseToolbarBinding extends ViewDataBinding {

    public BaseToolbarBinding(Object bindingComponent, View root, int localFieldCount) {
        super(bindingComponent, root, localFieldCount);
    }

    public abstract void setViewModel(SplashViewModel model);
}
