/*
 * Registers PreLoginViewModel for Hilt's view-model lookup in two parts sharing one class key:
 * BindsModule puts the instance into the ViewModel map of the view-model component, and KeyModule
 * adds the same key to the key set of the activity-retained component.
 */
package edu.alrizo.alrizo.ui.login.prelogin;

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
    topLevelClass = PreLoginViewModel.class
)
public final class PreLoginViewModel_HiltModules {
  /**
   * Only a holder for the two modules; never instantiated.
   */
  private PreLoginViewModel_HiltModules() {
  }

  @dagger.Module
  @InstallIn(ViewModelComponent.class)
  public static abstract class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(PreLoginViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(PreLoginViewModel vm);
  }

  @dagger.Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(PreLoginViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // The value is a constant marker; only its key carries meaning.
      return true;
    }
  }
}
