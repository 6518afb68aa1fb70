/*
 * Builds a bottom-sheet dialog that shows one CovidStatusView for the COVID status handed to
 * newInstance. newInstance packs the status, patient context and pre-login flag into the fragment
 * arguments, and onCreate copies them back into fields. onCreateDialog then inflates the layout,
 * binds the view, applies the organization theme when one exists and wires the close button. Once
 * the dialog is shown, its sheet is forced fully open.
 */
package com.brivitra.patientengagement.infectioncontrol.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;
import com.brivitra.patientengagement.infectioncontrol.R;
import com.brivitra.patientengagement.infectioncontrol.models.CovidStatus;
import com.brivitra.patientengagement.infectioncontrol.views.CovidStatusView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * Bottom sheet showing a single CovidStatusView; its state comes only from the
 * arguments set by newInstance.
 */
public class CovidStatusBottomSheetFragment extends BottomSheetDialogFragment {
    private PatientContext patientContext;
    private CovidStatus covidStatus;
    private boolean isPreLogin;
    /**
     * Stays null unless onCreateDialog finds a theme on the patient context's organization; while
     * null, no background colour or button override is applied.
     */
    private IPETheme theme;

    /**
     * The three keys written here must match the ones read in onCreate, or the fields stay at null
     * and false.
     */
    public static CovidStatusBottomSheetFragment newInstance(CovidStatus covidStatus, PatientContext patientContext, boolean isPreLogin) {
        CovidStatusBottomSheetFragment fragment = new CovidStatusBottomSheetFragment();

        Bundle args = new Bundle();
        args.putSerializable("COVID_STATUS", covidStatus);
        args.putParcelable("PATIENT_CONTEXT", patientContext);
        args.putBoolean("IS_PRELOGIN", isPreLogin);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // newInstance always writes PATIENT_CONTEXT, even when the value is null, so arguments
        // built there pass this check. Without arguments, covidStatus and patientContext stay null
        // and isPreLogin stays false.
        if (getArguments() != null && getArguments().containsKey("PATIENT_CONTEXT")) {
            patientContext = getArguments().getParcelable("PATIENT_CONTEXT");
            covidStatus = (CovidStatus) getArguments().getSerializable("COVID_STATUS");
            isPreLogin = getArguments().getBoolean("IS_PRELOGIN");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(getContext());
        // Inflated with no parent because the dialog receives this view later through
        // setContentView.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.covid_status_bottom_sheet_fragment, null);

        ViewGroup detailsContainer = view.findViewById(R.id.wp_covid_status_bottom_sheet_details);
        CoreButton closeButton = view.findViewById(R.id.wp_covid_status_bottom_sheet_hide_button);
        // Dismiss the bottom sheet when the user presses the close button
        InstrumentationCallbacks.setOnClickListenerCalled(closeButton, v -> dismissDialog(bottomSheetDialog, v));

        // Load in the CovidStatusView to display in the bottom sheet
        CovidStatusView covidStatusView = new CovidStatusView(getContext());
        // Each link of the chain is checked, so a missing context, organization or theme just
        // leaves theme null.
        if (patientContext != null && patientContext.getOrganization() != null && patientContext.getOrganization().getTheme() != null) {
            theme = patientContext.getOrganization().getTheme();
        }
        // covidStatus and patientContext can be null here if the fragment was built without
        // newInstance arguments.
        covidStatusView.bind(covidStatus, patientContext, theme, isPreLogin, null, false, null);
        detailsContainer.addView(covidStatusView);

        bottomSheetDialog.setContentView(view);

        if (theme != null) {
            view.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
            closeButton.setThemeOverride(theme);
        }

        // The sheet's container view exists only once the dialog is showing, so expanding is
        // deferred to this listener.
        bottomSheetDialog.setOnShowListener(dialogInterface -> onShowDialog(dialogInterface));

        return bottomSheetDialog;
    }

    private void onShowDialog(DialogInterface dialogInterface) {
        BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) dialogInterface;
        expandBottomSheet(bottomSheetDialog);
    }

    /**
     * The clicked view is passed but not used; the call only dismisses the dialog the listener was
     * built for.
     */
    static private void dismissDialog(BottomSheetDialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * The bottom sheet is collapsed by default, but we want it to be completely expanded.
     * Once the bottom sheet is completely expanded, we also set its skip to collapsed to be true so that it doesn't
     * go back to the collapsed height.
     */
    private void expandBottomSheet(BottomSheetDialog bottomSheetDialog) {
        // design_bottom_sheet is the Material library's container id, reachable through this
        // module's R because library resources are merged into it.
        FrameLayout bottomSheetLayout = bottomSheetDialog.findViewById(com.brivitra.patientengagement.infectioncontrol.R.id.design_bottom_sheet);
        BottomSheetBehavior topSheetBehavior = BottomSheetBehavior.from(bottomSheetLayout);
        topSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        // Once collapsed is skipped, dragging the expanded sheet down goes straight to hidden, and
        // BottomSheetDialog then dismisses.
        topSheetBehavior.setSkipCollapsed(true);
    }
}
