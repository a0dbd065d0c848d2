package app.di;

import d.a.a.b0;

import app.auth.LoginViewModelFactory;

/**
 * LoginViewModelFactory is fixed in a subclass, so it stays readable at run time despite erasure.
 */
public final class BillingViewModelType extends b0<LoginViewModelFactory> {

}
