/*
 * Exposes a React Native module named RNAppCenterHelper, whose reportError method accepts a map
 * from JavaScript and returns nothing to the caller.
 */
package edu.alrizo.alrizo.nativeModules

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap

class RNAppCenterHelper(private val reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

    override fun getName(): String {
        return "RNAppCenterHelper"
    }

    @ReactMethod
    fun reportError(error: ReadableMap) {
    }
}
