/*
 * Builds SwitchAccountViewModel instances from four providers: the application and the identity,
 * navigation and tracking managers. The component gets a factory through create, and each later
 * get() call resolves all four providers and passes the results to newInstance, which calls the
 * view model constructor. The factory keeps no state beyond the providers it was given, so one
 * factory can serve any number of get() calls.
 */
package edu.alrizo.alrizo.ui.account.switchAccount;

import android.app.Application;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import edu.alrizo.alrizo.utility.authentication.IdentityManager;
import edu.alrizo.alrizo.utility.navigation.manager.NavigationManager;
import edu.alrizo.alrizo.utility.tracking.TrackingManager;

import javax.inject.Provider;

@QualifierMetadata
@DaggerGenerated
@ScopeMetadata
public final class SwitchAccountViewModel_Factory implements Factory<SwitchAccountViewModel> {
  /**
   * Kept for the factory's whole life and queried again on every get(); whether the same
   * Application comes back each time is up to the provider.
   */
  public final Provider<Application> applicationProvider;

  public final Provider<IdentityManager> identityManagerProvider;

  public final Provider<NavigationManager> navigationManagerProvider;

  public final Provider<TrackingManager> trackingManagerProvider;

  /**
   * Providers are stored unresolved, so no dependency is created until get() runs.
   */
  public SwitchAccountViewModel_Factory(Provider<Application> applicationProvider,
      Provider<IdentityManager> identityManagerProvider,
      Provider<NavigationManager> navigationManagerProvider,
      Provider<TrackingManager> trackingManagerProvider) {
    this.applicationProvider = applicationProvider;
    this.identityManagerProvider = identityManagerProvider;
    this.navigationManagerProvider = navigationManagerProvider;
    this.trackingManagerProvider = trackingManagerProvider;
  }

  /**
   * Each call returns a new view model. The providers are resolved left to right, application
   * first and tracking last, so a provider that throws stops the later ones from being queried.
   */
  @Override
  public SwitchAccountViewModel get() {
    return newInstance(applicationProvider.get(), identityManagerProvider.get(), navigationManagerProvider.get(), trackingManagerProvider.get());
  }

  /**
   * Static entry used by the component; the argument order must match the constructor exactly.
   */
  public static SwitchAccountViewModel_Factory create(Provider<Application> applicationProvider,
      Provider<IdentityManager> identityManagerProvider,
      Provider<NavigationManager> navigationManagerProvider,
      Provider<TrackingManager> trackingManagerProvider) {
    return new SwitchAccountViewModel_Factory(applicationProvider, identityManagerProvider, navigationManagerProvider, trackingManagerProvider);
  }

  /**
   * Direct construction path; argument order mirrors the SwitchAccountViewModel constructor.
   */
  public static SwitchAccountViewModel newInstance(Application application,
      IdentityManager identityManager, NavigationManager navigationManager,
      TrackingManager trackingManager) {
    return new SwitchAccountViewModel(application, identityManager, navigationManager, trackingManager);
  }
}
