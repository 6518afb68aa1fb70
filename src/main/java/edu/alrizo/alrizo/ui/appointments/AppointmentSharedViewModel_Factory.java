/*
 * Builds AppointmentSharedViewModel instances for the dependency graph. The graph passes one
 * Provider per constructor argument to create. Each get call then pulls a fresh value from both
 * providers and passes them to newInstance, which calls the constructor directly.
 */
package edu.alrizo.alrizo.ui.appointments;

import android.app.Application;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import edu.alrizo.alrizo.utility.authentication.IdentityManager;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class AppointmentSharedViewModel_Factory implements Factory<AppointmentSharedViewModel> {
  public final Provider<Application> applicationProvider;

  public final Provider<IdentityManager> identityManagerProvider;

  public AppointmentSharedViewModel_Factory(Provider<Application> applicationProvider,
      Provider<IdentityManager> identityManagerProvider) {
    this.applicationProvider = applicationProvider;
    this.identityManagerProvider = identityManagerProvider;
  }

  @Override
  public AppointmentSharedViewModel get() {
    // Arguments are fetched in constructor order, application first. Two get calls ask each
    // provider twice, so whether the dependencies are shared depends on how those providers are
    // scoped.
    return newInstance(applicationProvider.get(), identityManagerProvider.get());
  }

  public static AppointmentSharedViewModel_Factory create(
      Provider<Application> applicationProvider,
      Provider<IdentityManager> identityManagerProvider) {
    return new AppointmentSharedViewModel_Factory(applicationProvider, identityManagerProvider);
  }

  public static AppointmentSharedViewModel newInstance(Application application,
      IdentityManager identityManager) {
    return new AppointmentSharedViewModel(application, identityManager);
  }
}
