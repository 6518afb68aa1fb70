/*
 * Supplies PairingInstructionViewModel instances from providers of the Application,
 * IdentityManager, TrackingManager and ConnectedDeviceManager. The providers are kept as fields
 * and are only asked for values when get runs, so every get builds a new view model from whatever
 * the providers return at that time. create wraps the constructor for static use, and newInstance
 * skips the providers and takes ready instances.
 */
package edu.alrizo.alrizo.ui.connecteddevices.pair;

import android.app.Application;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import edu.alrizo.alrizo.utility.authentication.IdentityManager;
import edu.alrizo.alrizo.utility.connectedDevice.ConnectedDeviceManager;
import edu.alrizo.alrizo.utility.tracking.TrackingManager;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class PairingInstructionViewModel_Factory implements Factory<PairingInstructionViewModel> {
  /**
   * Kept as a provider rather than a value, so resolving the dependency waits until get is called.
   */
  public final Provider<Application> applicationProvider;

  public final Provider<IdentityManager> identityManagerProvider;

  public final Provider<TrackingManager> trackingManagerProvider;

  public final Provider<ConnectedDeviceManager> connectedDeviceManagerProvider;

  public PairingInstructionViewModel_Factory(Provider<Application> applicationProvider,
      Provider<IdentityManager> identityManagerProvider,
      Provider<TrackingManager> trackingManagerProvider,
      Provider<ConnectedDeviceManager> connectedDeviceManagerProvider) {
    this.applicationProvider = applicationProvider;
    this.identityManagerProvider = identityManagerProvider;
    this.trackingManagerProvider = trackingManagerProvider;
    this.connectedDeviceManagerProvider = connectedDeviceManagerProvider;
  }

  @Override
  public PairingInstructionViewModel get() {
    // Resolves the four providers in the order the constructor declares them; whether a shared or
    // a fresh object is returned depends on each provider's own binding.
    return newInstance(applicationProvider.get(), identityManagerProvider.get(), trackingManagerProvider.get(), connectedDeviceManagerProvider.get());
  }

  public static PairingInstructionViewModel_Factory create(
      Provider<Application> applicationProvider,
      Provider<IdentityManager> identityManagerProvider,
      Provider<TrackingManager> trackingManagerProvider,
      Provider<ConnectedDeviceManager> connectedDeviceManagerProvider) {
    return new PairingInstructionViewModel_Factory(applicationProvider, identityManagerProvider, trackingManagerProvider, connectedDeviceManagerProvider);
  }

  /**
   * Accepts resolved dependencies directly, which lets code that already holds them build the view
   * model without any providers.
   */
  public static PairingInstructionViewModel newInstance(Application application,
      IdentityManager identityManager, TrackingManager trackingManager,
      ConnectedDeviceManager connectedDeviceManager) {
    return new PairingInstructionViewModel(application, identityManager, trackingManager, connectedDeviceManager);
  }
}
