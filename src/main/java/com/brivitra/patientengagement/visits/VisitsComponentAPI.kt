/*
 * Serves visit features to other components by building fragments and bundles for after-visit
 * summaries, bedside visit notes and past visit details, and by deciding access from the session
 * contexts. Access checks return a ComponentAccessResult based on the presence of the organization
 * and patient, an organization feature and patient security points. getBedsideVisitNotesFragment
 * runs its access check before it builds web arguments. shouldUseMOPastVisitDetails combines the
 * past-visit access check with isExternalVisit. The query-parameter names returned by the QSP
 * getters are the same literals that the URL checks match.
 */
package com.brivitra.patientengagement.visits

import android.content.Context
import android.net.Uri
import android.os.Bundle

import androidx.fragment.app.Fragment

import com.brivitra.patientengagement.core.component.ComponentAccessResult
import com.brivitra.patientengagement.core.component.IVisitsComponentAPI
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment
import com.brivitra.patientengagement.core.mychartweb.Parameter
import com.brivitra.patientengagement.core.session.EncounterContext
import com.brivitra.patientengagement.core.session.PatientContext
import com.brivitra.patientengagement.core.session.SupportedFeature
import com.brivitra.patientengagement.core.utilities.StringUtils
import com.brivitra.patientengagement.visits.fragments.AvsPdfFragment
import com.brivitra.patientengagement.visits.fragments.BedsideAvsFragment

import java.util.ArrayList

class VisitsComponentAPI : IVisitsComponentAPI {
    companion object {
    }

    /**
     * The checks run in a fixed order (context, organization, patient, server feature, security
     * point), so a missing login is reported before a missing feature, and a missing feature
     * before a missing security point.
     */
    private fun checkPastVisitDetailsAccess(patientContext: PatientContext?): ComponentAccessResult {
        // Require PatientContext first
        if (null == patientContext) {
            return ComponentAccessResult.NOT_AUTHENTICATED
        }
        //Then require an organization
        val organization = patientContext.organization
                ?: return ComponentAccessResult.NOT_AUTHENTICATED

        // Then require a patient
        val patient =
            patientContext.patient ?: return ComponentAccessResult.NOT_AUTHENTICATED

        // Check for supported feature MO_PAST_VISIT_DETAILS
        if (!organization.isFeatureAvailable(SupportedFeature.MO_PAST_VISIT_DETAILS)) {
            return ComponentAccessResult.MISSING_SERVER_UPDATE
        }

        // Check for security access
        if (!patient.hasSecurityPoint("PASTVISITDETAILS")) {
            return ComponentAccessResult.MISSING_SECURITY
        }
        return ComponentAccessResult.ACCESS_ALLOWED
    }

    override fun getAvsPdfFragment(
            patientContext: PatientContext?,
            dcsID: String,
            accessibilityText: String?
    ): Fragment {
        // The last two arguments are always passed as empty strings from this entry point.
        return AvsPdfFragment.newInstance(patientContext, dcsID, accessibilityText, "", "")
    }

    override fun getBedsideAfterVisitSummaryFragment(
            encounterContext: EncounterContext,
            showAllergy: Boolean,
            accessibilityText: String?
    ): Fragment {
        return BedsideAvsFragment.newInstance(encounterContext, showAllergy, accessibilityText)
    }

    override fun getBedsideVisitNotesFragment(
            encounterContext: EncounterContext?,
            accessibilityText: String?
    ): Fragment? {
        if (null == encounterContext) {
            // Every failure, including denied access, yields null rather than an error, so callers
            // must handle a null fragment.
            return null
        }
        val encounter = encounterContext.encounter ?: return null
        if (hasAccessForBedsideVisitNotes(encounterContext) != ComponentAccessResult.ACCESS_ALLOWED) {
            return null
        }
        val webParams = ArrayList<Parameter>()
        // The visit notes page is told which encounter to show by the encounter identifier, passed
        // as the "csn" parameter.
        webParams.add(Parameter("csn", encounter.identifier))
        var webArgs = MyChartWebArgs(encounterContext, encounterContext, encounterContext, "visitnotes", webParams)
        return MyChartWebViewFragment.newInstance(webArgs, null, accessibilityText, MyChartWebViewFragment.ButtonStyle.CLOSE)
    }

    override fun getMOPastVisitDetailsBundle(patientContext: PatientContext, context: Context, title: String?, encodedParameters: List<Parameter>): Bundle {
        val webArgs = MyChartWebArgs(patientContext, patientContext, "visitsummary", encodedParameters)
        val bundle = Bundle()
        // Packs the "visitsummary" web args, the CLOSE button style, the refresh flag set to true
        // and the caller's title under string keys, for callers that create the fragment
        // themselves.
        bundle.putParcelable("MyChartWebViewFragment.KEY_WEBVIEW_ARGS", webArgs)
        bundle.putInt("MyChartWebViewFragment.KEY_BUTTON_STYLE", MyChartWebViewFragment.ButtonStyle.CLOSE.value)
        bundle.putBoolean("MyChartWebViewFragment.KEY_SHOULD_REFRESH_ALERTS_AND_HOMEPAGE_FEED", true)
        bundle.putString("MyChartWebViewFragment.KEY_TITLE", title)
        return bundle
    }

    override fun getMOPastVisitDetailsFragment(patientContext: PatientContext, title: String?): Fragment {
        return MyChartWebViewFragment.newInstance(MyChartWebArgs(patientContext, patientContext, "visitsummary", null), null, title, MyChartWebViewFragment.ButtonStyle.CLOSE, true)
    }

    /**
     * "eorgid", "isExternal" and "pageMode" are also checked as literals in isExternalVisit and
     * shouldUseMOPastVisitDetails, so a renamed value here would not change those checks.
     */
    override fun getMOPastVisitDetailsOrgIdQSP(): String = "eorgid"
    override fun getMOPastVisitDetailsIsExternalQSP(): String = "isExternal"
    override fun getMOPastVisitDetailsModeQSP(): String = "pageMode"

    override fun hasAccessForAfterVisitSummary(encounterContext: EncounterContext): ComponentAccessResult {
        val organization = encounterContext.organization
        val patient = encounterContext.patient
        // Unlike the past-visit check, no organization feature is tested here; only the presence
        // of the organization and patient and the VISITSUMMARY point matter.
        if (null != organization && null != patient) {
            return if (!patient.hasSecurityPoint("VISITSUMMARY")) {
                ComponentAccessResult.MISSING_SECURITY
            } else ComponentAccessResult.ACCESS_ALLOWED
        }
        return ComponentAccessResult.NOT_AUTHENTICATED
    }

    override fun hasAccessForBedsideVisitNotes(encounterContext: EncounterContext): ComponentAccessResult {
        val organization = encounterContext.organization
        val patient = encounterContext.patient
        if (null != organization && null != patient) {
            // The deny point is checked first, so it blocks access even for a patient who also has
            // NOTESHARING.
            if (patient.hasSecurityPoint("DENYBEDSIDECLINICALNOTES")) {
                return ComponentAccessResult.MISSING_SECURITY
            }
            return if (!patient.hasSecurityPoint("NOTESHARING")) {
                ComponentAccessResult.MISSING_SECURITY
            } else ComponentAccessResult.ACCESS_ALLOWED
        }
        return ComponentAccessResult.NOT_AUTHENTICATED
    }

    override fun isExternalVisit(launchUrlString: String?): Boolean {
        return (null != launchUrlString
                && (launchUrlString.contains("h2g_org_id") || launchUrlString.contains("eorgid") || launchUrlString.contains("isExternal")))
    }

    override fun shouldUseMOPastVisitDetails(patientContext: PatientContext?, launchUrlString: String?): Boolean {
        val isExternal = isExternalVisit(launchUrlString)
        return if (checkPastVisitDetailsAccess(patientContext) != ComponentAccessResult.ACCESS_ALLOWED) {
            false
        } else if (isExternal) {
            !StringUtils.isNullOrWhiteSpace(
                Uri.parse(launchUrlString).getQueryParameter(
                    "pageMode"
                )
            )
        } else {
            true
        }
    }
}
