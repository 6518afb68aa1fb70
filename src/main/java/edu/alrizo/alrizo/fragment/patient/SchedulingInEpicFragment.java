package edu.alrizo.alrizo.fragment.patient;

import com.alrizo.patient.R;

import edu.alrizo.alrizo.utility.EpicLibrary;

/**
 * Opens scheduling an appointment in the portal through EpicLibrary; the host activity closes once it has started.
 */
public class SchedulingInEpicFragment extends NativeMyChartFragment {

    @Override
    public String getTitle() {
        return getStringResource(R.string.title_activity_scheduling);
    }

    @Override
    public void launchEpicActivity() {
        if (getActivity() == null) {
            return;
        }

        EpicLibrary.Companion.launchAppointmentScheduling(getCurrentPatient(), getActivity(), this::showEpicAccessDeniedDialog, true);
        getActivity().finish();
    }
}
