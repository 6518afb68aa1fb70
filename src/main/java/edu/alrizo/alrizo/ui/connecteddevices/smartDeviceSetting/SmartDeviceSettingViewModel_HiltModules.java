/*
 * Registers SmartDeviceSettingViewModel with Hilt's view model lookup through two modules.
 * KeyModule, installed in the activity-retained component, adds the class to the key set that
 * marks it as a Hilt view model. BindsModule, installed in the view model component, maps the same
 * class key to the concrete instance typed as ViewModel.
 */
package edu.alrizo.alrizo.ui.connecteddevices.smartDeviceSetting;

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

@OriginatingElement(topLevelClass = SmartDeviceSettingViewModel.class)
public final class SmartDeviceSettingViewModel_HiltModules {

    @InstallIn({ActivityRetainedComponent.class})
    @dagger.Module
    public static final class KeyModule {
        private KeyModule() {
        }

        @HiltViewModelMap.KeySet
        @IntoMap
        @Provides
        @LazyClassKey(SmartDeviceSettingViewModel.class)
        public static boolean provide() {
            // The true value carries no meaning, since only the presence of the class key in the
            // map counts.
            return true;
        }
    }

    @InstallIn({ViewModelComponent.class})
    @dagger.Module
    public static abstract class BindsModule {
        private BindsModule() {
        }

        @HiltViewModelMap
        @LazyClassKey(SmartDeviceSettingViewModel.class)
        @Binds
        @IntoMap
        public abstract ViewModel binds(SmartDeviceSettingViewModel smartDeviceSettingViewModel);
    }

    private SmartDeviceSettingViewModel_HiltModules() {
    }
}
