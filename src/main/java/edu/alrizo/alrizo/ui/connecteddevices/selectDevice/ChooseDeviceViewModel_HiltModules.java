/*
 * Registers ChooseDeviceViewModel with Hilt's view model map in two parts. KeyModule, in the
 * activity-retained component, adds the class to the key set. BindsModule, in the view model
 * component, maps the same class key to the constructed view model.
 */
package edu.alrizo.alrizo.ui.connecteddevices.selectDevice;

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
    topLevelClass = ChooseDeviceViewModel.class
)
public final class ChooseDeviceViewModel_HiltModules {
  private ChooseDeviceViewModel_HiltModules() {
  }

  @dagger.Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ChooseDeviceViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // The boolean is only a set marker; what counts is that an entry exists under this class
      // key.
      return true;
    }
  }

  @dagger.Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ChooseDeviceViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(ChooseDeviceViewModel vm);
  }
}
