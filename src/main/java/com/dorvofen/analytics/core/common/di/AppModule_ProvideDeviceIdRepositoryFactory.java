/*
 * Produces a DeviceIdRepository from a Context and a CoroutineDispatcher. It takes the same inputs
 * as the Companion variant in this package, but calls the static
 * AppModule.provideDeviceIdRepository directly. get() reads both providers afresh on every call,
 * and a null result is refused, so consumers always receive a non-null repository.
 */
package com.dorvofen.analytics.core.common.di;

import android.content.Context;

import com.dorvofen.commons.core.device.repository.DeviceIdRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineDispatcher;

public final class AppModule_ProvideDeviceIdRepositoryFactory implements Factory<DeviceIdRepository> {
  public final Provider<Context> contextProvider;

  public final Provider<CoroutineDispatcher> dispatcherProvider;

  public AppModule_ProvideDeviceIdRepositoryFactory(Provider<Context> contextProvider,
      Provider<CoroutineDispatcher> dispatcherProvider) {
    this.contextProvider = contextProvider;
    this.dispatcherProvider = dispatcherProvider;
  }

  @Override
  public DeviceIdRepository get() {
    // The context provider is asked before the dispatcher provider, matching the parameter order
    // of provideDeviceIdRepository.
    return provideDeviceIdRepository(contextProvider.get(), dispatcherProvider.get());
  }

  public static AppModule_ProvideDeviceIdRepositoryFactory create(Provider<Context> contextProvider,
      Provider<CoroutineDispatcher> dispatcherProvider) {
    return new AppModule_ProvideDeviceIdRepositoryFactory(contextProvider, dispatcherProvider);
  }

  public static DeviceIdRepository provideDeviceIdRepository(Context context,
      CoroutineDispatcher dispatcher) {
    // checkNotNull throws NullPointerException with this message if AppModule returns null.
    return Preconditions.checkNotNull(AppModule.provideDeviceIdRepository(context, dispatcher),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
