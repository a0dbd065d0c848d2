/*
 * Type token for AppsRepository, which two providers here use for their lookups.
 */
package app.di;

import org.kodein.di.TypeReference;

import app.repository.AppsRepository;

public final class AppsRepositoryType extends TypeReference<AppsRepository> {

}
