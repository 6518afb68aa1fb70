/*
 * Builds AlertsViewModel instances from four dependency providers: the application, identity
 * manager, tracking manager and alert tray manager. create stores the providers. get takes one
 * value from each provider in that fixed order and hands them to newInstance, which calls the view
 * model's constructor directly. Every get call builds a new view model, so any sharing of
 * dependencies depends only on what the providers return.
 */
package edu.alrizo.alrizo.ui.alerts;

import android.app.Application;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import edu.alrizo.alrizo.utility.alerttray.AlertTrayManager;
import edu.alrizo.alrizo.utility.authentication.IdentityManager;
import edu.alrizo.alrizo.utility.tracking.TrackingManager;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class AlertsViewModel_Factory implements Factory<AlertsViewModel> {
  /**
   * The four provider fields are set once in the constructor and read on each get. None of them is
   * checked for null here.
   */
  public final Provider<Application> applicationProvider;

  public final Provider<IdentityManager> identityManagerProvider;

  public final Provider<TrackingManager> trackingManagerProvider;

  public final Provider<AlertTrayManager> alertTrayManagerProvider;

  public AlertsViewModel_Factory(Provider<Application> applicationProvider,
      Provider<IdentityManager> identityManagerProvider,
      Provider<TrackingManager> trackingManagerProvider,
      Provider<AlertTrayManager> alertTrayManagerProvider) {
    this.applicationProvider = applicationProvider;
    this.identityManagerProvider = identityManagerProvider;
    this.trackingManagerProvider = trackingManagerProvider;
    this.alertTrayManagerProvider = alertTrayManagerProvider;
  }

  @Override
  public AlertsViewModel get() {
    // Each provider's get is called afresh on every call, so a provider that creates new objects
    // gives each view model its own dependencies.
    return newInstance(applicationProvider.get(), identityManagerProvider.get(), trackingManagerProvider.get(), alertTrayManagerProvider.get());
  }

  public static AlertsViewModel_Factory create(Provider<Application> applicationProvider,
      Provider<IdentityManager> identityManagerProvider,
      Provider<TrackingManager> trackingManagerProvider,
      Provider<AlertTrayManager> alertTrayManagerProvider) {
    return new AlertsViewModel_Factory(applicationProvider, identityManagerProvider, trackingManagerProvider, alertTrayManagerProvider);
  }

  /**
   * Lets a caller build the view model from ready values, with no Provider wrappers, in the same
   * argument order as the constructor.
   */
  public static AlertsViewModel newInstance(Application application,
      IdentityManager identityManager, TrackingManager trackingManager,
      AlertTrayManager alertTrayManager) {
    return new AlertsViewModel(application, identityManager, trackingManager, alertTrayManager);
  }
}
