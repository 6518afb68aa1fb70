/*
 * Wraps KeyModule.provide as a stateless factory. create hands back one shared instance, and get()
 * boxes the boolean that provide forwards from KeyModule.
 */
package edu.alrizo.alrizo.ui.account.switchAccount;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@QualifierMetadata("dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet")
@DaggerGenerated
@ScopeMetadata
public final class SwitchAccountViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  /**
   * Autoboxing turns the primitive true into Boolean.TRUE, so every call returns the same object.
   */
  @Override
  public Boolean get() {
    return provide();
  }

  /**
   * One instance can be shared because the factory has no fields.
   */
  public static SwitchAccountViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.getInstance();
  }

  /**
   * This is static so the value can be read without a factory object.
   */
  public static boolean provide() {
    return SwitchAccountViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Lazy holder: INSTANCE is created on first use of getInstance, with class initialisation making
   * it thread-safe.
   */
  public static final class InstanceHolder {
    public static final SwitchAccountViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new SwitchAccountViewModel_HiltModules_KeyModule_ProvideFactory();

    private InstanceHolder() {
    }

    public static SwitchAccountViewModel_HiltModules_KeyModule_ProvideFactory getInstance() {
      return INSTANCE;
    }
  }
}
