/*
 * Stateless Dagger factory for KeyModule's marker value. create always returns the one shared
 * instance held by InstanceHolder, and both get and provide delegate to KeyModule.provide.
 */
package edu.alrizo.alrizo.ui.connecteddevices.smartDeviceSetting;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@QualifierMetadata({"dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet"})
@ScopeMetadata
@DaggerGenerated
public final class SmartDeviceSettingViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
    @Override
    public Boolean get() {
        // Boxes the primitive from provide to satisfy Factory<Boolean>.
        return provide();
    }

    public static SmartDeviceSettingViewModel_HiltModules_KeyModule_ProvideFactory create() {
        return InstanceHolder.getInstance();
    }

    public static boolean provide() {
        return SmartDeviceSettingViewModel_HiltModules.KeyModule.provide();
    }

    public static final class InstanceHolder {
        /**
         * Nesting the instance in a holder class means the JVM creates it only when the holder is
         * first used, through create.
         */
        public static final SmartDeviceSettingViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new SmartDeviceSettingViewModel_HiltModules_KeyModule_ProvideFactory();

        private InstanceHolder() {
        }

        public static SmartDeviceSettingViewModel_HiltModules_KeyModule_ProvideFactory getInstance() {
            return INSTANCE;
        }
    }
}
