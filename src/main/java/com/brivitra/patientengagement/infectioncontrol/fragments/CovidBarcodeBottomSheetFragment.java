package com.brivitra.patientengagement.infectioncontrol.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;
import com.brivitra.patientengagement.infectioncontrol.R;
import com.brivitra.patientengagement.infectioncontrol.models.CovidStatus;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * Fragment for Bottom sheet to display covid Barcode information
 */
public class CovidBarcodeBottomSheetFragment extends BottomSheetDialogFragment {

    private IPETheme theme;
    private PatientContext patientContext;
    private CovidStatus covidStatus;

    /**
     * Instantiates a new Covid barcode display bottom sheet fragment.
     *
     * @param covidStatus the covid status
     * @param patientContext the patient context
     */
    public static CovidBarcodeBottomSheetFragment newInstance(CovidStatus covidStatus,
                                                              PatientContext patientContext) {
        CovidBarcodeBottomSheetFragment fragment = new CovidBarcodeBottomSheetFragment();
        Bundle args = new Bundle();
        args.putSerializable("COVID_STATUS", covidStatus);
        args.putParcelable("PATIENT_CONTEXT", patientContext);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Called when the hide button is clicked
     * Dismisses the fragment
     * @param view - current view
     */
    private void onHideClicked(View view) {
        dismiss();
    }


    /**
     * Brings the bottom sheet to an expanded state when the dialog is shown
     * @param dialogInterface - the dialog being shown.
     */

    private void onDialogShow(DialogInterface dialogInterface) {
        expandBottomSheet((BottomSheetDialog) dialogInterface);
    }


    /**
     * Set the bottom sheet to be expanded as if someone had dragged the handle at the top of the bottom sheet up.
     * @param dialog - the dialog (bottom sheet) to expand
     */
    private void expandBottomSheet(BottomSheetDialog dialog) {
        // design_bottom_sheet is the container the Material BottomSheetDialog wraps content in;
        // BottomSheetBehavior.from throws if it is missing.
        FrameLayout bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
        BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only PATIENT_CONTEXT is checked; COVID_STATUS is read whenever it is present and may
        // still be null.
        if (getArguments() != null &&  getArguments().containsKey("PATIENT_CONTEXT")) {
            patientContext = (PatientContext) getArguments().getParcelable("PATIENT_CONTEXT");
            covidStatus = (CovidStatus) getArguments().getSerializable("COVID_STATUS");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater themedInflater = LayoutInflater.from(getContext());
        // Inflated with a null parent, so layout params from the dialog container are not applied
        // to the root view.
        final View rootView =  themedInflater.inflate(R.layout.covid_barcode_bottom_sheet_fragment, null);
        CoreButton hideButton = rootView.findViewById(R.id.wp_covid_barcode_bottom_sheet_hide_button);

        InstrumentationCallbacks.setOnClickListenerCalled(hideButton, this::onHideClicked);

        // Each link is null-checked so a missing organization or theme leaves theme null and keeps
        // the layout's default colors.
        if (patientContext != null && patientContext.getOrganization() != null && patientContext.getOrganization().getTheme() != null) {
            theme = patientContext.getOrganization().getTheme();
        }

        if (theme != null) {
            rootView.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
            hideButton.setThemeOverride(theme);
        }

        // The listener is set here because getDialog() already exists once onCreateView runs;
        // without it the sheet would open at its peek height.
        getDialog().setOnShowListener(this::onDialogShow);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentManager childFragmentManager = getChildFragmentManager();
        // Builds the child only when the container does not already hold a restored display
        // fragment.
        if (childFragmentManager.findFragmentById(R.id.wp_covid_barcode_bottom_sheet_content) == null) {
            CovidBarcodeDisplayFragment fragment = CovidBarcodeDisplayFragment.newInstance(patientContext, covidStatus);
            FragmentTransaction transaction = childFragmentManager.beginTransaction();
            transaction.add(R.id.wp_covid_barcode_bottom_sheet_content, fragment);
            transaction.commit();
        }
    }
}
