/*
 * Builds a CoreApplicationLifecycleObserver around a SessionManager taken from a provider. get()
 * fetches the session manager and constructs a new observer on every call, with no caching;
 * DaggerMainComponent wraps this factory in DoubleCheck so it runs once there. newInstance lets a
 * caller supply the session manager directly.
 */
package com.dorvofen.analytics.core;

import com.dorvofen.analytics.core.session.SessionManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CoreApplicationLifecycleObserver_Factory implements Factory<CoreApplicationLifecycleObserver> {
  public final Provider<SessionManager> sessionManagerProvider;

  public CoreApplicationLifecycleObserver_Factory(
      Provider<SessionManager> sessionManagerProvider) {
    this.sessionManagerProvider = sessionManagerProvider;
  }

  @Override
  public CoreApplicationLifecycleObserver get() {
    return newInstance(sessionManagerProvider.get());
  }

  public static CoreApplicationLifecycleObserver_Factory create(
      Provider<SessionManager> sessionManagerProvider) {
    return new CoreApplicationLifecycleObserver_Factory(sessionManagerProvider);
  }

  public static CoreApplicationLifecycleObserver newInstance(SessionManager sessionManager) {
    return new CoreApplicationLifecycleObserver(sessionManager);
  }
}
