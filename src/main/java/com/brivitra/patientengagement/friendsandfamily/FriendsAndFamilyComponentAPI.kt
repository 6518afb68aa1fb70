/*
 * Supplies the two friends-and-family web screens to other modules and decides whether they may be
 * opened. Each getter wraps a MyChartWebViewFragment around MyChartWebArgs naming a page, and
 * pairs it with a lifecycle manager built from the same EncounterContext. The access checks look
 * only at organization and patient.
 */
package com.brivitra.patientengagement.friendsandfamily

import androidx.fragment.app.Fragment
import com.brivitra.patientengagement.core.component.ComponentAccessResult
import com.brivitra.patientengagement.core.component.IFriendsAndFamilyComponentAPI
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment
import com.brivitra.patientengagement.core.mychartweb.Parameter
import com.brivitra.patientengagement.core.session.EncounterContext

/**
 * Implementation of [IFriendsAndFamilyComponentAPI]. This provides [Fragment]s to other
 * modules that contain views that implement the respective behaviors.
 */

class FriendsAndFamilyComponentAPI : IFriendsAndFamilyComponentAPI {
    /**
     * The same context fills the first three MyChartWebArgs arguments, and the null last argument
     * sends no extra parameters.
     */
    override fun getFriendsAndFamilyAccessFragment(encounterContext: EncounterContext, activityTitle: String, buttonStyle: MyChartWebViewFragment.ButtonStyle): Fragment =
        MyChartWebViewFragment.newInstance(
            MyChartWebArgs(
                encounterContext,
                encounterContext,
                encounterContext,
                "friendsandfamilyaccess",
                null
            ), ProxyAccessFragmentManager.newInstance(encounterContext), activityTitle, buttonStyle)

    override fun getFriendsAndFamilyUpdatesFragment(encounterContext: EncounterContext, activityTitle: String, buttonStyle: MyChartWebViewFragment.ButtonStyle): Fragment? {
        // Without a current encounter there is no csn to send, so no fragment is built and the
        // caller gets null.
        val encounter = encounterContext.encounter ?: return null
        val params = ArrayList<Parameter>()
        // For example, an encounter whose identifier is 123 yields one parameter, csn=123.
        params.add(Parameter("csn", encounter.identifier))
        return MyChartWebViewFragment.newInstance(
            MyChartWebArgs(
                encounterContext,
                encounterContext,
                encounterContext,
                "friendsandfamilyupdates",
                params
            ), FriendsAndFamilyUpdatesFragmentManager.newInstance(encounterContext), activityTitle, buttonStyle)
    }

    override fun hasAccessForFriendsAndFamilyAccess(encounterContext: EncounterContext): ComponentAccessResult {
        return if(encounterContext.organization != null && encounterContext.patient != null)
            ComponentAccessResult.ACCESS_ALLOWED
        else
            ComponentAccessResult.NOT_AUTHENTICATED
    }

    /**
     * Encounter is not checked here, so ACCESS_ALLOWED does not mean
     * getFriendsAndFamilyUpdatesFragment returns non-null.
     */
    override fun hasAccessForFriendsAndFamilyUpdates(encounterContext: EncounterContext): ComponentAccessResult {
        return if(encounterContext.organization != null && encounterContext.patient != null)
            ComponentAccessResult.ACCESS_ALLOWED
        else
            ComponentAccessResult.NOT_AUTHENTICATED
    }

    companion object
}
