/*
 * Wires the analytics object graph from four caller-supplied values (context, environment,
 * application id and access key) and injects the resulting managers into AnalyticsCore. The
 * builder validates and collects those values, build() constructs the component, and the
 * constructor runs initialize once to create every provider in dependency order. Every provider
 * except the four that wrap the supplied values is wrapped in DoubleCheck, so its object is
 * created on the first get() and reused afterwards. As a result, AnalyticsCore,
 * AnalyticEventsManager and CoreApplicationLifecycleObserver all receive the same SessionManager.
 */
package com.dorvofen.analytics.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorvofen.analytics.core.auth.repository.JwtTokenRepository;
import com.dorvofen.analytics.core.auth.repository.JwtTokenRepository_Factory;
import com.dorvofen.analytics.core.common.di.AppModule_ProvideDeviceIdRepositoryFactory;
import com.dorvofen.analytics.core.common.di.AppModule_ProvideIoDispatcherFactory;
import com.dorvofen.analytics.core.common.di.AppModule_ProvideMaasAuthRepositoryFactory;
import com.dorvofen.analytics.core.common.di.AppModule_ProvideSharedPreferencesFactory;
import com.dorvofen.analytics.core.common.di.NetworkModule_ProvideBaseUrlFactory;
import com.dorvofen.analytics.core.common.di.NetworkModule_ProvideMoshiFactory;
import com.dorvofen.analytics.core.common.di.NetworkModule_ProvideOkHttpClientFactory;
import com.dorvofen.analytics.core.common.di.NetworkModule_ProvideRetrofitFactory;
import com.dorvofen.analytics.core.common.repository.DeviceInfoRepository;
import com.dorvofen.analytics.core.common.repository.DeviceInfoRepository_Factory;
import com.dorvofen.analytics.core.events.AnalyticEventsManager;
import com.dorvofen.analytics.core.events.AnalyticEventsManager_Factory;
import com.dorvofen.analytics.core.events.AnalyticsCacheDatabase;
import com.dorvofen.analytics.core.events.api.AnalyticsApi;
import com.dorvofen.analytics.core.events.dao.AnalyticEventCacheDao;
import com.dorvofen.analytics.core.events.di.AnalyticsModule_ProvideAnalyticCacheDatabaseFactory;
import com.dorvofen.analytics.core.events.di.AnalyticsModule_ProvideAnalyticEventDtoDaoFactory;
import com.dorvofen.analytics.core.events.di.AnalyticsModule_ProvideAnalyticsApiFactory;
import com.dorvofen.analytics.core.events.repository.AnalyticEventsRepository;
import com.dorvofen.analytics.core.events.repository.AnalyticEventsRepository_Factory;
import com.dorvofen.analytics.core.location.LocationManager;
import com.dorvofen.analytics.core.location.LocationManager_Factory;
import com.dorvofen.analytics.core.session.SessionManager;
import com.dorvofen.analytics.core.session.SessionManager_Factory;
import com.dorvofen.commons.core.Environment;
import com.dorvofen.commons.core.device.repository.DeviceIdRepository;
import com.dorvofen.commons.core.maas_auth.repository.MaasAuthRepository;
import com.squareup.moshi.Moshi;

import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineDispatcher;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class DaggerMainComponent implements MainComponent {
  public Provider<Context> contextProvider;

  public Provider<AnalyticsCacheDatabase> provideAnalyticCacheDatabaseProvider;

  public Provider<AnalyticEventCacheDao> provideAnalyticEventDtoDaoProvider;

  public Provider<LocationManager> locationManagerProvider;

  public Provider<CoreApplicationLifecycleObserver> coreApplicationLifecycleObserverProvider;

  /**
   * Runs initialize before the component is usable. The builder is the usual path here and rejects
   * null inputs before this constructor is reached.
   */
  public DaggerMainComponent(Context context, Environment environment, String applicationId,
      String accessKey) {

    initialize(context, environment, applicationId, accessKey);
  }

  public static MainComponent.Builder builder() {
    return new MainComponentBuilderImpl();
  }

  /**
   * These fields are declared after the constructor but are still assigned only inside initialize;
   * the order they are declared in has no effect, but the order they are assigned in does.
   */
  public Provider<CoroutineDispatcher> provideIoDispatcherProvider;

  public Provider<DeviceIdRepository> provideDeviceIdRepositoryProvider;

  public Provider<DeviceInfoRepository> deviceInfoRepositoryProvider;

  public Provider<SharedPreferences> provideSharedPreferencesProvider;

  public Provider<Environment> environmentProvider;

  public Provider<MaasAuthRepository> provideMaasAuthRepositoryProvider;

  public Provider<String> applicationIdProvider;

  public Provider<String> accessKeyProvider;

  public Provider<JwtTokenRepository> jwtTokenRepositoryProvider;

  public Provider<OkHttpClient> provideOkHttpClientProvider;

  public Provider<Moshi> provideMoshiProvider;

  public Provider<String> provideBaseUrlProvider;

  public Provider<Retrofit> provideRetrofitProvider;

  public Provider<AnalyticsApi> provideAnalyticsApiProvider;

  public Provider<AnalyticEventsRepository> analyticEventsRepositoryProvider;

  public Provider<SessionManager> sessionManagerProvider;

  public Provider<AnalyticEventsManager> analyticEventsManagerProvider;

  /**
   * Each line passes provider fields that are already assigned into the next factory, so a
   * provider must be set before any line that uses it. Moving a line above its dependencies would
   * hand a null provider to a factory.
   */
  public final void initialize(final Context context, final Environment environment,
      final String applicationId, final String accessKey) {
    // The four supplied values are wrapped as plain instance providers, which return the same
    // object every time without needing DoubleCheck.
    this.contextProvider = InstanceFactory.create(context);
    // The IO dispatcher is shared by the device id repository, the events repository, the session
    // manager and the events manager, and DoubleCheck makes it one instance for all of them.
    this.provideIoDispatcherProvider = DoubleCheck.provider(AppModule_ProvideIoDispatcherFactory.create());
    this.provideDeviceIdRepositoryProvider = DoubleCheck.provider(AppModule_ProvideDeviceIdRepositoryFactory.create(contextProvider, provideIoDispatcherProvider));
    this.deviceInfoRepositoryProvider = DoubleCheck.provider(DeviceInfoRepository_Factory.create(contextProvider, provideDeviceIdRepositoryProvider));
    this.provideSharedPreferencesProvider = DoubleCheck.provider(AppModule_ProvideSharedPreferencesFactory.create(contextProvider));
    this.environmentProvider = InstanceFactory.create(environment);
    // The auth repository depends only on the environment, which is also the sole input to the
    // base URL provider below.
    this.provideMaasAuthRepositoryProvider = DoubleCheck.provider(AppModule_ProvideMaasAuthRepositoryFactory.create(environmentProvider));
    this.applicationIdProvider = InstanceFactory.create(applicationId);
    this.accessKeyProvider = InstanceFactory.create(accessKey);
    // The JWT token repository combines stored preferences, the auth repository and the app
    // credentials. The HTTP client depends on it, so Retrofit and the analytics API depend on the
    // access key in turn.
    this.jwtTokenRepositoryProvider = DoubleCheck.provider(JwtTokenRepository_Factory.create(provideSharedPreferencesProvider, provideMaasAuthRepositoryProvider, applicationIdProvider, accessKeyProvider));
    this.provideOkHttpClientProvider = DoubleCheck.provider(NetworkModule_ProvideOkHttpClientFactory.create(jwtTokenRepositoryProvider));
    this.provideMoshiProvider = DoubleCheck.provider(NetworkModule_ProvideMoshiFactory.create());
    this.provideBaseUrlProvider = DoubleCheck.provider(NetworkModule_ProvideBaseUrlFactory.create(environmentProvider));
    // Retrofit needs the client, Moshi and the base URL, so those three must be assigned first;
    // the analytics API is then derived from this single Retrofit.
    this.provideRetrofitProvider = DoubleCheck.provider(NetworkModule_ProvideRetrofitFactory.create(provideOkHttpClientProvider, provideMoshiProvider, provideBaseUrlProvider));
    this.provideAnalyticsApiProvider = DoubleCheck.provider(AnalyticsModule_ProvideAnalyticsApiFactory.create(provideRetrofitProvider));
    // The cache database and its DAO form a branch separate from the network stack; the two
    // branches meet again in the events repository.
    this.provideAnalyticCacheDatabaseProvider = DoubleCheck.provider(AnalyticsModule_ProvideAnalyticCacheDatabaseFactory.create(contextProvider));
    this.provideAnalyticEventDtoDaoProvider = DoubleCheck.provider(AnalyticsModule_ProvideAnalyticEventDtoDaoFactory.create(provideAnalyticCacheDatabaseProvider));
    this.locationManagerProvider = DoubleCheck.provider(LocationManager_Factory.create(contextProvider));
    // The events repository takes seven providers and is the shared root for the session manager
    // and the events manager built next.
    this.analyticEventsRepositoryProvider = DoubleCheck.provider(AnalyticEventsRepository_Factory.create(deviceInfoRepositoryProvider, provideAnalyticsApiProvider, provideAnalyticEventDtoDaoProvider, provideSharedPreferencesProvider, locationManagerProvider, applicationIdProvider, provideIoDispatcherProvider));
    this.sessionManagerProvider = DoubleCheck.provider(SessionManager_Factory.create(analyticEventsRepositoryProvider, provideIoDispatcherProvider));
    // The events manager gets the same memoized session manager as the lifecycle observer on the
    // next line and as AnalyticsCore in injectCore.
    this.analyticEventsManagerProvider = DoubleCheck.provider(AnalyticEventsManager_Factory.create(analyticEventsRepositoryProvider, sessionManagerProvider, provideIoDispatcherProvider));
    this.coreApplicationLifecycleObserverProvider = DoubleCheck.provider(CoreApplicationLifecycleObserver_Factory.create(sessionManagerProvider));
  }

  @Override
  public void inject(AnalyticsCore analyticsCore) {
    injectCore(analyticsCore);
  }

  /**
   * Calls the injector's static methods with this component's providers instead of building an
   * AnalyticsCore_MembersInjector. On the first call, each DoubleCheck provider creates its
   * object; later calls, for this or another AnalyticsCore, receive the same memoized instances.
   */
  public final AnalyticsCore injectCore(AnalyticsCore instance) {
    AnalyticsCore_MembersInjector.injectSessionManager(instance, sessionManagerProvider.get());
    AnalyticsCore_MembersInjector.injectAnalyticEventsManager(instance, analyticEventsManagerProvider.get());
    AnalyticsCore_MembersInjector.injectCoreApplicationLifecycleObserver(instance, coreApplicationLifecycleObserverProvider.get());
    return instance;
  }

  /**
   * Collects the four required inputs. Each setter rejects null at once with a
   * NullPointerException, and build() rejects any input that was never set with an
   * IllegalStateException naming the missing type.
   */
  public static final class MainComponentBuilderImpl implements MainComponent.Builder {
    public Context context;

    public Environment environment;

    public String applicationId;

    public String accessKey;

    @Override
    public MainComponentBuilderImpl withContext(Context context) {
      this.context = Preconditions.<Context>checkNotNull(context);
      return this;
    }

    @Override
    public MainComponentBuilderImpl withEnvironment(Environment environment) {
      this.environment = Preconditions.<Environment>checkNotNull(environment);
      return this;
    }

    @Override
    public MainComponentBuilderImpl withApplicationId(String applicationId) {
      // Application id and access key share the String type, so if either is missing, build()
      // reports it only as String.
      this.applicationId = Preconditions.<String>checkNotNull(applicationId);
      return this;
    }

    @Override
    public MainComponentBuilderImpl withAccessKey(String accessKey) {
      this.accessKey = Preconditions.<String>checkNotNull(accessKey);
      return this;
    }

    @Override
    public MainComponent build() {
      Preconditions.checkBuilderRequirement(context, Context.class);
      Preconditions.checkBuilderRequirement(environment, Environment.class);
      Preconditions.checkBuilderRequirement(applicationId, String.class);
      Preconditions.checkBuilderRequirement(accessKey, String.class);
      // Each build() makes a fresh component with its own providers, so objects memoized in one
      // component are not shared with another.
      return new DaggerMainComponent(context, environment, applicationId, accessKey);
    }
  }
}
