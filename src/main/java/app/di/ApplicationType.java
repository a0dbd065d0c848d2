package app.di;

import android.app.Application;

import d.a.a.b0;

/**
 * Application is fixed in a subclass, so it stays readable at run time despite erasure.
 */
public final class ApplicationType extends b0<Application> {

}
