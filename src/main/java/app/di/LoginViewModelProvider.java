package app.di;

import d.a.a.b0;

import app.repository.UserRepository;
import app.splash.SplashViewModelFactory;

public final class LoginViewModelProvider extends h.o.c.j implements h.o.b.l {

    public static final LoginViewModelProvider INSTANCE = new LoginViewModelProvider();

    public LoginViewModelProvider() {
        super(1);
    }

    @Override // h.o.b.l
    public Object g(Object obj) {
        // obj must be a d.a.a.k0.j, or this cast throws ClassCastException.
        d.a.a.g_2 receiver = (d.a.a.k0.j) obj;
        h.o.c.i_2.e(receiver, "$this$provider");
        d.a.a.f_2 container = receiver.b();
        b0 authServiceType = new AuthServiceType();
        h.r.g_2[] properties = d.a.a.a.a_4;
        h.o.c.i_2.f(authServiceType, "ref");
        // Builds a new SplashViewModelFactory per call. Whatever container.c returns must be a
        // UserRepository, or the cast throws ClassCastException.
        return new SplashViewModelFactory((UserRepository) container.c(d.a.a.a.a(authServiceType.a), null));
    }
}
