/*
 * LiveData observer that pushes each new application list into the fragment's adapter through
 * updateApps.
 */
package app.apps;

import androidx.lifecycle.Observer;

import com.belromex.haloappstore.ui.apps.AppsFragment;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class AppsListObserver implements Observer {
    public final AppsFragment fragment;

    public AppsListObserver(AppsFragment appsFragment) {
        this.fragment = appsFragment;
    }

    @Override
    public final void onChanged(Object obj) {
        AppsFragment appsFragment = this.fragment;
        List list = (List) obj;
        AppsAdapter appsAdapter = appsFragment.appsAdapter;
        // If a list arrives before the fragment sets appsAdapter, Kotlin's uninitialized-property
        // exception is thrown rather than the update being dropped silently.
        if (appsAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("appsAdapter");
            throw null;
        }
        // A null list throws here, before the adapter is touched.
        Intrinsics.checkNotNull(list);
        appsAdapter.updateApps(list);
    }
}
