/*
 * Dagger factory for NavigationManagerImpl, marked singleton-scoped. Four dependencies go through
 * the constructor via newInstance. The fifth, MainNavigation, is set afterwards as a field through
 * the members injector. So get always runs two steps in order, build then inject, before it
 * returns the instance.
 */
package edu.alrizo.alrizo.utility.navigation.manager;

import android.app.Application;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import edu.alrizo.alrizo.utility.authentication.IdentityManager;
import edu.alrizo.alrizo.utility.navigation.MainNavigation;
import edu.alrizo.alrizo.utility.resources.ResourceProvider;
import edu.alrizo.alrizo.utility.tracking.TrackingManager;

import javax.inject.Provider;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
        "unchecked",
        "rawtypes",
        "KotlinInternal",
        "KotlinInternalInJava"
})
public final class NavigationManagerImpl_Factory implements Factory<NavigationManagerImpl> {
  public final Provider<Application> applicationProvider;

  public final Provider<IdentityManager> identityManagerProvider;

  public final Provider<TrackingManager> trackingManagerProvider;

  public final Provider<ResourceProvider> resourceProviderProvider;

  public final Provider<MainNavigation> mainNavigationProvider;

  public NavigationManagerImpl_Factory(Provider<Application> applicationProvider,
      Provider<IdentityManager> identityManagerProvider,
      Provider<TrackingManager> trackingManagerProvider,
      Provider<ResourceProvider> resourceProviderProvider,
      Provider<MainNavigation> mainNavigationProvider) {
    this.applicationProvider = applicationProvider;
    this.identityManagerProvider = identityManagerProvider;
    this.trackingManagerProvider = trackingManagerProvider;
    this.resourceProviderProvider = resourceProviderProvider;
    this.mainNavigationProvider = mainNavigationProvider;
  }

  @Override
  public NavigationManagerImpl get() {
    // Each provider is resolved here in the order of the constructor's parameters. The
    // MainNavigation provider is not touched yet.
    NavigationManagerImpl instance = newInstance(applicationProvider.get(), identityManagerProvider.get(), trackingManagerProvider.get(), resourceProviderProvider.get());
    // Field injection can only follow construction, so the NavigationManagerImpl constructor runs
    // before this value is injected and cannot rely on it.
    NavigationManagerImpl_MembersInjector.injectMainNavigation(instance, mainNavigationProvider.get());
    return instance;
  }

  // Static entry point that only wraps the five providers; none of them is resolved here.
  public static NavigationManagerImpl_Factory create(
      Provider<Application> applicationProvider, Provider<IdentityManager> identityManagerProvider,
      Provider<TrackingManager> trackingManagerProvider,
      Provider<ResourceProvider> resourceProviderProvider,
      Provider<MainNavigation> mainNavigationProvider) {
    return new NavigationManagerImpl_Factory(applicationProvider, identityManagerProvider, trackingManagerProvider, resourceProviderProvider, mainNavigationProvider);
  }

  // Builds the object without field injection. A caller using this directly must also set
  // mainNavigation, for example through
  // NavigationManagerImpl_MembersInjector.injectMainNavigation.
  public static NavigationManagerImpl newInstance(Application application,
      IdentityManager identityManager, TrackingManager trackingManager,
      ResourceProvider resourceProvider) {
    return new NavigationManagerImpl(application, identityManager, trackingManager, resourceProvider);
  }
}
