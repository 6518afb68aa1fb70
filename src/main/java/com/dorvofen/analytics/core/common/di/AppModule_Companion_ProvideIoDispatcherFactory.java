/*
 * Exposes the dispatcher from AppModule.Companion.provideIoDispatcher as a Factory that needs no
 * inputs. It holds no state, so create returns one shared instance from InstanceHolder instead of
 * building a new factory each time.
 */
package com.dorvofen.analytics.core.common.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import kotlinx.coroutines.CoroutineDispatcher;

public final class AppModule_Companion_ProvideIoDispatcherFactory implements Factory<CoroutineDispatcher> {
  @Override
  public CoroutineDispatcher get() {
    return provideIoDispatcher();
  }

  public static AppModule_Companion_ProvideIoDispatcherFactory create() {
    return InstanceHolder.getInstance();
  }

  public static CoroutineDispatcher provideIoDispatcher() {
    // A null from the module method becomes a NullPointerException here, so get() never returns
    // null.
    return Preconditions.checkNotNull(AppModule.Companion.provideIoDispatcher(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * The JVM initializes this nested class on first use, so INSTANCE is built lazily on the first
   * create call, exactly once.
   */
  public static final class InstanceHolder {
    public static final AppModule_Companion_ProvideIoDispatcherFactory INSTANCE = new AppModule_Companion_ProvideIoDispatcherFactory();

    public static AppModule_Companion_ProvideIoDispatcherFactory getInstance() {
      return INSTANCE;
    }
  }
}
