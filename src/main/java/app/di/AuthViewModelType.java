package app.di;

import d.a.a.b0;

import app.apps.AppsViewModelFactory;

/**
 * AppsViewModelFactory is fixed in a subclass, so it stays readable at run time despite erasure.
 */
public final class AuthViewModelType extends b0<AppsViewModelFactory> {

}
