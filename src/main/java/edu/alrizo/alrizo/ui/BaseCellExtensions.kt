/*
 * Binds a CellErrorOrEmpty model to an error-or-empty list cell. The cell's height and top
 * guideline depend on how many items are visible. The image, message, detail and button are filled
 * from the model's resource ids and format strings. A button click hands the model itself to the
 * caller's onClicked callback.
 */
package edu.alrizo.alrizo.ui

import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.recyclerview.widget.RecyclerView
import com.appdynamics.eumagent.runtime.InstrumentationCallbacks
import com.google.android.material.button.MaterialButton
import com.alrizo.patient.R
import edu.alrizo.alrizo.ui.model.cell.CellErrorOrEmpty

/**
 * The callback receives the cell model, not the clicked view.
 */
private fun CellErrorOrEmpty.onCellClicked(onClicked: (Any) -> Unit, view: View) {
    onClicked.invoke(this)
}

// A single visible item fills the list; otherwise the cell only wraps its content
fun CellErrorOrEmpty.bindView(itemView: View, onClicked: (Any) -> Unit, numberOfVisibleItems: Int) {
    // The cast throws ClassCastException if the item view's layout params are not
    // RecyclerView.LayoutParams.
    val parentParams = itemView.layoutParams as RecyclerView.LayoutParams
    if (numberOfVisibleItems <= 1) {
        parentParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        itemView.findViewById<Guideline>(R.id.cell_error_or_empty_top_guideline).run {
            val outValue = TypedValue()
            // resolveRefs is true, so the dimen resource is read as a float fraction for the
            // guideline, for example when numberOfVisibleItems is 0 or 1.
            resources.getValue(R.dimen.cell_error_or_empty_top_guideline_percent, outValue, true)
            setGuidelinePercent(outValue.float)
        }
    } else {
        parentParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        // The guideline is reset to 0 because a recycled view may still hold the single-item
        // percent from an earlier bind.
        itemView.findViewById<Guideline>(R.id.cell_error_or_empty_top_guideline).setGuidelinePercent(0f)
    }
    // The layout is made visible on every bind, whatever state the view had before.
    itemView.findViewById<ConstraintLayout>(R.id.cell_error_or_empty_layout).visibility = View.VISIBLE
    itemView.findViewById<AppCompatImageView>(R.id.cell_error_or_empty_image_view).run {
        // clipToOutline crops the image to the view's outline.
        clipToOutline = true
        setImageResource(this@bindView.icon)
    }
    itemView.findViewById<AppCompatTextView>(R.id.cell_error_or_empty_text_view).text =
        itemView.context.getString(message.stringId, *message.strings)
    itemView.findViewById<AppCompatTextView>(R.id.cell_error_or_empty_detail_text_view).text =
        itemView.context.getString(detail.stringId, *detail.strings)
    itemView.findViewById<MaterialButton>(R.id.cell_error_or_empty_button).run {
        text = context.getString(actionText.stringId, *actionText.strings)
        // The button text is set even when Action.NONE hides the button.
        visibility = when (actionType) {
            CellErrorOrEmpty.Action.NONE -> View.GONE
            else -> View.VISIBLE
        }
        // The lambda runs on each button click and forwards the model to onClicked.
        InstrumentationCallbacks.setOnClickListenerCalled(this) {
            onCellClicked(onClicked, it)
        }
    }
}
