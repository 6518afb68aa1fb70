/*
 * Supplies LogoutHelperImpl objects to Dagger from seven providers, one for each manager the
 * helper depends on: navigation, identity, announcements, alerts, appointments, home data and
 * connected devices. create wraps the providers in a factory, get resolves all seven and passes
 * them to newInstance, and newInstance calls the constructor directly. No result is cached here,
 * so each get call builds a new helper with whatever instances the providers hand back.
 */
package edu.alrizo.alrizo.utility.logoutHelper;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import edu.alrizo.alrizo.utility.alerts.AlertsManager;
import edu.alrizo.alrizo.utility.announcements.AnnouncementsManager;
import edu.alrizo.alrizo.utility.appointments.AppointmentsManager;
import edu.alrizo.alrizo.utility.authentication.IdentityManager;
import edu.alrizo.alrizo.utility.connectedDevice.ConnectedDeviceManager;
import edu.alrizo.alrizo.utility.home.HomeDataManager;
import edu.alrizo.alrizo.utility.navigation.manager.NavigationManager;

import javax.inject.Provider;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class LogoutHelperImpl_Factory implements Factory<LogoutHelperImpl> {
  // Providers are stored, not their values, so each dependency is resolved at every get call
  // rather than when the factory is built.
  public final Provider<NavigationManager> navigationManagerProvider;

  public final Provider<IdentityManager> identityManagerProvider;

  public final Provider<AnnouncementsManager> announcementsManagerProvider;

  public final Provider<AlertsManager> alertsManagerProvider;

  public final Provider<AppointmentsManager> appointmentsManagerProvider;

  public final Provider<HomeDataManager> homeDataManagerProvider;

  public final Provider<ConnectedDeviceManager> connectedDeviceManagerProvider;

  // The constructor, create and newInstance all take the dependencies in the same order as the
  // LogoutHelperImpl constructor; keep that order in all three places when adding or removing a
  // dependency.
  public LogoutHelperImpl_Factory(Provider<NavigationManager> navigationManagerProvider,
      Provider<IdentityManager> identityManagerProvider,
      Provider<AnnouncementsManager> announcementsManagerProvider,
      Provider<AlertsManager> alertsManagerProvider,
      Provider<AppointmentsManager> appointmentsManagerProvider,
      Provider<HomeDataManager> homeDataManagerProvider,
      Provider<ConnectedDeviceManager> connectedDeviceManagerProvider) {
    this.navigationManagerProvider = navigationManagerProvider;
    this.identityManagerProvider = identityManagerProvider;
    this.announcementsManagerProvider = announcementsManagerProvider;
    this.alertsManagerProvider = alertsManagerProvider;
    this.appointmentsManagerProvider = appointmentsManagerProvider;
    this.homeDataManagerProvider = homeDataManagerProvider;
    this.connectedDeviceManagerProvider = connectedDeviceManagerProvider;
  }

  @Override
  public LogoutHelperImpl get() {
    // Java evaluates the seven get calls left to right, navigation first and connected devices
    // last, so a provider that throws stops the later ones from being queried.
    return newInstance(navigationManagerProvider.get(), identityManagerProvider.get(), announcementsManagerProvider.get(), alertsManagerProvider.get(), appointmentsManagerProvider.get(), homeDataManagerProvider.get(), connectedDeviceManagerProvider.get());
  }

  public static LogoutHelperImpl_Factory create(
      Provider<NavigationManager> navigationManagerProvider,
      Provider<IdentityManager> identityManagerProvider,
      Provider<AnnouncementsManager> announcementsManagerProvider,
      Provider<AlertsManager> alertsManagerProvider,
      Provider<AppointmentsManager> appointmentsManagerProvider,
      Provider<HomeDataManager> homeDataManagerProvider,
      Provider<ConnectedDeviceManager> connectedDeviceManagerProvider) {
    return new LogoutHelperImpl_Factory(navigationManagerProvider, identityManagerProvider, announcementsManagerProvider, alertsManagerProvider, appointmentsManagerProvider, homeDataManagerProvider, connectedDeviceManagerProvider);
  }

  // Can be called without the factory to build a helper from ready-made managers.
  public static LogoutHelperImpl newInstance(NavigationManager navigationManager,
      IdentityManager identityManager, AnnouncementsManager announcementsManager,
      AlertsManager alertsManager, AppointmentsManager appointmentsManager,
      HomeDataManager homeDataManager, ConnectedDeviceManager connectedDeviceManager) {
    return new LogoutHelperImpl(navigationManager, identityManager, announcementsManager, alertsManager, appointmentsManager, homeDataManager, connectedDeviceManager);
  }
}
