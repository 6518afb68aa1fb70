/*
 * Builds BelnovelManagerImpl objects for Dagger by holding one provider per constructor dependency
 * and resolving both on each get call. create wraps the two providers in a new factory. get pulls
 * a value from each provider and passes them to newInstance. newInstance calls the constructor
 * directly, so it can also be used with ready-made objects. Nothing in this class caches the
 * result, so every get call builds a new manager.
 */
package edu.alrizo.alrizo.utility.connectedDevice;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import edu.alrizo.alrizo.utility.authentication.IdentityManager;

import javax.inject.Provider;

/**
 * Dagger factory for the singleton Belnovel manager. Its dependency on ConnectedDeviceManager means
 * that manager is resolved first.
 */
@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class BelnovelManagerImpl_Factory implements Factory<BelnovelManagerImpl> {
  public final Provider<IdentityManager> identityManagerProvider;

  public final Provider<ConnectedDeviceManager> connectedDeviceManagerProvider;

  public BelnovelManagerImpl_Factory(Provider<IdentityManager> identityManagerProvider,
      Provider<ConnectedDeviceManager> connectedDeviceManagerProvider) {
    this.identityManagerProvider = identityManagerProvider;
    this.connectedDeviceManagerProvider = connectedDeviceManagerProvider;
  }

  // Java evaluates arguments left to right, so the identity provider is queried before the
  // device-manager provider on every call.
  @Override
  public BelnovelManagerImpl get() {
    // The argument order must match the BelnovelManagerImpl constructor: identity manager first,
    // then device manager.
    return newInstance(identityManagerProvider.get(), connectedDeviceManagerProvider.get());
  }

  public static BelnovelManagerImpl_Factory create(
      Provider<IdentityManager> identityManagerProvider,
      Provider<ConnectedDeviceManager> connectedDeviceManagerProvider) {
    return new BelnovelManagerImpl_Factory(identityManagerProvider, connectedDeviceManagerProvider);
  }

  public static BelnovelManagerImpl newInstance(IdentityManager identityManager,
      ConnectedDeviceManager connectedDeviceManager) {
    return new BelnovelManagerImpl(identityManager, connectedDeviceManager);
  }
}
