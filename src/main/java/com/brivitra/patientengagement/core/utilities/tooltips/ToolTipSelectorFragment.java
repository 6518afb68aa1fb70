/*
 * Shows a checklist with one box per tooltip label, started from the shared enabled flags in
 * ToolTipManager. Each toggle calls setToolTipActive. The dialog attaches no views itself, so the
 * change shows on the next createToolTips call.
 */
package com.brivitra.patientengagement.core.utilities.tooltips;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.core.R;

public class ToolTipSelectorFragment extends DialogFragment {
    public static ToolTipSelectorFragment getInstance() {
        return new ToolTipSelectorFragment();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Labels and checked states come from ToolTipManager in the same index order, so the index
        // passed to the listener is the tooltip index.
        builder.setTitle(R.string.wp_preferences_tool_tips_title)
                .setMultiChoiceItems(ToolTipManager.getToolTips(), ToolTipManager.getActiveToolTips(), (dialog, which, isChecked) -> ToolTipManager.setToolTipActive(which, isChecked))
                .setPositiveButton(R.string.wp_core_mychartweb_close, (dialog, which) -> {});
        AlertDialog currentDialog = builder.create();
        return currentDialog;
    }

    @Override
    public void onStart() {
        // Each lifecycle override reports to the instrumentation agent before calling super.
        InstrumentationCallbacks.onStartCalled(this);
        super.onStart();
    }

    @Override
    public void onResume() {
        InstrumentationCallbacks.onResumeCalled(this);
        super.onResume();
    }

    @Override
    public void onPause() {
        InstrumentationCallbacks.onPauseCalled(this);
        super.onPause();
    }

    @Override
    public void onStop() {
        InstrumentationCallbacks.onStopCalled(this);
        super.onStop();
    }
}
