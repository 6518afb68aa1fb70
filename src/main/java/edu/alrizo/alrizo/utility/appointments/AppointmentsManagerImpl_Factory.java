/*
 * Dagger factory for the appointments manager, taking the same three dependencies as the
 * announcements factory: identity, tracking and resources. get() resolves each provider and passes
 * the results in that order to newInstance, which calls the AppointmentsManagerImpl constructor.
 * Empty scope metadata marks the binding unscoped, so each get() yields a fresh manager.
 */
package edu.alrizo.alrizo.utility.appointments;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import edu.alrizo.alrizo.utility.authentication.IdentityManager;
import edu.alrizo.alrizo.utility.resources.ResourceProvider;
import edu.alrizo.alrizo.utility.tracking.TrackingManager;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class AppointmentsManagerImpl_Factory implements Factory<AppointmentsManagerImpl> {
  /**
   * Stored as providers so each dependency is fetched on every get() call, letting the
   * dependency's own scope decide whether instances are shared.
   */
  public final Provider<IdentityManager> identityManagerProvider;

  public final Provider<TrackingManager> trackingManagerProvider;

  public final Provider<ResourceProvider> resourceProviderProvider;

  public AppointmentsManagerImpl_Factory(Provider<IdentityManager> identityManagerProvider,
      Provider<TrackingManager> trackingManagerProvider,
      Provider<ResourceProvider> resourceProviderProvider) {
    this.identityManagerProvider = identityManagerProvider;
    this.trackingManagerProvider = trackingManagerProvider;
    this.resourceProviderProvider = resourceProviderProvider;
  }

  @Override
  public AppointmentsManagerImpl get() {
    // Arguments are evaluated left to right before the constructor runs; their order must line up
    // with the constructor's parameters.
    return newInstance(identityManagerProvider.get(), trackingManagerProvider.get(), resourceProviderProvider.get());
  }

  /**
   * Static counterpart of the constructor, building the factory from the three providers in one
   * call.
   */
  public static AppointmentsManagerImpl_Factory create(
      Provider<IdentityManager> identityManagerProvider,
      Provider<TrackingManager> trackingManagerProvider,
      Provider<ResourceProvider> resourceProviderProvider) {
    return new AppointmentsManagerImpl_Factory(identityManagerProvider, trackingManagerProvider, resourceProviderProvider);
  }

  /**
   * Builds a manager directly from already-resolved dependencies, bypassing the providers.
   */
  public static AppointmentsManagerImpl newInstance(IdentityManager identityManager,
      TrackingManager trackingManager, ResourceProvider resourceProvider) {
    return new AppointmentsManagerImpl(identityManager, trackingManager, resourceProvider);
  }
}
