/*
 * Creates NotificationSettingsViewModel instances for Dagger from three providers: application,
 * tracking manager and identity manager. The providers are stored at construction. Each get call
 * reads all three and passes the values to newInstance, which calls the view model's constructor.
 */
package edu.alrizo.alrizo.ui.account.notificationsettings;

import android.app.Application;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import edu.alrizo.alrizo.utility.authentication.IdentityManager;
import edu.alrizo.alrizo.utility.tracking.TrackingManager;

import javax.inject.Provider;

@QualifierMetadata
@DaggerGenerated
@ScopeMetadata
public final class NotificationSettingsViewModel_Factory implements Factory<NotificationSettingsViewModel> {
  /**
   * The providers themselves are kept, so every get call resolves its values anew.
   */
  public final Provider<Application> applicationProvider;

  public final Provider<TrackingManager> trackingManagerProvider;

  public final Provider<IdentityManager> identityManagerProvider;

  public NotificationSettingsViewModel_Factory(Provider<Application> applicationProvider,
      Provider<TrackingManager> trackingManagerProvider,
      Provider<IdentityManager> identityManagerProvider) {
    this.applicationProvider = applicationProvider;
    this.trackingManagerProvider = trackingManagerProvider;
    this.identityManagerProvider = identityManagerProvider;
  }

  @Override
  public NotificationSettingsViewModel get() {
    // Returns a new view model on every call, with the arguments in the constructor's order.
    return newInstance(applicationProvider.get(), trackingManagerProvider.get(), identityManagerProvider.get());
  }

  public static NotificationSettingsViewModel_Factory create(Provider<Application> applicationProvider,
      Provider<TrackingManager> trackingManagerProvider,
      Provider<IdentityManager> identityManagerProvider) {
    return new NotificationSettingsViewModel_Factory(applicationProvider, trackingManagerProvider, identityManagerProvider);
  }

  /**
   * Constructs the view model from resolved values without going through providers; get uses it.
   */
  public static NotificationSettingsViewModel newInstance(Application application,
      TrackingManager trackingManager, IdentityManager identityManager) {
    return new NotificationSettingsViewModel(application, trackingManager, identityManager);
  }
}
