/*
 * Registers GDPRConsentModalViewModel with Hilt's view-model lookup through two modules.
 * KeyModule, installed in the activity-retained component, adds the class to the key set marked
 * HiltViewModelMap.KeySet. BindsModule, installed in the view-model component, binds the concrete
 * view model as a ViewModel in the HiltViewModelMap under the same class key. A lookup needs both
 * entries.
 */
package edu.alrizo.alrizo.ui.gdpr;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.hilt.codegen.OriginatingElement;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

@OriginatingElement(
    topLevelClass = GDPRConsentModalViewModel.class
)
public final class GDPRConsentModalViewModel_HiltModules {
  private GDPRConsentModalViewModel_HiltModules() {
  }

  @Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(GDPRConsentModalViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // The key set uses only the map key, so the value is always true.
      return true;
    }
  }

  @Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Binds takes no body; Dagger supplies GDPRConsentModalViewModel through its own factory and
     * exposes it under the ViewModel type.
     */
    @Binds
    @IntoMap
    @LazyClassKey(GDPRConsentModalViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(GDPRConsentModalViewModel vm);
  }
}
