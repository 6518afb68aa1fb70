/*
 * Builds a MainNavigationSharedViewModel for the dependency graph from eight providers, one for
 * each of its constructor arguments. The component gets the factory through create, which only
 * stores the providers. Each call to get then resolves every provider and passes the results to
 * newInstance, which calls the view model's constructor. Each get resolves the providers again, so
 * whether two view models share a dependency depends on that dependency's own binding scope, not
 * on this class.
 */
package edu.alrizo.alrizo.ui.navigation;

import android.app.Application;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import edu.alrizo.alrizo.utility.alerts.AlertsManager;
import edu.alrizo.alrizo.utility.announcements.AnnouncementsManager;
import edu.alrizo.alrizo.utility.authentication.IdentityManager;
import edu.alrizo.alrizo.utility.connectedDevice.BelnovelManager;
import edu.alrizo.alrizo.utility.connectedDevice.ConnectedDeviceManager;
import edu.alrizo.alrizo.utility.resources.ResourceProvider;
import edu.alrizo.alrizo.utility.tracking.TrackingManager;

import javax.inject.Provider;

/**
 * The empty qualifier and scope metadata record that this binding has no qualifier and no scope,
 * so the component keeps no view model and every get builds a new one.
 */
@QualifierMetadata
@DaggerGenerated
@ScopeMetadata
public final class MainNavigationSharedViewModel_Factory implements Factory<MainNavigationSharedViewModel> {
  /**
   * Each provider field is public and final and is assigned only in the constructor, so a
   * factory's set of dependencies cannot change after creation.
   */
  public final Provider<Application> applicationProvider;

  public final Provider<IdentityManager> identityManagerProvider;

  public final Provider<TrackingManager> trackingManagerProvider;

  public final Provider<BelnovelManager> belnovelManagerProvider;

  public final Provider<ConnectedDeviceManager> connectedDeviceManagerProvider;

  public final Provider<AnnouncementsManager> announcementsManagerProvider;

  public final Provider<AlertsManager> alertsManagerProvider;

  public final Provider<ResourceProvider> resourceProviderProvider;

  /**
   * Providers are stored unresolved, so no dependency is created until get() runs.
   */
  public MainNavigationSharedViewModel_Factory(Provider<Application> applicationProvider,
      Provider<IdentityManager> identityManagerProvider,
      Provider<TrackingManager> trackingManagerProvider,
      Provider<BelnovelManager> belnovelManagerProvider,
      Provider<ConnectedDeviceManager> connectedDeviceManagerProvider,
      Provider<AnnouncementsManager> announcementsManagerProvider,
      Provider<AlertsManager> alertsManagerProvider,
      Provider<ResourceProvider> resourceProviderProvider) {
    this.applicationProvider = applicationProvider;
    this.identityManagerProvider = identityManagerProvider;
    this.trackingManagerProvider = trackingManagerProvider;
    this.belnovelManagerProvider = belnovelManagerProvider;
    this.connectedDeviceManagerProvider = connectedDeviceManagerProvider;
    this.announcementsManagerProvider = announcementsManagerProvider;
    this.alertsManagerProvider = alertsManagerProvider;
    this.resourceProviderProvider = resourceProviderProvider;
  }

  @Override
  public MainNavigationSharedViewModel get() {
    // Providers are resolved in constructor-argument order, from application to resource provider.
    // If any of them throws, no view model is built and the exception reaches the caller of get.
    // An unscoped dependency is created afresh for each view model returned here.
    return newInstance(applicationProvider.get(), identityManagerProvider.get(), trackingManagerProvider.get(), belnovelManagerProvider.get(), connectedDeviceManagerProvider.get(), announcementsManagerProvider.get(), alertsManagerProvider.get(), resourceProviderProvider.get());
  }

  /**
   * Static entry used by the component; the argument order must match the constructor exactly.
   */
  public static MainNavigationSharedViewModel_Factory create(Provider<Application> applicationProvider,
      Provider<IdentityManager> identityManagerProvider,
      Provider<TrackingManager> trackingManagerProvider,
      Provider<BelnovelManager> belnovelManagerProvider,
      Provider<ConnectedDeviceManager> connectedDeviceManagerProvider,
      Provider<AnnouncementsManager> announcementsManagerProvider,
      Provider<AlertsManager> alertsManagerProvider,
      Provider<ResourceProvider> resourceProviderProvider) {
    return new MainNavigationSharedViewModel_Factory(applicationProvider, identityManagerProvider, trackingManagerProvider, belnovelManagerProvider, connectedDeviceManagerProvider, announcementsManagerProvider, alertsManagerProvider, resourceProviderProvider);
  }

  /**
   * Direct construction path; argument order mirrors the MainNavigationSharedViewModel constructor.
   */
  public static MainNavigationSharedViewModel newInstance(Application application,
      IdentityManager identityManager, TrackingManager trackingManager,
      BelnovelManager belnovelManager, ConnectedDeviceManager connectedDeviceManager,
      AnnouncementsManager announcementsManager, AlertsManager alertsManager,
      ResourceProvider resourceProvider) {
    return new MainNavigationSharedViewModel(application, identityManager, trackingManager, belnovelManager, connectedDeviceManager, announcementsManager, alertsManager, resourceProvider);
  }
}
