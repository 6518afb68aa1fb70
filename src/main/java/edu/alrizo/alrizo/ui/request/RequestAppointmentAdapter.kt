/*
 * Turns a mixed list of cell models into RecyclerView rows for the appointment-request screen. The
 * base adapter holds the list in the AsyncListDiffer created here with
 * RequestAppointmentDiffCallback. getItemViewType maps each cell's class to a view type,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder casts the cell and hands
 * it to that holder. Every holder reports taps by passing a cell object to onClicked: the header
 * builds a fresh header cell carrying the chosen action, while contact and action rows pass their
 * own bound cell.
 */
package edu.alrizo.alrizo.ui.request

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.AsyncListDiffer
import com.appdynamics.eumagent.runtime.InstrumentationCallbacks
import com.google.android.material.button.MaterialButton
import com.alrizo.patient.R
import edu.alrizo.alrizo.extension.formatted
import edu.alrizo.alrizo.ui.BaseAsyncListAdapter
import edu.alrizo.alrizo.ui.BaseViewHolder
import edu.alrizo.alrizo.ui.model.cell.CellErrorOrEmpty
import edu.alrizo.alrizo.ui.model.cell.CellRequestAppointmentAction
import edu.alrizo.alrizo.ui.model.cell.CellRequestAppointmentContact
import edu.alrizo.alrizo.ui.model.cell.CellRequestAppointmentHeader
import edu.alrizo.alrizo.utility.HtmlUtils

/**
 * context is used for inflation and string lookup; anchorColor is placed into the color attribute
 * of the HTML font tags built for phone numbers and action buttons.
 */
class RequestAppointmentAdapter(private var context: Context, private val anchorColor: String, private val onClicked: (Any) -> Unit) : BaseAsyncListAdapter<Any>(context, onClicked) {

    /**
     * These codes must match between getItemViewType and onCreateViewHolder; a code handled in one
     * but not the other throws.
     */
    companion object {
        const val viewTypeErrorOrEmpty = 0
        const val viewTypeHeader = 2
        const val viewTypeContact = 3
        const val viewTypeAction = 4
    }

    /**
     * Returns a factory rather than a differ; the differ computes list differences off the main
     * thread with RequestAppointmentDiffCallback and then notifies this adapter.
     */
    override fun getAsyncListDifferProvider(): (() -> AsyncListDiffer<Any>) {
        return { AsyncListDiffer(this, RequestAppointmentDiffCallback()) }
    }

    /**
     * Any cell outside these four classes throws, so whoever submits the list must supply only
     * these types.
     */
    override fun getItemViewType(position: Int): Int = when (val cell = getItem(position)) {
        is CellErrorOrEmpty -> viewTypeErrorOrEmpty
        is CellRequestAppointmentHeader -> viewTypeHeader
        is CellRequestAppointmentContact -> viewTypeContact
        is CellRequestAppointmentAction -> viewTypeAction
        else -> throw IllegalArgumentException("Invalid type of item $position")
    }

    /**
     * The casts rely on getItemViewType and onCreateViewHolder pairing each cell class with its
     * holder; if they disagree, the cast throws ClassCastException.
     */
    override fun onBindViewHolder(viewHolder: BaseViewHolder<*>, position: Int) {
        val model = getItem(position)
        when (viewHolder) {
            is BaseAsyncListAdapter<*>.ErrorOrEmptyViewHolder -> viewHolder.bind(model as CellErrorOrEmpty)
            is HeaderViewHolder -> viewHolder.bind(model as CellRequestAppointmentHeader)
            is RequestAppointmentContactViewHolder -> viewHolder.bind(model as CellRequestAppointmentContact)
            is ActionViewHolder -> viewHolder.bind(model as CellRequestAppointmentAction)
            else -> throw IllegalArgumentException()
        }
    }

    /**
     * attachToRoot is false because RecyclerView attaches the returned row itself; the parent is
     * still passed so layout params are resolved.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<*> {
        return when (viewType) {
            viewTypeHeader -> {
                val view = LayoutInflater.from(context).inflate(R.layout.cell_request_appointment_header, parent, false)
                HeaderViewHolder(view)
            }
            viewTypeContact -> {
                val view = LayoutInflater.from(context).inflate(R.layout.cell_request_appointment_contact, parent, false)
                RequestAppointmentContactViewHolder(view)
            }
            viewTypeAction -> {
                val view = LayoutInflater.from(context).inflate(R.layout.cell_request_appointment_action, parent, false)
                ActionViewHolder(view)
            }
            viewTypeErrorOrEmpty -> {
                // ErrorOrEmptyViewHolder is an inner class of BaseAsyncListAdapter, reachable here
                // because this adapter extends it.
                ErrorOrEmptyViewHolder(LayoutInflater.from(context).inflate(R.layout.cell_error_or_empty, parent, false))
            }
            else -> throw IllegalArgumentException("Invalid view type")
        }
    }

    /**
     * A non-null sessionId on the cell's identity counts as signed in and shows the request
     * button; a null identity or session shows sign-in, sign-up and the request-without-account
     * text instead.
     */
    inner class HeaderViewHolder(itemView: View) : BaseViewHolder<CellRequestAppointmentHeader>(itemView, true) {

        override fun bind(item: CellRequestAppointmentHeader) {
            with(itemView) {
                // Consumer accounts get different title and button strings; the button label set
                // here is replaced further down when the cell carries its own buttonText.
                if (CellRequestAppointmentHeader.isConsumerAccount(item.currentIdentity)) {
                    findViewById<TextView>(R.id.cell_request_appointment_header).text = context.getString(R.string.fragment_patient_home_request_an_appointment_title)
                    findViewById<TextView>(R.id.cell_request_appointment_header_request_appointment_button).text = context.getString(R.string.fragment_patient_home_request_appointment_button)
                } else {
                    findViewById<TextView>(R.id.cell_request_appointment_header).text = context.getString(R.string.fragment_patient_home_request_an_appointment_patient_title)
                    findViewById<TextView>(R.id.cell_request_appointment_header_request_appointment_button).text = context.getString(R.string.fragment_patient_home_request_appointment_patient_button)
                }

                // request button
                findViewById<MaterialButton>(R.id.cell_request_appointment_header_request_appointment_button).apply {
                    item.buttonText?.let { text = it.formatted(context) }
                    // Null identity is treated the same as a missing session, hiding the request
                    // button.
                    visibility = if (item.currentIdentity?.sessionId != null) View.VISIBLE else View.GONE
                    InstrumentationCallbacks.setOnClickListenerCalled(this) { onRequestButtonClicked(this@RequestAppointmentAdapter, this) }
                }

                // Sign-in and sign-up use the opposite test from the request button, so exactly
                // one of the two groups is visible.
                findViewById<MaterialButton>(R.id.cell_request_appointment_header_request_signin_button).apply {
                    visibility = if (item.currentIdentity?.sessionId == null) View.VISIBLE else View.GONE
                    InstrumentationCallbacks.setOnClickListenerCalled(this) { onSignInClicked(this@RequestAppointmentAdapter, this) }
                }

                findViewById<MaterialButton>(R.id.cell_request_appointment_header_request_signup_button).apply {
                    visibility = if (item.currentIdentity?.sessionId == null) View.VISIBLE else View.GONE
                    InstrumentationCallbacks.setOnClickListenerCalled(this) { onSignUpClicked(this@RequestAppointmentAdapter, this) }
                }

                // request text
                findViewById<TextView>(R.id.cell_request_appointment_header_title_textview).apply {
                    // The first assignment is replaced at once by the next one. When signed out,
                    // the text is shown, and if requestWithoutAccount is non-null it is rendered
                    // as HTML and made tappable; when it is null, the text and listener are left
                    // as they are.
                    visibility = View.VISIBLE
                    visibility = if (item.currentIdentity?.sessionId != null) View.GONE else {
                        item.requestWithoutAccount?.let {
                            text = HtmlUtils.fromHtml(it)
                            InstrumentationCallbacks.setOnClickListenerCalled(this) { onRequestTextClicked(this@RequestAppointmentAdapter, this) }
                        }
                        View.VISIBLE
                    }
                }
            }
        }

        /**
         * Header taps send a new header cell holding only the action, not the bound cell; the
         * request text and the request button both map to REQUEST_APPOINTMENT.
         */
        private fun onSignUpClicked(adapter: RequestAppointmentAdapter, view: View) {
            adapter.onClicked(CellRequestAppointmentHeader(headerAction = CellRequestAppointmentHeader.HeaderAction.SIGN_UP))
        }

        private fun onRequestTextClicked(adapter: RequestAppointmentAdapter, view: View) {
            adapter.onClicked(CellRequestAppointmentHeader(headerAction = CellRequestAppointmentHeader.HeaderAction.REQUEST_APPOINTMENT))
        }

        private fun onRequestButtonClicked(adapter: RequestAppointmentAdapter, view: View) {
            adapter.onClicked(CellRequestAppointmentHeader(headerAction = CellRequestAppointmentHeader.HeaderAction.REQUEST_APPOINTMENT))
        }

        private fun onSignInClicked(adapter: RequestAppointmentAdapter, view: View) {
            adapter.onClicked(CellRequestAppointmentHeader(headerAction = CellRequestAppointmentHeader.HeaderAction.SIGN_IN))
        }
    }

    /**
     * Binds one contact row: the click behaviour depends on the cell's action, and the phone
     * number, when present, replaces the detail indicator.
     */
    inner class RequestAppointmentContactViewHolder(itemView: View) : BaseViewHolder<CellRequestAppointmentContact>(itemView, true) {

        override fun bind(item: CellRequestAppointmentContact) {
            itemView.apply {
                // Only CALL_CONTACT_HEADER reveals the phone icon and label; NO_ACTION clears the
                // listener a recycled view may keep from its last bind.
                when (item.action) {
                    CellRequestAppointmentContact.ContactAction.NO_ACTION -> setOnClickListener(null)
                    CellRequestAppointmentContact.ContactAction.CALL_CONTACT_HEADER -> {
                        findViewById<ImageView>(R.id.icon_phone).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.cell_request_appointment_by_phone).visibility = View.VISIBLE
                        // Both tap handlers end in adapter.onClicked(item), so the host tells a
                        // call request from a plain contact tap by reading the cell's action.
                        InstrumentationCallbacks.setOnClickListenerCalled(this) { onCallContactClicked(this@RequestAppointmentAdapter, item, this) }
                    }
                    else -> InstrumentationCallbacks.setOnClickListenerCalled(this) { onContactClicked(this@RequestAppointmentAdapter, item, this) }
                }

                findViewById<TextView>(R.id.cell_request_appointment_contact_title_textview).text = item.title.formatted(context)
                findViewById<TextView>(R.id.cell_request_appointment_contact_subtitle_textview).apply {
                    item.subtitle?.let { text = it.formatted(context) }
                }
                findViewById<TextView>(R.id.cell_request_appointment_contact_phone_number_textview).apply {
                    item.phoneNumber?.let {
                        // Wraps the number in underline and font tags coloured with anchorColor
                        // before parsing it as HTML, so it reads as a link; for anchorColor
                        // #0066CC the markup is <u><font color="#0066CC">number</font></u>.
                        text = HtmlUtils.fromHtml("<u><font color=\"$anchorColor\">" + it.formatted(context) + "</font></u>")
                        visibility = View.VISIBLE
                    } ?: run {
                        // INVISIBLE hides the missing number but keeps its space in the row
                        // layout.
                        visibility = View.INVISIBLE
                    }
                }
                // The detail indicator is the inverse of the phone number: it shows only on rows
                // without a number.
                findViewById<ImageView>(R.id.cell_request_appointment_contact_detail_indicator).apply {
                    if (item.phoneNumber != null) {
                        visibility = View.GONE
                    } else {
                        visibility = View.VISIBLE
                    }
                }
            }
        }

        private fun onContactClicked(adapter: RequestAppointmentAdapter, contact: CellRequestAppointmentContact, view: View) {
            adapter.onClicked(contact)
        }

        private fun onCallContactClicked(adapter: RequestAppointmentAdapter, contact: CellRequestAppointmentContact, view: View) {
            adapter.onClicked(contact)
        }
    }

    /**
     * Binds one action row, whose message is plain formatted text and whose button shows
     * link-styled text with an icon beneath it.
     */
    inner class ActionViewHolder(itemView: View) : BaseViewHolder<CellRequestAppointmentAction>(itemView, true) {

        override fun bind(item: CellRequestAppointmentAction) {
            itemView.apply {
                findViewById<TextView>(R.id.cell_request_appointment_action_textview).apply {
                    text = item.message.formatted(context)
                }
                findViewById<Button>(R.id.cell_request_appointment_action_button).apply {
                    val htmlColorString = "<font color=\"${anchorColor}\">"
                    // Uses the same underline-and-colour markup as the contact phone number, so
                    // action buttons and phone links look alike.
                    text = HtmlUtils.fromHtml("<u>$htmlColorString${item.actionText.formatted(context)}</font></u>")
                    InstrumentationCallbacks.setOnClickListenerCalled(this) { onActionClicked(this@RequestAppointmentAdapter, item, this) }
                    // item.icon is a drawable resource id placed in the bottom slot;
                    // ResourcesCompat.getDrawable throws Resources.NotFoundException if the id
                    // does not resolve.
                    setCompoundDrawablesWithIntrinsicBounds(null, null, null, ResourcesCompat.getDrawable(context.resources, item.icon, null))
                }
            }
        }

        /**
         * Passes the bound action cell itself, so the host can read which action was tapped.
         */
        private fun onActionClicked(adapter: RequestAppointmentAdapter, action: CellRequestAppointmentAction, view: View) {
            adapter.onClicked(action)
        }
    }
}
