/*
 * Shared base for screens that start an external patient flow. loadData calls launchEpicActivity
 * when a current patient exists and otherwise finishes the hosting activity. launchEpicActivity
 * does nothing here, so subclasses supply the actual launch, and showEpicAccessDeniedDialog gives
 * them a one-button apology dialog to pass along as an error callback.
 */
package edu.alrizo.alrizo.fragment.patient;

import android.os.Bundle;

import com.alrizo.patient.R;

import edu.alrizo.library.model.response.MobileResponse;
import edu.alrizo.alrizo.fragment.base.authentication.BaseAuthenticatedPatientFragment;
import edu.alrizo.alrizo.fragment.dialog.DialogFragment;

public class EpicSingleSignOnFragment extends BaseAuthenticatedPatientFragment<MobileResponse<?>> {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
    }

    @Override
    public void showEpicAccessDeniedDialog() {
        // Only a positive OK button is configured, and it just dismisses the dialog; the neutral
        // and negative handlers do nothing.
        showDialog(getStringResource(R.string.were_sorry), getStringResource(R.string.fragment_native_my_chart_new_access_denied_dialog_message), getStringResource(R.string.ok), null, null, new DialogFragment.DialogFragmentListener() {
            @Override
            public void onDialogPositiveClick(DialogFragment dialog) {
                dialog.dismiss();
            }

            @Override
            public void onDialogNeutralClick(DialogFragment dialog) {
            }

            @Override
            public void onDialogNegativeClick(DialogFragment dialog) {
            }
        });
    }

    @Override
    public void loadData() {
        // With no patient there is nothing to launch, so the activity is closed instead of leaving
        // an empty screen.
        if(getCurrentPatient() != null) {
            launchEpicActivity();
        } else {
            if(getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    public void launchEpicActivity() {}
}
