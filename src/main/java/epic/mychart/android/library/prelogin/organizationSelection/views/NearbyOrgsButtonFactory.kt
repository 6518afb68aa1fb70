package epic.mychart.android.library.prelogin.organizationSelection.views

import android.content.Context
import android.view.View
import com.brivitra.patientengagement.core.ui.buttons.ButtonPriority
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone
import com.brivitra.patientengagement.core.ui.buttons.CoreButton
import epic.mychart.android.library.R
import epic.mychart.android.library.prelogin.organizationSelection.OrgSelectionActivity

// Creates and configures a CoreButton for starting the search for orgs near the device's location
internal class NearbyOrgsButtonFactory(
    private val context: Context,
    private val action: () -> Unit
) : Function1<Context, CoreButton> {
    override fun invoke(buttonContext: Context): CoreButton {
        return createNearbyOrgsButton(buttonContext)
    }

    /**
     * Define how the CoreButton should appear/behave
     * It is a StandardButton with a tertiary priority
     * It is colored in a neutral tone
     * It has an icon before the button text
     * Clicking it runs the action passed to this factory
     */
    fun createNearbyOrgsButton(buttonContext: Context): CoreButton {
        val button = CoreButton(buttonContext)
        button.setIcon(R.drawable.wp_locationarrow)
        // The label comes from the factory's context, while the button is built with the context
        // passed to invoke.
        button.text = this.context.getString(R.string.wp_org_selection_nearby_orgs_button_text)
        button.type = CoreButton.ButtonType.STANDARD
        button.priority = ButtonPriority.TERTIARY
        button.tone = ButtonTone.NEUTRAL
        // False keeps the location arrow icon before the text.
        button.setPutIconAfterText(false)
        // Each button gets its own listener so it can carry the action given to this factory.
        button.setOnClickListener(NearbyOrgsClickListener(action))
        return button
    }

    /**
     * An OnClickListener for the nearby orgs button.
     * It sets the location sheet state to false, which hides the sheet.
     * After that, it calls the given action.
     */
    class NearbyOrgsClickListener(private val action: () -> Unit) : View.OnClickListener {
        override fun onClick(view: View) {
            // The sheet is hidden before the action runs, so the action sees the sheet state
            // already set to false.
            OrgSelectionActivity.sharedState.showLocationFilters.value = false
            action.invoke()
        }
    }
}
