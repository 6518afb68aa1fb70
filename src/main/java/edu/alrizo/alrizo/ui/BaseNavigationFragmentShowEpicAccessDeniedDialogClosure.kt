package edu.alrizo.alrizo.ui

import edu.alrizo.alrizo.fragment.dialog.DialogFragment

/**
 * Listener for the Epic access denied dialog; the positive button dismisses the dialog
 */
class BaseNavigationFragmentShowEpicAccessDeniedDialogClosure() : DialogFragment.DialogFragmentListener {

    /**
     * Only the positive button acts; neutral and negative leave the dialog open.
     */
    override fun onDialogPositiveClick(dialog: DialogFragment) {
        dialog.dismiss()
    }

    override fun onDialogNeutralClick(dialog: DialogFragment) {
        // Intentionally Blank
    }

    override fun onDialogNegativeClick(dialog: DialogFragment) {
        // Intentionally Blank
    }
}
