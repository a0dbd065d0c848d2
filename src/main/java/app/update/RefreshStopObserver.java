/*
 * LiveData observer that turns off the update fragment's swipe-refresh spinner on every emission
 * and ignores the emitted value. RefreshRunnable is what turns the spinner on.
 */
package app.update;

import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belromex.haloappstore.R;
import com.belromex.haloappstore.ui.myupdate.UpdateFragment;

import androidx.lifecycle.Observer;

public final class RefreshStopObserver implements Observer {
    public final UpdateFragment fragment;

    public RefreshStopObserver(UpdateFragment updateFragment) {
        this.fragment = updateFragment;
    }

    @Override
    public final void onChanged(Object obj) {
        View view = this.fragment.getView();
        ((SwipeRefreshLayout) (view == null ? null : view.findViewById(R.id.swipe_refresh_setting)))
                .setRefreshing(false);
    }
}
