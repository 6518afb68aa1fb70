/*
 * Supplies the analytics cache database to a Dagger graph: get() pulls a Context from the injected
 * provider and hands it to AnalyticsModule.provideAnalyticCacheDatabase, then rejects a null
 * result.
 */
package com.dorvofen.analytics.core.events.di;

import android.content.Context;

import com.dorvofen.analytics.core.events.AnalyticsCacheDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AnalyticsModule_ProvideAnalyticCacheDatabaseFactory implements Factory<AnalyticsCacheDatabase> {
  public final Provider<Context> contextProvider;

  public AnalyticsModule_ProvideAnalyticCacheDatabaseFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public AnalyticsCacheDatabase get() {
    return provideAnalyticCacheDatabase(contextProvider.get());
  }

  public static AnalyticsModule_ProvideAnalyticCacheDatabaseFactory create(
      Provider<Context> contextProvider) {
    return new AnalyticsModule_ProvideAnalyticCacheDatabaseFactory(contextProvider);
  }

  /**
   * Static entry point usable without a factory instance; checkNotNull throws a
   * NullPointerException carrying this message if the module method returns null.
   */
  public static AnalyticsCacheDatabase provideAnalyticCacheDatabase(Context context) {
    return Preconditions.checkNotNull(AnalyticsModule.provideAnalyticCacheDatabase(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
