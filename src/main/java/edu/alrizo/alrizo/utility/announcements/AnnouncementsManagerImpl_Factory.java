/*
 * Dagger factory for the announcements manager. Each get() takes one instance from each of three
 * providers (identity, tracking, resources) and hands them in that order to newInstance, which
 * calls the AnnouncementsManagerImpl constructor. The scope metadata is empty, so the binding is
 * unscoped and every get() builds a new manager.
 */
package edu.alrizo.alrizo.utility.announcements;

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
public final class AnnouncementsManagerImpl_Factory implements Factory<AnnouncementsManagerImpl> {
  /**
   * The factory keeps providers rather than instances, so the dependencies are resolved only when
   * get() runs, not when the factory is built.
   */
  public final Provider<IdentityManager> identityManagerProvider;

  public final Provider<TrackingManager> trackingManagerProvider;

  public final Provider<ResourceProvider> resourceProviderProvider;

  public AnnouncementsManagerImpl_Factory(Provider<IdentityManager> identityManagerProvider,
      Provider<TrackingManager> trackingManagerProvider,
      Provider<ResourceProvider> resourceProviderProvider) {
    this.identityManagerProvider = identityManagerProvider;
    this.trackingManagerProvider = trackingManagerProvider;
    this.resourceProviderProvider = resourceProviderProvider;
  }

  @Override
  public AnnouncementsManagerImpl get() {
    // Java evaluates the three provider calls left to right before the constructor runs, and their
    // order must match the constructor's parameter order.
    return newInstance(identityManagerProvider.get(), trackingManagerProvider.get(), resourceProviderProvider.get());
  }

  /**
   * Same result as the public constructor; the static form lets wiring code build the factory from
   * the three providers in one call.
   */
  public static AnnouncementsManagerImpl_Factory create(
      Provider<IdentityManager> identityManagerProvider,
      Provider<TrackingManager> trackingManagerProvider,
      Provider<ResourceProvider> resourceProviderProvider) {
    return new AnnouncementsManagerImpl_Factory(identityManagerProvider, trackingManagerProvider, resourceProviderProvider);
  }

  /**
   * Skips the providers entirely, so a caller with ready-made dependencies can build a manager
   * directly.
   */
  public static AnnouncementsManagerImpl newInstance(IdentityManager identityManager,
      TrackingManager trackingManager, ResourceProvider resourceProvider) {
    return new AnnouncementsManagerImpl(identityManager, trackingManager, resourceProvider);
  }
}
