/*
 * Opens the to-do screen through EpicLibrary for the current patient and then finishes the host
 * activity, but only when an activity is attached.
 */
package edu.alrizo.alrizo.fragment.patient;

import com.alrizo.patient.R;

import edu.alrizo.alrizo.utility.EpicLibrary;

public class ToDoInEpicFragment extends NativeMyChartFragment {

    @Override
    public String getTitle() {
        return getStringResource(R.string.title_activity_todo);
    }

    @Override
    public void launchEpicActivity() {
        if (getActivity() != null) {
            // The access-denied dialog of this fragment is passed as the callback for a refused
            // launch.
            EpicLibrary.Companion.launchToDo(getCurrentPatient(), getActivity(), this::showEpicAccessDeniedDialog, true);
            getActivity().finish();
        }
    }
}
