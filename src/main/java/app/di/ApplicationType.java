/*
 * Kodein type token whose generic supertype identifies the Application binding.
 */
package app.di;

import android.app.Application;

import org.kodein.di.TypeReference;

public final class ApplicationType extends TypeReference<Application> {

}
