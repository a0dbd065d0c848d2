package com.belromex.haloappstore.app;

import android.content.Context;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.jalvalia.android.api.ISession;
import com.jalvalia.android.api.impl.Session;

import org.kodein.di.Kodein;
import org.kodein.di.KodeinAware;
import org.kodein.di.KodeinAwareKt;
import org.kodein.di.KodeinContext;
import org.kodein.di.KodeinTrigger;
import org.kodein.di.LazyKodein;
import org.kodein.di.TypeReference;
import org.kodein.di.TypeToken;
import org.kodein.di.TypesKt;
import org.kodein.di.android.x.ModuleKt;
import org.kodein.di.bindings.Provider;
import org.kodein.di.bindings.Scope;
import org.kodein.di.bindings.Singleton;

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
public final class BaseApplication extends MultiDexApplication implements KodeinAware {

    public static BaseApplication instance;
    public static ISession session;
    public final LazyKodein kodein;

    public BaseApplication() {
        // Set before anything else, so getAppContext works once the application object exists;
        // calling it earlier throws a NullPointerException.
        instance = this;
        Kodein.Companion companion = Kodein.Companion;
        // Registers the androidX module and the app's own bindings on the container builder
        final class KodeinModules extends Lambda implements Function1 {
            /**
             * Registers the androidX module first, then the auth service, config store and
             * view-model bindings, in that order.
             */
            @Override
            public Object invoke(Object builderObject) {
                Kodein.MainBuilder builder = (Kodein.MainBuilder) builderObject;
                BaseApplication application = BaseApplication.this;
                Kodein.Module androidXModuleRef = ModuleKt.androidXModule(application);
                // The module is built around this application, so its bindings are tied to this
                // process's instance.
                builder.importAll(new Kodein.Module[] {androidXModuleRef}, false);

                Kodein.Builder.DirectBinder authServiceBinder = builder.Bind(null, null);
                AuthServiceModule authServiceFactory = AuthServiceModule.INSTANCE;
                Scope<Object> authServiceScope = builder.getScope();
                TypeToken<Object> authServiceContextType = builder.getContextType();
                TypeReference<?> authServiceRef = new AuthServiceType2();
                TypeToken<?> authServiceCreatedType = TypesKt.TT(authServiceRef.getSuperType());
                // Unlike the view-model bindings below, the auth service and config store bindings
                // also take a scope from the builder.
                authServiceBinder.from(new Singleton<>(authServiceScope, authServiceContextType, authServiceCreatedType, null, true, authServiceFactory));

                Kodein.Builder.DirectBinder configStoreBinder = builder.Bind(null, null);
                ConfigStoreModule configStoreFactory = ConfigStoreModule.INSTANCE;
                Scope<Object> configStoreScope = builder.getScope();
                TypeToken<Object> configStoreContextType = builder.getContextType();
                TypeReference<?> configStoreRef = new ConfigStoreType2();
                TypeToken<?> configStoreCreatedType = TypesKt.TT(configStoreRef.getSuperType());
                configStoreBinder.from(new Singleton<>(configStoreScope, configStoreContextType, configStoreCreatedType, null, true, configStoreFactory));

                Kodein.Builder.DirectBinder applicationBinder = builder.Bind(null, null);
                ApplicationProvider applicationFactory = ApplicationProvider.INSTANCE;
                TypeToken<Object> applicationContextType = builder.getContextType();
                TypeReference<?> applicationRef = new ApplicationViewModelType();
                TypeToken<?> applicationCreatedType = TypesKt.TT(applicationRef.getSuperType());
                applicationBinder.from(new Provider<>(applicationContextType, applicationCreatedType, applicationFactory));

                Kodein.Builder.DirectBinder loginViewModelBinder = builder.Bind(null, null);
                SessionViewModelProvider loginViewModelFactory = SessionViewModelProvider.INSTANCE;
                TypeToken<Object> loginViewModelContextType = builder.getContextType();
                TypeReference<?> loginViewModelRef = new AuthViewModelType();
                TypeToken<?> loginViewModelCreatedType = TypesKt.TT(loginViewModelRef.getSuperType());
                loginViewModelBinder.from(new Provider<>(loginViewModelContextType, loginViewModelCreatedType, loginViewModelFactory));

                Kodein.Builder.DirectBinder orderViewModelBinder = builder.Bind(null, null);
                OrderViewModelProvider orderViewModelFactory = OrderViewModelProvider.INSTANCE;
                TypeToken<Object> orderViewModelContextType = builder.getContextType();
                TypeReference<?> orderViewModelRef = new OrderViewModelType();
                TypeToken<?> orderViewModelCreatedType = TypesKt.TT(orderViewModelRef.getSuperType());
                orderViewModelBinder.from(new Provider<>(orderViewModelContextType, orderViewModelCreatedType, orderViewModelFactory));

                Kodein.Builder.DirectBinder profileViewModelBinder = builder.Bind(null, null);
                LoginViewModelProvider profileViewModelFactory = LoginViewModelProvider.INSTANCE;
                TypeToken<Object> profileViewModelContextType = builder.getContextType();
                TypeReference<?> profileViewModelRef = new ProfileViewModelType();
                TypeToken<?> profileViewModelCreatedType = TypesKt.TT(profileViewModelRef.getSuperType());
                profileViewModelBinder.from(new Provider<>(profileViewModelContextType, profileViewModelCreatedType, profileViewModelFactory));

                Kodein.Builder.DirectBinder sessionViewModelBinder = builder.Bind(null, null);
                SessionViewModelBinding sessionViewModelFactory = SessionViewModelBinding.INSTANCE;
                TypeToken<Object> sessionViewModelContextType = builder.getContextType();
                TypeReference<?> sessionViewModelRef = new SessionViewModelType();
                TypeToken<?> sessionViewModelCreatedType = TypesKt.TT(sessionViewModelRef.getSuperType());
                sessionViewModelBinder.from(new Provider<>(sessionViewModelContextType, sessionViewModelCreatedType, sessionViewModelFactory));

                Kodein.Builder.DirectBinder billingViewModelBinder = builder.Bind(null, null);
                ProfileViewModelProvider billingViewModelFactory = ProfileViewModelProvider.INSTANCE;
                TypeToken<Object> billingViewModelContextType = builder.getContextType();
                TypeReference<?> billingViewModelRef = new BillingViewModelType();
                TypeToken<?> billingViewModelCreatedType = TypesKt.TT(billingViewModelRef.getSuperType());
                billingViewModelBinder.from(new Provider<>(billingViewModelContextType, billingViewModelCreatedType, billingViewModelFactory));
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
        kodein = companion.lazy(false, init);
    }

    @Override
    public KodeinContext<?> getKodeinContext() {
        return KodeinAwareKt.getAnyKodeinContext();
    }

    @Override
    public KodeinTrigger getKodeinTrigger() {
        return null;
    }

    @Override
    public Kodein getKodein() {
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
