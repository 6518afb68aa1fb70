package epic.mychart.android.library.prelogin.organizationSelection.views

import android.content.Context
import android.view.View
import com.brivitra.patientengagement.core.ui.buttons.ButtonPriority
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone
import com.brivitra.patientengagement.core.ui.buttons.CoreButton
import epic.mychart.android.library.R
import epic.mychart.android.library.prelogin.organizationSelection.OrgSelectionActivity

// Creates and configures a tertiary, negative-toned CoreButton labeled with the generic cancel text
internal class CancelButtonFactory(private val context: Context) : Function1<Context, CoreButton> {
    override fun invoke(buttonContext: Context): CoreButton {
        return createCancelButton(buttonContext)
    }

    fun createCancelButton(buttonContext: Context): CoreButton {
        val button = CoreButton(buttonContext)
        // The label is resolved from the factory's context, while the button itself is built with
        // the context passed to invoke.
        button.text = this.context.getString(R.string.wp_generic_cancel)
        button.type = CoreButton.ButtonType.STANDARD
        button.priority = ButtonPriority.TERTIARY
        button.tone = ButtonTone.NEGATIVE
        // Every cancel button shares this one companion listener, so no per-button state can live
        // in it.
        button.setOnClickListener(CancelButtonClickListener)

        return button
    }

    /**
     * An OnClickListener for the cancel button.
     * It sets the location sheet state to false, which hides the sheet.
     */
    companion object CancelButtonClickListener : View.OnClickListener {
        override fun onClick(view: View) {
            // Clearing the shared flag hides the location sheet no matter which view was clicked.
            OrgSelectionActivity.sharedState.showLocationFilters.value = false
        }
    }
}
