/*
 * LiveData observer that passes each emitted app list to the update fragment's AppsAdapter through
 * updateApps.
 */
package app.update;

import com.belromex.haloappstore.ui.myupdate.UpdateFragment;

import androidx.lifecycle.Observer;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

import app.apps.AppsAdapter;

public final class AppListObserver implements Observer {
    public final UpdateFragment fragment;

    public AppListObserver(UpdateFragment updateFragment) {
        this.fragment = updateFragment;
    }

    @Override
    public final void onChanged(Object obj) {
        UpdateFragment fragment = this.fragment;
        List list = (List) obj;
        AppsAdapter appsAdapter = fragment.appsAdapter;
        // The fragment must set appsAdapter before the first emission; otherwise an
        // uninitialized-property exception is thrown.
        if (appsAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("appsAdapter");
            throw null;
        }
        // A null emission throws here rather than clearing the adapter.
        Intrinsics.checkNotNull(list);
        appsAdapter.updateApps(list);
    }
}
