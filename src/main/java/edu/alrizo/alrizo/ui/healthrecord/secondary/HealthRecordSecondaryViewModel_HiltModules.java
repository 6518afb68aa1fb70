/*
 * Registers HealthRecordSecondaryViewModel with Hilt's view model support through a pair of
 * modules. KeyModule adds the class key to the set of injectable view models in the
 * activity-retained component. BindsModule maps that same key to the concrete instance in the view
 * model component, which is where the view model is built on request.
 */
package edu.alrizo.alrizo.ui.healthrecord.secondary;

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
    topLevelClass = HealthRecordSecondaryViewModel.class
)
public final class HealthRecordSecondaryViewModel_HiltModules {
  private HealthRecordSecondaryViewModel_HiltModules() {
  }

  @dagger.Module
  @InstallIn({ActivityRetainedComponent.class})
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(HealthRecordSecondaryViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // The value is only a marker; what matters is that the class key is present in the set.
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
    @LazyClassKey(HealthRecordSecondaryViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(HealthRecordSecondaryViewModel vm);
  }
}
