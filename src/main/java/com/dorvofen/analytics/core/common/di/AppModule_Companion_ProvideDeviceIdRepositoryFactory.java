/*
 * Supplies a DeviceIdRepository by reading a Context and a CoroutineDispatcher from its providers
 * and passing both to AppModule.Companion.provideDeviceIdRepository. get() fetches fresh values on
 * every call, and the static method rejects a null result, so an absent repository fails at
 * injection time rather than at first use.
 */
package com.dorvofen.analytics.core.common.di;

import android.content.Context;

import com.dorvofen.commons.core.device.repository.DeviceIdRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineDispatcher;

public final class AppModule_Companion_ProvideDeviceIdRepositoryFactory implements Factory<DeviceIdRepository> {
  public final Provider<Context> contextProvider;

  /**
   * Which dispatcher arrives here depends on the binding wired to this provider, not on this
   * class.
   */
  public final Provider<CoroutineDispatcher> dispatcherProvider;

  public AppModule_Companion_ProvideDeviceIdRepositoryFactory(Provider<Context> contextProvider,
      Provider<CoroutineDispatcher> dispatcherProvider) {
    this.contextProvider = contextProvider;
    this.dispatcherProvider = dispatcherProvider;
  }

  @Override
  public DeviceIdRepository get() {
    return provideDeviceIdRepository(contextProvider.get(), dispatcherProvider.get());
  }

  public static AppModule_Companion_ProvideDeviceIdRepositoryFactory create(
      Provider<Context> contextProvider, Provider<CoroutineDispatcher> dispatcherProvider) {
    return new AppModule_Companion_ProvideDeviceIdRepositoryFactory(contextProvider, dispatcherProvider);
  }

  public static DeviceIdRepository provideDeviceIdRepository(Context context,
      CoroutineDispatcher dispatcher) {
    // Preconditions.checkNotNull throws NullPointerException with this message when the module
    // method returns null; any other value passes through unchanged.
    return Preconditions.checkNotNull(AppModule.Companion.provideDeviceIdRepository(context, dispatcher),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
