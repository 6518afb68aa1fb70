/*
 * Builds HomeViewModel instances for Dagger from four providers: the application, identity
 * manager, authentication manager and logout helper. create() and the constructor only store the
 * providers. Each get() asks every provider for a value at that moment and passes the values to
 * newInstance, which calls the HomeViewModel constructor. Nothing is cached, so every get()
 * returns a new view model.
 */
package edu.alrizo.alrizo.ui.patient;

import android.app.Application;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import edu.alrizo.alrizo.utility.authentication.AuthenticationManager;
import edu.alrizo.alrizo.utility.authentication.IdentityManager;
import edu.alrizo.alrizo.utility.logoutHelper.LogoutHelper;

import javax.inject.Provider;

@DaggerGenerated
@ScopeMetadata
@QualifierMetadata
public final class HomeViewModel_Factory implements Factory<HomeViewModel> {
  public final Provider<Application> applicationProvider;

  public final Provider<IdentityManager> identityManagerProvider;

  public final Provider<AuthenticationManager> authenticationManagerProvider;

  public final Provider<LogoutHelper> logoutHelperProvider;

  public HomeViewModel_Factory(Provider<Application> applicationProvider,
      Provider<IdentityManager> identityManagerProvider,
      Provider<AuthenticationManager> authenticationManagerProvider,
      Provider<LogoutHelper> logoutHelperProvider) {
    this.applicationProvider = applicationProvider;
    this.identityManagerProvider = identityManagerProvider;
    this.authenticationManagerProvider = authenticationManagerProvider;
    this.logoutHelperProvider = logoutHelperProvider;
  }

  @Override
  public HomeViewModel get() {
    // The providers are read in constructor-argument order; the scope of each provider decides
    // whether that dependency is shared between view models.
    return newInstance(applicationProvider.get(), identityManagerProvider.get(), authenticationManagerProvider.get(), logoutHelperProvider.get());
  }

  public static HomeViewModel_Factory create(Provider<Application> applicationProvider,
      Provider<IdentityManager> identityManagerProvider,
      Provider<AuthenticationManager> authenticationManagerProvider,
      Provider<LogoutHelper> logoutHelperProvider) {
    return new HomeViewModel_Factory(applicationProvider, identityManagerProvider, authenticationManagerProvider, logoutHelperProvider);
  }

  /**
   * Static, so generated component code can build the view model from values it already holds
   * without wrapping them in providers.
   */
  public static HomeViewModel newInstance(Application application,
      IdentityManager identityManager, AuthenticationManager authenticationManager,
      LogoutHelper logoutHelper) {
    return new HomeViewModel(application, identityManager, authenticationManager, logoutHelper);
  }
}
