/*
 * Base activity that swaps the incoming context for a locale-aware one from the application
 * component API. It applies edge-to-edge and system bar theming before the superclass onCreate. It
 * reports the lifecycle, configuration and touch callbacks it overrides to the AppDynamics
 * instrumentation.
 */
package com.brivitra.patientengagement.core.general

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.MotionEvent
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import com.appdynamics.eumagent.runtime.InstrumentationCallbacks
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI
import com.brivitra.patientengagement.core.session.PEThemeProvider
import com.brivitra.patientengagement.core.utilities.SystemBarsUtils

open class CoreActivity : AppCompatActivity() {

    /**
     * The context as received, before locale wrapping. It is null until attachBaseContext runs.
     */
    var originalBaseContext: Context? = null

    override fun attachBaseContext(newBase: Context?) {
        originalBaseContext = newBase

        val appComponentAPI = ComponentAPIProvider.componentAPIProvider
            .get(ComponentAPIKey.Application, IApplicationComponentAPI::class.java)
        // Falls back to newBase when no application component API is registered or it returns
        // null. A null newBase is passed on as null.
        super.attachBaseContext(newBase?.let { appComponentAPI?.getCurrentLocaleAwareContext(it) ?: newBase })
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // This and the following overrides report to the instrumentation first and then delegate
        // to the superclass.
        InstrumentationCallbacks.onConfigurationChangedCalled(this, newConfig)
        super.onConfigurationChanged(newConfig)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        InstrumentationCallbacks.onCreateCalled(this, savedInstanceState)
        // Runs before super.onCreate, so a subclass that sets its content after calling super
        // already has these system bar settings.
        if (SystemBarsUtils.isEdgeToEdgeEnabled()) { enableEdgeToEdge() }
        SystemBarsUtils.applyThemeToSystemBars(this, PEThemeProvider.getCurrentPETheme())
        super.onCreate(savedInstanceState)
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        InstrumentationCallbacks.dispatchTouchEventCalled(this, ev)
        return super.dispatchTouchEvent(ev)
    }

    override fun onDestroy() {
        InstrumentationCallbacks.onDestroyCalled(this)
        super.onDestroy()
    }

    override fun onPause() {
        InstrumentationCallbacks.onPauseCalled(this)
        super.onPause()
    }

    override fun onRestart() {
        InstrumentationCallbacks.onRestartCalled(this)
        super.onRestart()
    }

    override fun onResume() {
        InstrumentationCallbacks.onResumeCalled(this)
        super.onResume()
    }

    override fun onStart() {
        InstrumentationCallbacks.onStartCalled(this)
        super.onStart()
    }

    override fun onStop() {
        InstrumentationCallbacks.onStopCalled(this)
        super.onStop()
    }
}
