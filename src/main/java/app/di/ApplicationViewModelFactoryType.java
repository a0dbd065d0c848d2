package app.di;

import org.kodein.di.TypeReference;

import app.update.ApplicationViewModelFactory;

/**
 * Kodein type token naming the ApplicationViewModelFactory type for bindings and lookups.
 */
public final class ApplicationViewModelFactoryType extends TypeReference<ApplicationViewModelFactory> {

}
