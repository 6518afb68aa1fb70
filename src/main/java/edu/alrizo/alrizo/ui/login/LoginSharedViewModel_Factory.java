/*
 * Builds LoginSharedViewModel objects for Dagger from an Application provider and an identity
 * manager provider. Each get call reads both providers and passes the values to newInstance, which
 * calls the view model's constructor.
 */
package edu.alrizo.alrizo.ui.login;

import android.app.Application;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import edu.alrizo.alrizo.utility.authentication.IdentityManager;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class LoginSharedViewModel_Factory implements Factory<LoginSharedViewModel> {
  public final Provider<Application> applicationProvider;

  public final Provider<IdentityManager> identityManagerProvider;

  public LoginSharedViewModel_Factory(Provider<Application> applicationProvider,
      Provider<IdentityManager> identityManagerProvider) {
    this.applicationProvider = applicationProvider;
    this.identityManagerProvider = identityManagerProvider;
  }

  @Override
  public LoginSharedViewModel get() {
    // The application is fetched before the identity manager, and nothing is cached here, so each
    // call builds a new view model.
    return newInstance(applicationProvider.get(), identityManagerProvider.get());
  }

  public static LoginSharedViewModel_Factory create(Provider<Application> applicationProvider,
      Provider<IdentityManager> identityManagerProvider) {
    return new LoginSharedViewModel_Factory(applicationProvider, identityManagerProvider);
  }

  public static LoginSharedViewModel newInstance(Application application,
      IdentityManager identityManager) {
    return new LoginSharedViewModel(application, identityManager);
  }
}
