package app.di;

import org.kodein.di.TypeReference;

import app.apps.AppsViewModelFactory;

/**
 * Kodein type token naming the AppsViewModelFactory type for bindings and lookups.
 */
public final class AppsViewModelFactoryType extends TypeReference<AppsViewModelFactory> {

}
