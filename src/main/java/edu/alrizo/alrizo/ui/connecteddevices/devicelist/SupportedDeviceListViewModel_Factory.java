/*
 * Builds SupportedDeviceListViewModel for dependency injection from four providers: the
 * application, the identity manager, the connected-device manager and the tracking manager.
 * create() wraps the providers in a factory. get() takes one value from each provider and passes
 * them to newInstance(), which calls the constructor in the same argument order. newInstance() can
 * also be called directly when the dependencies are already at hand.
 */
package edu.alrizo.alrizo.ui.connecteddevices.devicelist;

import android.app.Application;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import edu.alrizo.alrizo.utility.authentication.IdentityManager;
import edu.alrizo.alrizo.utility.connectedDevice.ConnectedDeviceManager;
import edu.alrizo.alrizo.utility.tracking.TrackingManager;

import javax.inject.Provider;

@QualifierMetadata
@ScopeMetadata
@DaggerGenerated
public final class SupportedDeviceListViewModel_Factory implements Factory<SupportedDeviceListViewModel> {
  /**
   * Providers are stored, not resolved, so nothing is fetched until get() runs; each get() call
   * asks every provider again and returns a new view model.
   */
  public final Provider<Application> applicationProvider;

  public final Provider<IdentityManager> identityManagerProvider;

  public final Provider<ConnectedDeviceManager> connectedDeviceManagerProvider;

  public final Provider<TrackingManager> trackingManagerProvider;

  public SupportedDeviceListViewModel_Factory(Provider<Application> applicationProvider,
      Provider<IdentityManager> identityManagerProvider,
      Provider<ConnectedDeviceManager> connectedDeviceManagerProvider,
      Provider<TrackingManager> trackingManagerProvider) {
    this.applicationProvider = applicationProvider;
    this.identityManagerProvider = identityManagerProvider;
    this.connectedDeviceManagerProvider = connectedDeviceManagerProvider;
    this.trackingManagerProvider = trackingManagerProvider;
  }

  @Override
  public SupportedDeviceListViewModel get() {
    // The argument order must match the constructor's parameter order; if the constructor changes,
    // this call and newInstance must change with it.
    return newInstance(applicationProvider.get(), identityManagerProvider.get(), connectedDeviceManagerProvider.get(), trackingManagerProvider.get());
  }

  public static SupportedDeviceListViewModel_Factory create(
      Provider<Application> applicationProvider,
      Provider<IdentityManager> identityManagerProvider,
      Provider<ConnectedDeviceManager> connectedDeviceManagerProvider,
      Provider<TrackingManager> trackingManagerProvider) {
    return new SupportedDeviceListViewModel_Factory(applicationProvider, identityManagerProvider, connectedDeviceManagerProvider, trackingManagerProvider);
  }

  public static SupportedDeviceListViewModel newInstance(Application application,
      IdentityManager identityManager, ConnectedDeviceManager connectedDeviceManager,
      TrackingManager trackingManager) {
    return new SupportedDeviceListViewModel(application, identityManager, connectedDeviceManager, trackingManager);
  }
}
