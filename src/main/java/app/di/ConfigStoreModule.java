package app.di;

import app.repository.UserRepository;

/**
 * Returns a UserRepository. The argument is used only for the cast and the check.
 */
public final class ConfigStoreModule extends h.o.c.j implements h.o.b.l {

    public static final ConfigStoreModule INSTANCE = new ConfigStoreModule();

    public ConfigStoreModule() {
        super(1);
    }

    @Override // h.o.b.l
    public Object g(Object obj) {
        h.o.c.i_2.e((d.a.a.k0.l) obj, "$this$singleton");
        // A new UserRepository is built on every call. If obj is not a d.a.a.k0.l, the cast throws
        // ClassCastException first.
        return new UserRepository();
    }
}
