/*
 * Dagger factory for LocationManager that reads a Context from its provider and constructs a
 * LocationManager with it.
 */
package com.dorvofen.analytics.core.location;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LocationManager_Factory implements Factory<LocationManager> {
  public final Provider<Context> contextProvider;

  public LocationManager_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public LocationManager get() {
    return newInstance(contextProvider.get());
  }

  public static LocationManager_Factory create(Provider<Context> contextProvider) {
    return new LocationManager_Factory(contextProvider);
  }

  /**
   * Uses new on every call, so each get() yields a distinct LocationManager unless the factory is
   * wrapped by a caching provider.
   */
  public static LocationManager newInstance(Context context) {
    return new LocationManager(context);
  }
}
