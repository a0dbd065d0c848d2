/*
 * Chooses what a row's action button does for one application, going by the button's current
 * label. A label of "Open" sends the application to the adapter's onOpenClick callback. Any other
 * label first registers a package-change receiver on the adapter's context and then sends it to
 * onButtonClick.
 */
package app.apps;

import android.content.IntentFilter;
import android.util.Log;

import com.jalvalia.android.api.IApplication;
import app.listener.AppChangeReceiver;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class ApplicationRegisterAction extends Lambda<Unit> implements Function1<Object, Unit> {
    public final AppsAdapter.AppViewHolder holder;
    public final AppsAdapter owner;
    public final IApplication app;

    public ApplicationRegisterAction(AppsAdapter.AppViewHolder viewHolder, AppsAdapter appsAdapter, IApplication application) {
        super(1);
        this.holder = viewHolder;
        this.owner = appsAdapter;
        this.app = application;
    }

    @Override
    public Unit invoke(Object obj) {
        Function1<IApplication, Unit> action;
        // The comparison is exact, so any other text, including "open" in another case, takes the
        // register-then-act branch.
        if (this.holder.getAppAction().getText().toString().equals("Open")) {
            action = this.owner.onOpenClick;
        } else {
            // Listens for the package being changed or replaced before the action runs.
            AppsAdapter appsAdapter = this.owner;
            Log.i("TAG", "registerBroadcast: ");
            appsAdapter.receiver = new AppChangeReceiver(app, appsAdapter.getInstallCallback());
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.PACKAGE_CHANGED");
            filter.addAction("android.intent.action.PACKAGE_REPLACED");
            // Package broadcasts carry a package: URI, so without this scheme the filter would
            // match none of them.
            filter.addDataScheme("package");
            appsAdapter.context.registerReceiver(appsAdapter.receiver, filter);
            action = this.owner.onButtonClick;
        }
        action.invoke(this.app);
        return Unit.INSTANCE;
    }
}
