package app.di;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import org.kodein.di.DKodein;
import org.kodein.di.TypesKt;
import org.kodein.di.bindings.NoArgBindingKodein;

import org.kodein.di.TypeReference;

import app.repository.AppsRepository;
import app.update.UpdateViewModelFactory;

public final class SessionViewModelBinding extends Lambda<Object> implements Function1<Object, Object> {

    public static final SessionViewModelBinding INSTANCE = new SessionViewModelBinding();

    public SessionViewModelBinding() {
        super(1);
    }

    @Override
    public Object invoke(Object obj) {
        NoArgBindingKodein<?> receiver = (NoArgBindingKodein<?>) obj;
        Intrinsics.checkNotNullParameter(receiver, "$this$provider");
        DKodein container = receiver.getDkodein();
        TypeReference<?> authServiceRef2 = new AuthServiceRef2();
        Intrinsics.checkNotNullExpressionValue(authServiceRef2, "ref");
        // Builds a new UpdateViewModelFactory per call. Whatever container.Instance returns must be an
        // AppsRepository, or the cast throws ClassCastException.
        return new UpdateViewModelFactory((AppsRepository) container.Instance(TypesKt.TT(authServiceRef2.getSuperType()), null));
    }
}
