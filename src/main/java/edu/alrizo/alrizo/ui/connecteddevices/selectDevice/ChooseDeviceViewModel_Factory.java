/*
 * Builds ChooseDeviceViewModel instances for Dagger from five providers. The constructor or create
 * stores the providers. Each get() asks every provider for a value and passes the five results to
 * newInstance, which calls the view model constructor directly. Argument order is the same in
 * every method and must match the view model constructor.
 */
package edu.alrizo.alrizo.ui.connecteddevices.selectDevice;

import android.app.Application;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import edu.alrizo.alrizo.utility.authentication.IdentityManager;
import edu.alrizo.alrizo.utility.connectedDevice.ConnectedDeviceManager;
import edu.alrizo.alrizo.utility.connectedDevice.BelnovelManager;
import edu.alrizo.alrizo.utility.tracking.TrackingManager;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class ChooseDeviceViewModel_Factory implements Factory<ChooseDeviceViewModel> {
  /**
   * Providers are kept instead of their values, so each get() asks them again; whether that yields
   * a shared object or a new one depends on how each binding is scoped.
   */
  public final Provider<Application> applicationProvider;

  public final Provider<IdentityManager> identityManagerProvider;

  public final Provider<TrackingManager> trackingManagerProvider;

  public final Provider<ConnectedDeviceManager> connectedDeviceManagerProvider;

  public final Provider<BelnovelManager> belnovelManagerProvider;

  public ChooseDeviceViewModel_Factory(Provider<Application> applicationProvider,
      Provider<IdentityManager> identityManagerProvider,
      Provider<TrackingManager> trackingManagerProvider,
      Provider<ConnectedDeviceManager> connectedDeviceManagerProvider,
      Provider<BelnovelManager> belnovelManagerProvider) {
    this.applicationProvider = applicationProvider;
    this.identityManagerProvider = identityManagerProvider;
    this.trackingManagerProvider = trackingManagerProvider;
    this.connectedDeviceManagerProvider = connectedDeviceManagerProvider;
    this.belnovelManagerProvider = belnovelManagerProvider;
  }

  @Override
  public ChooseDeviceViewModel get() {
    // Providers are read left to right, Application first and BelnovelManager last; a provider
    // that throws stops construction before the view model exists.
    return newInstance(applicationProvider.get(), identityManagerProvider.get(), trackingManagerProvider.get(), connectedDeviceManagerProvider.get(), belnovelManagerProvider.get());
  }

  public static ChooseDeviceViewModel_Factory create(
      Provider<Application> applicationProvider,
      Provider<IdentityManager> identityManagerProvider,
      Provider<TrackingManager> trackingManagerProvider,
      Provider<ConnectedDeviceManager> connectedDeviceManagerProvider,
      Provider<BelnovelManager> belnovelManagerProvider) {
    // Static alternative to the constructor; it stores the providers and does not call get on any
    // of them.
    return new ChooseDeviceViewModel_Factory(applicationProvider, identityManagerProvider, trackingManagerProvider, connectedDeviceManagerProvider, belnovelManagerProvider);
  }

  public static ChooseDeviceViewModel newInstance(Application application,
      IdentityManager identityManager, TrackingManager trackingManager,
      ConnectedDeviceManager connectedDeviceManager, BelnovelManager belnovelManager) {
    // Lets a caller build the view model from ready values without going through providers.
    return new ChooseDeviceViewModel(application, identityManager, trackingManager, connectedDeviceManager, belnovelManager);
  }
}
