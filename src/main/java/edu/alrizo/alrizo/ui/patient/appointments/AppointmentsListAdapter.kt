/*
 * Feeds a paged list of mixed items into a RecyclerView: appointments, section headers, offers,
 * visitor-instruction HTML strings, error or empty cells, and two cells that can be switched off.
 * getItemViewType maps each item's runtime class to one of the companion's view-type constants,
 * onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder casts the item
 * back to the class that holder expects, so the three when blocks must stay in step. Every holder
 * sends taps to the single onClicked callback, wrapping appointments in an AppointmentAction and
 * passing other items or URLs on unchanged. The patient's disabled-feature flags decide which
 * appointment details and actions show, and a nested ItemDecoration sets grid spacing by column.
 */
package edu.alrizo.alrizo.ui.patient.appointments

import android.content.Context
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.alrizo.patient.R
import edu.alrizo.alrizo.data.model.Appointment
import edu.alrizo.alrizo.data.model.Patient
import edu.alrizo.alrizo.extension.formatHtml
import edu.alrizo.alrizo.ui.BasePagedListAdapter
import edu.alrizo.alrizo.ui.BaseViewHolder
import edu.alrizo.alrizo.ui.model.AppointmentAction
import edu.alrizo.alrizo.ui.model.cell.CellAppointmentActionZone
import edu.alrizo.alrizo.ui.model.cell.CellAppointmentCaregiverZone
import edu.alrizo.alrizo.ui.model.cell.CellAppointmentsOffer
import edu.alrizo.alrizo.ui.model.cell.CellAppointmentsPag
import edu.alrizo.alrizo.ui.model.cell.CellAppointmentsSectionHeader
import edu.alrizo.alrizo.ui.model.cell.CellErrorOrEmpty

/**
 * The base adapter receives the context, the diff callback and onClicked. loadProviderImage lets
 * the caller fill the provider image view, and isSmallAppointmentCell switches the appointment
 * layout and changes how past appointments show their action title.
 */
class AppointmentsListAdapter(
    context: Context,
    private val patient: Patient,
    private val loadProviderImage: (appointment: Appointment, imageView: ImageView) -> Unit,
    internal val onClicked: (item: Any?) -> Unit,
    private val isSmallAppointmentCell: Boolean = false
) : BasePagedListAdapter<Any, BaseViewHolder<*>>(
    context, AppointmentsItemDiffCallback(), onClicked
) {
    /**
     * Keeps the constructor context so onCreateViewHolder can inflate layouts with it.
     */
    private val context = context

    /**
     * Dispatches on the holder's class, not the view type. Each cast relies on getItemViewType
     * having chosen this holder for the same item's class, so a mismatch throws
     * ClassCastException, and an unknown holder class throws IllegalArgumentException.
     */
    override fun onBindViewHolder(holder: BaseViewHolder<*>, position: Int) {
        val item = getItem(position)

        when (holder) {
            is BasePagedListAdapter<*, *>.ErrorOrEmpty -> holder.bind(item as CellErrorOrEmpty)
            is SectionHeaderViewHolder -> holder.bind(item as CellAppointmentsSectionHeader)
            is AppointmentViewHolder -> holder.bind(item as Appointment)
            is VisitorInstructionViewHolder -> holder.bind(item as String)
            is OfferViewHolder -> holder.bind(item as CellAppointmentsOffer)
            is PagViewHolder -> holder.bind(item as CellAppointmentsPag)
            is CaregiverZoneViewHolder -> holder.bind(item as CellAppointmentCaregiverZone)
            else -> {
                throw IllegalArgumentException()
            }
        }
    }

    /**
     * Inflates with attachToRoot false because RecyclerView attaches the view itself, and each
     * branch pairs one view type with one layout and holder. Only the error or empty holder is
     * handed onClicked directly; the inner holders reach the adapter's callback through the outer
     * instance.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<*> {
        when (viewType) {
            VIEW_TYPE_ERROR_OR_EMPTY -> {
                val view =
                    LayoutInflater.from(context)
                        .inflate(R.layout.cell_error_or_empty, parent, false)
                return ErrorOrEmpty(view, onClicked)
            }
            VIEW_TYPE_OFFER -> {
                val view =
                    LayoutInflater.from(context)
                        .inflate(R.layout.cell_patient_appointments_offer, parent, false)
                return OfferViewHolder(view)
            }
            VIEW_TYPE_APPOINTMENT -> {
                // One AppointmentViewHolder binds both card layouts, so ids it looks up without ?.
                // are expected in each of them.
                val view = LayoutInflater.from(context)
                    .inflate(
                        if (isSmallAppointmentCell) R.layout.cell_patient_appointment_alt_card
                        else R.layout.cell_patient_appointment_card,
                        parent,
                        false
                    )
                return AppointmentViewHolder(view)
            }
            VIEW_TYPE_SECTION_HEADER -> {
                val view = LayoutInflater.from(context)
                    .inflate(R.layout.cell_patient_appointments_section_header, parent, false)
                return SectionHeaderViewHolder(view)
            }
            VIEW_TYPE_VISITOR_INSTRUCTION -> {
                val view = LayoutInflater.from(context)
                    .inflate(R.layout.cell_visitor_instruction, parent, false)
                return VisitorInstructionViewHolder(view)
            }
            VIEW_TYPE_PAG -> {
                val view = LayoutInflater.from(context)
                    .inflate(R.layout.cell_patient_appointments_list_pag, parent, false)
                return PagViewHolder(view)
            }
            VIEW_TYPE_CAREGIVER_ZONE -> {
                val view = LayoutInflater.from(context)
                    .inflate(
                        R.layout.cell_patient_appointment_caregiver_teen_access_zone,
                        parent,
                        false
                    )
                return CaregiverZoneViewHolder(view)
            }
            else -> throw IllegalArgumentException("Invalid view type")
        }
    }

    /**
     * Any String is treated as visitor-instruction HTML, and an Appointment is matched by its
     * class. A null item or an unlisted class matches no branch and throws, with the position in
     * the message.
     */
    override fun getItemViewType(position: Int): Int {
        val item = getItem(position)
        return when (item) {
            is CellAppointmentsOffer -> VIEW_TYPE_OFFER
            is CellErrorOrEmpty -> VIEW_TYPE_ERROR_OR_EMPTY
            is CellAppointmentsSectionHeader -> VIEW_TYPE_SECTION_HEADER
            is Appointment -> VIEW_TYPE_APPOINTMENT
            is String -> VIEW_TYPE_VISITOR_INSTRUCTION
            is CellAppointmentsPag -> VIEW_TYPE_PAG
            is CellAppointmentCaregiverZone -> VIEW_TYPE_CAREGIVER_ZONE
            else -> throw IllegalArgumentException("Invalid type of item $position")
        }
    }

    /**
     * Scans the loaded items in order and matches by id. Only the first match is changed, and only
     * its monitoring flag is copied into the existing object, so the other fields of
     * updatedAppointment are ignored. If the stored item has no checkIn, nothing is written but
     * the row is still redrawn. With no match the list is left as it was.
     */
    fun updateAppointmentItem(updatedAppointment: Appointment) {
        for (index: Int in 0 until itemCount) {
            val item: Any? = getItem(index)
            if (item is Appointment && updatedAppointment.id == item.id) {
                item.checkIn?.isBeingMonitored = updatedAppointment.checkIn?.isBeingMonitored ?: false
                // The object was changed in place rather than replaced, so this explicit
                // notification is what makes that one row rebind.
                notifyItemChanged(index)
                return
            }
        }
    }

    /**
     * Binds one appointment card: date and time, description, location, monitoring icon, provider
     * image and an optional action zone. Each part depends on whether the appointment is past and
     * on the patient's feature flags.
     */
    inner class AppointmentViewHolder(itemView: View) : BaseViewHolder<Appointment>(itemView) {
        override fun bind(item: Appointment) {
            with(itemView) {
                // Dates
                findViewById<TextView>(R.id.cell_patient_appointment_card_date_text_view).apply {
                    text = item.dates?.formattedShortDate ?: ""
                    // When the action zone reports the appointment is less than a day out, both
                    // the date and its label are hidden with INVISIBLE, so they still take up
                    // their space.
                    if (item.getCellActionZone(
                            isSmallAppointmentCell
                        )?.lessThanOneDayOut == true
                    ) {
                        visibility = View.INVISIBLE
                        this@with.findViewById<TextView>(R.id.cell_patient_appointment_card_date_label_text_view).visibility =
                            View.INVISIBLE
                    }
                }
                findViewById<TextView>(R.id.cell_patient_appointment_card_time_label_text_view).let {
                    // Past appointments drop the time and its label completely with GONE.
                    it.visibility = if (item.isPastAppointment) View.GONE else View.VISIBLE
                }
                findViewById<TextView>(R.id.cell_patient_appointment_card_time_text_view).let {
                    it.visibility = if (item.isPastAppointment) View.GONE else View.VISIBLE
                    it.text = item.displayTime ?: ""
                }

                // Description
                findViewById<TextView>(R.id.cell_patient_appointment_card_description_text_view).apply {
                    text = item.appointmentTypeWithDescription(context)
                }
                findViewById<TextView>(R.id.cell_patient_appointment_card_department_text_view).apply {
                    text = item.appointmentLocation(context)
                }

                // The placeholder is never shown: INVISIBLE keeps its space for upcoming
                // appointments, and GONE collapses it for past ones. The ?. lets a layout leave
                // this view out.
                findViewById<TextView>(R.id.cell_patient_appointment_card_location_placeholder_text_view)?.apply {
                    visibility = if (item.isPastAppointment) View.GONE else View.INVISIBLE
                }

                // Only upcoming appointments show a location. A non-e-visit shows the description,
                // except that video and telephone appointments get empty text. E-visits clear
                // isDecorated and hide the view.
                findViewById<TextView>(R.id.cell_patient_appointment_card_location_text_view)?.let {
                    if (item.isPastAppointment) {
                        it.visibility = View.GONE
                    } else {
                        if (!item.isEvisit()) {
                            it.visibility = View.VISIBLE
                            it.text =
                                if (item.isVideoAppointment || item.isTelephoneAppointment) "" else item.description
                        } else {
                            isDecorated = false
                            it.visibility = View.GONE
                        }
                    }

                    // If the location text is empty, mark it not important for accessibility.
                    // That way an empty a11y announcement doesn't occur when navigating to/from it using TalkBack.
                    if (it.text.isEmpty()) {
                        it.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
                    } else {
                        it.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_AUTO
                    }
                }

                findViewById<ImageView>(R.id.cell_patient_appointment_card_geolocation_icon_image_view)
                    .let {
                        // The geolocation icon shows only for monitored appointments, the flag
                        // that updateAppointmentItem changes.
                        it.visibility = if (item.isMonitoredAppointment()) View.VISIBLE else View.GONE
                    }

                val placeholderView =
                    findViewById<ImageView>(R.id.cell_patient_appointment_card_provider_image_view)
                // The image view goes to loadProviderImage even when it is hidden for a past
                // appointment; what gets loaded is up to the caller.
                placeholderView.visibility = if (item.isPastAppointment) View.GONE else View.VISIBLE
                loadProviderImage(item, placeholderView)

                // The view-appointment link hides for past appointments, or when APPTS_VIEW_DETAIL
                // is disabled for this patient.
                findViewById<TextView>(R.id.cell_patient_appointment_card_view_appointment_text).let {
                    it.visibility =
                        if (item.isPastAppointment || patient.isDisabledFeature("APPTS_VIEW_DETAIL")) View.GONE else View.VISIBLE
                }

                // With APPTS_ACTION_ZONE disabled, the whole block and its divider collapse and
                // the proxy padding view is shown in their place.
                findViewById<ConstraintLayout>(R.id.cell_patient_appointment_card_action_layout).apply {
                    if (patient.isDisabledFeature("APPTS_ACTION_ZONE")) {
                        visibility = View.GONE
                        this@with.findViewById<View>(R.id.cell_patient_appointment_card_action_divider_view).visibility =
                            View.GONE
                        this@with.findViewById<View>(R.id.cell_patient_appointment_card_proxy_padding_view).visibility =
                            View.VISIBLE
                    } else {
                        // getCellActionZone is asked again with the cell size. A null zone makes
                        // the block INVISIBLE so it keeps its height, and a disabled
                        // APPTS_VIEW_DETAIL hides it entirely.
                        val actionZone = item.getCellActionZone(
                            isSmallAppointmentCell
                        )
                        if (actionZone != null) {
                            if (patient.isDisabledFeature("APPTS_VIEW_DETAIL")) {
                                visibility = View.GONE
                                isDecorated = false
                            } else {
                                visibility = View.VISIBLE
                                this@with.findViewById<TextView>(R.id.cell_patient_appointment_card_action_title_text_view).apply {
                                    // The title is a string resource id, with format arguments
                                    // spread into getString, and setLines fixes its height to the
                                    // zone's line count. It hides in the small layout for past
                                    // appointments and whenever the formatted text is empty.
                                    this.text =
                                        context.getString(actionZone.title.stringId, *actionZone.title.strings)
                                    this.setLines(actionZone.titleLines)
                                    this.visibility =
                                        if (isSmallAppointmentCell && item.isPastAppointment)
                                            View.GONE
                                        else if (text.isEmpty())
                                            View.GONE
                                        else
                                            View.VISIBLE
                                }

                                // In the small layout, past appointments show the same title in
                                // the separate _past view instead, so that view ends up VISIBLE
                                // here.
                                if (isSmallAppointmentCell && item.isPastAppointment) {
                                    this@with.findViewById<TextView>(R.id.cell_patient_appointment_card_action_title_text_view_past).apply {
                                        this.text =
                                            context.getString(
                                                actionZone.title.stringId,
                                                *actionZone.title.strings
                                            )
                                        this.setLines(actionZone.titleLines)
                                        this.visibility =
                                            if (item.isPastAppointment) View.VISIBLE else View.GONE
                                    }
                                }

                                this@with.findViewById<TextView>(R.id.cell_patient_appointment_card_action_description_text_view).apply {
                                    // A null description, or one that points at R.string.empty,
                                    // hides the description line.
                                    if (actionZone.description != null && actionZone.description.stringId != R.string.empty) {
                                        this.visibility = View.VISIBLE
                                        this.text = context.getString(
                                            actionZone.description.stringId,
                                            *actionZone.description.strings
                                        )
                                    } else {
                                        this.visibility = View.GONE
                                    }
                                }

                                this@with.findViewById<MaterialButton>(R.id.cell_patient_appointment_card_action_button).apply {
                                    // Both null and NONE mean no button. The hidden button still
                                    // gets a do-nothing listener, which replaces any listener left
                                    // from an earlier bind of this recycled view.
                                    if (actionZone.action != null && actionZone.action != CellAppointmentActionZone.Action.NONE) {
                                        this.visibility = View.VISIBLE
                                        this.text = context.getString(actionZone.action!!.textId)
                                        this.setIconResource(
                                            actionZone.buttonIcon
                                        )
                                        // Tapping the action sends the zone along with the
                                        // appointment, which lets the receiver tell it apart from
                                        // a tap on the card.
                                        this.setOnClickListener { onActionClicked(item, actionZone, it) }
                                    } else {
                                        this.visibility = View.GONE
                                        this.setOnClickListener { onNoOpClicked(it) }
                                    }
                                }
                            }
                        } else {
                            visibility = View.INVISIBLE
                        }
                    }
                }

                // The whole card opens details only when APPTS_VIEW_DETAIL is enabled for the
                // patient.
                if (!patient.isDisabledFeature("APPTS_VIEW_DETAIL")) {
                    setOnClickListener { onDetailClicked(item, it) }
                }

                // Reset the horizontal margins
                (layoutParams as RecyclerView.LayoutParams).apply {
                    marginStart = 0
                    marginEnd = 0
                    // Assigning the params back makes the view apply the zeroed margins.
                    // Horizontal spacing is then left to item offsets such as those in
                    // AppointmentsItemDecoration.
                    layoutParams = this
                }
            }
        }

        /**
         * Packs the appointment and the tapped zone into one AppointmentAction for onClicked.
         */
        private fun onActionClicked(
            appointment: Appointment,
            appointmentActionZone: CellAppointmentActionZone,
            view: View?
        ) {
            onClicked(
                AppointmentAction(
                    appointment = appointment,
                    action = appointmentActionZone
                )
            )
        }

        private fun onNoOpClicked(view: View?) {
            // no-op
        }

        /**
         * Builds the AppointmentAction from the appointment alone, with no zone, for a tap on the
         * card body.
         */
        private fun onDetailClicked(appointment: Appointment, view: View?) {
            onClicked(AppointmentAction(appointment))
        }
    }

    /**
     * Gives appointment and offer cells horizontal insets by their column in a GridLayoutManager;
     * all other cells get no offset. The first column uses the first-cell start margin, the last
     * column the last-cell end margin, and middle columns the regular card margins.
     */
    class AppointmentsItemDecoration(val context: Context) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            // The cast throws if the RecyclerView uses any other layout manager.
            val layoutManager = parent.layoutManager as GridLayoutManager
            val adapterPosition = parent.getChildAdapterPosition(view)

            // For appointment and offer cells, set the horizontal offsets based on the span index
            if (adapterPosition >= 0) {
                val cell = parent.getChildViewHolder(view)
                if (cell is AppointmentViewHolder || cell is OfferViewHolder) {
                    // Asking the span-size lookup gives the column where the item starts, which
                    // also holds for items that cover several columns.
                    val spanIndex = layoutManager.spanSizeLookup.getSpanIndex(
                        adapterPosition,
                        layoutManager.spanCount
                    )
                    // Example: with spanCount 3, index 0 gets the first-cell margins, 2 the
                    // last-cell ones and 1 the middle ones. With spanCount 1, index 0 hits the
                    // first branch, so the last-cell end margin is never used.
                    when (spanIndex) {
                        0 -> {
                            // First cell span index
                            outRect.left = context.resources.getDimensionPixelSize(
                                R.dimen.fragment_patient_appointments_appointment_first_cell_start_margin
                            )
                            outRect.right = context.resources.getDimensionPixelSize(
                                R.dimen.cell_patient_appointment_card_end_margin
                            )
                        }
                        layoutManager.spanCount - 1 -> {
                            // Last cell span index
                            outRect.left = context.resources.getDimensionPixelSize(
                                R.dimen.cell_patient_appointment_card_start_margin
                            )
                            outRect.right = context.resources.getDimensionPixelSize(
                                R.dimen.fragment_patient_appointments_appointment_last_cell_end_margin
                            )
                        }
                        else -> {
                            // Middle cell span index
                            outRect.left = context.resources.getDimensionPixelSize(
                                R.dimen.cell_patient_appointment_card_start_margin
                            )
                            outRect.right = context.resources.getDimensionPixelSize(
                                R.dimen.cell_patient_appointment_card_end_margin
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Binds an offer card entirely from resource ids: icon, formatted title and detail, and two
     * buttons whose colors come from color resources. The buttons send the offer's positiveAction
     * or negativeAction object to onClicked, so the receiver acts on those values rather than on
     * the offer itself.
     */
    inner class OfferViewHolder(itemView: View) : BaseViewHolder<CellAppointmentsOffer>(itemView, false) {
        override fun bind(item: CellAppointmentsOffer) {
            with(itemView) {
                // Image
                findViewById<ImageView>(R.id.cell_patient_appointments_offer_image_view).apply {
                    // clipToOutline clips the image to the outline of the view's background shape.
                    clipToOutline = true
                    setImageResource(item.icon)
                }

                // Title
                findViewById<TextView>(R.id.cell_patient_appointments_offer_title_text_view).apply {
                    text = context.getString(item.title.stringId, *item.title.strings)
                }

                // Detail
                findViewById<TextView>(R.id.cell_patient_appointments_offer_detail_text_view).apply {
                    text = context.getString(item.detail.stringId, *item.detail.strings)
                }

                // Positive Button
                findViewById<MaterialButton>(R.id.cell_patient_appointments_offer_button_positive).apply {
                    text = context.getString(item.positiveActionText.stringId, *item.positiveActionText.strings)
                    setTextColor(ContextCompat.getColor(context, item.positiveActionTextColor))
                    setBackgroundColor(ContextCompat.getColor(context, item.positiveButtonColor))
                    setOnClickListener { onPositiveClicked(item, it) }
                }

                // Negative Button
                findViewById<MaterialButton>(R.id.cell_patient_appointments_offer_button_negative).apply {
                    text = context.getString(item.negativeActionText.stringId, *item.negativeActionText.strings)
                    setTextColor(ContextCompat.getColor(context, item.negativeActionTextColor))
                    setBackgroundColor(ContextCompat.getColor(context, item.negativeActionButtonColor))
                    setOnClickListener { onNegativeClicked(item, it) }
                }

                // Reset the horizontal margins
                (layoutParams as RecyclerView.LayoutParams).apply {
                    marginStart = 0
                    marginEnd = 0
                    layoutParams = this
                }
            }
        }

        private fun onPositiveClicked(offer: CellAppointmentsOffer, view: View) {
            onClicked(offer.positiveAction)
        }

        private fun onNegativeClicked(offer: CellAppointmentsOffer, view: View) {
            onClicked(offer.negativeAction)
        }
    }

    /**
     * When disabled, the row is hidden and given 0x0 layout params so it takes no space. Otherwise
     * a tap passes the item itself to onClicked.
     */
    inner class PagViewHolder(itemView: View) : BaseViewHolder<CellAppointmentsPag>(itemView, false) {
        override fun bind(item: CellAppointmentsPag) {
            with(itemView) {
                if (item.isDisabled) {
                    visibility = View.GONE
                    layoutParams = ConstraintLayout.LayoutParams(0, 0)
                } else {
                    setOnClickListener { onPagClicked(item, it) }
                }
            }
        }

        private fun onPagClicked(info: CellAppointmentsPag, view: View) {
            onClicked(info)
        }
    }

    inner class SectionHeaderViewHolder(itemView: View) :
        BaseViewHolder<CellAppointmentsSectionHeader>(itemView, false) {
        /**
         * Uses the item's description when it is non-null, otherwise the string for the header
         * type. A non-empty description also turns off all-caps so custom text shows as written;
         * an empty description shows blank text and leaves the caps setting alone.
         */
        override fun bind(item: CellAppointmentsSectionHeader) {
            with(itemView) {
                // Title
                findViewById<AppCompatTextView>(R.id.cell_patient_appointments_section_header_title).apply {
                    text = item.description ?: context.getString(item.type.value)
                    setTextColor(ContextCompat.getColor(context, item.textColor))
                    if (!item.description.isNullOrEmpty()) {
                        isAllCaps = false
                    }
                }
            }
        }
    }

    /**
     * Renders a visitor-instruction string as HTML in a WebView inside the cell.
     */
    inner class VisitorInstructionViewHolder(itemView: View) : BaseViewHolder<String>(itemView, false) {
        override fun bind(item: String) {
            with(itemView) {
                findViewById<WebView>(R.id.cell_visitor_instruction_webview).apply {
                    // <editor-fold desc="Webview settings">
                    setBackgroundColor(
                        ContextCompat.getColor(
                            context,
                            R.color.colorBackground
                        )
                    )
                    // Links opened from the instructions are passed to the click handler
                    webViewClient = object : WebViewClient() {
                        // Returning true stops the WebView from navigating. The URL string goes to
                        // onClicked instead, so the adapter's owner decides how to open the link.
                        override fun shouldOverrideUrlLoading(
                            view: WebView,
                            request: WebResourceRequest
                        ): Boolean {
                            this@AppointmentsListAdapter.onClicked(request.url.toString())
                            return true
                        }
                    }

                    // The raw instruction is run through the formatHtml Context extension before
                    // loading.
                    val visitorInstructionHTML = context.formatHtml(item)

                    // A null base URL makes the WebView use about:blank as the origin. The content
                    // is declared as UTF-8 HTML, with no history URL.
                    loadDataWithBaseURL(null, visitorInstructionHTML, "text/html", "UTF-8", null)
                    // </editor-fold>
                }
                // A tap on the cell passes the unformatted instruction string to onClicked, the
                // same callback that receives link URLs. The receiver therefore gets a String in
                // both cases.
                setOnClickListener { onInstructionClicked(item, it) }
            }
        }

        private fun onInstructionClicked(instruction: String?, view: View) {
            this@AppointmentsListAdapter.onClicked(instruction)
        }
    }

    /**
     * Collapses the row when the item is disabled; otherwise the inflated layout shows as it is,
     * and nothing else from the item is bound.
     */
    inner class CaregiverZoneViewHolder(itemView: View) :
        BaseViewHolder<CellAppointmentCaregiverZone>(itemView, false) {
        override fun bind(item: CellAppointmentCaregiverZone) {
            with(itemView) {
                if (item.isDisabled) {
                    this.visibility = View.GONE
                    this.layoutParams = ConstraintLayout.LayoutParams(0, 0)
                }
            }
        }
    }

    /**
     * View-type ids that getItemViewType returns and onCreateViewHolder matches; the values only
     * need to be distinct.
     */
    companion object {
        const val VIEW_TYPE_ERROR_OR_EMPTY = 0
        const val VIEW_TYPE_OFFER = 1
        const val VIEW_TYPE_APPOINTMENT = 2
        const val VIEW_TYPE_SECTION_HEADER = 3
        const val VIEW_TYPE_VISITOR_INSTRUCTION = 4
        const val VIEW_TYPE_PAG = 5
        const val VIEW_TYPE_CAREGIVER_ZONE = 6
    }
}
