/*
 * Builds NewsFeedHelper objects for Dagger from a Context provider and a helper params provider.
 * Each get call reads both providers and passes the values to newInstance, which calls the
 * NewsFeedHelper constructor.
 */
package edu.alrizo.alrizo.ui.home.newsfeed;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import edu.alrizo.alrizo.ui.home.HelperParams;

import javax.inject.Provider;

/**
 * The recorded qualifier marks the Context dependency as the application context, so
 * contextProvider supplies the application-level Context.
 */
@ScopeMetadata
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@DaggerGenerated
public final class NewsFeedHelper_Factory implements Factory<NewsFeedHelper> {
  public final Provider<Context> contextProvider;

  public final Provider<HelperParams> helperParamsProvider;

  public NewsFeedHelper_Factory(Provider<Context> contextProvider,
      Provider<HelperParams> helperParamsProvider) {
    this.contextProvider = contextProvider;
    this.helperParamsProvider = helperParamsProvider;
  }

  @Override
  public NewsFeedHelper get() {
    return newInstance(contextProvider.get(), helperParamsProvider.get());
  }

  public static NewsFeedHelper_Factory create(Provider<Context> contextProvider,
      Provider<HelperParams> helperParamsProvider) {
    return new NewsFeedHelper_Factory(contextProvider, helperParamsProvider);
  }

  public static NewsFeedHelper newInstance(Context context, HelperParams helperParams) {
    return new NewsFeedHelper(context, helperParams);
  }
}
