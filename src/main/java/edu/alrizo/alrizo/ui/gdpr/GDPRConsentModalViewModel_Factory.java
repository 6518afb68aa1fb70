/*
 * Builds GDPRConsentModalViewModel instances for Dagger from three providers: the Application, an
 * IdentityManager and a TrackingManager. create wraps the providers into a factory. get asks each
 * provider for a value and passes the values to newInstance, which calls the view-model
 * constructor directly. newInstance can also be called on its own when the dependencies are
 * already at hand.
 */
package edu.alrizo.alrizo.ui.gdpr;

import android.app.Application;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import edu.alrizo.alrizo.utility.authentication.IdentityManager;
import edu.alrizo.alrizo.utility.tracking.TrackingManager;

import javax.inject.Provider;

/**
 * A {@link dagger.internal.Factory} for creating {@link GDPRConsentModalViewModel} instances.
 */
@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class GDPRConsentModalViewModel_Factory implements Factory<GDPRConsentModalViewModel> {
  /**
   * The dependencies are kept as providers rather than values, so nothing is resolved until get is
   * called.
   */
  public final Provider<Application> applicationProvider;

  public final Provider<IdentityManager> identityManagerProvider;

  public final Provider<TrackingManager> trackingManagerProvider;

  public GDPRConsentModalViewModel_Factory(Provider<Application> applicationProvider,
      Provider<IdentityManager> identityManagerProvider,
      Provider<TrackingManager> trackingManagerProvider) {
    this.applicationProvider = applicationProvider;
    this.identityManagerProvider = identityManagerProvider;
    this.trackingManagerProvider = trackingManagerProvider;
  }

  @Override
  public GDPRConsentModalViewModel get() {
    // Each call queries the providers in constructor-argument order and builds a new view model;
    // whether the dependencies themselves are shared depends on their own bindings.
    return newInstance(applicationProvider.get(), identityManagerProvider.get(), trackingManagerProvider.get());
  }

  public static GDPRConsentModalViewModel_Factory create(
      Provider<Application> applicationProvider, Provider<IdentityManager> identityManagerProvider,
      Provider<TrackingManager> trackingManagerProvider) {
    return new GDPRConsentModalViewModel_Factory(applicationProvider, identityManagerProvider, trackingManagerProvider);
  }

  public static GDPRConsentModalViewModel newInstance(Application application,
      IdentityManager identityManager, TrackingManager trackingManager) {
    return new GDPRConsentModalViewModel(application, identityManager, trackingManager);
  }
}
