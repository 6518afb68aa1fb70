/*
 * Builds AccountSecondaryViewModel for Dagger from six providers, one for each constructor
 * argument. The constructor and create only store the providers. Each get() call resolves all six
 * in constructor order and passes them to newInstance, which calls the view model constructor, so
 * each get() builds a new view model.
 */
package edu.alrizo.alrizo.ui.account.secondary;

import android.app.Application;
import androidx.lifecycle.SavedStateHandle;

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
public final class AccountSecondaryViewModel_Factory implements Factory<AccountSecondaryViewModel> {
  /**
   * The provider fields are read only inside get(), so the objects they supply are requested at
   * each get() call and not when the factory is built.
   */
  public final Provider<Application> applicationProvider;

  public final Provider<NavigationManager> navigationManagerProvider;

  public final Provider<TrackingManager> trackingManagerProvider;

  public final Provider<SavedStateHandle> savedStateHandleProvider;

  public final Provider<IdentityManager> identityManagerProvider;

  public final Provider<LogoutHelper> logoutHelperProvider;

  /**
   * Providers are stored unresolved, so no dependency is created until get() runs.
   */
  public AccountSecondaryViewModel_Factory(Provider<Application> applicationProvider,
      Provider<NavigationManager> navigationManagerProvider,
      Provider<TrackingManager> trackingManagerProvider,
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<IdentityManager> identityManagerProvider,
      Provider<LogoutHelper> logoutHelperProvider) {
    // Null providers are not rejected here, so a null one would fail only later, when get() calls
    // it.
    this.applicationProvider = applicationProvider;
    this.navigationManagerProvider = navigationManagerProvider;
    this.trackingManagerProvider = trackingManagerProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.identityManagerProvider = identityManagerProvider;
    this.logoutHelperProvider = logoutHelperProvider;
  }

  @Override
  public AccountSecondaryViewModel get() {
    // The six get() calls run left to right, so a provider that throws stops the later ones from
    // being called and no view model is built.
    return newInstance(applicationProvider.get(), navigationManagerProvider.get(), trackingManagerProvider.get(), savedStateHandleProvider.get(), identityManagerProvider.get(), logoutHelperProvider.get());
  }

  /**
   * Static entry used by the component; the argument order must match the constructor exactly.
   */
  public static AccountSecondaryViewModel_Factory create(Provider<Application> applicationProvider,
      Provider<NavigationManager> navigationManagerProvider,
      Provider<TrackingManager> trackingManagerProvider,
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<IdentityManager> identityManagerProvider,
      Provider<LogoutHelper> logoutHelperProvider) {
    // Each create call returns a separate factory object that shares the given providers.
    return new AccountSecondaryViewModel_Factory(applicationProvider, navigationManagerProvider, trackingManagerProvider, savedStateHandleProvider, identityManagerProvider, logoutHelperProvider);
  }

  /**
   * Direct construction path; argument order mirrors the AccountSecondaryViewModel constructor.
   */
  public static AccountSecondaryViewModel newInstance(Application application,
      NavigationManager navigationManager, TrackingManager trackingManager,
      SavedStateHandle savedStateHandle, IdentityManager identityManager,
      LogoutHelper logoutHelper) {
    return new AccountSecondaryViewModel(application, navigationManager, trackingManager, savedStateHandle, identityManager, logoutHelper);
  }
}
