/*
 * Routes the buttons of a confirmation dialog to the fragment it was built with: a positive click
 * passes that fragment to the static deleteReadings, while a negative click or dismissal does
 * nothing.
 */
package epic.mychart.android.library.trackmyhealth.fragments;

import android.content.DialogInterface;

import epic.mychart.android.library.dialogs.DialogUtil;

/**
 * Confirm dialog listener.
 */
class ConfirmDialogListener implements DialogUtil.ConfirmDialogCallback {

    /**
     * Held so deleteReadings can act on it when the user confirms.
     */
    final AddFlowsheetReadingsFragment fragment;

    public ConfirmDialogListener(AddFlowsheetReadingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onNegativeClick(DialogInterface dialog, int id) {
        // No-op.
    }

    @Override
    public void onPositiveClick(DialogInterface dialog, int id) {
        AddFlowsheetReadingsFragment.deleteReadings(fragment);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    }
}
