/*
 * Dialog listener whose positive click dismisses the dialog, while negative and neutral clicks are
 * ignored; only the positive callback receives a non-null dialog.
 */
package edu.alrizo.alrizo.nativeModules

import edu.alrizo.alrizo.fragment.dialog.DialogFragment

class RNEpicModuleManagerShowEpicAccessDeniedDialogClosure : DialogFragment.DialogFragmentListener {
    override fun onDialogPositiveClick(dialog: DialogFragment) {
        dialog.dismiss()
    }
    override fun onDialogNegativeClick(dialog: DialogFragment?) = Unit
    override fun onDialogNeutralClick(dialog: DialogFragment?) = Unit
}
