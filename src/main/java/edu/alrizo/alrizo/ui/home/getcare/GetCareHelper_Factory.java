/*
 * Builds GetCareHelper objects for Dagger from a navigation manager provider and a helper params
 * provider. The constructor or create stores the providers. Each get call reads both and passes
 * the values to newInstance, which calls the GetCareHelper constructor.
 */
package edu.alrizo.alrizo.ui.home.getcare;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import edu.alrizo.alrizo.ui.home.HelperParams;
import edu.alrizo.alrizo.utility.navigation.manager.NavigationManager;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class GetCareHelper_Factory implements Factory<GetCareHelper> {
  public final Provider<NavigationManager> navigationManagerProvider;

  public final Provider<HelperParams> helperParamsProvider;

  public GetCareHelper_Factory(Provider<NavigationManager> navigationManagerProvider,
      Provider<HelperParams> helperParamsProvider) {
    this.navigationManagerProvider = navigationManagerProvider;
    this.helperParamsProvider = helperParamsProvider;
  }

  @Override
  public GetCareHelper get() {
    // The navigation manager is fetched first and the params second, and no instance is cached, so
    // every call returns a new helper.
    return newInstance(navigationManagerProvider.get(), helperParamsProvider.get());
  }

  public static GetCareHelper_Factory create(
      Provider<NavigationManager> navigationManagerProvider,
      Provider<HelperParams> helperParamsProvider) {
    return new GetCareHelper_Factory(navigationManagerProvider, helperParamsProvider);
  }

  public static GetCareHelper newInstance(NavigationManager navigationManager,
      HelperParams helperParams) {
    return new GetCareHelper(navigationManager, helperParams);
  }
}
