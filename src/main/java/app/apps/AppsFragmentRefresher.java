/*
 * Starts a manual refresh of the apps fragment. It turns the swipe-refresh spinner on before
 * calling onRefresh, so the spinner is showing while loading begins, and it needs the fragment's
 * view to exist when it runs.
 */
package app.apps;

import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belromex.haloappstore.R;
import com.belromex.haloappstore.ui.apps.AppsFragment;


public final class AppsFragmentRefresher implements Runnable {
    public final AppsFragment fragment;

    public AppsFragmentRefresher(AppsFragment appsFragment) {
        this.fragment = appsFragment;
    }

    @Override
    public final void run() {
        View view = fragment.getView();
        ((SwipeRefreshLayout) (view == null ? null : view.findViewById(R.id.swipe_refresh_setting))).setRefreshing(true);
        fragment.onRefresh();
    }
}
