package app.di;

import org.kodein.di.TypeReference;

import app.auth.LoginViewModelFactory;

/**
 * Kodein type token naming the LoginViewModelFactory type for bindings and lookups.
 */
public final class LoginViewModelFactoryType extends TypeReference<LoginViewModelFactory> {

}
