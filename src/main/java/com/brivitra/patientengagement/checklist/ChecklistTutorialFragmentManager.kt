/*
 * Ties the checklist tutorial to the web fragment's lifecycle. create stores the encounter context
 * in the args bundle. onCreateView reads it back and loads the tutorial model from a raw JSON
 * resource. Each onPause unregisters that model and each onResume registers it with the fragment,
 * so onCreateView must run first for a model to exist.
 */
package com.brivitra.patientengagement.checklist

import android.os.Bundle
import com.brivitra.patientengagement.core.compat.getParcelableCompat
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager
import com.brivitra.patientengagement.core.session.EncounterContext
import com.brivitra.patientengagement.core.ui.tutorials.PETutorialController
import com.brivitra.patientengagement.core.ui.tutorials.PETutorialUIModel

class ChecklistTutorialFragmentManager: MyChartWebViewFragmentManager() {
    private var encounterContext: EncounterContext? = null
    /**
     * Stays null when the args hold no encounter context, and null is then passed to both register
     * and unregister.
     */
    private var tutorialModel: PETutorialUIModel? = null

    companion object {
        private const val ARG_ENCOUNTER_CONTEXT = "KEY_ENCOUNTER_CONTEXT"

        fun create(encounterContext: EncounterContext): ChecklistTutorialFragmentManager {
            val args = Bundle()
            args.putParcelable(ARG_ENCOUNTER_CONTEXT, encounterContext)

            return ChecklistTutorialFragmentManager().also {
                // Sets the bundle that onCreateView and onResume read the context back from.
                it.args = args
            }
        }
    }

    override fun onCreateView(fragment: MyChartWebViewFragment) {
        super.onCreateView(fragment)
        // The tutorial is loaded only when the context is found, using the fragment's context to
        // read the resource.
        encounterContext = args.getParcelableCompat<EncounterContext>(ARG_ENCOUNTER_CONTEXT)?.also {
            tutorialModel = PETutorialController.loadTutorialFromJsonRes(fragment.context, R.raw.checklist_tutorial, it)
        }
    }

    override fun onPause(fragment: MyChartWebViewFragment) {
        super.onPause(fragment)
        PETutorialController.unregisterTutorial(tutorialModel)
    }

    override fun onResume(fragment: MyChartWebViewFragment) {
        super.onResume(fragment)

        val fragmentContext = fragment.context
        // Registration is skipped while the fragment has no context.
        if (fragmentContext != null) {
            // Only the encounter context is restored here, and tutorialModel keeps whatever
            // onCreateView loaded.
            encounterContext = encounterContext ?: args.getParcelableCompat<EncounterContext>(ARG_ENCOUNTER_CONTEXT)
            PETutorialController.registerTutorial(tutorialModel, fragment)
        }
    }

}
