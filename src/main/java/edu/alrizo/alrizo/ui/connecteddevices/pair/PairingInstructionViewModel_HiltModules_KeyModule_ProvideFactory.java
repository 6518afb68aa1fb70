/*
 * Factory that exposes PairingInstructionViewModel_HiltModules.KeyModule's key-set entry, which is
 * always true. Because the factory keeps no fields, create does not construct anything and instead
 * hands back the single instance held by InstanceHolder. That instance is created the first time
 * InstanceHolder is accessed, as nested-class initialization works on the JVM.
 */
package edu.alrizo.alrizo.ui.connecteddevices.pair;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata("dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet")
@DaggerGenerated
public final class PairingInstructionViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    // Boxes the primitive result of provide into a Boolean, as Factory<Boolean> requires.
    return provide();
  }

  public static PairingInstructionViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return PairingInstructionViewModel_HiltModules_KeyModule_ProvideFactory.InstanceHolder.getInstance();
  }

  public static boolean provide() {
    return PairingInstructionViewModel_HiltModules.KeyModule.provide();
  }

  public static final class InstanceHolder {
    public static final PairingInstructionViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new PairingInstructionViewModel_HiltModules_KeyModule_ProvideFactory();

    private InstanceHolder() {}

    public static PairingInstructionViewModel_HiltModules_KeyModule_ProvideFactory getInstance() {
      return INSTANCE;
    }
  }
}
