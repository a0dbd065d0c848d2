package app.di;

import org.kodein.di.TypeReference;

import app.repository.UserRepository;

/**
 * UserRepository is fixed in a subclass, so it stays readable at run time despite erasure.
 */
public final class ConfigStoreType2 extends TypeReference<UserRepository> {

}
