/*
 * Maps an Environment to a MaasAuthRepository through the static
 * AppModule.provideMaasAuthRepository. get() asks the environment provider for a value on each
 * call, so a different Environment binding changes which repository is built. A null result from
 * the module raises NullPointerException.
 */
package com.dorvofen.analytics.core.common.di;

import com.dorvofen.commons.core.Environment;
import com.dorvofen.commons.core.maas_auth.repository.MaasAuthRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideMaasAuthRepositoryFactory implements Factory<MaasAuthRepository> {
  public final Provider<Environment> environmentProvider;

  public AppModule_ProvideMaasAuthRepositoryFactory(Provider<Environment> environmentProvider) {
    this.environmentProvider = environmentProvider;
  }

  @Override
  public MaasAuthRepository get() {
    return provideMaasAuthRepository(environmentProvider.get());
  }

  public static AppModule_ProvideMaasAuthRepositoryFactory create(
      Provider<Environment> environmentProvider) {
    return new AppModule_ProvideMaasAuthRepositoryFactory(environmentProvider);
  }

  /**
   * Static form for callers that hold an Environment directly; it applies the same null check as
   * get().
   */
  public static MaasAuthRepository provideMaasAuthRepository(Environment environment) {
    return Preconditions.checkNotNull(AppModule.provideMaasAuthRepository(environment),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
