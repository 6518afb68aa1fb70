/*
 * Supplies the Boolean for LoginSharedViewModel's key-set entry. Both get and the static provide
 * delegate to KeyModule.provide, which returns true. create hands back one shared instance held in
 * InstanceHolder, since the factory has no state.
 */
package edu.alrizo.alrizo.ui.login;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata("dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet")
@DaggerGenerated
public final class LoginSharedViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static LoginSharedViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.instance();
  }

  public static boolean provide() {
    return LoginSharedViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Keeping the instance in a nested class delays its creation until create first runs and relies
   * on class initialization to make exactly one.
   */
  public static final class InstanceHolder {
    public static final LoginSharedViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new LoginSharedViewModel_HiltModules_KeyModule_ProvideFactory();

    private InstanceHolder() {
    }

    public static LoginSharedViewModel_HiltModules_KeyModule_ProvideFactory instance() {
      return INSTANCE;
    }
  }
}
