package app.di;

import d.a.a.b0;

import app.update.activity.UpdateActivityViewModelFactory;

/**
 * UpdateActivityViewModelFactory is fixed in a subclass, so it stays readable at run time despite
 * erasure.
 */
public final class OrderViewModelType extends b0<UpdateActivityViewModelFactory> {

}
