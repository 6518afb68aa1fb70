/*
 * Registers AppointmentSharedViewModel for Hilt's view-model lookup in two halves. BindsModule, in
 * ViewModelComponent, maps the class key to the ViewModel binding. KeyModule, in
 * ActivityRetainedComponent, adds the same class key to a key set, so the key is known before any
 * ViewModelComponent exists. Both halves must use the same class key for the lookup to match.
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
        topLevelClass = AppointmentSharedViewModel.class
)
public final class AppointmentSharedViewModel_HiltModules {
    private AppointmentSharedViewModel_HiltModules() {
    }

    @Module
    @InstallIn(ViewModelComponent.class)
    public abstract static class BindsModule {
        private BindsModule() {
        }

        @Binds
        @IntoMap
        @HiltViewModelMap
        @LazyClassKey(AppointmentSharedViewModel.class)
        public abstract ViewModel binds(AppointmentSharedViewModel vm);
    }

    @Module
    @InstallIn(ActivityRetainedComponent.class)
    public static final class KeyModule {
        private KeyModule() {
        }

        @Provides
        @IntoMap
        @HiltViewModelMap.KeySet
        @LazyClassKey(AppointmentSharedViewModel.class)
        public static boolean provide() {
            // The boolean only marks that an entry is present; the map key carries the
            // information.
            return true;
        }
    }
}
