package edu.alrizo.alrizo.fragment.patient;

import com.alrizo.patient.R;

import edu.alrizo.alrizo.utility.EpicLibrary;

/**
 * Opens the portal's questionnaires through EpicLibrary; the host activity closes once it has started.
 */
public class QuestionnairesInEpicFragment extends NativeMyChartFragment {

    @Override
    public String getTitle() {
        return getStringResource(R.string.title_activity_questionnaires);
    }

    @Override
    public void launchEpicActivity() {
        if (getActivity() == null) {
            return;
        }

        EpicLibrary.Companion.launchQuestionnaires(getCurrentPatient(), getActivity(), this::showEpicAccessDeniedDialog, true);
        getActivity().finish();
    }
}
