/*
 * Builds HealthRecordSecondaryViewModel instances from six providers. The graph supplies the
 * providers through create or the constructor. Each get call reads one value from every provider
 * and passes them to newInstance, so every call yields a new view model. No scope is recorded, so
 * this factory caches nothing.
 */
package edu.alrizo.alrizo.ui.healthrecord.secondary;

import android.app.Application;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import edu.alrizo.alrizo.utility.authentication.IdentityManager;
import edu.alrizo.alrizo.utility.connectedDevice.BelnovelManager;
import edu.alrizo.alrizo.utility.navigation.MainNavigation;
import edu.alrizo.alrizo.utility.navigation.manager.NavigationManager;
import edu.alrizo.alrizo.utility.tracking.TrackingManager;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class HealthRecordSecondaryViewModel_Factory implements Factory<HealthRecordSecondaryViewModel> {
  /**
   * The providers are stored unread. None is asked for a value until get runs, so building the
   * factory builds no dependency.
   */
  public final Provider<Application> applicationProvider;

  public final Provider<IdentityManager> identityManagerProvider;

  public final Provider<MainNavigation> mainNavigationProvider;

  public final Provider<NavigationManager> navigationManagerProvider;

  public final Provider<TrackingManager> trackingManagerProvider;

  /**
   * Read last in get, after tracking, so a failure in an earlier provider means this one is never
   * asked.
   */
  public final Provider<BelnovelManager> belnovelManagerProvider;

  public HealthRecordSecondaryViewModel_Factory(Provider<Application> applicationProvider,
      Provider<IdentityManager> identityManagerProvider,
      Provider<MainNavigation> mainNavigationProvider,
      Provider<NavigationManager> navigationManagerProvider,
      Provider<TrackingManager> trackingManagerProvider,
      Provider<BelnovelManager> belnovelManagerProvider) {
    this.applicationProvider = applicationProvider;
    this.identityManagerProvider = identityManagerProvider;
    this.mainNavigationProvider = mainNavigationProvider;
    this.navigationManagerProvider = navigationManagerProvider;
    this.trackingManagerProvider = trackingManagerProvider;
    this.belnovelManagerProvider = belnovelManagerProvider;
  }

  /**
   * Each call pulls fresh values, so two calls give two distinct view models even when the
   * providers return shared dependencies.
   */
  @Override
  public HealthRecordSecondaryViewModel get() {
    // Order must match the constructor: application, identity, main navigation, navigation,
    // tracking, Belnovel.
    return newInstance(applicationProvider.get(), identityManagerProvider.get(), mainNavigationProvider.get(), navigationManagerProvider.get(), trackingManagerProvider.get(), belnovelManagerProvider.get());
  }

  /**
   * Static entry point for the graph. It only wraps the providers and does no work of its own.
   */
  public static HealthRecordSecondaryViewModel_Factory create(
      Provider<Application> applicationProvider,
      Provider<IdentityManager> identityManagerProvider,
      Provider<MainNavigation> mainNavigationProvider,
      Provider<NavigationManager> navigationManagerProvider,
      Provider<TrackingManager> trackingManagerProvider,
      Provider<BelnovelManager> belnovelManagerProvider) {
    return new HealthRecordSecondaryViewModel_Factory(applicationProvider, identityManagerProvider, mainNavigationProvider, navigationManagerProvider, trackingManagerProvider, belnovelManagerProvider);
  }

  /**
   * For callers that already hold all six dependencies. It performs no null checks of its own.
   */
  public static HealthRecordSecondaryViewModel newInstance(Application application,
      IdentityManager identityManager, MainNavigation mainNavigation,
      NavigationManager navigationManager, TrackingManager trackingManager,
      BelnovelManager belnovelManager) {
    return new HealthRecordSecondaryViewModel(application, identityManager, mainNavigation, navigationManager, trackingManager, belnovelManager);
  }
}
