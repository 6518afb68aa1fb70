/*
 * A React Native package that registers a single RNFeatureFlagManager for the given application
 * context and supplies no view managers.
 */
package edu.alrizo.alrizo.nativeModules

import android.view.View
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ReactShadowNode
import com.facebook.react.uimanager.ViewManager

class RNFeatureFlagPackage : ReactPackage {
    override fun createNativeModules(reactContext: ReactApplicationContext): MutableList<NativeModule> =
        listOf<NativeModule>(RNFeatureFlagManager(reactContext)).toMutableList()

    /**
     * No custom native views come from this package, so the list stays empty.
     */
    override fun createViewManagers(reactContext: ReactApplicationContext): MutableList<ViewManager<View, ReactShadowNode<*>>> =
        mutableListOf()
}
