/*
 * Fills the three dependency fields of an AnalyticsCore from the providers passed in at
 * construction. injectMembers takes one value from each provider and passes it to the matching
 * static inject method, which writes the field directly. The static methods can also be called on
 * their own, as DaggerMainComponent.injectCore does with its own providers. Each inject call asks
 * the providers again, so whether repeated calls share instances depends on those providers.
 */
package com.dorvofen.analytics.core;

import com.dorvofen.analytics.core.events.AnalyticEventsManager;
import com.dorvofen.analytics.core.session.SessionManager;

import dagger.MembersInjector;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

public final class AnalyticsCore_MembersInjector implements MembersInjector<AnalyticsCore> {
  public final Provider<SessionManager> sessionManagerProvider;

  public final Provider<AnalyticEventsManager> analyticEventsManagerProvider;

  public final Provider<CoreApplicationLifecycleObserver> coreApplicationLifecycleObserverProvider;

  public AnalyticsCore_MembersInjector(Provider<SessionManager> sessionManagerProvider,
      Provider<AnalyticEventsManager> analyticEventsManagerProvider,
      Provider<CoreApplicationLifecycleObserver> coreApplicationLifecycleObserverProvider) {
    this.sessionManagerProvider = sessionManagerProvider;
    this.analyticEventsManagerProvider = analyticEventsManagerProvider;
    this.coreApplicationLifecycleObserverProvider = coreApplicationLifecycleObserverProvider;
  }

  public static MembersInjector<AnalyticsCore> create(
      Provider<SessionManager> sessionManagerProvider,
      Provider<AnalyticEventsManager> analyticEventsManagerProvider,
      Provider<CoreApplicationLifecycleObserver> coreApplicationLifecycleObserverProvider) {
    return new AnalyticsCore_MembersInjector(sessionManagerProvider, analyticEventsManagerProvider, coreApplicationLifecycleObserverProvider);
  }

  @Override
  public void injectMembers(AnalyticsCore instance) {
    // The session manager is set first, then the events manager, then the lifecycle observer. If a
    // provider throws, the sequence stops and the earlier fields stay set.
    injectSessionManager(instance, sessionManagerProvider.get());
    injectAnalyticEventsManager(instance, analyticEventsManagerProvider.get());
    injectCoreApplicationLifecycleObserver(instance, coreApplicationLifecycleObserverProvider.get());
  }

  @InjectedFieldSignature("com.dorvofen.analytics.core.AnalyticsCore.sessionManager")
  public static void injectSessionManager(AnalyticsCore instance, SessionManager sessionManager) {
    // The field is written directly, so AnalyticsCore.sessionManager must be reachable from this
    // package; the annotation records that target field.
    instance.sessionManager = sessionManager;
  }

  @InjectedFieldSignature("com.dorvofen.analytics.core.AnalyticsCore.analyticEventsManager")
  public static void injectAnalyticEventsManager(AnalyticsCore instance,
      AnalyticEventsManager analyticEventsManager) {
    instance.analyticEventsManager = analyticEventsManager;
  }

  @InjectedFieldSignature("com.dorvofen.analytics.core.AnalyticsCore.coreApplicationLifecycleObserver")
  public static void injectCoreApplicationLifecycleObserver(AnalyticsCore instance,
      CoreApplicationLifecycleObserver coreApplicationLifecycleObserver) {
    instance.coreApplicationLifecycleObserver = coreApplicationLifecycleObserver;
  }
}
