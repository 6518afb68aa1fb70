/*
 * Fills the mainNavigation field of an already constructed MainNavigationViewModel. create() wraps
 * a Provider, and each injectMembers() call asks that provider for a value and passes it to the
 * static injectMainNavigation, which assigns the field. Whether repeated calls receive the same
 * MainNavigation depends on how the provider is bound.
 */
package edu.alrizo.alrizo.ui.navigation;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import edu.alrizo.alrizo.utility.navigation.MainNavigation;

import javax.inject.Provider;

@QualifierMetadata
@DaggerGenerated
public final class MainNavigationViewModel_MembersInjector implements MembersInjector<MainNavigationViewModel> {
  public final Provider<MainNavigation> mainNavigationProvider;

  public MainNavigationViewModel_MembersInjector(Provider<MainNavigation> mainNavigationProvider) {
    this.mainNavigationProvider = mainNavigationProvider;
  }

  public static MembersInjector<MainNavigationViewModel> create(
      Provider<MainNavigation> mainNavigationProvider) {
    return new MainNavigationViewModel_MembersInjector(mainNavigationProvider);
  }

  @Override
  public void injectMembers(MainNavigationViewModel instance) {
    injectMainNavigation(instance, mainNavigationProvider.get());
  }

  /**
   * Writes the field directly from another class, so mainNavigation cannot be private; being
   * static, it can be called with a value already in hand, without going through a provider.
   */
  @InjectedFieldSignature("edu.alrizo.alrizo.ui.navigation.MainNavigationViewModel.mainNavigation")
  public static void injectMainNavigation(MainNavigationViewModel instance,
      MainNavigation mainNavigation) {
    instance.mainNavigation = mainNavigation;
  }
}
