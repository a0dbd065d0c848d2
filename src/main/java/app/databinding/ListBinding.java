/*
 * Concrete data binding for the list layout, with no variables or observed fields. The constructor
 * maps four views (the root swipe layout, a search field, the list and an image), tags the root
 * with this binding and requests a rebind. executeBindings only resets dirtyFlags, so a binding
 * pass changes no view.
 */
package app.databinding;

import androidx.databinding.DataBindingComponent;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belromex.haloappstore.R;

public class ListBinding
        extends BaseListBinding {
    /**
     * Slots 1–3 come from plain view ids. Slot 0, the root SwipeRefreshLayout, is found by
     * mapBindings from its binding tag.
     */
    public static final SparseIntArray VIEW_ID_MAP = new SparseIntArray();
    public long dirtyFlags;

    static {
        VIEW_ID_MAP.put(R.id.searchView, 1);
        VIEW_ID_MAP.put(R.id.recyclerView, 2);
        VIEW_ID_MAP.put(R.id.imageView, 3);
    }

    public ListBinding(DataBindingComponent bindingComponent, View view) {
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 4, null, VIEW_ID_MAP));
    }

    // Takes the views mapped once, before the super constructor runs
    private ListBinding(DataBindingComponent bindingComponent, View view, Object[] bindings) {
        super(bindingComponent, view, 0, (ImageView) bindings[3], (RecyclerView) bindings[2], (AppCompatEditText) bindings[1], (SwipeRefreshLayout) bindings[0]);
        // -1 marks every bit during setup, so hasPendingBindings would report true if it were
        // asked at that point.
        this.dirtyFlags = -1L;
        this.swipeRefresh.setTag(null);
        view.setTag(R.id.dataBinding, this);
        // This binding marks bit 1, not 2. executeBindings() clears whatever is set without touching any view.
        synchronized (this) {
            this.dirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    public void executeBindings() {
        // Resetting to 0 makes hasPendingBindings return false until invalidateAll sets bit 1
        // again.
        synchronized (this) {
            this.dirtyFlags = 0L;
            return;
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
            // This is the same value the constructor sets, so a forced rebind is an empty pass.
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
