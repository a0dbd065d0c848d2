/*
 * Abstract data-binding base for the apps fragment layout that exposes only its
 * SwipeRefreshLayout; the image and recycler views passed to the constructor are accepted but not
 * kept here.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public abstract class AppsFragmentBaseBinding extends ViewDataBinding {

    public final SwipeRefreshLayout swipeRefresh;

    public AppsFragmentBaseBinding(Object bindingComponent, View root, int localFieldCount, ImageView imageView, RecyclerView recyclerView, SwipeRefreshLayout swipeRefreshLayout) {
        super(bindingComponent, root, localFieldCount);
        this.swipeRefresh = swipeRefreshLayout;
    }
}
