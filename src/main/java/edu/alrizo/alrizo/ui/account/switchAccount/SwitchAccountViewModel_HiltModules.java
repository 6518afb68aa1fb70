/*
 * Registers SwitchAccountViewModel for Hilt's view model lookup in two parts. BindsModule, in the
 * view model component, maps the class to its instance as a ViewModel. KeyModule, in the
 * activity-retained component, adds the class to the key set.
 */
package edu.alrizo.alrizo.ui.account.switchAccount;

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
    topLevelClass = SwitchAccountViewModel.class
)
public final class SwitchAccountViewModel_HiltModules {
  /**
   * The constructor is private because this class only groups the two modules.
   */
  private SwitchAccountViewModel_HiltModules() {
  }

  @dagger.Module
  @InstallIn(ViewModelComponent.class)
  public static abstract class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(SwitchAccountViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(SwitchAccountViewModel vm);
  }

  @dagger.Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * The value true carries no meaning; the presence of this class key in the map is what marks
     * the view model as known to Hilt.
     */
    @Provides
    @IntoMap
    @LazyClassKey(SwitchAccountViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
