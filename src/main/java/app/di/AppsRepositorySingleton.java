package app.di;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import org.kodein.di.bindings.NoArgSimpleBindingKodein;

import app.repository.AppsRepository;

/**
 * Returns an AppsRepository. The argument is used only for the cast and the check.
 */
public final class AppsRepositorySingleton extends Lambda<Object> implements Function1<Object, Object> {

    public static final AppsRepositorySingleton INSTANCE = new AppsRepositorySingleton();

    public AppsRepositorySingleton() {
        super(1);
    }

    @Override
    public Object invoke(Object obj) {
        Intrinsics.checkNotNullParameter((NoArgSimpleBindingKodein<?>) obj, "$this$singleton");
        // A new AppsRepository is built on every call. If obj is not a NoArgSimpleBindingKodein, the cast throws
        // ClassCastException first.
        return new AppsRepository();
    }
}
