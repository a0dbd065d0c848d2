package app.di;

import d.a.a.b0;

import app.apps.AppsViewModelFactory;
import app.repository.AppsRepository;

public final class SessionViewModelProvider extends h.o.c.j implements h.o.b.l {

    public static final SessionViewModelProvider INSTANCE = new SessionViewModelProvider();

    public SessionViewModelProvider() {
        super(1);
    }

    @Override // h.o.b.l
    public Object g(Object obj) {
        d.a.a.g_2 receiver = (d.a.a.k0.j) obj;
        h.o.c.i_2.e(receiver, "$this$provider");
        d.a.a.f_2 container = receiver.b();
        b0 authServiceRef = new AuthServiceRef();
        h.r.g_2[] properties = d.a.a.a.a_4;
        h.o.c.i_2.f(authServiceRef, "ref");
        // Builds a new AppsViewModelFactory per call. Whatever container.c returns must be an
        // AppsRepository, or the cast throws ClassCastException.
        return new AppsViewModelFactory((AppsRepository) container.c(d.a.a.a.a(authServiceRef.a), null));
    }
}
