package app.di;

import org.kodein.di.TypeReference;

import app.update.UpdateViewModelFactory;

/**
 * Kodein type token naming the UpdateViewModelFactory type for bindings and lookups.
 */
public final class UpdateViewModelFactoryType extends TypeReference<UpdateViewModelFactory> {

}
