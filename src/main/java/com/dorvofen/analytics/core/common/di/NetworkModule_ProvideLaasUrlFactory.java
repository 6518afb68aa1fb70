/*
 * Derives the LAAS URL string from an Environment through NetworkModule.provideLaasUrl. The
 * Environment is fetched afresh on each get() call, and a null result is refused with
 * NullPointerException.
 */
package com.dorvofen.analytics.core.common.di;

import com.dorvofen.commons.core.Environment;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Shares the String result type with the base URL factory, so which URL a consumer receives
 * depends only on how the providers are wired.
 */
public final class NetworkModule_ProvideLaasUrlFactory implements Factory<String> {
  public final Provider<Environment> environmentProvider;

  public NetworkModule_ProvideLaasUrlFactory(Provider<Environment> environmentProvider) {
    this.environmentProvider = environmentProvider;
  }

  @Override
  public String get() {
    return provideLaasUrl(environmentProvider.get());
  }

  public static NetworkModule_ProvideLaasUrlFactory create(
      Provider<Environment> environmentProvider) {
    return new NetworkModule_ProvideLaasUrlFactory(environmentProvider);
  }

  public static String provideLaasUrl(Environment environment) {
    // A null from NetworkModule raises NullPointerException here.
    return Preconditions.checkNotNull(NetworkModule.provideLaasUrl(environment),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
