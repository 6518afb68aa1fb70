/*
 * Factory for KeyModule's key-set entry; get and provide both return the true value from
 * INRViewModel_HiltModules.KeyModule.provide. The factory holds no state, so create returns one
 * shared instance kept in InstanceHolder, which the JVM builds on the first access to that nested
 * class.
 */
package edu.alrizo.alrizo.ui.connecteddevices.inr;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata("dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet")
@DaggerGenerated
public final class INRViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    // Boxes the primitive true into a Boolean to meet the Factory<Boolean> contract.
    return provide();
  }

  public static INRViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return INRViewModel_HiltModules_KeyModule_ProvideFactory.InstanceHolder.getInstance();
  }

  public static boolean provide() {
    return INRViewModel_HiltModules.KeyModule.provide();
  }

  public static final class InstanceHolder {
    public static final INRViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new INRViewModel_HiltModules_KeyModule_ProvideFactory();

    private InstanceHolder() {}

    public static INRViewModel_HiltModules_KeyModule_ProvideFactory getInstance() {
      return INSTANCE;
    }
  }
}
