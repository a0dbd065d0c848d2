package app.di;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import org.kodein.di.DKodein;
import org.kodein.di.TypesKt;
import org.kodein.di.bindings.NoArgBindingKodein;

import app.repository.UserRepository;
import app.splash.SplashViewModelFactory;

public final class SplashViewModelFactoryProvider extends Lambda<Object> implements Function1<Object, Object> {

    public static final SplashViewModelFactoryProvider INSTANCE = new SplashViewModelFactoryProvider();

    public SplashViewModelFactoryProvider() {
        super(1);
    }

    @Override
    public Object invoke(Object obj) {
        // obj must be a NoArgBindingKodein, or this cast throws ClassCastException.
        NoArgBindingKodein<?> receiver = (NoArgBindingKodein<?>) obj;
        Intrinsics.checkNotNullParameter(receiver, "$this$provider");
        DKodein container = receiver.getDkodein();
        // Builds a new SplashViewModelFactory per call. Whatever container.Instance returns must be a
        // UserRepository, or the cast throws ClassCastException.
        return new SplashViewModelFactory((UserRepository) container.Instance(TypesKt.TT(new UserRepositoryType().getSuperType()), null));
    }
}
