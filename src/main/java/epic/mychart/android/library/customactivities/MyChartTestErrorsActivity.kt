package epic.mychart.android.library.customactivities

import android.content.Intent
import epic.mychart.android.library.R
import epic.mychart.android.library.general.MyChartActivityIdentifiers
import epic.mychart.android.library.webapp.Parameter

/**
 * Activity that loads the test errors page through the epichttp:// scheme.
 */
class MyChartTestErrorsActivity : JavaScriptWebViewActivity() {
    /**
     * setTitle reads the title field, which readIntentExtras assigns, so this relies on the intent
     * extras having been read before initialize runs.
     */
    override fun initialize() {
        setCacheMode(-1)
        setTitle(title)
    }


    /**
     * The base class reads its extras first, and the fields it owns are overwritten after that.
     */
    override fun readIntentExtras(intent: Intent) {
        super.readIntentExtras(intent)
        buttonType = 1

        //Set title
        title = "Old MO Test Errors"

        //linking to proper loading container view
        loadingContainer = findViewById(R.id.Loading_Container)

        //load test errors URL
        val url = "epichttp://" + MyChartActivityIdentifiers.TEST_ERROR_PAGE.featureString
        // The full epichttp URL is passed as the value of a parameter also named epichttp, and
        // handleepichttp receives it from there.
        val parameters: List<Parameter> = listOf(Parameter("epichttp", url))
        loadUrl("handleepichttp", parameters, true)
    }

    companion object
}
