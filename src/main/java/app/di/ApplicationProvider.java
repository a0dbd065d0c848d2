package app.di;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import org.kodein.di.DKodein;
import org.kodein.di.TypesKt;
import org.kodein.di.bindings.NoArgBindingKodein;

import android.app.Application;

import org.kodein.di.TypeReference;

import app.update.ApplicationViewModelFactory;

public final class ApplicationProvider extends Lambda<Object> implements Function1<Object, Object> {

    public static final ApplicationProvider INSTANCE = new ApplicationProvider();

    public ApplicationProvider() {
        super(1);
    }

    @Override
    public Object invoke(Object obj) {
        NoArgBindingKodein<?> receiver = (NoArgBindingKodein<?>) obj;
        Intrinsics.checkNotNullParameter(receiver, "$this$provider");
        DKodein container = receiver.getDkodein();
        TypeReference<?> applicationType = new ApplicationType();
        Intrinsics.checkNotNullExpressionValue(applicationType, "ref");
        // Builds a new ApplicationViewModelFactory per call. Whatever container.Instance returns must be
        // an Application, or the cast throws ClassCastException.
        return new ApplicationViewModelFactory((Application) container.Instance(TypesKt.TT(applicationType.getSuperType()), null));
    }
}
