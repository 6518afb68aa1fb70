/*
 * Builds AppointmentsHelper objects for Dagger from two providers, one for the appointments
 * manager and one for helper params. The constructor or create stores the providers. Each get call
 * then asks both providers for a value and hands them to newInstance, which calls the
 * AppointmentsHelper constructor directly.
 */
package edu.alrizo.alrizo.ui.home.appointments;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import edu.alrizo.alrizo.ui.home.HelperParams;
import edu.alrizo.alrizo.utility.appointments.AppointmentsManager;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class AppointmentsHelper_Factory implements Factory<AppointmentsHelper> {
  public final Provider<AppointmentsManager> appointmentsManagerProvider;

  public final Provider<HelperParams> helperParamsProvider;

  public AppointmentsHelper_Factory(Provider<AppointmentsManager> appointmentsManagerProvider,
      Provider<HelperParams> helperParamsProvider) {
    this.appointmentsManagerProvider = appointmentsManagerProvider;
    this.helperParamsProvider = helperParamsProvider;
  }

  @Override
  public AppointmentsHelper get() {
    // The manager provider is read before the params provider, and nothing is cached here, so each
    // call builds a new helper.
    return newInstance(appointmentsManagerProvider.get(), helperParamsProvider.get());
  }

  public static AppointmentsHelper_Factory create(
      Provider<AppointmentsManager> appointmentsManagerProvider,
      Provider<HelperParams> helperParamsProvider) {
    return new AppointmentsHelper_Factory(appointmentsManagerProvider, helperParamsProvider);
  }

  public static AppointmentsHelper newInstance(AppointmentsManager appointmentsManager,
      HelperParams helperParams) {
    return new AppointmentsHelper(appointmentsManager, helperParams);
  }
}
