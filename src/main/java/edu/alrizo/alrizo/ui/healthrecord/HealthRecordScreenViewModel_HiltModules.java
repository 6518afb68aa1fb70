/*
 * Registers HealthRecordScreenViewModel with Hilt's view model support through two modules that
 * work as a pair. KeyModule marks the class as injectable in the activity-retained component.
 * BindsModule maps the same class key to the concrete view model in the view model component,
 * where it is built when requested.
 */
package edu.alrizo.alrizo.ui.healthrecord;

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
    topLevelClass = HealthRecordScreenViewModel.class
)
public final class HealthRecordScreenViewModel_HiltModules {
  private HealthRecordScreenViewModel_HiltModules() {
  }

  @dagger.Module
  @InstallIn({ActivityRetainedComponent.class})
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(HealthRecordScreenViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // Only the key's presence in the set matters; the true value is a marker.
      return true;
    }
  }

  @dagger.Module
  @InstallIn({ViewModelComponent.class})
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(HealthRecordScreenViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(HealthRecordScreenViewModel vm);
  }
}
