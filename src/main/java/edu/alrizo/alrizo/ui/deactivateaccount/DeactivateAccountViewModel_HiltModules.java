/*
 * Registers DeactivateAccountViewModel with Hilt's view model lookup. KeyModule, installed in the
 * activity-retained component, marks the class as a Hilt view model by adding its key to the key
 * set. BindsModule, installed in the view model component, maps the same class key to the concrete
 * instance typed as ViewModel.
 */
package edu.alrizo.alrizo.ui.deactivateaccount;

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

@OriginatingElement(topLevelClass = DeactivateAccountViewModel.class)
public final class DeactivateAccountViewModel_HiltModules {

    @InstallIn({ActivityRetainedComponent.class})
    @dagger.Module
    public static final class KeyModule {
        private KeyModule() {
        }

        @HiltViewModelMap.KeySet
        @IntoMap
        @Provides
        @LazyClassKey(DeactivateAccountViewModel.class)
        public static boolean provide() {
            // The value itself is ignored, since only the presence of the key matters.
            return true;
        }
    }

    @InstallIn({ViewModelComponent.class})
    @dagger.Module
    public static abstract class BindsModule {
        private BindsModule() {
        }

        @HiltViewModelMap
        @LazyClassKey(DeactivateAccountViewModel.class)
        @Binds
        @IntoMap
        public abstract ViewModel binds(DeactivateAccountViewModel deactivateAccountViewModel);
    }

    private DeactivateAccountViewModel_HiltModules() {
    }
}
