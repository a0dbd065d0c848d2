/*
 * Abstract binding base for a list screen that keeps only the SwipeRefreshLayout. ListBinding
 * passes its mapped root view as that argument, so swipeRefresh is the layout root.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public abstract class BaseListBinding
        extends ViewDataBinding {
    public final SwipeRefreshLayout swipeRefresh;

    public BaseListBinding(Object obj, View view, int i, ImageView imageView, RecyclerView recyclerView, AppCompatEditText appCompatEditText, SwipeRefreshLayout swipeRefreshLayout) {
        super(obj, view, i);
        this.swipeRefresh = swipeRefreshLayout;
    }
}
