/*
 * Opens billing through EpicLibrary for the current patient, passing showEpicAccessDeniedDialog as
 * the callback, and does nothing once the fragment is detached from its activity.
 */
package edu.alrizo.alrizo.fragment.patient;

import com.alrizo.patient.R;

import edu.alrizo.alrizo.utility.EpicLibrary;

public class BillingInEpicFragment extends NativeMyChartFragment {

    @Override
    public void launchEpicActivity() {
        if (getActivity() == null) return;
        EpicLibrary.Companion.launchBilling(getCurrentPatient(), getActivity(), this::showEpicAccessDeniedDialog, true);
    }

    @Override
    public String getTitle() {
        return getStringResource(R.string.fragment_patient_home_billing_title);
    }
}
