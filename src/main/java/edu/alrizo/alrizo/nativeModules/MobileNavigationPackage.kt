/*
 * Registers one MobileNavigationManager as a React Native view manager for the given context, and
 * contributes no native modules.
 */
package edu.alrizo.alrizo.nativeModules

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext

class MobileNavigationPackage : ReactPackage {
    override fun createViewManagers(reactContext: ReactApplicationContext): List<MobileNavigationManager> =
        listOf(MobileNavigationManager(reactContext))

    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> = emptyList()
}
