/*
 * Starts the pre-check-in flow through EpicLibrary for the encounter named by the CSN argument,
 * then closes the hosting activity. The encounter number is read from the arguments in onCreate,
 * and a saved CSN value takes precedence in both onCreate and onViewCreated.
 */
package edu.alrizo.alrizo.fragment.patient;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alrizo.patient.R;

import edu.alrizo.alrizo.utility.EpicLibrary;

public class ECheckInInEpicFragment extends NativeMyChartFragment {
    /**
     * Starts empty, but becomes null if the arguments bundle exists without a CSN entry, since
     * getString without a default returns null.
     */
    public String encounterNumber = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if(bundle != null) {
            encounterNumber = bundle.getString("CSN");
        }

        if(savedInstanceState != null) {
            // A saved value replaces the argument; the current number is kept only when the bundle
            // has no CSN entry.
            encounterNumber = savedInstanceState.getString("CSN", encounterNumber);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if(savedInstanceState != null) {
            encounterNumber = savedInstanceState.getString("CSN", encounterNumber);
        }
    }

    @Override
    public void launchEpicActivity() {
        if(getActivity() != null) {
            // Access problems are reported through showEpicAccessDeniedDialog, and the activity is
            // finished right after the launch call without waiting for a result.
            EpicLibrary.Companion.launchPreCheckIn(getCurrentPatient(), encounterNumber, getActivity(), this::showEpicAccessDeniedDialog, true);

            getActivity().finish();
        }
    }

    @Override
    public String getTitle() {
        return getStringResource(R.string.title_activity_echeckin);
    }
}
