package app.di;

import app.repository.AppsRepository;

/**
 * Returns an AppsRepository despite the class name. The method g below ignores its argument apart
 * from the cast and check.
 */
public final class AuthServiceModule extends h.o.c.j implements h.o.b.l {

    public static final AuthServiceModule INSTANCE = new AuthServiceModule();

    public AuthServiceModule() {
        super(1);
    }

    @Override // h.o.b.l
    public Object g(Object obj) {
        h.o.c.i_2.e((d.a.a.k0.l) obj, "$this$singleton");
        // A new AppsRepository is built on every call. If obj is not a d.a.a.k0.l, the cast throws
        // ClassCastException first.
        return new AppsRepository();
    }
}
