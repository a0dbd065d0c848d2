package app.di;

import android.app.Application;

import d.a.a.b0;

import app.update.ApplicationViewModelFactory;

public final class ApplicationProvider extends h.o.c.j implements h.o.b.l {

    public static final ApplicationProvider INSTANCE = new ApplicationProvider();

    public ApplicationProvider() {
        super(1);
    }

    @Override // h.o.b.l
    public Object g(Object obj) {
        d.a.a.g_2 receiver = (d.a.a.k0.j) obj;
        h.o.c.i_2.e(receiver, "$this$provider");
        d.a.a.f_2 container = receiver.b();
        b0 applicationType = new ApplicationType();
        h.r.g_2[] properties = d.a.a.a.a_4;
        h.o.c.i_2.f(applicationType, "ref");
        // Builds a new ApplicationViewModelFactory per call. Whatever container.c returns must be
        // an Application, or the cast throws ClassCastException.
        return new ApplicationViewModelFactory((Application) container.c(d.a.a.a.a(applicationType.a), null));
    }
}
