/*
 * Turns AppModule.provideMainDispatcher into a stateless Factory. create always returns the one
 * InstanceHolder.INSTANCE, while get() calls the module method on every request.
 */
package com.dorvofen.analytics.core.common.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import kotlinx.coroutines.CoroutineDispatcher;

public final class AppModule_ProvideMainDispatcherFactory implements Factory<CoroutineDispatcher> {
  @Override
  public CoroutineDispatcher get() {
    return provideMainDispatcher();
  }

  public static AppModule_ProvideMainDispatcherFactory create() {
    return InstanceHolder.getInstance();
  }

  public static CoroutineDispatcher provideMainDispatcher() {
    // A null from AppModule ends in NullPointerException with this message.
    return Preconditions.checkNotNull(AppModule.provideMainDispatcher(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * The JVM initializes this holder once, on first access, giving a lazy single instance.
   */
  public static final class InstanceHolder {
    public static final AppModule_ProvideMainDispatcherFactory INSTANCE = new AppModule_ProvideMainDispatcherFactory();

    public static AppModule_ProvideMainDispatcherFactory getInstance() {
      return INSTANCE;
    }
  }
}
