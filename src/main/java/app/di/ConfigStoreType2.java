package app.di;

import d.a.a.b0;

import app.repository.UserRepository;

/**
 * UserRepository is fixed in a subclass, so it stays readable at run time despite erasure.
 */
public final class ConfigStoreType2 extends b0<UserRepository> {

}
