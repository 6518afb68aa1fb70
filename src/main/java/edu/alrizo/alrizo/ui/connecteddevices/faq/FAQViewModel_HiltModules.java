/*
 * Registers FAQViewModel with Hilt's view-model map in two matching halves, both keyed by the same
 * lazy class key. KeyModule, in the activity-retained component, adds the key with the value true.
 * BindsModule, in the view-model component, binds FAQViewModel under that key as a ViewModel.
 */
package edu.alrizo.alrizo.ui.connecteddevices.faq;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.hilt.codegen.OriginatingElement;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

@OriginatingElement(
    topLevelClass = FAQViewModel.class
)
public final class FAQViewModel_HiltModules {
  /**
   * The class only holds the two modules, and the private constructor keeps it from being
   * instantiated.
   */
  private FAQViewModel_HiltModules() {
  }

  @Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(FAQViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }

  @Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(FAQViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(FAQViewModel vm);
  }
}
