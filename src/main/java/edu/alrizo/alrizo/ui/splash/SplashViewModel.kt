/*
 * loadData starts a coroutine that waits one second and then opens the application's main
 * navigation activity in a new task, passing the legacy-mode flag in the extras.
 */
package edu.alrizo.alrizo.ui.splash

import android.app.Application
import android.content.Intent
import android.os.Bundle
import androidx.annotation.VisibleForTesting
import edu.alrizo.alrizo.AlriZoApplication
import edu.alrizo.alrizo.data.model.Identity
import edu.alrizo.alrizo.data.model.Patient
import edu.alrizo.alrizo.extension.launchActivityIntent
import edu.alrizo.alrizo.ui.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A simple [BaseViewModel] subclass.
 *
 * A [SplashViewModel] subclass that acts as the view model for [SplashFragment].
 */
class SplashViewModel(application: Application,
                      identity: Identity?,
                      patient: Patient?) : BaseViewModel(application, identity, patient) {

    override suspend fun loadData(application: Application) {
        // The launch inside launchMainTabActivity runs in the view model's own scope, not in this
        // block, so loadData returns without waiting for the delay.
        withContext(Dispatchers.IO) {
            launchMainTabActivity()
        }
    }

    /**
     * Launch the main tab activity after a short delay.
     */
    @VisibleForTesting
    fun launchMainTabActivity() {
        launch {
            delay(1000)
            // Throws ClassCastException unless the Application is an AlriZoApplication.
            val app = getApplication<Application>() as AlriZoApplication
            val mainNavigationClass = app.mainNavigationClass
            val bundle = Bundle()
            bundle.putBoolean("IS_LEGACY_MODE", app.isLegacy)
            // NEW_TASK together with CLEAR_TASK makes the target the root of a fresh task, so Back
            // cannot return to the splash.
            launchActivityIntent(mainNavigationClass, Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, bundle, true)
        }
    }

}
