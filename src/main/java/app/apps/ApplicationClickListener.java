/*
 * Click listener tying one application to its adapter; each click passes that application to
 * whatever onItemClick callback the adapter holds at click time.
 */
package app.apps;

import android.view.View;

import com.jalvalia.android.api.IApplication;

public final class ApplicationClickListener implements View.OnClickListener {
    public final AppsAdapter owner;
    public final IApplication appData;

    public ApplicationClickListener(AppsAdapter appsAdapter, IApplication application) {
        this.owner = appsAdapter;
        this.appData = application;
    }

    @Override
    public final void onClick(View view) {
        owner.onItemClick.invoke(appData);
    }
}
