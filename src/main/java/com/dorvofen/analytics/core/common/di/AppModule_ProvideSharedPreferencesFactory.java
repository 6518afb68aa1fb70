/*
 * Supplies SharedPreferences to the dependency graph from a Context provider. Each get() resolves
 * the Context and passes it through provideSharedPreferences to
 * AppModule.provideSharedPreferences, and that static helper rejects a null result.
 */
package com.dorvofen.analytics.core.common.di;

import android.content.Context;
import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Factory for the SharedPreferences binding on AppModule itself, beside the companion one.
 */
public final class AppModule_ProvideSharedPreferencesFactory implements Factory<SharedPreferences> {
  public final Provider<Context> contextProvider;

  public AppModule_ProvideSharedPreferencesFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public SharedPreferences get() {
    // This factory keeps no instance of its own: each call asks the provider for a Context and
    // calls into the module again.
    return provideSharedPreferences(contextProvider.get());
  }

  public static AppModule_ProvideSharedPreferencesFactory create(Provider<Context> contextProvider) {
    return new AppModule_ProvideSharedPreferencesFactory(contextProvider);
  }

  public static SharedPreferences provideSharedPreferences(Context context) {
    // A null from the module method throws NullPointerException with this message instead of
    // reaching injected code.
    return Preconditions.checkNotNull(AppModule.provideSharedPreferences(context),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
