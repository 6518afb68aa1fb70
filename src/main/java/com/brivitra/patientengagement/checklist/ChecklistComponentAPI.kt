/*
 * Builds the checklist web screen for an encounter and decides whether the checklist may be shown.
 * getChecklistFragment turns the encounter's two identifiers into injection parameters. It wraps
 * them with the context and the "checklist" action in MyChartWebArgs and attaches a tutorial
 * manager built from the same context.
 */
package com.brivitra.patientengagement.checklist

import androidx.fragment.app.Fragment
import com.brivitra.patientengagement.core.component.ComponentAccessResult
import com.brivitra.patientengagement.core.component.IChecklistComponentAPI
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment
import com.brivitra.patientengagement.core.mychartweb.Parameter
import com.brivitra.patientengagement.core.session.EncounterContext

class ChecklistComponentAPI: IChecklistComponentAPI {

    override fun getChecklistFragment(
        encounterContext: EncounterContext,
        activityTitle: String,
        buttonStyle: MyChartWebViewFragment.ButtonStyle
    ): Fragment? {
        // With no encounter there is nothing to identify, so no fragment is made and the caller
        // gets null.
        val encounter = encounterContext.encounter ?: return null
        val injParams: ArrayList<Parameter> = arrayListOf(
            Parameter(CHECKLIST_INJ_PARAM_CSN.lowercase(), encounter.identifier),
            Parameter(CHECKLIST_INJ_PARAM_UCI.lowercase(), encounter.universalIdentifier)
        )

        val webArgs = MyChartWebArgs(encounterContext, encounterContext, encounterContext, CHECKLIST_USER_ACTION, injParams)
        return MyChartWebViewFragment.newInstance(
            webArgs,
            ChecklistTutorialFragmentManager.create(encounterContext),
            activityTitle,
            buttonStyle
        )
    }

    override fun hasAccessForChecklist(encounterContext: EncounterContext): ComponentAccessResult = when {
        // Only organization and patient are checked, so access can be allowed while
        // getChecklistFragment still returns null for a context without an encounter.
        encounterContext.organization == null || encounterContext.patient == null -> ComponentAccessResult.NOT_AUTHENTICATED
        else -> ComponentAccessResult.ACCESS_ALLOWED
    }

    private companion object {
        const val CHECKLIST_USER_ACTION = "checklist"
        const val CHECKLIST_INJ_PARAM_CSN = "NowEncounterCSN"
        const val CHECKLIST_INJ_PARAM_UCI = "NowEncounterUCI"
    }
}
