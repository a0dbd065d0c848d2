package app.di;

import d.a.a.b0;

import app.auth.LoginViewModelFactory;
import app.repository.UserRepository;

public final class ProfileViewModelProvider extends h.o.c.j implements h.o.b.l {

    public static final ProfileViewModelProvider INSTANCE = new ProfileViewModelProvider();

    public ProfileViewModelProvider() {
        super(1);
    }

    @Override // h.o.b.l
    public Object g(Object obj) {
        d.a.a.g_2 receiver = (d.a.a.k0.j) obj;
        h.o.c.i_2.e(receiver, "$this$provider");
        d.a.a.f_2 container = receiver.b();
        b0 loginViewModelType = new LoginViewModelType();
        h.r.g_2[] properties = d.a.a.a.a_4;
        h.o.c.i_2.f(loginViewModelType, "ref");
        // Builds a new LoginViewModelFactory per call. Whatever container.c returns must be a
        // UserRepository, or the cast throws ClassCastException.
        return new LoginViewModelFactory((UserRepository) container.c(d.a.a.a.a(loginViewModelType.a), null));
    }
}
