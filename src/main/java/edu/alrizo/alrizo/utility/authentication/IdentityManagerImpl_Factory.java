/*
 * Dagger factory for the identity manager, whose only dependency is the Application. get() takes
 * the Application from its provider and passes it to newInstance, which calls the constructor. The
 * metadata records the Singleton scope, but this factory keeps no instance and creates a new
 * IdentityManagerImpl per get().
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
public final class IdentityManagerImpl_Factory implements Factory<IdentityManagerImpl> {
  public final Provider<Application> applicationProvider;

  public IdentityManagerImpl_Factory(Provider<Application> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }

  @Override
  public IdentityManagerImpl get() {
    return newInstance(applicationProvider.get());
  }

  public static IdentityManagerImpl_Factory create(Provider<Application> applicationProvider) {
    return new IdentityManagerImpl_Factory(applicationProvider);
  }

  public static IdentityManagerImpl newInstance(Application application) {
    return new IdentityManagerImpl(application);
  }
}
