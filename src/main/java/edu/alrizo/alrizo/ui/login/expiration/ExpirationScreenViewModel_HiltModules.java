/*
 * Registers ExpirationScreenViewModel with Hilt's view-model lookup in two parts. BindsModule,
 * installed in the view-model component, puts the concrete model into the ViewModel map under its
 * class key. KeyModule, installed in the activity-retained component, adds the same class key to
 * the key set.
 */
package edu.alrizo.alrizo.ui.login.expiration;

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
    topLevelClass = ExpirationScreenViewModel.class
)
public final class ExpirationScreenViewModel_HiltModules {
  private ExpirationScreenViewModel_HiltModules() {
  }

  @dagger.Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ExpirationScreenViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(ExpirationScreenViewModel vm);
  }

  @dagger.Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ExpirationScreenViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // The boolean value carries no meaning; only the presence of the class key in the key set is
      // used.
      return true;
    }
  }
}
