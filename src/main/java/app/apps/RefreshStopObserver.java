/*
 * Observer that turns off the fragment's swipe-refresh spinner on any change, whatever the value,
 * pairing with AppsFragmentRefresher, which turns it on. The fragment must still have a view when
 * it fires.
 */
package app.apps;

import android.view.View;

import androidx.lifecycle.Observer;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belromex.haloappstore.R;
import com.belromex.haloappstore.ui.apps.AppsFragment;


public final class RefreshStopObserver implements Observer {
    public final AppsFragment fragment;

    public RefreshStopObserver(AppsFragment appsFragment) {
        this.fragment = appsFragment;
    }

    @Override
    public final void onChanged(Object obj) {
        View view = fragment.getView();
        ((SwipeRefreshLayout) (view == null ? null : view.findViewById(R.id.swipe_refresh_setting))).setRefreshing(false);
    }
}
