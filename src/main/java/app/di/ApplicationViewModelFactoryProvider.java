/*
 * Kodein provider lambda that builds an ApplicationViewModelFactory from the container's
 * Application binding. invoke casts its argument to NoArgBindingKodein, checks it for null and
 * takes its DKodein. It then asks the DKodein for the instance registered under the Application
 * type token, with no tag. The stateless INSTANCE can be reused for every call.
 */
package app.di;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import org.kodein.di.DKodein;
import org.kodein.di.TypesKt;
import org.kodein.di.bindings.NoArgBindingKodein;

import android.app.Application;

import app.update.ApplicationViewModelFactory;

public final class ApplicationViewModelFactoryProvider extends Lambda<Object> implements Function1<Object, Object> {

    public static final ApplicationViewModelFactoryProvider INSTANCE = new ApplicationViewModelFactoryProvider();

    public ApplicationViewModelFactoryProvider() {
        // Arity 1: invoke takes the binding receiver as its only argument.
        super(1);
    }

    @Override
    public Object invoke(Object obj) {
        NoArgBindingKodein<?> receiver = (NoArgBindingKodein<?>) obj;
        Intrinsics.checkNotNullParameter(receiver, "$this$provider");
        DKodein container = receiver.getDkodein();
        // Builds a new ApplicationViewModelFactory per call. Whatever container.Instance returns must be
        // an Application, or the cast throws ClassCastException.
        return new ApplicationViewModelFactory((Application) container.Instance(TypesKt.TT(new ApplicationType().getSuperType()), null));
    }
}
