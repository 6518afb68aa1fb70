/*
 * Shows a confirmation dialog before leaving the app and, if the user accepts, opens a URL passed
 * in by the launching intent in a browser. createIntent stores the URL under urlKey, and urlExtra
 * reads it back from the same key. The open button launches the browser and then finishes the
 * activity. The other button and dismissing the dialog only finish it, so the activity never stays
 * open after the dialog closes.
 */
package epic.mychart.android.library.springboard

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import com.brivitra.patientengagement.core.general.CoreActivity
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment
import com.brivitra.patientengagement.core.utilities.IntentUtil
import epic.mychart.android.library.R

/**
 * An activity that prompts the user if they want to leave the app (to access an external web page).
 */
class ExternalJumpPromptActivity : CoreActivity() {

    companion object {
        private const val URL_KEY = "URL_KEY"

        fun createIntent(context: Context, url: String) =
            Intent(context, ExternalJumpPromptActivity::class.java).apply {
                // Stored under urlKey, the same key that urlExtra reads back.
                putExtra(urlKey, url)
            }

        val urlKey: String
            get() = URL_KEY
    }

    private val urlExtra: String?
        get() {
            return if (intent.hasExtra(urlKey)) intent.getStringExtra(urlKey) else null
        }

    private fun onOpenClick(dialog: DialogInterface, which: Int) {
        openUrlInBrowser()
        // Finishing after the launch removes this activity, so back navigation skips the prompt.
        finish()
    }

    private fun onFinishClick(dialog: DialogInterface, which: Int) {
        finish()
    }

    private fun onDismissClick(dialog: DialogInterface) {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.wp_activity_external_jump)

        // Shows a prompt informing the user that they're about to exit MyChart
        MyChartWebViewFragment.promptUserWithLaunchOutsideAlert(
            this,
            { dialog, which -> onOpenClick(dialog, which) },
            { dialog, which -> onFinishClick(dialog, which) },
            { dialog -> onDismissClick(dialog) })
    }

    /**
     * Opens [urlExtra] in a browser.
     *
     * @see IntentUtil.getBrowserIntent
     */
    private fun openUrlInBrowser() {
        val url = urlExtra

        // A missing or blank URL launches nothing, but onOpenClick still finishes the activity.
        if (url.isNullOrBlank()) {
            return
        }

        val browserIntent = IntentUtil.getBrowserIntent(url)
        // When no browser intent is produced, nothing is started and no error is reported.
        if (browserIntent != null) {
            // Plain assignment replaces any flags already set on the returned intent, so the
            // browser starts in a new task.
            browserIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(browserIntent)
        }
    }
}
