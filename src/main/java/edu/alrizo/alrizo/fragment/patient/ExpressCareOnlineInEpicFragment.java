/*
 * Opens the express care online flow for the current patient through EpicLibrary and then finishes
 * the host activity right away, passing the inherited access-denied dialog as the error callback.
 */
package edu.alrizo.alrizo.fragment.patient;

import com.alrizo.patient.R;

import edu.alrizo.alrizo.utility.EpicLibrary;

public class ExpressCareOnlineInEpicFragment extends NativeMyChartFragment {
    @Override
    public void launchEpicActivity() {
        if(getActivity() == null) {
            return;
        }
        EpicLibrary.Companion.launchExpressCareOnline(getCurrentPatient(), getActivity(), this::showEpicAccessDeniedDialog, true);
        getActivity().finish();
    }

    @Override
    public String getTitle() {
        return getStringResource(R.string.fragment_patient_home_evisit_title);
    }
}
