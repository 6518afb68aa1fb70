/*
 * Manages the lifecycle hooks of a test-results web view fragment. The factory stores an
 * EncounterContext in the manager's args bundle, and onCreateView reads it back. Only when that
 * context is present does onCreateView load a tutorial model from a raw JSON resource. The
 * tutorial is registered with PETutorialController on every resume with a context and unregistered
 * on every pause. After each finished page load and again on pause, alert and badge state is
 * invalidated through component APIs that are looked up at call time.
 */
package com.brivitra.patientengagement.testresults

import android.os.Bundle
import com.brivitra.patientengagement.core.compat.getParcelableCompat
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager
import com.brivitra.patientengagement.core.session.EncounterContext
import com.brivitra.patientengagement.core.ui.tutorials.PETutorialController
import com.brivitra.patientengagement.core.ui.tutorials.PETutorialUIModel

class TestResultsFragmentManager : MyChartWebViewFragmentManager() {

    /**
     * Read from args under KEY_ENCOUNTER_CONTEXT; stays null when args hold no such entry, and
     * then no tutorial model is loaded.
     */
    private var encounterContext: EncounterContext? = null
    /**
     * Null unless onCreateView found an encounter context; it is passed as is to both the register
     * and unregister calls.
     */
    private var tutorialModel: PETutorialUIModel? = null

    override fun launchesH2GContextLocally() = true

    override fun onCreateView(fragment: MyChartWebViewFragment) {
        super.onCreateView(fragment)
        encounterContext = args.getParcelableCompat(
            "KEY_ENCOUNTER_CONTEXT", EncounterContext::class.java
        )
        encounterContext?.let { context ->
            tutorialModel = PETutorialController.loadTutorialFromJsonRes(
                fragment.context,
                R.raw.testresults_tutorial, context
            )
        }
    }

    override fun onPageFinished(fragment: MyChartWebViewFragment) {
        super.onPageFinished(fragment)
        refreshBadges(fragment)
    }

    override fun onPause(fragment: MyChartWebViewFragment) {
        super.onPause(fragment)
        refreshBadges(fragment)
        PETutorialController.unregisterTutorial(tutorialModel)
    }

    override fun onResume(fragment: MyChartWebViewFragment) {
        super.onResume(fragment)
        // Returns early when the fragment has no context, so no tutorial is registered for that
        // resume.
        if (fragment.context == null) return

        // Re-reads the encounter context only if it is still null; the tutorial model is not
        // reloaded here, so it stays as onCreateView left it.
        if (encounterContext == null) {
            encounterContext = args.getParcelableCompat(
                "KEY_ENCOUNTER_CONTEXT", EncounterContext::class.java
            )
        }

        PETutorialController.registerTutorial(tutorialModel, fragment)
    }

    private fun refreshBadges(fragment: MyChartWebViewFragment) {
        // Does nothing once the fragment has lost its context; each component API lookup may
        // return null, and then that invalidation is skipped.
        fragment.context?.let { context ->
            ComponentAPIProvider.getComponentAPIProvider()
                .get(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI::class.java)
                ?.invalidateAlertsForPatient(context)

            // Uses the encounter context carried by the fragment's own args rather than this
            // manager's field; the feature badge step is skipped when that is null.
            fragment.args.encounterContext?.let {
                ComponentAPIProvider.getComponentAPIProvider()
                    .get(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI::class.java)
                    ?.invalidateFeatureBadge(context, it, "WB_RESULTS")
            }
        }
    }

    companion object Factory {
        @JvmStatic
        fun create(encounterContext: EncounterContext): TestResultsFragmentManager {
            return TestResultsFragmentManager().apply {
                val argBundle = Bundle()
                // This key must match the one read back in onCreateView and onResume.
                argBundle.putParcelable("KEY_ENCOUNTER_CONTEXT", encounterContext)
                args = argBundle
            }
        }
    }
}
