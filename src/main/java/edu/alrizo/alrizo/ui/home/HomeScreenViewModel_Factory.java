/*
 * Supplies HomeScreenViewModel objects to Dagger from ten providers covering the application,
 * identity, tracking, home data, appointments, navigation, resources, announcements, alerts and
 * the connected-device manager. create() or the constructor captures the providers; get() then
 * resolves each one in constructor order and calls newInstance, which calls the view model
 * constructor. Nothing is cached here, so each get() produces a fresh view model, and any sharing
 * of the dependencies comes from the providers' own scoping.
 */
package edu.alrizo.alrizo.ui.home;

import android.app.Application;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import edu.alrizo.alrizo.utility.alerts.AlertsManager;
import edu.alrizo.alrizo.utility.announcements.AnnouncementsManager;
import edu.alrizo.alrizo.utility.appointments.AppointmentsManager;
import edu.alrizo.alrizo.utility.authentication.IdentityManager;
import edu.alrizo.alrizo.utility.connectedDevice.BelnovelManager;
import edu.alrizo.alrizo.utility.home.HomeDataManager;
import edu.alrizo.alrizo.utility.navigation.manager.NavigationManager;
import edu.alrizo.alrizo.utility.resources.ResourceProvider;
import edu.alrizo.alrizo.utility.tracking.TrackingManager;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class HomeScreenViewModel_Factory implements Factory<HomeScreenViewModel> {
  /**
   * Providers are held rather than values so dependencies are only resolved when get() runs, not
   * when the factory is built.
   */
  public final Provider<Application> applicationProvider;

  public final Provider<IdentityManager> identityManagerProvider;

  public final Provider<TrackingManager> trackingManagerProvider;

  public final Provider<HomeDataManager> homeDataManagerProvider;

  public final Provider<AppointmentsManager> appointmentsManagerProvider;

  public final Provider<NavigationManager> navigationManagerProvider;

  public final Provider<ResourceProvider> resourceProviderProvider;

  public final Provider<AnnouncementsManager> announcementsManagerProvider;

  public final Provider<AlertsManager> alertsManagerProvider;

  public final Provider<BelnovelManager> belnovelManagerProvider;

  @Override
  public HomeScreenViewModel get() {
    // Each provider is queried once per call, in constructor order; because all ten parameter
    // types differ, a reordering would be caught at compile time instead of silently passing the
    // wrong object.
    return newInstance(applicationProvider.get(), identityManagerProvider.get(), trackingManagerProvider.get(), homeDataManagerProvider.get(), appointmentsManagerProvider.get(), navigationManagerProvider.get(), resourceProviderProvider.get(), announcementsManagerProvider.get(), alertsManagerProvider.get(), belnovelManagerProvider.get());
  }

  /**
   * Only stores the providers without calling them; a null provider is not rejected here and would
   * only fail with NullPointerException once get() dereferences it.
   */
  public HomeScreenViewModel_Factory(Provider<Application> applicationProvider,
      Provider<IdentityManager> identityManagerProvider,
      Provider<TrackingManager> trackingManagerProvider,
      Provider<HomeDataManager> homeDataManagerProvider,
      Provider<AppointmentsManager> appointmentsManagerProvider,
      Provider<NavigationManager> navigationManagerProvider,
      Provider<ResourceProvider> resourceProviderProvider,
      Provider<AnnouncementsManager> announcementsManagerProvider,
      Provider<AlertsManager> alertsManagerProvider,
      Provider<BelnovelManager> belnovelManagerProvider) {
    this.applicationProvider = applicationProvider;
    this.identityManagerProvider = identityManagerProvider;
    this.trackingManagerProvider = trackingManagerProvider;
    this.homeDataManagerProvider = homeDataManagerProvider;
    this.appointmentsManagerProvider = appointmentsManagerProvider;
    this.navigationManagerProvider = navigationManagerProvider;
    this.resourceProviderProvider = resourceProviderProvider;
    this.announcementsManagerProvider = announcementsManagerProvider;
    this.alertsManagerProvider = alertsManagerProvider;
    this.belnovelManagerProvider = belnovelManagerProvider;
  }

  /**
   * Returns a new factory on every call; unlike the key-set factory, no instance is shared.
   */
  public static HomeScreenViewModel_Factory create(Provider<Application> applicationProvider,
      Provider<IdentityManager> identityManagerProvider,
      Provider<TrackingManager> trackingManagerProvider,
      Provider<HomeDataManager> homeDataManagerProvider,
      Provider<AppointmentsManager> appointmentsManagerProvider,
      Provider<NavigationManager> navigationManagerProvider,
      Provider<ResourceProvider> resourceProviderProvider,
      Provider<AnnouncementsManager> announcementsManagerProvider,
      Provider<AlertsManager> alertsManagerProvider,
      Provider<BelnovelManager> belnovelManagerProvider) {
    return new HomeScreenViewModel_Factory(applicationProvider, identityManagerProvider, trackingManagerProvider, homeDataManagerProvider, appointmentsManagerProvider, navigationManagerProvider, resourceProviderProvider, announcementsManagerProvider, alertsManagerProvider, belnovelManagerProvider);
  }

  /**
   * Builds a view model directly from already resolved values, for callers that hold every
   * dependency; get() routes through it so both paths construct the object the same way.
   */
  public static HomeScreenViewModel newInstance(Application application,
      IdentityManager identityManager, TrackingManager trackingManager,
      HomeDataManager homeDataManager, AppointmentsManager appointmentsManager,
      NavigationManager navigationManager, ResourceProvider resourceProvider,
      AnnouncementsManager announcementsManager, AlertsManager alertsManager,
      BelnovelManager belnovelManager) {
    return new HomeScreenViewModel(application, identityManager, trackingManager, homeDataManager, appointmentsManager, navigationManager, resourceProvider, announcementsManager, alertsManager, belnovelManager);
  }
}
