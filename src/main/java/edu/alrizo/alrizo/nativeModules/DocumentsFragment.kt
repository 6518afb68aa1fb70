package edu.alrizo.alrizo.nativeModules

import edu.alrizo.alrizo.fragment.patient.NativeMyChartFragment
import edu.alrizo.alrizo.utility.EpicLibrary

/**
 * The React Native "documents" screen: opens the portal's document center, as the documents
 * feature path does. The hosting activity stays open after the launch.
 */
class DocumentsFragment : NativeMyChartFragment() {

    override fun launchEpicActivity() {
        // Without an attached activity the launch is skipped.
        val activity = activity ?: return
        EpicLibrary.launchDocumentCenter(currentPatient, activity, object : EpicLibrary.EpicFunctionalityListener {
            override fun onFailure() {
                showEpicAccessDeniedDialog()
            }
        })
    }

    companion object {
        /**
         * One shared screen, so MobileNavigationManager's destroy command finds the fragment that
         * its create command added.
         */
        val instance = DocumentsFragment()
    }
}
