/*
 * Opens COVID status through EpicLibrary for the current patient, passing
 * showEpicAccessDeniedDialog as the callback, then finishes the host activity; it does nothing
 * when detached.
 */
package edu.alrizo.alrizo.fragment.patient;

import com.alrizo.patient.R;

import edu.alrizo.alrizo.utility.EpicLibrary;

public class CovidStatusInEpicFragment extends NativeMyChartFragment {

    @Override
    public void launchEpicActivity() {
        if (getActivity() == null) return;
        EpicLibrary.Companion.launchCovidStatus(getCurrentPatient(), getActivity(), this::showEpicAccessDeniedDialog, true);
        getActivity().finish();
    }

    @Override
    public String getTitle() {
        return getStringResource(R.string.fragment_patient_home_covid_status_title);
    }
}
