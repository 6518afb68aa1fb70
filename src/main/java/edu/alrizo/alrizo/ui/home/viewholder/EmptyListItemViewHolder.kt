/*
 * Fills the data-state layout of an error or empty row from a DataStateModel and wires up its
 * action button. Each bind writes only the fields that the model sets. The button shows only when
 * the model's action id maps to a ViewHolderActionTag.
 */
package edu.alrizo.alrizo.ui.home.viewholder

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import com.alrizo.patient.R
import edu.alrizo.alrizo.extension.format
import edu.alrizo.alrizo.ui.BaseViewHolder
import edu.alrizo.alrizo.ui.DataStateModel

/**
 * The home list's error or empty row, in the data state layout: icon, texts and an action button
 * whose tap sends the model with the tag of its action id.
 */
class EmptyListItemViewHolder(
    private val context: Context,
    itemView: View,
    private val onClickWithTag: (Any?, ViewHolderActionTag?) -> Unit,
) : BaseViewHolder<DataStateModel>(itemView) {

    /**
     * A null field leaves that view's earlier image or text in place, so a reused row can still
     * show the previous model's value.
     */
    override fun bind(item: DataStateModel) {
        item.imageResourceId?.let { itemView.findViewById<AppCompatImageView>(R.id.data_state_icon_holder).setImageResource(it) }
        item.titleText?.let { itemView.findViewById<TextView>(R.id.data_state_title).text = it.format(context) }
        item.subTitleText?.let { itemView.findViewById<TextView>(R.id.data_state_subtitle).text = it.format(context) }
        item.messageText?.let { itemView.findViewById<TextView>(R.id.data_state_message).text = it.format(context) }

        val actionView = itemView.findViewById<CardView>(R.id.data_state_action_view)
        val actionTag = ViewHolderActionTag.fromInt(item.actionId)
        // An action id of 0 maps to UNDEFINED and still shows the button. An id that no tag has
        // hides the button but keeps its space, because it is made INVISIBLE, not GONE.
        if (actionTag != null) {
            item.actionText?.let { itemView.findViewById<TextView>(R.id.data_state_action_view_text).text = it.format(context) }
            actionView.visibility = View.VISIBLE
            actionView.setOnClickListener { onClickWithTag(item, actionTag) }
        } else {
            actionView.visibility = View.INVISIBLE
        }
    }
}
