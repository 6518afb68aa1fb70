/*
 * Registers SupportedDeviceListViewModel with Hilt's view model support through two modules.
 * KeyModule, installed in the activity-retained component, adds the class to the key set of view
 * models Hilt may create. BindsModule, installed in the view model component, maps the same class
 * key to the instance, exposed as ViewModel. Both use the same class key, so the key set and the
 * binding map line up.
 */
package edu.alrizo.alrizo.ui.connecteddevices.devicelist;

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
    topLevelClass = SupportedDeviceListViewModel.class
)
public final class SupportedDeviceListViewModel_HiltModules {
  private SupportedDeviceListViewModel_HiltModules() {
  }

  @dagger.Module
  @InstallIn(
      ActivityRetainedComponent.class
  )
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(SupportedDeviceListViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // The value carries no data; only the presence of the class key in the set matters.
      return true;
    }
  }

  @dagger.Module
  @InstallIn(
      ViewModelComponent.class
  )
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(SupportedDeviceListViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(SupportedDeviceListViewModel vm);
  }
}
