package app.di;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import org.kodein.di.DKodein;
import org.kodein.di.TypesKt;
import org.kodein.di.bindings.NoArgBindingKodein;

import org.kodein.di.TypeReference;

import app.auth.LoginViewModelFactory;
import app.repository.UserRepository;

public final class ProfileViewModelProvider extends Lambda<Object> implements Function1<Object, Object> {

    public static final ProfileViewModelProvider INSTANCE = new ProfileViewModelProvider();

    public ProfileViewModelProvider() {
        super(1);
    }

    @Override
    public Object invoke(Object obj) {
        NoArgBindingKodein<?> receiver = (NoArgBindingKodein<?>) obj;
        Intrinsics.checkNotNullParameter(receiver, "$this$provider");
        DKodein container = receiver.getDkodein();
        TypeReference<?> loginViewModelType = new LoginViewModelType();
        Intrinsics.checkNotNullExpressionValue(loginViewModelType, "ref");
        // Builds a new LoginViewModelFactory per call. Whatever container.Instance returns must be a
        // UserRepository, or the cast throws ClassCastException.
        return new LoginViewModelFactory((UserRepository) container.Instance(TypesKt.TT(loginViewModelType.getSuperType()), null));
    }
}
