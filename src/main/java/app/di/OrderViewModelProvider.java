package app.di;

import d.a.a.b0;

import app.repository.UserRepository;
import app.update.activity.UpdateActivityViewModelFactory;

public final class OrderViewModelProvider extends h.o.c.j implements h.o.b.l {

    public static final OrderViewModelProvider INSTANCE = new OrderViewModelProvider();

    public OrderViewModelProvider() {
        super(1);
    }

    @Override // h.o.b.l
    public Object g(Object obj) {
        d.a.a.g_2 receiver = (d.a.a.k0.j) obj;
        h.o.c.i_2.e(receiver, "$this$provider");
        d.a.a.f_2 container = receiver.b();
        b0 configStoreType = new ConfigStoreType();
        h.r.g_2[] properties = d.a.a.a.a_4;
        h.o.c.i_2.f(configStoreType, "ref");
        // Builds a new UpdateActivityViewModelFactory per call. Whatever container.c returns must
        // be a UserRepository, or the cast throws ClassCastException.
        return new UpdateActivityViewModelFactory((UserRepository) container.c(d.a.a.a.a(configStoreType.a), null));
    }
}
