/*
 * Assembles a Retrofit instance from an OkHttpClient, a Moshi instance and a base URL string,
 * pulling each from its provider and passing them to NetworkModule.provideRetrofit. Every get()
 * call reads all three providers again, so the client and Moshi are rebuilt unless those bindings
 * are cached upstream. A null Retrofit is rejected with NullPointerException.
 */
package com.dorvofen.analytics.core.common.di;

import com.squareup.moshi.Moshi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideRetrofitFactory implements Factory<Retrofit> {
  public final Provider<OkHttpClient> clientProvider;

  public final Provider<Moshi> moshiProvider;

  /**
   * Any Provider<String> fits here, so wiring the LAAS URL provider instead of the base URL
   * provider would still compile and point Retrofit at the other host.
   */
  public final Provider<String> baseUrlProvider;

  public NetworkModule_ProvideRetrofitFactory(Provider<OkHttpClient> clientProvider,
      Provider<Moshi> moshiProvider, Provider<String> baseUrlProvider) {
    this.clientProvider = clientProvider;
    this.moshiProvider = moshiProvider;
    this.baseUrlProvider = baseUrlProvider;
  }

  @Override
  public Retrofit get() {
    // The providers are asked in order: client, then Moshi, then URL; building the client first
    // also asks for a JwtTokenRepository.
    return provideRetrofit(clientProvider.get(), moshiProvider.get(), baseUrlProvider.get());
  }

  public static NetworkModule_ProvideRetrofitFactory create(Provider<OkHttpClient> clientProvider,
      Provider<Moshi> moshiProvider, Provider<String> baseUrlProvider) {
    return new NetworkModule_ProvideRetrofitFactory(clientProvider, moshiProvider, baseUrlProvider);
  }

  public static Retrofit provideRetrofit(OkHttpClient client, Moshi moshi, String baseUrl) {
    // checkNotNull makes sure consumers never receive a null Retrofit.
    return Preconditions.checkNotNull(NetworkModule.provideRetrofit(client, moshi, baseUrl),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
