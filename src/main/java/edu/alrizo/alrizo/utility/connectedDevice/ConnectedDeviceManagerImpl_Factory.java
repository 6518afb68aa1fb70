/*
 * Supplies ConnectedDeviceManagerImpl objects to Dagger from a single Application provider. create
 * wraps that provider, and get resolves it and hands the Application to newInstance, which calls
 * the constructor; each get call makes a new manager.
 */
package edu.alrizo.alrizo.utility.connectedDevice;

import android.app.Application;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ConnectedDeviceManagerImpl_Factory implements Factory<ConnectedDeviceManagerImpl> {
  public final Provider<Application> applicationProvider;

  public ConnectedDeviceManagerImpl_Factory(Provider<Application> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }

  @Override
  public ConnectedDeviceManagerImpl get() {
    // The Application is fetched at each call rather than when the factory is built, so the
    // provider must be ready by the first get.
    return newInstance(applicationProvider.get());
  }

  public static ConnectedDeviceManagerImpl_Factory create(
      Provider<Application> applicationProvider) {
    return new ConnectedDeviceManagerImpl_Factory(applicationProvider);
  }

  public static ConnectedDeviceManagerImpl newInstance(Application application) {
    return new ConnectedDeviceManagerImpl(application);
  }
}
