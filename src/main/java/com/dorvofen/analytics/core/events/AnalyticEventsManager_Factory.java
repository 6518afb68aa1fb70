/*
 * Builds AnalyticEventsManager for the dependency graph from three providers: the events
 * repository, the session manager and a coroutine dispatcher. create() stores the providers. Each
 * get() resolves all three and passes them to newInstance, so every get() yields a new manager
 * built on whatever instances those providers return.
 */
package com.dorvofen.analytics.core.events;

import com.dorvofen.analytics.core.events.repository.AnalyticEventsRepository;
import com.dorvofen.analytics.core.session.SessionManager;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineDispatcher;

/**
 * Dagger factory for AnalyticEventsManager.
 */
public final class AnalyticEventsManager_Factory implements Factory<AnalyticEventsManager> {
  public final Provider<AnalyticEventsRepository> eventsRepositoryProvider;

  public final Provider<SessionManager> sessionManagerProvider;

  /**
   * Dispatcher handed to the manager as its IO dispatcher; this factory only forwards it.
   */
  public final Provider<CoroutineDispatcher> ioDispatcherProvider;

  public AnalyticEventsManager_Factory(Provider<AnalyticEventsRepository> eventsRepositoryProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<CoroutineDispatcher> ioDispatcherProvider) {
    this.eventsRepositoryProvider = eventsRepositoryProvider;
    this.sessionManagerProvider = sessionManagerProvider;
    this.ioDispatcherProvider = ioDispatcherProvider;
  }

  @Override
  public AnalyticEventsManager get() {
    // Providers are resolved in the order repository, session manager, dispatcher, which matches
    // the constructor's parameters.
    return newInstance(eventsRepositoryProvider.get(), sessionManagerProvider.get(), ioDispatcherProvider.get());
  }

  public static AnalyticEventsManager_Factory create(
      Provider<AnalyticEventsRepository> eventsRepositoryProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<CoroutineDispatcher> ioDispatcherProvider) {
    return new AnalyticEventsManager_Factory(eventsRepositoryProvider, sessionManagerProvider, ioDispatcherProvider);
  }

  /**
   * Builds the manager from ready instances; get() uses it, and so can callers that already hold
   * the dependencies.
   */
  public static AnalyticEventsManager newInstance(AnalyticEventsRepository eventsRepository,
      SessionManager sessionManager, CoroutineDispatcher ioDispatcher) {
    return new AnalyticEventsManager(eventsRepository, sessionManager, ioDispatcher);
  }
}
