/*
 * Stateless Dagger factory for KeyModule's marker value. create always hands back the one shared
 * instance from InstanceHolder, and both get and provide forward to KeyModule.provide.
 */
package edu.alrizo.alrizo.ui.deactivateaccount;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@QualifierMetadata({"dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet"})
@ScopeMetadata
@DaggerGenerated
public final class DeactivateAccountViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
    @Override
    public Boolean get() {
        // Boxes provide's primitive result to meet Factory<Boolean>.
        return provide();
    }

    public static DeactivateAccountViewModel_HiltModules_KeyModule_ProvideFactory create() {
        return InstanceHolder.getInstance();
    }

    public static boolean provide() {
        return DeactivateAccountViewModel_HiltModules.KeyModule.provide();
    }

    public static final class InstanceHolder {
        /**
         * Holding the instance in a nested class means the JVM creates it only when create first
         * touches the holder.
         */
        public static final DeactivateAccountViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new DeactivateAccountViewModel_HiltModules_KeyModule_ProvideFactory();

        private InstanceHolder() {
        }

        public static DeactivateAccountViewModel_HiltModules_KeyModule_ProvideFactory getInstance() {
            return INSTANCE;
        }
    }
}
