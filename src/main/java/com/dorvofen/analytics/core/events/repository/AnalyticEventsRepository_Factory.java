/*
 * Builds AnalyticEventsRepository instances for Dagger from seven providers: device info, the
 * analytics API, the event cache DAO, shared preferences, location, a plain String and a coroutine
 * dispatcher. get() resolves every provider on each call and passes the results positionally to
 * newInstance, which calls the repository constructor directly. No null check is applied to any of
 * the resolved values here.
 */
package com.dorvofen.analytics.core.events.repository;

import android.content.SharedPreferences;

import com.dorvofen.analytics.core.common.repository.DeviceInfoRepository;
import com.dorvofen.analytics.core.events.api.AnalyticsApi;
import com.dorvofen.analytics.core.events.dao.AnalyticEventCacheDao;
import com.dorvofen.analytics.core.location.LocationManager;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineDispatcher;

public final class AnalyticEventsRepository_Factory implements Factory<AnalyticEventsRepository> {
  public final Provider<DeviceInfoRepository> deviceInfoRepositoryProvider;

  public final Provider<AnalyticsApi> apiProvider;

  public final Provider<AnalyticEventCacheDao> daoProvider;

  public final Provider<SharedPreferences> preferencesProvider;

  public final Provider<LocationManager> locationManagerProvider;

  /**
   * Provider of a plain String; the value it yields becomes the sixth constructor argument, so its
   * binding alone decides which string the repository receives.
   */
  public final Provider<String> stringProvider;

  public final Provider<CoroutineDispatcher> dispatcherProvider;

  public AnalyticEventsRepository_Factory(
      Provider<DeviceInfoRepository> deviceInfoRepositoryProvider,
      Provider<AnalyticsApi> apiProvider, Provider<AnalyticEventCacheDao> daoProvider,
      Provider<SharedPreferences> preferencesProvider,
      Provider<LocationManager> locationManagerProvider, Provider<String> stringProvider,
      Provider<CoroutineDispatcher> dispatcherProvider) {
    this.deviceInfoRepositoryProvider = deviceInfoRepositoryProvider;
    this.apiProvider = apiProvider;
    this.daoProvider = daoProvider;
    this.preferencesProvider = preferencesProvider;
    this.locationManagerProvider = locationManagerProvider;
    this.stringProvider = stringProvider;
    this.dispatcherProvider = dispatcherProvider;
  }

  /**
   * Providers are asked left to right in argument order, so one that throws stops every provider
   * after it from being called.
   */
  @Override
  public AnalyticEventsRepository get() {
    return newInstance(deviceInfoRepositoryProvider.get(), apiProvider.get(), daoProvider.get(), preferencesProvider.get(), locationManagerProvider.get(), stringProvider.get(), dispatcherProvider.get());
  }

  public static AnalyticEventsRepository_Factory create(
      Provider<DeviceInfoRepository> deviceInfoRepositoryProvider,
      Provider<AnalyticsApi> apiProvider, Provider<AnalyticEventCacheDao> daoProvider,
      Provider<SharedPreferences> preferencesProvider,
      Provider<LocationManager> locationManagerProvider, Provider<String> stringProvider,
      Provider<CoroutineDispatcher> dispatcherProvider) {
    return new AnalyticEventsRepository_Factory(deviceInfoRepositoryProvider, apiProvider, daoProvider, preferencesProvider, locationManagerProvider, stringProvider, dispatcherProvider);
  }

  /**
   * Builds the repository from already resolved values, bypassing the providers, so it can be
   * called with hand-made dependencies in the same seven-argument constructor order.
   */
  public static AnalyticEventsRepository newInstance(DeviceInfoRepository deviceInfoRepository,
      AnalyticsApi api, AnalyticEventCacheDao dao, SharedPreferences preferences,
      LocationManager locationManager, String string, CoroutineDispatcher dispatcher) {
    return new AnalyticEventsRepository(deviceInfoRepository, api, dao, preferences, locationManager, string, dispatcher);
  }
}
