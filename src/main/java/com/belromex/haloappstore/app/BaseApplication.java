package com.belromex.haloappstore.app;

import android.content.Context;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.jalvalia.android.api.ISession;
import com.jalvalia.android.api.impl.Session;

import d.a.a.b0;
import d.a.a.d0;
import d.a.a.e_2;
import d.a.a.i_2;
import d.a.a.j0.z1.f_2;
import d.a.a.j0.z1.g_2;
import d.a.a.k0.n;
import d.a.a.k0.q;
import d.a.a.k0.x;
import d.a.a.l;
import d.a.a.p;
import d.a.a.u;
import d.a.a.w;

import app.di.ApplicationProvider;
import app.di.ApplicationViewModelType;
import app.di.AuthServiceModule;
import app.di.AuthServiceType2;
import app.di.AuthViewModelType;
import app.di.BillingViewModelType;
import app.di.ConfigStoreModule;
import app.di.ConfigStoreType2;
import app.di.LoginViewModelProvider;
import app.di.OrderViewModelProvider;
import app.di.OrderViewModelType;
import app.di.ProfileViewModelProvider;
import app.di.ProfileViewModelType;
import app.di.SessionViewModelBinding;
import app.di.SessionViewModelProvider;
import app.di.SessionViewModelType;

import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * The process-wide application: holds a static handle to itself and builds the dependency
 * container once, at construction.
 */
public final class BaseApplication extends MultiDexApplication implements l {

    public static BaseApplication instance;
    public static ISession session;
    public final w kodein;

    public BaseApplication() {
        // Set before anything else, so getAppContext works once the application object exists;
        // calling it earlier throws a NullPointerException.
        instance = this;
        int companionFlag = i_2.e;
        // Registers the androidX module and the app's own bindings on the container builder
        final class KodeinModules extends Lambda implements Function1 {
            /**
             * Registers the androidX module first, then the auth service, config store and
             * view-model bindings, in that order.
             */
            @Override
            public Object invoke(Object builderObject) {
                i_2.e_2 builder = (i_2.e_2) builderObject;
                BaseApplication application = BaseApplication.this;
                i_2.f_2 androidXModuleRef = f_2.a_4;
                // The module is built around this application, so its bindings are tied to this
                // process's instance.
                builder.c(new i_2.f_2("\u2063androidXModule", false, null, new g_2(application), 6), false);

                i_2.b.a authServiceBinder = builder.f(null, null);
                AuthServiceModule authServiceFactory = AuthServiceModule.INSTANCE;
                q authServiceScope = builder.b();
                d0 authServiceContextType = builder.a();
                b0 authServiceRef = new AuthServiceType2();
                h.r.g_2[] delegatedProperties = d.a.a.a.a_4;
                d0 authServiceCreatedType = d.a.a.a.a(authServiceRef.a);
                // Unlike the view-model bindings below, the auth service and config store bindings
                // also take a scope from the builder.
                authServiceBinder.a(new x<>(authServiceScope, authServiceContextType, authServiceCreatedType, null, true, authServiceFactory));

                i_2.b.a configStoreBinder = builder.f(null, null);
                ConfigStoreModule configStoreFactory = ConfigStoreModule.INSTANCE;
                q configStoreScope = builder.b();
                d0 configStoreContextType = builder.a();
                b0 configStoreRef = new ConfigStoreType2();
                d0 configStoreCreatedType = d.a.a.a.a(configStoreRef.a);
                configStoreBinder.a(new x<>(configStoreScope, configStoreContextType, configStoreCreatedType, null, true, configStoreFactory));

                i_2.b.a applicationBinder = builder.f(null, null);
                ApplicationProvider applicationFactory = ApplicationProvider.INSTANCE;
                d0 applicationContextType = builder.a();
                b0 applicationRef = new ApplicationViewModelType();
                d0 applicationCreatedType = d.a.a.a.a(applicationRef.a);
                applicationBinder.a(new n<>(applicationContextType, applicationCreatedType, applicationFactory));

                i_2.b.a loginViewModelBinder = builder.f(null, null);
                LoginViewModelProvider loginViewModelFactory = LoginViewModelProvider.INSTANCE;
                d0 loginViewModelContextType = builder.a();
                b0 loginViewModelRef = new AuthViewModelType();
                d0 loginViewModelCreatedType = d.a.a.a.a(loginViewModelRef.a);
                loginViewModelBinder.a(new n<>(loginViewModelContextType, loginViewModelCreatedType, loginViewModelFactory));

                i_2.b.a orderViewModelBinder = builder.f(null, null);
                OrderViewModelProvider orderViewModelFactory = OrderViewModelProvider.INSTANCE;
                d0 orderViewModelContextType = builder.a();
                b0 orderViewModelRef = new OrderViewModelType();
                d0 orderViewModelCreatedType = d.a.a.a.a(orderViewModelRef.a);
                orderViewModelBinder.a(new n<>(orderViewModelContextType, orderViewModelCreatedType, orderViewModelFactory));

                i_2.b.a profileViewModelBinder = builder.f(null, null);
                ProfileViewModelProvider profileViewModelFactory = ProfileViewModelProvider.INSTANCE;
                d0 profileViewModelContextType = builder.a();
                b0 profileViewModelRef = new ProfileViewModelType();
                d0 profileViewModelCreatedType = d.a.a.a.a(profileViewModelRef.a);
                profileViewModelBinder.a(new n<>(profileViewModelContextType, profileViewModelCreatedType, profileViewModelFactory));

                i_2.b.a sessionViewModelBinder = builder.f(null, null);
                SessionViewModelProvider sessionViewModelFactory = SessionViewModelProvider.INSTANCE;
                d0 sessionViewModelContextType = builder.a();
                b0 sessionViewModelRef = new SessionViewModelType();
                d0 sessionViewModelCreatedType = d.a.a.a.a(sessionViewModelRef.a);
                sessionViewModelBinder.a(new n<>(sessionViewModelContextType, sessionViewModelCreatedType, sessionViewModelFactory));

                i_2.b.a billingViewModelBinder = builder.f(null, null);
                SessionViewModelBinding billingViewModelFactory = SessionViewModelBinding.INSTANCE;
                d0 billingViewModelContextType = builder.a();
                b0 billingViewModelRef = new BillingViewModelType();
                d0 billingViewModelCreatedType = d.a.a.a.a(billingViewModelRef.a);
                billingViewModelBinder.a(new n<>(billingViewModelContextType, billingViewModelCreatedType, billingViewModelFactory));
                // The Kotlin function type needs a return value, so Unit stands in for none.
                return Unit.INSTANCE;
            }

            public KodeinModules() {
                super(1);
            }
        }
        KodeinModules init = new KodeinModules();
        // Built once per process in the constructor, so every binding is in place before any
        // component reads the container.
        kodein = new w(new d.a.a.j(false, init));
    }

    @Override
    public p<?> m() {
        e_2 anyContext = e_2.b;
        return e_2.a;
    }

    @Override
    public u l() {
        return null;
    }

    @Override
    public i_2 n() {
        // Returns the container built in the constructor, never a fresh one.
        return this.kodein;
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex needs the base context attached, so it runs after the super call.
        MultiDex.install(this);
    }

    public static Context getAppContext() {
        BaseApplication app = BaseApplication.instance;
        Context context = app.getApplicationContext();
        return context;
    }

    public static ISession getSession() {
        // Runs on every call, and only after that is the shared instance fetched; an absent
        // instance fails here with a NullPointerException instead of later.
        Session.intialize(getAppContext());
        session = Session.getInstance();
        Objects.requireNonNull(session);
        return session;
    }
}
