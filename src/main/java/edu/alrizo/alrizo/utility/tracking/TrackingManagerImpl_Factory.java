/*
 * Dagger factory that builds TrackingManagerImpl from an Application and an IdentityManager, under
 * singleton scope metadata. It uses constructor injection only, so get is a single step: resolve
 * both providers, pass them to newInstance and return the result.
 */
package edu.alrizo.alrizo.utility.tracking;

import android.app.Application;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import edu.alrizo.alrizo.utility.authentication.IdentityManager;

import javax.inject.Provider;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
        "unchecked",
        "rawtypes",
        "KotlinInternal",
        "KotlinInternalInJava"
})
public final class TrackingManagerImpl_Factory implements Factory<TrackingManagerImpl> {
  public final Provider<Application> applicationProvider;

  public final Provider<IdentityManager> identityManagerProvider;

  public TrackingManagerImpl_Factory(Provider<Application> applicationProvider,
      Provider<IdentityManager> identityManagerProvider) {
    this.applicationProvider = applicationProvider;
    this.identityManagerProvider = identityManagerProvider;
  }

  @Override
  public TrackingManagerImpl get() {
    // Providers are resolved in argument order, application first, and each get call constructs a
    // new object.
    return newInstance(applicationProvider.get(), identityManagerProvider.get());
  }

  // Wraps the two providers; nothing is resolved until get is called.
  public static TrackingManagerImpl_Factory create(Provider<Application> applicationProvider,
      Provider<IdentityManager> identityManagerProvider) {
    return new TrackingManagerImpl_Factory(applicationProvider, identityManagerProvider);
  }

  public static TrackingManagerImpl newInstance(Application application,
      IdentityManager identityManager) {
    return new TrackingManagerImpl(application, identityManager);
  }
}
