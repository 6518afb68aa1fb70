/*
 * Supplies HomeDataManagerImpl objects to Dagger from an identity provider and a tracking
 * provider. create wraps the two providers. get resolves both and passes them to newInstance,
 * which calls the constructor, so every get makes a new manager.
 */
package edu.alrizo.alrizo.utility.home;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import edu.alrizo.alrizo.utility.authentication.IdentityManager;
import edu.alrizo.alrizo.utility.tracking.TrackingManager;

import javax.inject.Provider;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class HomeDataManagerImpl_Factory implements Factory<HomeDataManagerImpl> {
  public final Provider<IdentityManager> identityManagerProvider;

  public final Provider<TrackingManager> trackingManagerProvider;

  public HomeDataManagerImpl_Factory(Provider<IdentityManager> identityManagerProvider,
      Provider<TrackingManager> trackingManagerProvider) {
    this.identityManagerProvider = identityManagerProvider;
    this.trackingManagerProvider = trackingManagerProvider;
  }

  @Override
  public HomeDataManagerImpl get() {
    // Arguments are evaluated left to right, so the identity provider is queried before the
    // tracking provider; the argument order matches the constructor's parameter list.
    return newInstance(identityManagerProvider.get(), trackingManagerProvider.get());
  }

  public static HomeDataManagerImpl_Factory create(
      Provider<IdentityManager> identityManagerProvider,
      Provider<TrackingManager> trackingManagerProvider) {
    return new HomeDataManagerImpl_Factory(identityManagerProvider, trackingManagerProvider);
  }

  public static HomeDataManagerImpl newInstance(IdentityManager identityManager,
      TrackingManager trackingManager) {
    return new HomeDataManagerImpl(identityManager, trackingManager);
  }
}
