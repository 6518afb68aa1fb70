/*
 * Dagger factory for PreLoginViewModel: create() wraps three providers, and each get() builds a
 * fresh view model by passing the providers' current values to newInstance, which calls the
 * constructor directly.
 */
package edu.alrizo.alrizo.ui.login.prelogin;

import android.app.Application;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import edu.alrizo.alrizo.utility.authentication.AuthenticationManager;
import edu.alrizo.alrizo.utility.authentication.IdentityManager;

import javax.inject.Provider;

/**
 * Empty qualifier and scope metadata: no constructor parameter is qualified and the view model is
 * unscoped here, so nothing is cached between get() calls.
 */
@QualifierMetadata
@DaggerGenerated
@ScopeMetadata
public final class PreLoginViewModel_Factory implements Factory<PreLoginViewModel> {
  /**
   * Set once in the constructor and read on every get().
   */
  public final Provider<Application> applicationProvider;

  public final Provider<IdentityManager> identityManagerProvider;

  public final Provider<AuthenticationManager> authenticationManagerProvider;

  /**
   * Providers are stored unresolved, so no dependency is created until get() runs.
   */
  public PreLoginViewModel_Factory(Provider<Application> applicationProvider,
      Provider<IdentityManager> identityManagerProvider,
      Provider<AuthenticationManager> authenticationManagerProvider) {
    this.applicationProvider = applicationProvider;
    this.identityManagerProvider = identityManagerProvider;
    this.authenticationManagerProvider = authenticationManagerProvider;
  }

  @Override
  public PreLoginViewModel get() {
    // Providers are asked in constructor order on each call; two calls give two distinct view
    // models, and a throwing provider stops construction before any view model exists.
    return newInstance(applicationProvider.get(), identityManagerProvider.get(), authenticationManagerProvider.get());
  }

  /**
   * Static entry used by the component; the argument order must match the constructor exactly.
   */
  public static PreLoginViewModel_Factory create(Provider<Application> applicationProvider,
      Provider<IdentityManager> identityManagerProvider,
      Provider<AuthenticationManager> authenticationManagerProvider) {
    return new PreLoginViewModel_Factory(applicationProvider, identityManagerProvider, authenticationManagerProvider);
  }

  /**
   * Direct construction path; argument order mirrors the PreLoginViewModel constructor.
   */
  public static PreLoginViewModel newInstance(Application application,
      IdentityManager identityManager, AuthenticationManager authenticationManager) {
    return new PreLoginViewModel(application, identityManager, authenticationManager);
  }
}
