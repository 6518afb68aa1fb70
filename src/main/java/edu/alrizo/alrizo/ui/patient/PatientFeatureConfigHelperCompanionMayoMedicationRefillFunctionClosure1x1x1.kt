/*
 * Dialog listener that dismisses the dialog on a positive or negative click, and on positive also
 * opens the prescription refill website; neutral clicks do nothing.
 */
package edu.alrizo.alrizo.ui.patient

import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.appcompat.app.AppCompatActivity

import edu.alrizo.alrizo.Urls
import edu.alrizo.alrizo.fragment.dialog.DialogFragment

class PatientFeatureConfigHelperCompanionMayoMedicationRefillFunctionClosure1x1x1(
    private val context: Context
) : DialogFragment.DialogFragmentListener {
    override fun onDialogPositiveClick(dialog: DialogFragment) {
        dialog.dismiss()
        // The stored context is cast to AppCompatActivity before startActivity, so any other
        // context throws ClassCastException.
        val intent = Intent(
            Intent.ACTION_VIEW,
            Uri.parse(Urls.WebsiteUrl.get(Urls.WebsiteUrl.REFILL_PRESCRIPTION))
        )
        (context as AppCompatActivity).startActivity(intent)
    }

    override fun onDialogNegativeClick(dialog: DialogFragment) {
        dialog.dismiss()
    }

    override fun onDialogNeutralClick(dialog: DialogFragment) { }
}
