/*
 * Dagger factory for the alert tray manager, whose only dependency is an IdentityManager. get()
 * takes one from its provider and passes it to newInstance, which calls the constructor. The scope
 * metadata is empty, so the binding is unscoped and every get() builds a new AlertTrayManagerImpl.
 */
package edu.alrizo.alrizo.utility.alerttray;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import edu.alrizo.alrizo.utility.authentication.IdentityManager;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class AlertTrayManagerImpl_Factory implements Factory<AlertTrayManagerImpl> {
  public final Provider<IdentityManager> identityManagerProvider;

  public AlertTrayManagerImpl_Factory(Provider<IdentityManager> identityManagerProvider) {
    this.identityManagerProvider = identityManagerProvider;
  }

  @Override
  public AlertTrayManagerImpl get() {
    // The provider is asked again on each call, so whether the same IdentityManager is reused
    // depends on that binding's own scope.
    return newInstance(identityManagerProvider.get());
  }

  public static AlertTrayManagerImpl_Factory create(
      Provider<IdentityManager> identityManagerProvider) {
    return new AlertTrayManagerImpl_Factory(identityManagerProvider);
  }

  public static AlertTrayManagerImpl newInstance(IdentityManager identityManager) {
    return new AlertTrayManagerImpl(identityManager);
  }
}
