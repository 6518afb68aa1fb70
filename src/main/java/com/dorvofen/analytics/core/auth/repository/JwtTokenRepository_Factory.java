/*
 * Builds a JwtTokenRepository for Dagger from four providers: shared preferences, a
 * MaasAuthRepository, and two strings used as issuer and audience. Each get() call pulls one value
 * from every provider and passes them to newInstance, so every call makes a new repository unless
 * an outer scope caches it. create wraps providers that already exist, and newInstance builds
 * straight from concrete values.
 */
package com.dorvofen.analytics.core.auth.repository;

import android.content.SharedPreferences;

import com.dorvofen.commons.core.maas_auth.repository.MaasAuthRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class JwtTokenRepository_Factory implements Factory<JwtTokenRepository> {
  public final Provider<SharedPreferences> preferencesProvider;

  public final Provider<MaasAuthRepository> maasAuthRepositoryProvider;

  /**
   * issuerProvider and audienceProvider have the same type, so only their position in the
   * constructor tells them apart; swapping the two arguments still compiles but swaps issuer and
   * audience.
   */
  public final Provider<String> issuerProvider;

  public final Provider<String> audienceProvider;

  public JwtTokenRepository_Factory(Provider<SharedPreferences> preferencesProvider,
      Provider<MaasAuthRepository> maasAuthRepositoryProvider, Provider<String> issuerProvider,
      Provider<String> audienceProvider) {
    this.preferencesProvider = preferencesProvider;
    this.maasAuthRepositoryProvider = maasAuthRepositoryProvider;
    this.issuerProvider = issuerProvider;
    this.audienceProvider = audienceProvider;
  }

  @Override
  public JwtTokenRepository get() {
    // Java evaluates these arguments left to right, so the providers are asked in constructor
    // order: preferences, auth repository, issuer, then audience.
    return newInstance(preferencesProvider.get(), maasAuthRepositoryProvider.get(), issuerProvider.get(), audienceProvider.get());
  }

  public static JwtTokenRepository_Factory create(
      Provider<SharedPreferences> preferencesProvider,
      Provider<MaasAuthRepository> maasAuthRepositoryProvider, Provider<String> issuerProvider,
      Provider<String> audienceProvider) {
    return new JwtTokenRepository_Factory(preferencesProvider, maasAuthRepositoryProvider, issuerProvider, audienceProvider);
  }

  public static JwtTokenRepository newInstance(SharedPreferences preferences,
      MaasAuthRepository maasAuthRepository, String issuer, String audience) {
    return new JwtTokenRepository(preferences, maasAuthRepository, issuer, audience);
  }
}
