/*
 * Registers PairingInstructionViewModel with Hilt's view-model lookup through two modules.
 * BindsModule, in the view-model component, binds the concrete class as a ViewModel into a map
 * under its class key. KeyModule, in the activity-retained component, contributes the same class
 * key with the value true to the key set, which marks this class as one that Hilt provides.
 */
package edu.alrizo.alrizo.ui.connecteddevices.pair;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.hilt.codegen.OriginatingElement;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

@OriginatingElement(
    topLevelClass = PairingInstructionViewModel.class
)
public final class PairingInstructionViewModel_HiltModules {
  private PairingInstructionViewModel_HiltModules() {}

  @dagger.Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    private BindsModule() {}

    @Binds
    @IntoMap
    @HiltViewModelMap
    @LazyClassKey(PairingInstructionViewModel.class)
    public abstract ViewModel binds(PairingInstructionViewModel vm);
  }

  @dagger.Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {}

    @Provides
    @IntoMap
    @HiltViewModelMap.KeySet
    @LazyClassKey(PairingInstructionViewModel.class)
    public static boolean provide() {
      // Only the presence of the key matters to the key set, so the value is a constant true.
      return true;
    }
  }
}
