/*
 * Concrete data binding for the apps fragment layout, with no variables to bind. The public
 * constructor looks up the layout's views once, and the private one hands them to the base and
 * tags the root with this binding. dirtyFlags, read and written under the instance lock, is 1
 * after construction or invalidateAll and 0 after executeBindings.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belromex.haloappstore.R;

public class AppsFragmentBinding extends AppsFragmentBaseBinding {

    /**
     * Gives slots 1 and 2 by view id; slot 0, the SwipeRefreshLayout, is not in this map.
     */
    public static final SparseIntArray viewsWithIds;
    public long dirtyFlags;

    static {
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(R.id.recyclerView, 1);
        viewsWithIds.put(R.id.imageView, 2);
    }

    public AppsFragmentBinding(DataBindingComponent bindingComponent, View root) {
        // The 3 is the size of the bindings array: the root plus the two id-mapped views.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, null, viewsWithIds));
    }

    // Receives the views found once by the binding lookup.
    private AppsFragmentBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (ImageView) bindings[2], (RecyclerView) bindings[1], (SwipeRefreshLayout) bindings[0]);
        this.dirtyFlags = -1;
        // Clearing the tag that the binding lookup relied on leaves the view's tag free.
        this.swipeRefresh.setTag(null);
        root.setTag(R.id.dataBinding, this);
        synchronized (this) {
            this.dirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public void executeBindings() {
        synchronized (this) {
            this.dirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 1L;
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
