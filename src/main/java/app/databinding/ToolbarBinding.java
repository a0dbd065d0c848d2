package app.databinding;

import androidx.databinding.DataBindingComponent;

import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;

import com.belromex.haloappstore.R;

import app.splash.SplashViewModel;

public class ToolbarBinding 
    extends BaseToolbarBinding {
    public long dirtyFlags = -1L;
    public final LinearLayout rootLayout;

    public ToolbarBinding(DataBindingComponent bindingComponent, View root) {
        // Size 1 with no id map: only slot 0, the root LinearLayout, is read.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 1, null, null));
    }

    // Takes the views mapped once, before the super constructor runs
    private ToolbarBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.rootLayout = (LinearLayout)bindings[0];
        this.rootLayout.setTag(null);
        root.setTag(R.id.dataBinding, this);
        // The field starts at -1 and is narrowed to 2 before requestRebind() is called.
        synchronized(this) {
            this.dirtyFlags = 2L;
        }

        requestRebind();
    }

    @Override
    public void executeBindings() {
        // A pass here only clears the flags, so hasPendingBindings() returns false afterwards until a bit is set
        // again.
        synchronized(this) {
            this.dirtyFlags = 0L;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0L) {
                return true;
            } else {
                return false;
            }
        }
    }

    @Override
    public void setViewModel(SplashViewModel model) {

    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 2L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
