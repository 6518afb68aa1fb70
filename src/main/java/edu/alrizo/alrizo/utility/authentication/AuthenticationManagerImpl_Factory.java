/*
 * Dagger factory for the authentication manager, which takes the Application, an IdentityManager
 * and a long value. get() resolves all three providers, unboxes the long, and calls the
 * constructor through newInstance. The metadata records the Singleton scope, but the factory
 * itself keeps no instance and builds a new one on every get().
 */
package edu.alrizo.alrizo.utility.authentication;

import android.app.Application;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class AuthenticationManagerImpl_Factory implements Factory<AuthenticationManagerImpl> {
  public final Provider<Application> applicationProvider;

  public final Provider<IdentityManager> identityManagerProvider;

  /**
   * Supplies a boxed Long; the constructor takes a primitive, so the value is unboxed in get()
   * before use.
   */
  public final Provider<Long> longValueProvider;

  public AuthenticationManagerImpl_Factory(Provider<Application> applicationProvider,
      Provider<IdentityManager> identityManagerProvider, Provider<Long> longValueProvider) {
    this.applicationProvider = applicationProvider;
    this.identityManagerProvider = identityManagerProvider;
    this.longValueProvider = longValueProvider;
  }

  @Override
  public AuthenticationManagerImpl get() {
    // longValue() unboxes the provided Long, so a provider that returns null throws
    // NullPointerException here, before the constructor is reached.
    return newInstance(applicationProvider.get(), identityManagerProvider.get(), longValueProvider.get().longValue());
  }

  public static AuthenticationManagerImpl_Factory create(
      Provider<Application> applicationProvider, Provider<IdentityManager> identityManagerProvider,
      Provider<Long> longValueProvider) {
    return new AuthenticationManagerImpl_Factory(applicationProvider, identityManagerProvider, longValueProvider);
  }

  /**
   * Takes the long already unboxed, so a direct caller passes a primitive and cannot pass null.
   */
  public static AuthenticationManagerImpl newInstance(Application application,
      IdentityManager identityManager, long longValue) {
    return new AuthenticationManagerImpl(application, identityManager, longValue);
  }
}
