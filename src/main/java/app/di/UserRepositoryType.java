/*
 * Type token for UserRepository, used by the Login, Splash and UpdateActivity providers.
 */
package app.di;

import org.kodein.di.TypeReference;

import app.repository.UserRepository;

public final class UserRepositoryType extends TypeReference<UserRepository> {

}
