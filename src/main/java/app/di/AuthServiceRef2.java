package app.di;

import d.a.a.b0;

import app.repository.AppsRepository;

/**
 * AppsRepository is fixed in a subclass, so it stays readable at run time despite erasure.
 */
public final class AuthServiceRef2 extends b0<AppsRepository> {

}
