/*
 * Builds HealthRecordScreenViewModel instances for the dependency graph from four providers. The
 * graph supplies the providers through create or the constructor. Each get call pulls one value
 * from every provider in constructor order and hands them to newInstance. No scope is recorded, so
 * this factory caches nothing. Whether a dependency is fresh or shared is decided by the provider
 * that supplied it.
 */
package edu.alrizo.alrizo.ui.healthrecord;

import android.app.Application;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import edu.alrizo.alrizo.utility.authentication.IdentityManager;
import edu.alrizo.alrizo.utility.navigation.manager.NavigationManager;
import edu.alrizo.alrizo.utility.tracking.TrackingManager;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class HealthRecordScreenViewModel_Factory implements Factory<HealthRecordScreenViewModel> {
  public final Provider<Application> applicationProvider;

  public final Provider<IdentityManager> identityManagerProvider;

  public final Provider<NavigationManager> navigationManagerProvider;

  public final Provider<TrackingManager> trackingManagerProvider;

  public HealthRecordScreenViewModel_Factory(Provider<Application> applicationProvider,
      Provider<IdentityManager> identityManagerProvider,
      Provider<NavigationManager> navigationManagerProvider,
      Provider<TrackingManager> trackingManagerProvider) {
    this.applicationProvider = applicationProvider;
    this.identityManagerProvider = identityManagerProvider;
    this.navigationManagerProvider = navigationManagerProvider;
    this.trackingManagerProvider = trackingManagerProvider;
  }

  @Override
  public HealthRecordScreenViewModel get() {
    // A new view model is built on every call. The providers are read here and not in the
    // constructor, so no dependency is resolved until a view model is actually requested.
    return newInstance(applicationProvider.get(), identityManagerProvider.get(), navigationManagerProvider.get(), trackingManagerProvider.get());
  }

  public static HealthRecordScreenViewModel_Factory create(
      Provider<Application> applicationProvider,
      Provider<IdentityManager> identityManagerProvider,
      Provider<NavigationManager> navigationManagerProvider,
      Provider<TrackingManager> trackingManagerProvider) {
    return new HealthRecordScreenViewModel_Factory(applicationProvider, identityManagerProvider, navigationManagerProvider, trackingManagerProvider);
  }

  /**
   * Lets a caller that already holds the four dependencies build the view model directly, without
   * going through providers.
   */
  public static HealthRecordScreenViewModel newInstance(Application application,
      IdentityManager identityManager, NavigationManager navigationManager,
      TrackingManager trackingManager) {
    return new HealthRecordScreenViewModel(application, identityManager, navigationManager, trackingManager);
  }
}
