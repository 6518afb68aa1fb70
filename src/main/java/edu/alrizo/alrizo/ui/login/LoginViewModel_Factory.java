/*
 * Builds LoginViewModel objects from five providers. Four values go to the constructor through
 * newInstance: the application, identity manager, logout helper and tracking manager. The
 * authentication manager is then set as a field through LoginViewModel_MembersInjector. So get
 * constructs first, injects second, and returns the view model only after both steps.
 */
package edu.alrizo.alrizo.ui.login;

import android.app.Application;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import edu.alrizo.alrizo.utility.authentication.AuthenticationManager;
import edu.alrizo.alrizo.utility.authentication.IdentityManager;
import edu.alrizo.alrizo.utility.logoutHelper.LogoutHelper;
import edu.alrizo.alrizo.utility.tracking.TrackingManager;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class LoginViewModel_Factory implements Factory<LoginViewModel> {
  public final Provider<Application> applicationProvider;

  public final Provider<IdentityManager> identityManagerProvider;

  public final Provider<LogoutHelper> logoutHelperProvider;

  public final Provider<TrackingManager> trackingManagerProvider;

  /**
   * Not a constructor argument; this provider is read only for the field injection done after
   * construction.
   */
  public final Provider<AuthenticationManager> authenticationManagerProvider;

  public LoginViewModel_Factory(Provider<Application> applicationProvider,
      Provider<IdentityManager> identityManagerProvider,
      Provider<LogoutHelper> logoutHelperProvider,
      Provider<TrackingManager> trackingManagerProvider,
      Provider<AuthenticationManager> authenticationManagerProvider) {
    this.applicationProvider = applicationProvider;
    this.identityManagerProvider = identityManagerProvider;
    this.logoutHelperProvider = logoutHelperProvider;
    this.trackingManagerProvider = trackingManagerProvider;
    this.authenticationManagerProvider = authenticationManagerProvider;
  }

  @Override
  public LoginViewModel get() {
    // The constructor arguments are fetched left to right, and the authentication manager is
    // fetched only after the object exists.
    LoginViewModel instance = newInstance(applicationProvider.get(), identityManagerProvider.get(), logoutHelperProvider.get(), trackingManagerProvider.get());
    // This must follow construction, so code in the LoginViewModel constructor runs before this
    // field is set and would see it unset.
    LoginViewModel_MembersInjector.injectAuthenticationManager(instance, authenticationManagerProvider.get());
    return instance;
  }

  public static LoginViewModel_Factory create(Provider<Application> applicationProvider,
      Provider<IdentityManager> identityManagerProvider,
      Provider<LogoutHelper> logoutHelperProvider,
      Provider<TrackingManager> trackingManagerProvider,
      Provider<AuthenticationManager> authenticationManagerProvider) {
    return new LoginViewModel_Factory(applicationProvider, identityManagerProvider, logoutHelperProvider, trackingManagerProvider, authenticationManagerProvider);
  }

  /**
   * Builds the view model without its authentication manager. Callers using this directly must set
   * that field themselves, as get does.
   */
  public static LoginViewModel newInstance(Application application,
      IdentityManager identityManager, LogoutHelper logoutHelper, TrackingManager trackingManager) {
    return new LoginViewModel(application, identityManager, logoutHelper, trackingManager);
  }
}
