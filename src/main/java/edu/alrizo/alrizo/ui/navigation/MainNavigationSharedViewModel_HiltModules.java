/*
 * Registers MainNavigationSharedViewModel with Hilt's view model lookup through two modules.
 * BindsModule, installed in the view model component, adds the view model to the Hilt view model
 * map under its class key. KeyModule, installed in the activity-retained component, adds the same
 * class key to the key set that tells Hilt this view model can be injected.
 */
package edu.alrizo.alrizo.ui.navigation;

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
    topLevelClass = MainNavigationSharedViewModel.class
)
public final class MainNavigationSharedViewModel_HiltModules {
  private MainNavigationSharedViewModel_HiltModules() {
  }

  @dagger.Module
  @InstallIn(ViewModelComponent.class)
  public static abstract class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(MainNavigationSharedViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(MainNavigationSharedViewModel vm);
  }

  @dagger.Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(MainNavigationSharedViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // Only the key's presence in the key set matters; the constant true carries no other
      // meaning.
      return true;
    }
  }
}
