/*
 * Adapts the no-argument AppModule.provideIoDispatcher into a Factory. The factory has no fields,
 * so create returns the single InstanceHolder.INSTANCE; each get() still calls the module method
 * again.
 */
package com.dorvofen.analytics.core.common.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import kotlinx.coroutines.CoroutineDispatcher;

public final class AppModule_ProvideIoDispatcherFactory implements Factory<CoroutineDispatcher> {
  @Override
  public CoroutineDispatcher get() {
    return provideIoDispatcher();
  }

  public static AppModule_ProvideIoDispatcherFactory create() {
    return InstanceHolder.getInstance();
  }

  public static CoroutineDispatcher provideIoDispatcher() {
    // A null dispatcher is rejected here with NullPointerException.
    return Preconditions.checkNotNull(AppModule.provideIoDispatcher(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Loaded on first access, so the shared instance is created once and lazily.
   */
  public static final class InstanceHolder {
    public static final AppModule_ProvideIoDispatcherFactory INSTANCE = new AppModule_ProvideIoDispatcherFactory();

    public static AppModule_ProvideIoDispatcherFactory getInstance() {
      return INSTANCE;
    }
  }
}
