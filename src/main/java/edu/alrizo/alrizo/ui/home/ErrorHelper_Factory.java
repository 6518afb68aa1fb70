/*
 * Builds ErrorHelper objects for Dagger: get() pulls a HelperParams from the stored provider and
 * passes it through newInstance to the constructor, so each call yields a new ErrorHelper.
 */
package edu.alrizo.alrizo.ui.home;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class ErrorHelper_Factory implements Factory<ErrorHelper> {
  public final Provider<HelperParams> helperParamsProvider;

  @Override
  public ErrorHelper get() {
    return newInstance(helperParamsProvider.get());
  }

  public ErrorHelper_Factory(Provider<HelperParams> helperParamsProvider) {
    this.helperParamsProvider = helperParamsProvider;
  }

  public static ErrorHelper_Factory create(Provider<HelperParams> helperParamsProvider) {
    return new ErrorHelper_Factory(helperParamsProvider);
  }

  /**
   * Static path that skips providers, for callers that already hold a HelperParams; get() routes
   * through it too.
   */
  public static ErrorHelper newInstance(HelperParams helperParams) {
    return new ErrorHelper(helperParams);
  }
}
