package app.di;

import d.a.a.b0;

import app.update.ApplicationViewModelFactory;

/**
 * ApplicationViewModelFactory is fixed in a subclass, so it stays readable at run time despite
 * erasure.
 */
public final class ApplicationViewModelType extends b0<ApplicationViewModelFactory> {

}
