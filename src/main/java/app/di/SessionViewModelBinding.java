package app.di;

import d.a.a.b0;

import app.repository.AppsRepository;
import app.update.UpdateViewModelFactory;

public final class SessionViewModelBinding extends h.o.c.j implements h.o.b.l {

    public static final SessionViewModelBinding INSTANCE = new SessionViewModelBinding();

    public SessionViewModelBinding() {
        super(1);
    }

    @Override // h.o.b.l
    public Object g(Object obj) {
        d.a.a.g_2 receiver = (d.a.a.k0.j) obj;
        h.o.c.i_2.e(receiver, "$this$provider");
        d.a.a.f_2 container = receiver.b();
        b0 authServiceRef2 = new AuthServiceRef2();
        h.r.g_2[] properties = d.a.a.a.a_4;
        h.o.c.i_2.f(authServiceRef2, "ref");
        // Builds a new UpdateViewModelFactory per call. Whatever container.c returns must be an
        // AppsRepository, or the cast throws ClassCastException.
        return new UpdateViewModelFactory((AppsRepository) container.c(d.a.a.a.a(authServiceRef2.a), null));
    }
}
