/*
 * Bottom sheet dialog that hosts a VaccineSyncLearnMoreFragment as its child content and opens
 * fully expanded. The patient context, Covid status and two flags travel through the arguments
 * bundle to onCreate, and from there to the child's newInstance in onViewCreated. A close click
 * listener can be set at any time: before the child exists it is held and applied in
 * onViewCreated, and afterwards it goes straight to the child.
 */
package com.brivitra.patientengagement.infectioncontrol.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.infectioncontrol.R;
import com.brivitra.patientengagement.infectioncontrol.models.CovidStatus;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class VaccineSyncLearnMoreBottomSheet extends BottomSheetDialogFragment {
    /**
     * Keys for the bundle that newInstance writes and onCreate reads.
     */
    private static final String PATIENT_CONTEXT_KEY = "PATIENT_CONTEXT";
    private static final String CAN_ENTER_DETAILS_KEY = "CAN_ENTER_DETAILS";
    private static final String COVID_STATUS_KEY = "COVID_STATUS";
    private static final String UPDATE_SUCCESSFUL_KEY = "UPDATE_SUCCESSFUL";

    private PatientContext patientContext;
    private CovidStatus covidStatus;
    private boolean canEnterDetails;
    private boolean updateSuccessful;
    /**
     * Null until onViewCreated finds or adds the child; setLearnMoreClickListener uses this to
     * decide whether to hold the listener.
     */
    private VaccineSyncLearnMoreFragment contentFragment;
    private View.OnClickListener learnMoreClickListener;

    public static VaccineSyncLearnMoreBottomSheet newInstance(PatientContext ctx, CovidStatus status, boolean success, boolean canEnterDetails) {
        VaccineSyncLearnMoreBottomSheet bottomSheet = new VaccineSyncLearnMoreBottomSheet();
        Bundle bundle = new Bundle();
        bundle.putParcelable(PATIENT_CONTEXT_KEY, ctx);
        bundle.putSerializable(COVID_STATUS_KEY, status);
        bundle.putBoolean(UPDATE_SUCCESSFUL_KEY, success);
        bundle.putBoolean(CAN_ENTER_DETAILS_KEY, canEnterDetails);
        bottomSheet.setArguments(bundle);
        return bottomSheet;
    }

    private void onShowDialog(DialogInterface dialogInterface) {
        expandBottomSheet((BottomSheetDialog) dialogInterface);
    }

    /**
     * Finds the Material bottom sheet container in the dialog and sets its behavior to expanded,
     * so the sheet opens at full height instead of at its peek height.
     */
    private void expandBottomSheet(BottomSheetDialog bottomSheetDialog) {
        FrameLayout bottomSheet = (FrameLayout) bottomSheetDialog.findViewById(R.id.design_bottom_sheet);
        BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * Set a click listener to be applied to the close button.
     *
     * @param listener The listener to set.
     */
    public void setLearnMoreClickListener(View.OnClickListener listener) {
        if (contentFragment != null) {
            contentFragment.setCloseClickListener(listener);
        } else {
            learnMoreClickListener = listener;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            patientContext = args.getParcelable(PATIENT_CONTEXT_KEY);
            covidStatus = (CovidStatus) args.getSerializable(COVID_STATUS_KEY);
            updateSuccessful = args.getBoolean(UPDATE_SUCCESSFUL_KEY);
            canEnterDetails = args.getBoolean(CAN_ENTER_DETAILS_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = LayoutInflater.from(getContext())
                .inflate(R.layout.vaccine_sync_learn_more_bottom_sheet_fragment, container, false);

        // The show listener is only registered when this fragment is shown as a dialog; getDialog
        // is null when it is used as a plain fragment.
        if (getDialog() != null) {
            getDialog().setOnShowListener(this::onShowDialog);
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentManager fm = this.getChildFragmentManager();
        // A content fragment restored after recreation is reused, so the container holds only one.
        contentFragment = (VaccineSyncLearnMoreFragment) fm.findFragmentById(R.id.covid_vaccine_sync_learn_more_content);
        if (contentFragment == null) {
            // Only a newly created child gets these arguments; a restored child keeps the ones it
            // was created with.
            contentFragment = VaccineSyncLearnMoreFragment.newInstance(patientContext, covidStatus, updateSuccessful, canEnterDetails);

            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.covid_vaccine_sync_learn_more_content, contentFragment);
            ft.commit();
        }

        // A listener set before the view existed is applied now to whichever child was found or
        // added.
        if (learnMoreClickListener != null) {
            contentFragment.setCloseClickListener(learnMoreClickListener);
        }
    }
}
