/*
 * Drives the proxy access web screen across its lifecycle. onCreateView reads the EncounterContext
 * that newInstance placed in args and loads the proxy access tutorial from a raw JSON resource.
 * onResume registers the tutorial, and onPause unregisters it and asks other components to
 * invalidate alerts and the proxy access badge. It also builds the share sheet, with invite text
 * when the patient has a nickname.
 */
package com.brivitra.patientengagement.friendsandfamily

import android.content.Intent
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

internal class ProxyAccessFragmentManager : MyChartWebViewFragmentManager() {

    private var encounterContext: EncounterContext? = null
    /**
     * Filled in onCreateView and used by onResume and onPause; it remains null if args contain no
     * EncounterContext, because the loader is then not called.
     */
    private var tutorialModel: PETutorialUIModel? = null

    companion object {
        // KEYS for fragment arguments
        const val KEY_ENCOUNTER_CONTEXT = "KEY_ENCOUNTER_CONTEXT"

        /**
         * Puts the context into the manager's args Bundle, where onCreateView and onResume later
         * read it.
         */
        fun newInstance(encounterContext: EncounterContext): ProxyAccessFragmentManager =
            ProxyAccessFragmentManager().apply {
                args = Bundle().apply {
                    putParcelable(KEY_ENCOUNTER_CONTEXT, encounterContext)
                }
            }
    }

    override fun onResume(fragment: MyChartWebViewFragment) {
        super.onResume(fragment)
        // A missing context ends the method here, so no tutorial is registered.
        fragment.context ?: return
        // A value set in onCreateView is kept; args are read again only when the field is still
        // null.
        encounterContext = encounterContext
            ?: args.getParcelableCompat(KEY_ENCOUNTER_CONTEXT, EncounterContext::class.java)
        PETutorialController.registerTutorial(tutorialModel, fragment)
    }

    override fun onPause(fragment: MyChartWebViewFragment) {
        super.onPause(fragment)
        PETutorialController.unregisterTutorial(tutorialModel)
        // Called on each pause, so alerts and the badge are invalidated every time the user leaves
        // the screen.
        invalidateBadges(fragment)
    }

    override fun launchShareSheet(fragment: MyChartWebViewFragment, url: String?) {
        val sendIntent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        val context = fragment.context
        val args = fragment.args
        // When there is no context no extras are added, yet the chooser below still starts with a
        // text/plain intent.
        context?.apply {
            // Subject and invite text are added when a nickname exists; otherwise only the url is
            // shared.
            args?.patientContext?.patient?.nickname?.let { nickname ->
                sendIntent.putExtra(
                    Intent.EXTRA_TEXT,
                    getString(R.string.wp_friendsandfamilyupdates_follower_invite_text,
                        args.patientContext!!.patient!!.nickname) + "\n" + url
                )
                // Example: for nickname Sam, the text is the invite string formatted with Sam, a
                // newline and the url, and the subject is formatted with Sam as well.
                sendIntent.putExtra(
                    Intent.EXTRA_SUBJECT,
                    getString(R.string.wp_friendsandfamilyupdates_follower_invite_subject,
                        args.patientContext!!.patient!!.nickname)
                )
            } ?: sendIntent.putExtra(Intent.EXTRA_TEXT, url)
        }
        sendIntent.type = "text/plain"
        fragment.startActivity(Intent.createChooser(sendIntent, null))
    }

    override fun onCreateView(fragment: MyChartWebViewFragment) {
        super.onCreateView(fragment)
        // Loading happens only if the stored context exists, and uses the fragment's context
        // together with that EncounterContext.
        encounterContext = args.getParcelableCompat(KEY_ENCOUNTER_CONTEXT, EncounterContext::class.java)
            ?.also { encounterContext ->
                tutorialModel = PETutorialController.loadTutorialFromJsonRes(
                    fragment.context,
                    R.raw.manage_proxy_access_tutorial,
                    encounterContext
                )
            }
    }

    private fun invalidateBadges(fragment: MyChartWebViewFragment) {
        val context = fragment.context ?: return
        ComponentAPIProvider.componentAPIProvider
            .get(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI::class.java)
            ?.invalidateAlertsForPatient(context)
        // The badge key goes out only when the fragment's args hold an encounter context; either
        // call is skipped when the provider returns no API for its key.
        fragment.args.encounterContext?.let {
            ComponentAPIProvider.componentAPIProvider
                .get(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI::class.java)
                ?.invalidateFeatureBadge(context, it, "WB_PROXY_ACCESS")
        }
    }
}
