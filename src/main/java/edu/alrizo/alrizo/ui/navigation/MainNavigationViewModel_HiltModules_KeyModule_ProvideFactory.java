/*
 * Supplies Dagger with the key-set entry for the main navigation view model: get() and provide()
 * both return the static KeyModule.provide() of MainNavigationViewModel_HiltModules, and create()
 * always hands back one shared instance held in a nested holder class.
 */
package edu.alrizo.alrizo.ui.navigation;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@DaggerGenerated
@ScopeMetadata
@QualifierMetadata("dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet")
public final class MainNavigationViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static MainNavigationViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.getInstance();
  }

  public static boolean provide() {
    return MainNavigationViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The JVM initialises this nested class only when getInstance() is first called, so INSTANCE is
   * built lazily and exactly once, even if several threads ask for it at the same moment.
   */
  public static final class InstanceHolder {
    public static final MainNavigationViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new MainNavigationViewModel_HiltModules_KeyModule_ProvideFactory();

    private InstanceHolder() {
    }

    public static MainNavigationViewModel_HiltModules_KeyModule_ProvideFactory getInstance() {
      return INSTANCE;
    }
  }
}
