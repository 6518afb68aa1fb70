/*
 * Builds AppointmentsScreenViewModel instances from six dependencies: the application and the
 * identity, navigation, tracking, appointments and alerts managers. The graph calls create once
 * with a Provider for each one. Each later get call resolves all six and hands them to
 * newInstance, which invokes the constructor. newInstance can also be called directly with ready
 * values, which skips the providers entirely.
 */
package edu.alrizo.alrizo.ui.appointments;

import android.app.Application;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import edu.alrizo.alrizo.utility.alerts.AlertsManager;
import edu.alrizo.alrizo.utility.appointments.AppointmentsManager;
import edu.alrizo.alrizo.utility.authentication.IdentityManager;
import edu.alrizo.alrizo.utility.navigation.manager.NavigationManager;
import edu.alrizo.alrizo.utility.tracking.TrackingManager;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class AppointmentsScreenViewModel_Factory implements Factory<AppointmentsScreenViewModel> {
  /**
   * Each provider field is final and set once in the constructor; the factory keeps no built
   * instances of its own.
   */
  public final Provider<Application> applicationProvider;

  public final Provider<IdentityManager> identityManagerProvider;

  public final Provider<NavigationManager> navigationManagerProvider;

  public final Provider<TrackingManager> trackingManagerProvider;

  public final Provider<AppointmentsManager> appointmentsManagerProvider;

  public final Provider<AlertsManager> alertsManagerProvider;

  public AppointmentsScreenViewModel_Factory(Provider<Application> applicationProvider,
      Provider<IdentityManager> identityManagerProvider,
      Provider<NavigationManager> navigationManagerProvider,
      Provider<TrackingManager> trackingManagerProvider,
      Provider<AppointmentsManager> appointmentsManagerProvider,
      Provider<AlertsManager> alertsManagerProvider) {
    this.applicationProvider = applicationProvider;
    this.identityManagerProvider = identityManagerProvider;
    this.navigationManagerProvider = navigationManagerProvider;
    this.trackingManagerProvider = trackingManagerProvider;
    this.appointmentsManagerProvider = appointmentsManagerProvider;
    this.alertsManagerProvider = alertsManagerProvider;
  }

  @Override
  public AppointmentsScreenViewModel get() {
    // Values are passed by position, so this argument list must match the order of newInstance and
    // the constructor. The six parameter types are all distinct, so any mismatch in order is
    // caught at compile time.
    return newInstance(applicationProvider.get(), identityManagerProvider.get(), navigationManagerProvider.get(), trackingManagerProvider.get(), appointmentsManagerProvider.get(), alertsManagerProvider.get());
  }

  /**
   * Static entry point the graph uses instead of the constructor. It adds no checks, so null
   * providers are stored as given and only fail when get dereferences them.
   */
  public static AppointmentsScreenViewModel_Factory create(
      Provider<Application> applicationProvider, Provider<IdentityManager> identityManagerProvider,
      Provider<NavigationManager> navigationManagerProvider,
      Provider<TrackingManager> trackingManagerProvider,
      Provider<AppointmentsManager> appointmentsManagerProvider,
      Provider<AlertsManager> alertsManagerProvider) {
    return new AppointmentsScreenViewModel_Factory(applicationProvider, identityManagerProvider, navigationManagerProvider, trackingManagerProvider, appointmentsManagerProvider, alertsManagerProvider);
  }

  public static AppointmentsScreenViewModel newInstance(Application application,
      IdentityManager identityManager, NavigationManager navigationManager,
      TrackingManager trackingManager, AppointmentsManager appointmentsManager,
      AlertsManager alertsManager) {
    return new AppointmentsScreenViewModel(application, identityManager, navigationManager, trackingManager, appointmentsManager, alertsManager);
  }
}
