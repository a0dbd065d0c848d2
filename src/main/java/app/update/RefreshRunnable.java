/*
 * Runnable that turns on the update fragment's swipe-refresh spinner, then starts the fragment's
 * refresh.
 */
package app.update;

import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belromex.haloappstore.R;
import com.belromex.haloappstore.ui.myupdate.UpdateFragment;

public final class RefreshRunnable implements Runnable {
    public final UpdateFragment fragment;

    public RefreshRunnable(UpdateFragment updateFragment) {
        this.fragment = updateFragment;
    }

    @Override
    public final void run() {
        View view = fragment.getView();
        ((SwipeRefreshLayout) (view == null ? null : view.findViewById(R.id.swipe_refresh_setting))).setRefreshing(true);
        // The spinner is on before the refresh starts, so it shows while loading;
        // RefreshStopObserver turns it off.
        fragment.onRefresh();
    }
}
