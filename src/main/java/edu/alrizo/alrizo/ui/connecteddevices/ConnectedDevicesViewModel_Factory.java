/*
 * Builds ConnectedDevicesViewModel instances from five providers: the application and the
 * identity, navigation, tracking and connected device managers. The component gets a factory
 * through create, and each later get() call resolves all five providers and hands the results to
 * newInstance, which calls the view model constructor. The factory keeps no state beyond the
 * providers it was given, so one factory can serve any number of get() calls.
 */
package edu.alrizo.alrizo.ui.connecteddevices;

import android.app.Application;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import edu.alrizo.alrizo.utility.authentication.IdentityManager;
import edu.alrizo.alrizo.utility.connectedDevice.ConnectedDeviceManager;
import edu.alrizo.alrizo.utility.navigation.manager.NavigationManager;
import edu.alrizo.alrizo.utility.tracking.TrackingManager;

import javax.inject.Provider;

@QualifierMetadata
@DaggerGenerated
@ScopeMetadata
public final class ConnectedDevicesViewModel_Factory implements Factory<ConnectedDevicesViewModel> {
  /**
   * Kept for the factory's whole life and queried again on every get(); whether the same
   * Application comes back each time is up to the provider.
   */
  public final Provider<Application> applicationProvider;

  public final Provider<IdentityManager> identityManagerProvider;

  public final Provider<NavigationManager> navigationManagerProvider;

  public final Provider<TrackingManager> trackingManagerProvider;

  /**
   * This provider is resolved last in get(), after tracking, and fills the constructor's fifth
   * parameter.
   */
  public final Provider<ConnectedDeviceManager> connectedDeviceManagerProvider;

  /**
   * Providers are stored unresolved, so no dependency is created until get() runs.
   */
  public ConnectedDevicesViewModel_Factory(Provider<Application> applicationProvider,
      Provider<IdentityManager> identityManagerProvider,
      Provider<NavigationManager> navigationManagerProvider,
      Provider<TrackingManager> trackingManagerProvider,
      Provider<ConnectedDeviceManager> connectedDeviceManagerProvider) {
    this.applicationProvider = applicationProvider;
    this.identityManagerProvider = identityManagerProvider;
    this.navigationManagerProvider = navigationManagerProvider;
    this.trackingManagerProvider = trackingManagerProvider;
    this.connectedDeviceManagerProvider = connectedDeviceManagerProvider;
  }

  /**
   * Each call returns a new view model. The providers are resolved left to right, application
   * first and connected device manager last, so a provider that throws stops the later ones from
   * being queried.
   */
  @Override
  public ConnectedDevicesViewModel get() {
    return newInstance(applicationProvider.get(), identityManagerProvider.get(), navigationManagerProvider.get(), trackingManagerProvider.get(), connectedDeviceManagerProvider.get());
  }

  /**
   * Static entry used by the component; the argument order must match the constructor exactly.
   */
  public static ConnectedDevicesViewModel_Factory create(Provider<Application> applicationProvider,
      Provider<IdentityManager> identityManagerProvider,
      Provider<NavigationManager> navigationManagerProvider,
      Provider<TrackingManager> trackingManagerProvider,
      Provider<ConnectedDeviceManager> connectedDeviceManagerProvider) {
    // The five providers are passed in the same order the constructor declares them; swapping two
    // of the same type would compile but mix up dependencies.
    return new ConnectedDevicesViewModel_Factory(applicationProvider, identityManagerProvider, navigationManagerProvider, trackingManagerProvider, connectedDeviceManagerProvider);
  }

  /**
   * Direct construction path; argument order mirrors the ConnectedDevicesViewModel constructor.
   */
  public static ConnectedDevicesViewModel newInstance(Application application,
      IdentityManager identityManager, NavigationManager navigationManager,
      TrackingManager trackingManager, ConnectedDeviceManager connectedDeviceManager) {
    return new ConnectedDevicesViewModel(application, identityManager, navigationManager, trackingManager, connectedDeviceManager);
  }
}
