/*
 * Keeps the header row's text view, found once when the holder is built, and sets its label from a
 * string resource id each time the adapter binds it.
 */
package epic.mychart.android.library.healthsummary

import android.view.View

import com.brivitra.patientengagement.core.ui.MyChartTextView

import epic.mychart.android.library.R

/**
 * @suppress
 */
internal class HeaderViewHolder(itemView: View): HealthSummaryViewHolder(itemView) {
    private lateinit var textView: MyChartTextView

    init {
        textView = itemView.findViewById(R.id.wp_hsu_header)
    }

    fun setTextResource(resourceId: Int) {
        textView.setText(resourceId)
    }
}
