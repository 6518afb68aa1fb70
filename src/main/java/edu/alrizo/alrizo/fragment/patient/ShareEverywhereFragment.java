/*
 * Opens the share-everywhere screen through EpicLibrary for the current patient, then closes the
 * host activity.
 */
package edu.alrizo.alrizo.fragment.patient;

import com.alrizo.patient.R;

import edu.alrizo.alrizo.utility.EpicLibrary;

public class ShareEverywhereFragment extends NativeMyChartFragment {

    @Override
    public String getTitle() {
        return getStringResource(R.string.fragment_patient_home_share_everywhere_title);
    }

    @Override
    public void launchEpicActivity() {
        // The launch and the finish both need the activity, so without one the method returns
        // before either runs.
        if (getActivity() == null) {
            return;
        }

        EpicLibrary.Companion.launchShareEverywhere(getCurrentPatient(), getActivity(), this::showEpicAccessDeniedDialog, true);
        getActivity().finish();
    }
}
