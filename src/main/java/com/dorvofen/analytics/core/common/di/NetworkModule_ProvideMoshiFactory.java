/*
 * Supplies the Moshi instance from NetworkModule.provideMoshi as an input-free Factory. create
 * returns the one shared InstanceHolder.INSTANCE, but each get() calls the module method again.
 */
package com.dorvofen.analytics.core.common.di;

import com.squareup.moshi.Moshi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class NetworkModule_ProvideMoshiFactory implements Factory<Moshi> {
  @Override
  public Moshi get() {
    return provideMoshi();
  }

  public static NetworkModule_ProvideMoshiFactory create() {
    return InstanceHolder.getInstance();
  }

  public static Moshi provideMoshi() {
    // A null Moshi is rejected with NullPointerException.
    return Preconditions.checkNotNull(NetworkModule.provideMoshi(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Initialized on first access, so the factory instance is built lazily and once.
   */
  public static final class InstanceHolder {
    public static final NetworkModule_ProvideMoshiFactory INSTANCE = new NetworkModule_ProvideMoshiFactory();

    public static NetworkModule_ProvideMoshiFactory getInstance() {
      return INSTANCE;
    }
  }
}
