/*
 * Drives the friends-and-family updates web screen across its lifecycle. onCreateView reads the
 * EncounterContext that newInstance stored in args and loads the screen's tutorial from a raw JSON
 * resource. onResume registers that tutorial; onPause unregisters it and asks other components to
 * invalidate alerts and the updates badge. It also builds the share sheet, adding invite text when
 * the patient has a nickname.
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

internal class FriendsAndFamilyUpdatesFragmentManager : MyChartWebViewFragmentManager() {

    private var encounterContext: EncounterContext? = null
    /**
     * Set in onCreateView and read by onResume and onPause; it stays null when args hold no
     * EncounterContext, since the loader then never runs.
     */
    private var tutorialModel: PETutorialUIModel? = null

    companion object {
        // KEYS for fragment arguments
        const val KEY_ENCOUNTER_CONTEXT = "KEY_ENCOUNTER_CONTEXT"

        /**
         * Stores the context in the manager's args Bundle so onCreateView and onResume can read it
         * back later.
         */
        fun newInstance(encounterContext: EncounterContext): FriendsAndFamilyUpdatesFragmentManager =
            FriendsAndFamilyUpdatesFragmentManager().apply {
                args = Bundle().apply {
                    putParcelable(KEY_ENCOUNTER_CONTEXT, encounterContext)
                }
            }
    }

    override fun onResume(fragment: MyChartWebViewFragment) {
        super.onResume(fragment)
        // Without a context the remaining steps, including tutorial registration, are skipped.
        fragment.context ?: return
        // Keeps a value already set in onCreateView and falls back to args only when it is null.
        encounterContext = encounterContext
            ?: args.getParcelableCompat(KEY_ENCOUNTER_CONTEXT, EncounterContext::class.java)
        PETutorialController.registerTutorial(tutorialModel, fragment)
    }

    override fun onPause(fragment: MyChartWebViewFragment) {
        super.onPause(fragment)
        PETutorialController.unregisterTutorial(tutorialModel)
        // Runs on every pause, so the alert and badge invalidation follows each time the user
        // leaves the screen.
        invalidateBadges(fragment)
    }

    override fun launchShareSheet(fragment: MyChartWebViewFragment, url: String?) {
        val sendIntent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        val context = fragment.context
        val args = fragment.args
        // With no context no extras are set, but the chooser below is still started with a
        // text/plain intent.
        context?.apply {
            // With a nickname the invite text and subject are added; without one only the url is
            // shared.
            args?.patientContext?.patient?.nickname?.let { nickname ->
                sendIntent.putExtra(
                    Intent.EXTRA_TEXT,
                    getString(R.string.wp_friendsandfamilyupdates_follower_invite_text,
                        args.patientContext!!.patient!!.nickname) + "\n" + url
                )
                // Example: with nickname Sam, the text is the invite string formatted with Sam, a
                // newline, then the url, and the subject is also formatted with Sam.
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
        // The tutorial is loaded only when the stored context is present, using the fragment's
        // context and that EncounterContext.
        encounterContext = args.getParcelableCompat(KEY_ENCOUNTER_CONTEXT, EncounterContext::class.java)
            ?.also { encounterContext ->
                tutorialModel = PETutorialController.loadTutorialFromJsonRes(
                    fragment.context,
                    R.raw.friendsandfamilyupdates_tutorial,
                    encounterContext
                )
            }
    }

    private fun invalidateBadges(fragment: MyChartWebViewFragment) {
        val context = fragment.context ?: return
        ComponentAPIProvider.componentAPIProvider
            .get(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI::class.java)
            ?.invalidateAlertsForPatient(context)
        // The badge key is sent only when the fragment's own args carry an encounter context; each
        // call is skipped if the provider returns no API for its key.
        fragment.args.encounterContext?.let {
            ComponentAPIProvider.componentAPIProvider
                .get(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI::class.java)
                ?.invalidateFeatureBadge(context, it, "WB_UPDATES")
        }
    }
}
