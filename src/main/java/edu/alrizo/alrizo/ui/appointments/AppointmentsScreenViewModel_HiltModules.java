/*
 * Registers AppointmentsScreenViewModel for Hilt's view-model lookup in two halves. BindsModule,
 * installed in ViewModelComponent, maps the class key to the ViewModel binding. KeyModule,
 * installed in ActivityRetainedComponent, adds the same class key to a key set, so the key can be
 * checked before any ViewModelComponent is built. The two class keys must stay identical for the
 * lookup to succeed.
 */
package edu.alrizo.alrizo.ui.appointments;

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
        topLevelClass = AppointmentsScreenViewModel.class
)
public final class AppointmentsScreenViewModel_HiltModules {
    private AppointmentsScreenViewModel_HiltModules() {
    }

    @Module
    @InstallIn(ViewModelComponent.class)
    public abstract static class BindsModule {
        private BindsModule() {
        }

        @Binds
        @IntoMap
        @HiltViewModelMap
        @LazyClassKey(AppointmentsScreenViewModel.class)
        public abstract ViewModel binds(AppointmentsScreenViewModel vm);
    }

    @Module
    @InstallIn(ActivityRetainedComponent.class)
    public static final class KeyModule {
        private KeyModule() {
        }

        @Provides
        @IntoMap
        @HiltViewModelMap.KeySet
        @LazyClassKey(AppointmentsScreenViewModel.class)
        public static boolean provide() {
            // The boolean only marks that an entry is present; the map key carries the
            // information.
            return true;
        }
    }
}
