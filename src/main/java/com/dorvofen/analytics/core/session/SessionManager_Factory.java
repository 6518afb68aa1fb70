/*
 * Builds SessionManager for Dagger by resolving an AnalyticEventsRepository and a
 * CoroutineDispatcher from their providers and passing them to the SessionManager constructor.
 * Because the repository is resolved inside get(), its construction or lookup happens when a
 * SessionManager is requested, not when this factory is created.
 */
package com.dorvofen.analytics.core.session;

import com.dorvofen.analytics.core.events.repository.AnalyticEventsRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineDispatcher;

public final class SessionManager_Factory implements Factory<SessionManager> {
  public final Provider<AnalyticEventsRepository> repositoryProvider;

  public final Provider<CoroutineDispatcher> dispatcherProvider;

  public SessionManager_Factory(Provider<AnalyticEventsRepository> repositoryProvider,
      Provider<CoroutineDispatcher> dispatcherProvider) {
    this.repositoryProvider = repositoryProvider;
    this.dispatcherProvider = dispatcherProvider;
  }

  @Override
  public SessionManager get() {
    return newInstance(repositoryProvider.get(), dispatcherProvider.get());
  }

  public static SessionManager_Factory create(Provider<AnalyticEventsRepository> repositoryProvider,
      Provider<CoroutineDispatcher> dispatcherProvider) {
    return new SessionManager_Factory(repositoryProvider, dispatcherProvider);
  }

  /**
   * Constructs directly from resolved values; each call creates a new SessionManager.
   */
  public static SessionManager newInstance(AnalyticEventsRepository repository,
      CoroutineDispatcher dispatcher) {
    return new SessionManager(repository, dispatcher);
  }
}
