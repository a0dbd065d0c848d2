/*
 * Application subclass that turns on multidex, publishes itself in a static field and builds a
 * lazily created Kodein container. The container imports the androidX module, then binds two
 * repository singletons and six view-model factory providers. getSession sets up the Session
 * library with the application context and returns its instance. The static helpers depend on the
 * constructor having run first.
 */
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
import org.kodein.di.TypesKt;
import org.kodein.di.android.x.ModuleKt;
import org.kodein.di.bindings.Provider;
import org.kodein.di.bindings.Singleton;

import app.di.ApplicationViewModelFactoryProvider;
import app.di.ApplicationViewModelFactoryType;
import app.di.AppsRepositorySingleton;
import app.di.AppsRepositoryType;
import app.di.AppsViewModelFactoryProvider;
import app.di.AppsViewModelFactoryType;
import app.di.LoginViewModelFactoryProvider;
import app.di.LoginViewModelFactoryType;
import app.di.SplashViewModelFactoryProvider;
import app.di.SplashViewModelFactoryType;
import app.di.UpdateActivityViewModelFactoryProvider;
import app.di.UpdateActivityViewModelFactoryType;
import app.di.UpdateViewModelFactoryProvider;
import app.di.UpdateViewModelFactoryType;
import app.di.UserRepositorySingleton;
import app.di.UserRepositoryType;

import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class BaseApplication extends MultiDexApplication implements KodeinAware {

    /**
     * Set in the constructor, so getAppContext and getSession can reach the application without a
     * Context argument.
     */
    public static BaseApplication instance;
    /**
     * Overwritten on every getSession call with the instance Session returns.
     */
    public static ISession session;
    /**
     * Lazy, so the module lambda runs on first use of the container, not in the constructor.
     */
    public final LazyKodein kodein;

    public BaseApplication() {
        instance = this;
        // Registers the androidX module and the app's own bindings on the container builder
        final class KodeinModules extends Lambda implements Function1 {
            /**
             * Registers the androidX module first, then the repository and view-model factory
             * bindings, in that order.
             */
            @Override
            public Object invoke(Object builderObject) {
                Kodein.MainBuilder builder = (Kodein.MainBuilder) builderObject;
                // The false argument forbids the imported module from overriding bindings.
                builder.importAll(new Kodein.Module[] {ModuleKt.androidXModule(BaseApplication.this)}, false);

                // Unlike the view-model bindings below, the repository bindings also take a scope
                // from the builder.
                builder.Bind(null, null).from(new Singleton<>(builder.getScope(), builder.getContextType(),
                        TypesKt.TT(new AppsRepositoryType().getSuperType()), null, true, AppsRepositorySingleton.INSTANCE));
                builder.Bind(null, null).from(new Singleton<>(builder.getScope(), builder.getContextType(),
                        TypesKt.TT(new UserRepositoryType().getSuperType()), null, true, UserRepositorySingleton.INSTANCE));

                // A Provider runs its creator on every retrieval, so each request gets a new
                // factory.
                builder.Bind(null, null).from(new Provider<>(builder.getContextType(),
                        TypesKt.TT(new ApplicationViewModelFactoryType().getSuperType()), ApplicationViewModelFactoryProvider.INSTANCE));
                builder.Bind(null, null).from(new Provider<>(builder.getContextType(),
                        TypesKt.TT(new AppsViewModelFactoryType().getSuperType()), AppsViewModelFactoryProvider.INSTANCE));
                builder.Bind(null, null).from(new Provider<>(builder.getContextType(),
                        TypesKt.TT(new UpdateActivityViewModelFactoryType().getSuperType()), UpdateActivityViewModelFactoryProvider.INSTANCE));
                builder.Bind(null, null).from(new Provider<>(builder.getContextType(),
                        TypesKt.TT(new SplashViewModelFactoryType().getSuperType()), SplashViewModelFactoryProvider.INSTANCE));
                builder.Bind(null, null).from(new Provider<>(builder.getContextType(),
                        TypesKt.TT(new UpdateViewModelFactoryType().getSuperType()), UpdateViewModelFactoryProvider.INSTANCE));
                builder.Bind(null, null).from(new Provider<>(builder.getContextType(),
                        TypesKt.TT(new LoginViewModelFactoryType().getSuperType()), LoginViewModelFactoryProvider.INSTANCE));
                // Kotlin function types must return a value, and Unit is the no-result value.
                return Unit.INSTANCE;
            }

            public KodeinModules() {
                // The 1 is the lambda's arity: one argument, the builder.
                super(1);
            }
        }
        // The false argument turns off silent overriding, so rebinding a type already bound is not
        // allowed here.
        kodein = Kodein.Companion.lazy(false, new KodeinModules());
    }

    @Override
    public KodeinContext<?> getKodeinContext() {
        // Uses Kodein's any-context, so retrievals through this application are not tied to a
        // specific receiver.
        return KodeinAwareKt.getAnyKodeinContext();
    }

    @Override
    public KodeinTrigger getKodeinTrigger() {
        return null;
    }

    @Override
    public Kodein getKodein() {
        return this.kodein;
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install runs as soon as the base context is attached, before other app code
        // needs classes from the secondary dex files.
        MultiDex.install(this);
    }

    public static Context getAppContext() {
        // Throws NullPointerException if no BaseApplication has been constructed yet.
        return instance.getApplicationContext();
    }

    public static ISession getSession() {
        // Session is initialized again with the application context on every call, before its
        // instance is fetched.
        Session.intialize(getAppContext());
        session = Session.getInstance();
        // Fails with NullPointerException here, rather than later at a caller, if Session produced
        // no instance.
        Objects.requireNonNull(session);
        return session;
    }
}
