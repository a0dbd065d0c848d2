package app.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;

import com.belromex.haloappstore.R;

import app.splash.SplashViewModel;

public class ToolbarBinding 
    extends BaseToolbarBinding {
    public long dirtyFlags = -1L;
    public final LinearLayout rootLayout;

    public ToolbarBinding(f.k.c bindingComponent, View root) {
        // Size 1 with no id map: only slot 0, the root LinearLayout, is read.
        this(bindingComponent, root, ViewDataBinding.g(bindingComponent, root, 1, null));
    }

    // Takes the views mapped once, before the super constructor runs
    private ToolbarBinding(f.k.c bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.rootLayout = (LinearLayout)bindings[0];
        this.rootLayout.setTag(null);
        root.setTag(R.id.dataBinding, this);
        // The field starts at -1 and is narrowed to 2 before i() is called.
        synchronized(this) {
            this.dirtyFlags = 2L;
        }

        i();
    }

    @Override
    public void b() {
        // A pass here only clears the flags, so d() returns false afterwards until a bit is set
        // again.
        synchronized(this) {
            this.dirtyFlags = 0L;
        }
    }

    @Override
    public boolean d() {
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
}
