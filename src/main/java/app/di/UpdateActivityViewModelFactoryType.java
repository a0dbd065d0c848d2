package app.di;

import org.kodein.di.TypeReference;

import app.update.activity.UpdateActivityViewModelFactory;

/**
 * Kodein type token naming the UpdateActivityViewModelFactory type for bindings and lookups.
 */
public final class UpdateActivityViewModelFactoryType extends TypeReference<UpdateActivityViewModelFactory> {

}
