package app.di;

import org.kodein.di.TypeReference;

import app.splash.SplashViewModelFactory;

/**
 * Kodein type token naming the SplashViewModelFactory type for bindings and lookups.
 */
public final class SplashViewModelFactoryType extends TypeReference<SplashViewModelFactory> {

}
