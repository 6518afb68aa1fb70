/*
 * Registers AlertsViewModel for Hilt's view model lookup through two modules. KeyModule adds the
 * class, with the value true, to the key-set map in the activity-retained component. BindsModule
 * maps the same class key to AlertsViewModel, bound as a ViewModel, in the view model component.
 * Both modules must use the same class key for the lookup to pair them.
 */
package edu.alrizo.alrizo.ui.alerts;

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
    topLevelClass = AlertsViewModel.class
)
public final class AlertsViewModel_HiltModules {
  /**
   * The private constructor means this class only groups the two modules and is never
   * instantiated.
   */
  private AlertsViewModel_HiltModules() {
  }

  @dagger.Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(AlertsViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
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
    @LazyClassKey(AlertsViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(AlertsViewModel vm);
  }
}
