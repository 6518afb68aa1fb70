/*
 * Sets the mainNavigation field of an already constructed NavigationManagerImpl. injectMembers
 * resolves the provider on each call and delegates to the static injectMainNavigation.
 * NavigationManagerImpl_Factory also calls that method directly with a value it has already
 * resolved, so both paths write the field the same way.
 */
package edu.alrizo.alrizo.utility.navigation.manager;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import edu.alrizo.alrizo.utility.navigation.MainNavigation;

import javax.inject.Provider;

@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
        "unchecked",
        "rawtypes",
        "KotlinInternal",
        "KotlinInternalInJava"
})
public final class NavigationManagerImpl_MembersInjector implements MembersInjector<NavigationManagerImpl> {
  public final Provider<MainNavigation> mainNavigationProvider;

  public NavigationManagerImpl_MembersInjector(Provider<MainNavigation> mainNavigationProvider) {
    this.mainNavigationProvider = mainNavigationProvider;
  }

  public static MembersInjector<NavigationManagerImpl> create(
      Provider<MainNavigation> mainNavigationProvider) {
    return new NavigationManagerImpl_MembersInjector(mainNavigationProvider);
  }

  @Override
  public void injectMembers(NavigationManagerImpl instance) {
    injectMainNavigation(instance, mainNavigationProvider.get());
  }

  @InjectedFieldSignature("edu.alrizo.alrizo.utility.navigation.manager.NavigationManagerImpl.mainNavigation")
  public static void injectMainNavigation(NavigationManagerImpl instance,
      MainNavigation mainNavigation) {
    // Plain field write: a second call overwrites the earlier value, and a null argument is stored
    // as is.
    instance.mainNavigation = mainNavigation;
  }
}
