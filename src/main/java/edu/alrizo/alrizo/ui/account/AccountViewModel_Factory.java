/*
 * Builds AccountViewModel instances for Dagger from five providers: application, navigation
 * manager, tracking manager, identity manager and logout helper. The constructor, or the static
 * create, only stores the providers. Each get call reads every provider once and passes the values
 * to newInstance, which calls the view model's constructor. Whether those values are shared or new
 * depends on each provider's own binding.
 */
package edu.alrizo.alrizo.ui.account;

import android.app.Application;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import edu.alrizo.alrizo.utility.authentication.IdentityManager;
import edu.alrizo.alrizo.utility.logoutHelper.LogoutHelper;
import edu.alrizo.alrizo.utility.navigation.manager.NavigationManager;
import edu.alrizo.alrizo.utility.tracking.TrackingManager;

import javax.inject.Provider;

@QualifierMetadata
@DaggerGenerated
@ScopeMetadata
public final class AccountViewModel_Factory implements Factory<AccountViewModel> {
  /**
   * Providers are stored instead of their values, so each get call reads them again at that
   * moment.
   */
  public final Provider<Application> applicationProvider;

  public final Provider<NavigationManager> navigationManagerProvider;

  public final Provider<TrackingManager> trackingManagerProvider;

  public final Provider<IdentityManager> identityManagerProvider;

  public final Provider<LogoutHelper> logoutHelperProvider;

  public AccountViewModel_Factory(Provider<Application> applicationProvider,
      Provider<NavigationManager> navigationManagerProvider,
      Provider<TrackingManager> trackingManagerProvider,
      Provider<IdentityManager> identityManagerProvider,
      Provider<LogoutHelper> logoutHelperProvider) {
    this.applicationProvider = applicationProvider;
    this.navigationManagerProvider = navigationManagerProvider;
    this.trackingManagerProvider = trackingManagerProvider;
    this.identityManagerProvider = identityManagerProvider;
    this.logoutHelperProvider = logoutHelperProvider;
  }

  @Override
  public AccountViewModel get() {
    // Builds a new AccountViewModel on every call. The factory caches nothing, and the arguments
    // follow the constructor's parameter order.
    return newInstance(applicationProvider.get(), navigationManagerProvider.get(), trackingManagerProvider.get(), identityManagerProvider.get(), logoutHelperProvider.get());
  }

  /**
   * Static equivalent of the constructor, taking the same providers in the same order.
   */
  public static AccountViewModel_Factory create(Provider<Application> applicationProvider,
      Provider<NavigationManager> navigationManagerProvider,
      Provider<TrackingManager> trackingManagerProvider,
      Provider<IdentityManager> identityManagerProvider,
      Provider<LogoutHelper> logoutHelperProvider) {
    return new AccountViewModel_Factory(applicationProvider, navigationManagerProvider, trackingManagerProvider, identityManagerProvider, logoutHelperProvider);
  }

  /**
   * Builds the view model from values that are already resolved, bypassing the providers; get
   * delegates here after reading them.
   */
  public static AccountViewModel newInstance(Application application,
      NavigationManager navigationManager, TrackingManager trackingManager,
      IdentityManager identityManager, LogoutHelper logoutHelper) {
    return new AccountViewModel(application, navigationManager, trackingManager, identityManager, logoutHelper);
  }
}
