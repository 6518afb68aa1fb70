package edu.alrizo.alrizo.fragment.patient;

import com.alrizo.patient.R;

import edu.alrizo.alrizo.utility.EpicLibrary;

/**
 * Opens the portal's messages through EpicLibrary; the host activity closes once it has started.
 */
public class MessagesInEpicFragment extends NativeMyChartFragment {

    @Override
    public String getTitle() {
        return getStringResource(R.string.screen_name_messages);
    }

    @Override
    public void launchEpicActivity() {
        if (getActivity() == null) {
            return;
        }

        EpicLibrary.Companion.launchMessages(getCurrentPatient(), getActivity(), this::showEpicAccessDeniedDialog, true);
        getActivity().finish();
    }
}
