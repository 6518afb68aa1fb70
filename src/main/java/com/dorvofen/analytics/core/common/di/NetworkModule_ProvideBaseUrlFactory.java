/*
 * Derives the base URL string from an Environment by calling NetworkModule.provideBaseUrl. get()
 * reads the Environment from its provider on each call, and a null URL is rejected with
 * NullPointerException.
 */
package com.dorvofen.analytics.core.common.di;

import com.dorvofen.commons.core.Environment;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * The result is a plain String, the same type as the LAAS URL factory's, so the type alone does
 * not tell the two URLs apart.
 */
public final class NetworkModule_ProvideBaseUrlFactory implements Factory<String> {
  public final Provider<Environment> environmentProvider;

  public NetworkModule_ProvideBaseUrlFactory(Provider<Environment> environmentProvider) {
    this.environmentProvider = environmentProvider;
  }

  @Override
  public String get() {
    return provideBaseUrl(environmentProvider.get());
  }

  public static NetworkModule_ProvideBaseUrlFactory create(
      Provider<Environment> environmentProvider) {
    return new NetworkModule_ProvideBaseUrlFactory(environmentProvider);
  }

  public static String provideBaseUrl(Environment environment) {
    // checkNotNull turns a null URL into NullPointerException before it can reach a consumer.
    return Preconditions.checkNotNull(NetworkModule.provideBaseUrl(environment),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
