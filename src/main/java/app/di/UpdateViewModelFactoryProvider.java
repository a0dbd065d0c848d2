/*
 * Kodein provider lambda that wraps the container's AppsRepository in an UpdateViewModelFactory.
 * invoke casts its argument to NoArgBindingKodein, null-checks it and takes its DKodein. It then
 * requests the instance under the AppsRepository type token, with no tag. The stateless INSTANCE
 * can serve every call.
 */
package app.di;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import org.kodein.di.DKodein;
import org.kodein.di.TypesKt;
import org.kodein.di.bindings.NoArgBindingKodein;

import app.repository.AppsRepository;
import app.update.UpdateViewModelFactory;

public final class UpdateViewModelFactoryProvider extends Lambda<Object> implements Function1<Object, Object> {

    public static final UpdateViewModelFactoryProvider INSTANCE = new UpdateViewModelFactoryProvider();

    public UpdateViewModelFactoryProvider() {
        // Arity 1: the binding receiver is the only argument to invoke.
        super(1);
    }

    @Override
    public Object invoke(Object obj) {
        NoArgBindingKodein<?> receiver = (NoArgBindingKodein<?>) obj;
        Intrinsics.checkNotNullParameter(receiver, "$this$provider");
        DKodein container = receiver.getDkodein();
        // Builds a new UpdateViewModelFactory per call. Whatever container.Instance returns must be an
        // AppsRepository, or the cast throws ClassCastException.
        return new UpdateViewModelFactory((AppsRepository) container.Instance(TypesKt.TT(new AppsRepositoryType().getSuperType()), null));
    }
}
