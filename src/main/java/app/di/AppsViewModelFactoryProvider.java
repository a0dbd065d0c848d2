/*
 * Kodein provider lambda that builds an AppsViewModelFactory around the AppsRepository held in the
 * container. invoke casts its argument to NoArgBindingKodein, null-checks it and takes its
 * DKodein. It then looks up the instance under the AppsRepository type token, with no tag. The
 * stateless INSTANCE can serve every call.
 */
package app.di;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import org.kodein.di.DKodein;
import org.kodein.di.TypesKt;
import org.kodein.di.bindings.NoArgBindingKodein;

import app.apps.AppsViewModelFactory;
import app.repository.AppsRepository;

public final class AppsViewModelFactoryProvider extends Lambda<Object> implements Function1<Object, Object> {

    public static final AppsViewModelFactoryProvider INSTANCE = new AppsViewModelFactoryProvider();

    public AppsViewModelFactoryProvider() {
        // Arity 1: the binding receiver is the only argument to invoke.
        super(1);
    }

    @Override
    public Object invoke(Object obj) {
        NoArgBindingKodein<?> receiver = (NoArgBindingKodein<?>) obj;
        Intrinsics.checkNotNullParameter(receiver, "$this$provider");
        DKodein container = receiver.getDkodein();
        // Builds a new AppsViewModelFactory per call. Whatever container.Instance returns must be an
        // AppsRepository, or the cast throws ClassCastException.
        return new AppsViewModelFactory((AppsRepository) container.Instance(TypesKt.TT(new AppsRepositoryType().getSuperType()), null));
    }
}
