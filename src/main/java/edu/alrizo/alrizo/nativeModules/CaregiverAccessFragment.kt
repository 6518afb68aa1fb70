package edu.alrizo.alrizo.nativeModules

import edu.alrizo.alrizo.fragment.patient.NativeMyChartFragment
import edu.alrizo.alrizo.utility.EpicLibrary

/**
 * The React Native "caregiveraccess" screen: opens the portal's family (caregiver) access, as the
 * caregiver access feature path does. The hosting activity stays open after the launch.
 */
class CaregiverAccessFragment : NativeMyChartFragment() {

    override fun launchEpicActivity() {
        // Without an attached activity the launch is skipped.
        val activity = activity ?: return
        EpicLibrary.launchFamilyAccess(currentPatient, activity, object : EpicLibrary.EpicFunctionalityListener {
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
        val instance = CaregiverAccessFragment()
    }
}
