/*
 * Builds ReadingInstructionViewModel instances for injection. It pulls the application, identity,
 * Belnovel, connected-device and tracking dependencies from providers and passes them to the
 * constructor. create() wraps the providers without resolving them, and get() resolves all five on
 * every call and hands them to newInstance(). newInstance() can also be called directly with
 * objects that are already built.
 */
package edu.alrizo.alrizo.ui.connecteddevices.read;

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
public final class ReadingInstructionViewModel_Factory implements Factory<ReadingInstructionViewModel> {
   /**
    * The factory keeps providers rather than values, so each get() asks them again. Whether that
    * returns a shared or a fresh object depends on the scope of each binding.
    */
   public final Provider<Application> applicationProvider;
   public final Provider<IdentityManager> identityManagerProvider;
   public final Provider<BelnovelManager> belnovelManagerProvider;
   public final Provider<ConnectedDeviceManager> connectedDeviceManagerProvider;
   public final Provider<TrackingManager> trackingManagerProvider;

   @Override
   public ReadingInstructionViewModel get() {
      // Dependencies are fetched in constructor parameter order. Any change to the view model's
      // constructor must be matched here and in the newInstance argument list.
      Application application = this.applicationProvider.get();
      IdentityManager identityManager = this.identityManagerProvider.get();
      BelnovelManager belnovelManager = this.belnovelManagerProvider.get();
      ConnectedDeviceManager connectedDeviceManager = this.connectedDeviceManagerProvider.get();
      TrackingManager trackingManager = this.trackingManagerProvider.get();
      return newInstance(application, identityManager, belnovelManager, connectedDeviceManager, trackingManager);
   }

   public ReadingInstructionViewModel_Factory(Provider<Application> applicationProvider, Provider<IdentityManager> identityManagerProvider, Provider<BelnovelManager> belnovelManagerProvider, Provider<ConnectedDeviceManager> connectedDeviceManagerProvider, Provider<TrackingManager> trackingManagerProvider) {
      this.applicationProvider = applicationProvider;
      this.identityManagerProvider = identityManagerProvider;
      this.belnovelManagerProvider = belnovelManagerProvider;
      this.connectedDeviceManagerProvider = connectedDeviceManagerProvider;
      this.trackingManagerProvider = trackingManagerProvider;
   }

   /**
    * Same as calling the constructor; no provider is touched until get() runs.
    */
   public static ReadingInstructionViewModel_Factory create(Provider<Application> applicationProvider, Provider<IdentityManager> identityManagerProvider, Provider<BelnovelManager> belnovelManagerProvider, Provider<ConnectedDeviceManager> connectedDeviceManagerProvider, Provider<TrackingManager> trackingManagerProvider) {
      return new ReadingInstructionViewModel_Factory(applicationProvider, identityManagerProvider, belnovelManagerProvider, connectedDeviceManagerProvider, trackingManagerProvider);
   }

   /**
    * Takes objects that are already resolved, so a view model can be built without going through
    * providers.
    */
   public static ReadingInstructionViewModel newInstance(Application application, IdentityManager identityManager, BelnovelManager belnovelManager, ConnectedDeviceManager connectedDeviceManager, TrackingManager trackingManager) {
      return new ReadingInstructionViewModel(application, identityManager, belnovelManager, connectedDeviceManager, trackingManager);
   }
}
