/*
 * Creates FAQViewModel instances from four Dagger providers. create() only stores the providers,
 * so no dependency is resolved until get() runs. get() asks each provider for a value and hands
 * the four results, in constructor order, to newInstance(), which is the plain constructor call.
 */
package edu.alrizo.alrizo.ui.connecteddevices.faq;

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
public final class FAQViewModel_Factory implements Factory<FAQViewModel> {
  /**
   * The providers stay unresolved here and are read again on every get().
   */
  public final Provider<Application> applicationProvider;

  public final Provider<IdentityManager> identityManagerProvider;

  public final Provider<TrackingManager> trackingManagerProvider;

  public final Provider<ConnectedDeviceManager> connectedDeviceManagerProvider;

  public FAQViewModel_Factory(Provider<Application> applicationProvider,
      Provider<IdentityManager> identityManagerProvider,
      Provider<TrackingManager> trackingManagerProvider,
      Provider<ConnectedDeviceManager> connectedDeviceManagerProvider) {
    this.applicationProvider = applicationProvider;
    this.identityManagerProvider = identityManagerProvider;
    this.trackingManagerProvider = trackingManagerProvider;
    this.connectedDeviceManagerProvider = connectedDeviceManagerProvider;
  }

  @Override
  public FAQViewModel get() {
    // Each call returns a new view model. Whether the four dependencies are shared across calls is
    // decided by the providers passed in, not by this factory.
    return newInstance(applicationProvider.get(), identityManagerProvider.get(), trackingManagerProvider.get(), connectedDeviceManagerProvider.get());
  }

  public static FAQViewModel_Factory create(Provider<Application> applicationProvider,
      Provider<IdentityManager> identityManagerProvider,
      Provider<TrackingManager> trackingManagerProvider,
      Provider<ConnectedDeviceManager> connectedDeviceManagerProvider) {
    return new FAQViewModel_Factory(applicationProvider, identityManagerProvider, trackingManagerProvider, connectedDeviceManagerProvider);
  }

  /**
   * The argument order mirrors the FAQViewModel constructor, and get() depends on that order.
   */
  public static FAQViewModel newInstance(Application application,
      IdentityManager identityManager, TrackingManager trackingManager,
      ConnectedDeviceManager connectedDeviceManager) {
    return new FAQViewModel(application, identityManager, trackingManager, connectedDeviceManager);
  }
}
