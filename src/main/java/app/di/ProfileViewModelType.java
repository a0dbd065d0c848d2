package app.di;

import d.a.a.b0;

import app.splash.SplashViewModelFactory;

/**
 * SplashViewModelFactory is fixed in a subclass, so it stays readable at run time despite erasure.
 */
public final class ProfileViewModelType extends b0<SplashViewModelFactory> {

}
