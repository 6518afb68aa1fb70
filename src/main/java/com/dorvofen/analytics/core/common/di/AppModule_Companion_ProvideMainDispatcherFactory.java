/*
 * Wraps AppModule.Companion.provideMainDispatcher as a stateless Factory. Both get() and the
 * static method call the module method on each request, while create always hands out the same
 * shared factory.
 */
package com.dorvofen.analytics.core.common.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import kotlinx.coroutines.CoroutineDispatcher;

public final class AppModule_Companion_ProvideMainDispatcherFactory implements Factory<CoroutineDispatcher> {
  @Override
  public CoroutineDispatcher get() {
    return provideMainDispatcher();
  }

  public static AppModule_Companion_ProvideMainDispatcherFactory create() {
    return InstanceHolder.getInstance();
  }

  public static CoroutineDispatcher provideMainDispatcher() {
    // A null from the module method is rejected with NullPointerException and this message.
    return Preconditions.checkNotNull(AppModule.Companion.provideMainDispatcher(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Initialized lazily by the JVM on first access, giving one INSTANCE without explicit locking.
   */
  public static final class InstanceHolder {
    public static final AppModule_Companion_ProvideMainDispatcherFactory INSTANCE = new AppModule_Companion_ProvideMainDispatcherFactory();

    public static AppModule_Companion_ProvideMainDispatcherFactory getInstance() {
      return INSTANCE;
    }
  }
}
