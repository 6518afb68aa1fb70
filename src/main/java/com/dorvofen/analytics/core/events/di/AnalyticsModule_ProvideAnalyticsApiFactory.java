/*
 * Turns an injected Retrofit instance into the AnalyticsApi through
 * AnalyticsModule.provideAnalyticsApi, with get() and the static provideAnalyticsApi sharing one
 * path.
 */
package com.dorvofen.analytics.core.events.di;

import com.dorvofen.analytics.core.events.api.AnalyticsApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class AnalyticsModule_ProvideAnalyticsApiFactory implements Factory<AnalyticsApi> {
  public final Provider<Retrofit> retrofitProvider;

  public AnalyticsModule_ProvideAnalyticsApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public AnalyticsApi get() {
    return provideAnalyticsApi(retrofitProvider.get());
  }

  public static AnalyticsModule_ProvideAnalyticsApiFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new AnalyticsModule_ProvideAnalyticsApiFactory(retrofitProvider);
  }

  /**
   * A null from the module method is turned into a NullPointerException with the fixed message, so
   * callers never receive a null AnalyticsApi.
   */
  public static AnalyticsApi provideAnalyticsApi(Retrofit retrofit) {
    return Preconditions.checkNotNull(AnalyticsModule.provideAnalyticsApi(retrofit), "Cannot return null from a non-@Nullable @Provides method");
  }
}
