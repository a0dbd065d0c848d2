package app.di;

import d.a.a.b0;

import app.update.UpdateViewModelFactory;

/**
 * UpdateViewModelFactory is fixed in a subclass, so it stays readable at run time despite erasure.
 */
public final class SessionViewModelType extends b0<UpdateViewModelFactory> {

}
