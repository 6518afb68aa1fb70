/*
 * Two modules register INRViewModel with Hilt's view-model lookup. BindsModule, installed in the
 * view-model component, puts the instance into a map keyed by its class. KeyModule, installed in
 * the activity-retained component, adds the same class key to a separate key set, which marks the
 * class as one that Hilt provides.
 */
package edu.alrizo.alrizo.ui.connecteddevices.inr;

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
    topLevelClass = INRViewModel.class
)
public final class INRViewModel_HiltModules {
  private INRViewModel_HiltModules() {}

  @dagger.Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    private BindsModule() {}

    @Binds
    @IntoMap
    @HiltViewModelMap
    @LazyClassKey(INRViewModel.class)
    public abstract ViewModel binds(INRViewModel vm);
  }

  @dagger.Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {}

    @Provides
    @IntoMap
    @HiltViewModelMap.KeySet
    @LazyClassKey(INRViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
