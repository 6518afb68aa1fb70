/*
 * Supplies the analytic event cache DAO: get() first resolves the AnalyticsCacheDatabase from its
 * provider, then asks AnalyticsModule.provideAnalyticEventDtoDao for the DAO built on it, so the
 * database must be resolvable before any DAO is.
 */
package com.dorvofen.analytics.core.events.di;

import com.dorvofen.analytics.core.events.AnalyticsCacheDatabase;
import com.dorvofen.analytics.core.events.dao.AnalyticEventCacheDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AnalyticsModule_ProvideAnalyticEventDtoDaoFactory implements Factory<AnalyticEventCacheDao> {
  public final Provider<AnalyticsCacheDatabase> databaseProvider;

  public AnalyticsModule_ProvideAnalyticEventDtoDaoFactory(
      Provider<AnalyticsCacheDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public AnalyticEventCacheDao get() {
    // The database provider is queried on every call, so whether the same database comes back
    // depends on how that provider is bound.
    return provideAnalyticEventDtoDao(databaseProvider.get());
  }

  public static AnalyticsModule_ProvideAnalyticEventDtoDaoFactory create(
      Provider<AnalyticsCacheDatabase> databaseProvider) {
    return new AnalyticsModule_ProvideAnalyticEventDtoDaoFactory(databaseProvider);
  }

  public static AnalyticEventCacheDao provideAnalyticEventDtoDao(AnalyticsCacheDatabase database) {
    return Preconditions.checkNotNull(AnalyticsModule.provideAnalyticEventDtoDao(database), "Cannot return null from a non-@Nullable @Provides method");
  }
}
