/*
 * Obtains SharedPreferences from a Context by calling
 * AppModule.Companion.provideSharedPreferences. The Context is fetched from its provider each time
 * get() runs, and a null result from the module method is rejected with NullPointerException
 * rather than handed to consumers.
 */
package com.dorvofen.analytics.core.common.di;

import android.content.Context;
import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_Companion_ProvideSharedPreferencesFactory implements Factory<SharedPreferences> {
  public final Provider<Context> contextProvider;

  public AppModule_Companion_ProvideSharedPreferencesFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public SharedPreferences get() {
    return provideSharedPreferences(contextProvider.get());
  }

  public static AppModule_Companion_ProvideSharedPreferencesFactory create(
      Provider<Context> contextProvider) {
    return new AppModule_Companion_ProvideSharedPreferencesFactory(contextProvider);
  }

  /**
   * Static entry point for callers that already hold a Context; it applies the same null check as
   * get().
   */
  public static SharedPreferences provideSharedPreferences(Context context) {
    return Preconditions.checkNotNull(AppModule.Companion.provideSharedPreferences(context),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
