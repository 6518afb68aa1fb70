/*
 * Registers a new RNAppCenterHelper as the only native module for each React context it is given.
 * It contributes no view managers, so it adds callable methods but no native UI components.
 */
package edu.alrizo.alrizo.nativeModules

import android.view.View
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ReactShadowNode
import com.facebook.react.uimanager.ViewManager

class RNAppCenterHelperPackage : ReactPackage {
    override fun createNativeModules(reactContext: ReactApplicationContext): MutableList<NativeModule> {
        return listOf(RNAppCenterHelper(reactContext)).toMutableList()
    }

    /**
     * An empty list is returned on every call.
     */
    override fun createViewManagers(reactContext: ReactApplicationContext): MutableList<ViewManager<View, ReactShadowNode<*>>> {
        return mutableListOf()
    }
}
