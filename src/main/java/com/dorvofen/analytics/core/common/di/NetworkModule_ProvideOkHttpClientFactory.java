/*
 * Builds the OkHttpClient by passing a JwtTokenRepository, taken from its provider, into
 * NetworkModule.provideOkHttpClient. get() fetches the repository on each call, so the client is
 * tied to whatever repository that binding yields. A null client is rejected with
 * NullPointerException.
 */
package com.dorvofen.analytics.core.common.di;

import com.dorvofen.analytics.core.auth.repository.JwtTokenRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class NetworkModule_ProvideOkHttpClientFactory implements Factory<OkHttpClient> {
  /**
   * This provider is typically backed by JwtTokenRepository_Factory, whose own get() builds a
   * fresh repository per call unless a scope caches it.
   */
  public final Provider<JwtTokenRepository> tokenRepositoryProvider;

  public NetworkModule_ProvideOkHttpClientFactory(
      Provider<JwtTokenRepository> tokenRepositoryProvider) {
    this.tokenRepositoryProvider = tokenRepositoryProvider;
  }

  @Override
  public OkHttpClient get() {
    return provideOkHttpClient(tokenRepositoryProvider.get());
  }

  public static NetworkModule_ProvideOkHttpClientFactory create(
      Provider<JwtTokenRepository> tokenRepositoryProvider) {
    return new NetworkModule_ProvideOkHttpClientFactory(tokenRepositoryProvider);
  }

  public static OkHttpClient provideOkHttpClient(JwtTokenRepository tokenRepository) {
    // Null from the module method becomes NullPointerException with this message.
    return Preconditions.checkNotNull(NetworkModule.provideOkHttpClient(tokenRepository),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
