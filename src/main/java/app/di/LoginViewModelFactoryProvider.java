/*
 * Kodein provider lambda that wraps the container's UserRepository in a LoginViewModelFactory.
 * invoke casts its argument to NoArgBindingKodein, null-checks it and takes its DKodein. It then
 * requests the instance under the UserRepository type token, with no tag. The stateless INSTANCE
 * can serve every call.
 */
package app.di;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import org.kodein.di.DKodein;
import org.kodein.di.TypesKt;
import org.kodein.di.bindings.NoArgBindingKodein;

import app.auth.LoginViewModelFactory;
import app.repository.UserRepository;

public final class LoginViewModelFactoryProvider extends Lambda<Object> implements Function1<Object, Object> {

    public static final LoginViewModelFactoryProvider INSTANCE = new LoginViewModelFactoryProvider();

    public LoginViewModelFactoryProvider() {
        // Arity 1: the binding receiver is the only argument to invoke.
        super(1);
    }

    @Override
    public Object invoke(Object obj) {
        NoArgBindingKodein<?> receiver = (NoArgBindingKodein<?>) obj;
        Intrinsics.checkNotNullParameter(receiver, "$this$provider");
        DKodein container = receiver.getDkodein();
        // Builds a new LoginViewModelFactory per call. Whatever container.Instance returns must be a
        // UserRepository, or the cast throws ClassCastException.
        return new LoginViewModelFactory((UserRepository) container.Instance(TypesKt.TT(new UserRepositoryType().getSuperType()), null));
    }
}
