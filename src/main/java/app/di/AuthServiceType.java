package app.di;

import d.a.a.b0;

import app.repository.UserRepository;

/**
 * Declaring UserRepository in a subclass keeps it readable at run time through
 * getGenericSuperclass(), despite erasure.
 */
public final class AuthServiceType extends b0<UserRepository> {

}
