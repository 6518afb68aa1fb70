/*
 * Turns an Environment into a MaasAuthRepository by delegating to
 * AppModule.Companion.provideMaasAuthRepository. get() reads the Environment from its provider on
 * every call, so the repository follows whatever Environment binding is in effect. The static
 * method can also be called directly with a concrete Environment, skipping the provider.
 */
package com.dorvofen.analytics.core.common.di;

import com.dorvofen.commons.core.Environment;
import com.dorvofen.commons.core.maas_auth.repository.MaasAuthRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_Companion_ProvideMaasAuthRepositoryFactory implements Factory<MaasAuthRepository> {
  public final Provider<Environment> environmentProvider;

  public AppModule_Companion_ProvideMaasAuthRepositoryFactory(
      Provider<Environment> environmentProvider) {
    this.environmentProvider = environmentProvider;
  }

  @Override
  public MaasAuthRepository get() {
    return provideMaasAuthRepository(environmentProvider.get());
  }

  public static AppModule_Companion_ProvideMaasAuthRepositoryFactory create(
      Provider<Environment> environmentProvider) {
    return new AppModule_Companion_ProvideMaasAuthRepositoryFactory(environmentProvider);
  }

  public static MaasAuthRepository provideMaasAuthRepository(Environment environment) {
    // A null from the module method is turned into a NullPointerException carrying this message,
    // so callers of get() never receive null.
    return Preconditions.checkNotNull(AppModule.Companion.provideMaasAuthRepository(environment),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
