/*
 * Shows one appointment as a vertical list of zone cells, picking a layout and a holder from the
 * class of each object in listItems. getItemViewType maps an item's class to a VIEW_TYPE constant,
 * onCreateViewHolder turns that constant into an inflated layout and its holder, and
 * onBindViewHolder matches the holder and casts the item back to the class that holder binds, so
 * the three tables and the companion constants must change together. Each inner holder fills its
 * views from its item on every bind, and most of them set visibility and click handlers in every
 * branch so a recycled view does not keep an earlier item's state. Every click handler here either
 * does nothing or calls onClicked, whose payload type tells the caller what was tapped: the cell
 * itself, an options-zone option, or a waitlist. Provider photos go through the loadImage
 * callback, and the map holder keeps its own GoogleMap and last bound item between calls.
 */
package edu.alrizo.alrizo.ui.patient.appointments.appointment

import android.content.Context
import android.graphics.Bitmap
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import androidx.gridlayout.widget.GridLayout

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.alrizo.patient.R

import edu.alrizo.alrizo.data.model.AppointmentWaitlist
import edu.alrizo.alrizo.ui.BaseListAdapter
import edu.alrizo.alrizo.ui.BaseViewHolder
import edu.alrizo.alrizo.ui.model.cell.CellAppointmentActionZone
import edu.alrizo.alrizo.ui.model.cell.CellAppointmentCaregiverZone
import edu.alrizo.alrizo.ui.model.cell.CellAppointmentContactZone
import edu.alrizo.alrizo.ui.model.cell.CellAppointmentGuideAction
import edu.alrizo.alrizo.ui.model.cell.CellAppointmentGuideZone
import edu.alrizo.alrizo.ui.model.cell.CellAppointmentInformationZone
import edu.alrizo.alrizo.ui.model.cell.CellAppointmentMapAction
import edu.alrizo.alrizo.ui.model.cell.CellAppointmentMapZone
import edu.alrizo.alrizo.ui.model.cell.CellAppointmentNextStepZone
import edu.alrizo.alrizo.ui.model.cell.CellAppointmentOptionsZone
import edu.alrizo.alrizo.ui.model.cell.CellAppointmentProviderZone
import edu.alrizo.alrizo.ui.model.cell.CellAppointmentWaitlistZone
import edu.alrizo.alrizo.utility.HtmlUtils
import edu.alrizo.alrizo.utility.Screen

import kotlin.math.roundToInt

/**
 * context is used for every inflation, string, color and dimension lookup; loadImage is handed an
 * image URL and the ImageView to fill; onClicked receives cells, options or a waitlist as Any?, so
 * the caller must test the type. context and onClicked are also passed to BaseListAdapter.
 */
class AppointmentAdapter(private val context: Context, private val loadImage: (String, ImageView) -> Unit, private val onClicked: (Any?) -> Unit) :
        BaseListAdapter(context, onClicked) {
    /**
     * Reads the item at position and casts it to the type the holder expects; the holder was built
     * from that same item's view type, so the cast holds while getItemViewType and
     * onCreateViewHolder stay in step. A mismatch fails here with a ClassCastException, and a
     * holder class not listed throws IllegalArgumentException.
     */
    override fun onBindViewHolder(holder: BaseViewHolder<*>, position: Int) {
        val listItem = listItems[position]
        when (holder) {
            is LoadingViewHolder -> holder.bind((listItem as Unit))
            is InformationZoneViewHolder -> holder.bind((listItem as CellAppointmentInformationZone))
            is NextStepZoneViewHolder -> holder.bind((listItem as CellAppointmentNextStepZone))
            is ActionZoneViewHolder -> holder.bind((listItem as CellAppointmentActionZone))
            is ProviderZoneViewHolder -> holder.bind((listItem as CellAppointmentProviderZone))
            is OptionsZoneViewHolder -> holder.bind((listItem as CellAppointmentOptionsZone))
            is MapZoneViewHolder -> holder.bind((listItem as CellAppointmentMapZone))
            is MapActionViewHolder -> holder.bind((listItem as CellAppointmentMapAction))
            is ContactZoneViewHolder -> holder.bind((listItem as CellAppointmentContactZone))
            is GuideZoneViewHolder -> holder.bind(listItem as CellAppointmentGuideZone)
            is GuideActionViewHolder -> holder.bind(listItem as CellAppointmentGuideAction)
            is WaitlistZoneViewHolder -> holder.bind((listItem as CellAppointmentWaitlistZone))
            is AppointmentAdapter.CaregiverZoneViewHolder -> holder.bind((listItem as CellAppointmentCaregiverZone))
            else -> throw IllegalArgumentException()
        }
    }

    /**
     * The Int named position carries one of the VIEW_TYPE constants from getItemViewType, not a
     * list index. Each branch inflates with the parent but attachToRoot false, so the parent
     * supplies the right layout params while the list itself attaches the view.
     */
    override fun onCreateViewHolder(parent: ViewGroup, position: Int): BaseViewHolder<*> {
        return when (position) {
            // Unit items in listItems stand for the loading row, so this layout has no data to
            // bind.
            VIEW_TYPE_LOADING -> {
                val view = LayoutInflater
                        .from(context)
                        .inflate(R.layout.cell_loading, parent, false)
                LoadingViewHolder(view)
            }

            VIEW_TYPE_INFORMATION_ZONE -> {
                val view = LayoutInflater
                        .from(context)
                        .inflate(R.layout.cell_patient_appointment_information_zone, parent, false)
                InformationZoneViewHolder(view)
            }

            VIEW_TYPE_NEXT_STEP_ZONE -> {
                val view = LayoutInflater
                        .from(context)
                        .inflate(R.layout.cell_patient_appointment_next_step_zone, parent, false)
                NextStepZoneViewHolder(view)
            }

            VIEW_TYPE_ACTION_ZONE -> {
                val view = LayoutInflater
                        .from(context)
                        .inflate(R.layout.cell_patient_appointment_action_zone, parent, false)
                ActionZoneViewHolder(view)
            }

            VIEW_TYPE_PROVIDER_ZONE -> {
                val view = LayoutInflater
                        .from(context)
                        .inflate(R.layout.cell_patient_appointment_provider_zone, parent, false)
                ProviderZoneViewHolder(view)
            }

            VIEW_TYPE_OPTIONS_ZONE -> {
                val view = LayoutInflater
                        .from(context)
                        .inflate(R.layout.cell_patient_appointment_options_zone, parent, false)
                OptionsZoneViewHolder(view)
            }

            VIEW_TYPE_MAP_ZONE -> {
                val view = LayoutInflater
                        .from(context)
                        .inflate(R.layout.cell_patient_appointment_map_zone, parent, false)
                MapZoneViewHolder(view)
            }

            VIEW_TYPE_MAP_ACTION -> {
                val view = LayoutInflater
                        .from(context)
                        .inflate(R.layout.cell_patient_appointment_map_zone_map_action, parent, false)
                MapActionViewHolder(view)
            }

            VIEW_TYPE_CONTACT_ZONE -> {
                val view = LayoutInflater
                        .from(context)
                        .inflate(R.layout.cell_patient_appointment_contact_zone, parent, false)
                ContactZoneViewHolder(view)
            }

            VIEW_TYPE_GUIDE_ZONE -> {
                val view = LayoutInflater
                        .from(context)
                        .inflate(R.layout.cell_patient_appointment_guide_zone, parent, false)
                GuideZoneViewHolder(view)
            }

            VIEW_TYPE_GUIDE_ACTION -> {
                val view = LayoutInflater
                        .from(context)
                        .inflate(R.layout.cell_patient_appointment_guide_zone_action, parent, false)
                GuideActionViewHolder(view)
            }

            VIEW_TYPE_WAITLIST_ZONE -> {
                val view = LayoutInflater
                        .from(context)
                        .inflate(R.layout.cell_patient_appointment_waitlist_zone, parent, false)
                WaitlistZoneViewHolder(view)
            }

            VIEW_TYPE_CAREGIVER_ZONE -> {
                val view = LayoutInflater
                        .from(context)
                        .inflate(R.layout.cell_patient_appointment_caregiver_teen_access_zone, parent, false)
                CaregiverZoneViewHolder(view)
            }

            else -> throw IllegalArgumentException("Invalid view type")
        }
    }

    /**
     * The loading placeholder counts as an item, so a list holding only Unit yields one row.
     */
    override fun getItemCount() = listItems.size

    /**
     * Chooses the view type by the item's runtime class. Any other object throws with its index,
     * for example a String at index 3 gives "Invalid type of item 3", so callers must put only
     * these classes or Unit into listItems.
     */
    override fun getItemViewType(position: Int): Int {
        return when (listItems[position]) {
            is Unit -> VIEW_TYPE_LOADING
            is CellAppointmentInformationZone -> VIEW_TYPE_INFORMATION_ZONE
            is CellAppointmentNextStepZone -> VIEW_TYPE_NEXT_STEP_ZONE
            is CellAppointmentActionZone -> VIEW_TYPE_ACTION_ZONE
            is CellAppointmentProviderZone -> VIEW_TYPE_PROVIDER_ZONE
            is CellAppointmentOptionsZone -> VIEW_TYPE_OPTIONS_ZONE
            is CellAppointmentMapZone -> VIEW_TYPE_MAP_ZONE
            is CellAppointmentMapAction -> VIEW_TYPE_MAP_ACTION
            is CellAppointmentContactZone -> VIEW_TYPE_CONTACT_ZONE
            is CellAppointmentGuideZone -> VIEW_TYPE_GUIDE_ZONE
            is CellAppointmentGuideAction -> VIEW_TYPE_GUIDE_ACTION
            is CellAppointmentWaitlistZone -> VIEW_TYPE_WAITLIST_ZONE
            is CellAppointmentCaregiverZone -> VIEW_TYPE_CAREGIVER_ZONE
            else -> throw IllegalArgumentException("Invalid type of item $position")
        }
    }

    // region ViewHolders
    private inner class InformationZoneViewHolder(itemView: View) : BaseViewHolder<CellAppointmentInformationZone>(itemView) {
        /**
         * Fills header, type, date, time and location, shows the geolocation icon only while the
         * appointment is monitored, and wires the wayfinding button.
         */
        override fun bind(item: CellAppointmentInformationZone) {
            val headerTextView = itemView.findViewById<TextView>(R.id.cell_patient_appointment_information_zone_header_text_view)
            // headerTextId is a string resource id resolved here, not display text.
            headerTextView.text = headerTextView.context.getString(item.headerTextId)

            val typeTextView = itemView.findViewById<TextView>(R.id.cell_patient_appointment_information_zone_type_text_view)
            typeTextView.text = item.type

            val dateTextView = itemView.findViewById<TextView>(R.id.cell_patient_appointment_information_zone_date_text_view)
            dateTextView.text = item.date
            // A negative day count hides the date. Any other count shows it.
            if (item.numberOfDaysOut < 0) {
                dateTextView.visibility = View.GONE
            } else {
                dateTextView.visibility = View.VISIBLE
            }

            val timeTextView = itemView.findViewById<TextView>(R.id.cell_patient_appointment_information_zone_time_text_view)
            timeTextView.text = item.time

            val locationTextView = itemView.findViewById<TextView>(R.id.cell_patient_appointment_information_zone_location_text_view)
            // A null or empty location hides the line; any other text is shown and the view is
            // made visible again in case a recycled row had hidden it.
            if (!item.location.isNullOrEmpty()) {
                locationTextView.text = item.location
                locationTextView.visibility = View.VISIBLE
            } else {
                locationTextView.visibility = View.GONE
            }

            itemView.findViewById<ImageView>(R.id.cell_patient_appointment_information_zone_geolocation_icon_image_view).visibility =
                    if (item.isBeingMonitored) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }

            // The click handler is set even when the button is GONE; it can only fire once
            // hasWayfinding makes it visible, and it reports the whole information zone.
            val wayfindingAction = itemView.findViewById<Button>(R.id.cell_patient_appointment_information_zone_wayfinding_action_button)
            wayfindingAction.visibility = if (item.hasWayfinding) View.VISIBLE else View.GONE
            InstrumentationCallbacks.setOnClickListenerCalled(wayfindingAction) {
                onInformationZoneClicked(item)
            }
        }

        private fun onInformationZoneClicked(informationZone: CellAppointmentInformationZone) {
            onClicked(informationZone)
        }
    }

    private inner class NextStepZoneViewHolder(itemView: View) : BaseViewHolder<CellAppointmentNextStepZone>(itemView, true) {
        /**
         * Sets icon, tint, rotation, title and optional description for the next-step cell.
         */
        override fun bind(item: CellAppointmentNextStepZone) {
            val iconImageView = itemView.findViewById<ImageView>(R.id.cell_patient_appointment_next_step_zone_icon_image_view)
            iconImageView.setImageResource(item.iconId)
            // iconTint is a color resource id turned into a color state list, so one icon drawable
            // can take a different color per item.
            iconImageView.imageTintList = ContextCompat.getColorStateList(iconImageView.context, item.iconTint)
            // Both branches assign rotation, so a recycled icon flipped 180 degrees returns to 0
            // when the next item does not ask for it.
            iconImageView.rotation = if (item.shouldRotateIcon) 180f else 0f

            val titleTextView = itemView.findViewById<TextView>(R.id.cell_patient_appointment_next_step_zone_title_text_view)
            // title carries a string resource id plus format arguments; the spread passes the
            // strings array as the varargs of getString.
            titleTextView.text = titleTextView.context.getString(item.title.stringId, *item.title.strings)

            val descriptionTextView = itemView.findViewById<TextView>(R.id.cell_patient_appointment_next_step_zone_description_text_view)
            // A null description hides the view; otherwise it is formatted the same way as the
            // title.
            if (item.description != null) {
                descriptionTextView.visibility = View.VISIBLE
                descriptionTextView.text = descriptionTextView.context.getString(item.description.stringId, *item.description.strings)
            } else {
                descriptionTextView.visibility = View.GONE
            }
        }
    }

    /**
     * Adjusts top padding, fills title and description, and shows exactly one of two buttons,
     * primary or secondary, chosen by the item's button style.
     */
    private inner class ActionZoneViewHolder(itemView: View) : BaseViewHolder<CellAppointmentActionZone>(itemView) {
        /**
         * Read once, when the holder is built from the freshly inflated layout, so it keeps the
         * layout's own top padding before any bind sets it to zero.
         */
        private val defaultPaddingTop = itemView.findViewById<ConstraintLayout>(R.id.cell_patient_appointment_action_zone_constraint_layout).paddingTop

        override fun bind(item: CellAppointmentActionZone) {
            val actionZoneConstraintLayout = itemView.findViewById<ConstraintLayout>(R.id.cell_patient_appointment_action_zone_constraint_layout)
            // A TEST_DEVICE action drops the top padding to 0 and keeps the current left, right
            // and bottom values.
            if (item.action == CellAppointmentActionZone.Action.TEST_DEVICE) {
                val cardViewPaddingBottom = actionZoneConstraintLayout.paddingBottom
                actionZoneConstraintLayout.setPadding(
                        actionZoneConstraintLayout.paddingLeft,
                        0,
                        actionZoneConstraintLayout.paddingRight,
                        cardViewPaddingBottom
                )
            } else {
                // Restores the saved top padding, so a holder that once showed TEST_DEVICE and is
                // reused for another action regains its spacing.
                actionZoneConstraintLayout.setPadding(
                        actionZoneConstraintLayout.paddingLeft,
                        defaultPaddingTop,
                        actionZoneConstraintLayout.paddingRight,
                        actionZoneConstraintLayout.paddingBottom
                )
            }

            val titleTextView = itemView.findViewById<TextView>(R.id.cell_patient_appointment_action_zone_title_text_view)
            titleTextView.text = titleTextView.context.getString(item.title.stringId, *item.title.strings)
            if (item.titleCentered) {
                titleTextView.gravity = Gravity.CENTER
            }
            // A title whose resolved text is empty is hidden instead of leaving a blank line.
            titleTextView.visibility = if (titleTextView.text.isEmpty()) View.GONE else View.VISIBLE

            val descriptionTextView = itemView.findViewById<TextView>(R.id.cell_patient_appointment_action_zone_description_text_view)
            // A null description, or one that points at R.string.empty, hides the view; any other
            // id is formatted with its arguments.
            if (item.description == null || item.description.stringId == R.string.empty) {
                descriptionTextView.visibility = View.GONE
            } else {
                descriptionTextView.visibility = View.VISIBLE
                descriptionTextView.text = descriptionTextView.context.getString(item.description.stringId, *item.description.strings)
            }

            // The primary path hides the secondary button and uses the MaterialButton with text,
            // icon and enabled state; the other path hides the primary button and shows the
            // secondary one with text only.
            if (item.shouldUsePrimaryButtonStyle()) {
                itemView
                        .findViewById<MaterialButton>(R.id.cell_patient_appointment_action_zone_action_secondary_button)
                        ?.visibility = View.GONE
                with(itemView.findViewById<MaterialButton>(R.id.cell_patient_appointment_action_zone_action_button)) {
                    // With no action, or NONE, the button is hidden and its click handler becomes
                    // a no-op, so a reused button cannot report an earlier item's action.
                    if (item.action == null || item.action == CellAppointmentActionZone.Action.NONE) {
                        visibility = View.GONE
                        InstrumentationCallbacks.setOnClickListenerCalled(this) { ignorePrimaryActionClick() }
                    } else {
                        visibility = View.VISIBLE
                        text = context.getString(item.action.textId)
                        // PRIMARY_DISABLED shows the button greyed out; no new handler is set
                        // then, and a disabled view does not deliver clicks.
                        isEnabled = item.buttonStyle != CellAppointmentActionZone.ButtonStyle.PRIMARY_DISABLED
                        // buttonIcon is a drawable resource id applied as the MaterialButton icon.
                        setIconResource(item.buttonIcon)

                        if (isEnabled) {
                            InstrumentationCallbacks.setOnClickListenerCalled(this) { handlePrimaryActionClick(item) }
                        }
                    }
                }
            } else {
                itemView.findViewById<Button>(R.id.cell_patient_appointment_action_zone_action_button).visibility = View.GONE
                with(itemView.findViewById<Button>(R.id.cell_patient_appointment_action_zone_action_secondary_button)) {
                    // The secondary button has no disabled state here: any real action makes it
                    // visible and clickable.
                    if (item.action == null || item.action == CellAppointmentActionZone.Action.NONE) {
                        visibility = View.GONE
                        InstrumentationCallbacks.setOnClickListenerCalled(this) { ignoreSecondaryActionClick() }
                    } else {
                        visibility = View.VISIBLE
                        text = context.getString(item.action.textId)
                        InstrumentationCallbacks.setOnClickListenerCalled(this) { handleSecondaryActionClick(item) }
                    }
                }
            }
        }

        /**
         * No-op handler that replaces an earlier listener when the primary button has nothing to
         * do.
         */
        private fun ignorePrimaryActionClick() {}

        private fun handlePrimaryActionClick(actionZone: CellAppointmentActionZone) {
            onClicked(actionZone)
        }

        /**
         * Same as the primary no-op, for the secondary button.
         */
        private fun ignoreSecondaryActionClick() {}

        private fun handleSecondaryActionClick(actionZone: CellAppointmentActionZone) {
            onClicked(actionZone)
        }
    }

    /**
     * Shows header, provider name and department, and the provider photo when a URL exists.
     */
    private inner class ProviderZoneViewHolder(itemView: View) : BaseViewHolder<CellAppointmentProviderZone>(itemView, true) {
        override fun bind(item: CellAppointmentProviderZone) {
            val headerTextView = itemView.findViewById<TextView>(R.id.cell_patient_appointment_provider_zone_header_text_view)
            headerTextView.text = headerTextView.context.getString(item.headerTextId)

            val nameTextView = itemView.findViewById<TextView>(R.id.cell_patient_appointment_provider_zone_name_text_view)
            nameTextView.text = item.name

            val departmentTextView = itemView.findViewById<TextView>(R.id.cell_patient_appointment_provider_zone_department_text_view)
            departmentTextView.text = item.department

            with(itemView.findViewById<ImageView>(R.id.cell_patient_appointment_provider_zone_provider_image_view)) {
                // A null or empty imageUrl hides the photo; otherwise the adapter makes no request
                // itself and hands URL and view to loadImage.
                if (item.imageUrl.isNullOrEmpty()) {
                    this.visibility = View.GONE
                } else {
                    this.visibility = View.VISIBLE
                    loadImage(item.imageUrl, this)
                }
            }
        }
    }

    /**
     * Rebuilds the option buttons from scratch on each bind and reports the tapped option.
     */
    private inner class OptionsZoneViewHolder(itemView: View) : BaseViewHolder<CellAppointmentOptionsZone>(itemView, true) {
        override fun bind(item: CellAppointmentOptionsZone) {
            val optionCount = item.options.size
            val optionsContainer = itemView.findViewById<GridLayout>(R.id.cell_patient_appointment_options_zone_layout)
            // Clearing first keeps a rebound holder from stacking a second set of options next to
            // the first.
            optionsContainer.removeAllViews()
            optionsContainer.rowCount = item.options.size / 2 + 1
            // One column per option, so every option sits in the first row; rowSpec below always
            // picks row 0 because index is always below optionCount.
            optionsContainer.columnCount = optionCount

            val layoutInflater = LayoutInflater.from(context)

            item.options.forEachIndexed { index, option ->
                val optionLayout = context.resources.getLayout(R.layout.cell_patient_appointment_options_zone_option)
                // Inflating with a null root drops any layout params from the XML, which is why
                // GridLayout params are built explicitly below.
                val optionView = layoutInflater.inflate(optionLayout, null)
                optionLayout.close()

                val iconImageView = optionView.findViewById<ImageView>(R.id.cell_patient_appointment_options_zone_option_icon_image_view)
                iconImageView.setImageDrawable(ContextCompat.getDrawable(iconImageView.context, option.iconId))
                iconImageView.backgroundTintList = ContextCompat.getColorStateList(iconImageView.context, option.backgroundColorId)

                val titleTextView = optionView.findViewById<TextView>(R.id.cell_patient_appointment_options_zone_option_title_text_view)
                titleTextView.text = titleTextView.context.getString(option.titleId)
                // Only the guide option gets a custom content description; the view is new on
                // every bind, so other options never inherit it.
                if (option.action == CellAppointmentOptionsZone.Option.Action.PATIENT_APPOINTMENT_GUIDE) {
                    titleTextView.contentDescription = titleTextView.context.getString(
                            R.string.fragment_patient_appointment_options_zone_option_patient_appointment_guide_accessibility_cd
                    )
                }

                val tablayoutParams = GridLayout.LayoutParams()
                // Fixed 70 dp cell width, converted by Screen.pxFromDp and truncated to whole
                // pixels by toInt.
                tablayoutParams.width = Screen.pxFromDp(context, 70f).toInt()
                tablayoutParams.height = GridLayout.LayoutParams.WRAP_CONTENT
                tablayoutParams.rowSpec = GridLayout.spec(index / optionCount, 1)

                // First column aligns to START, last to END, the rest CENTER; with 3 options that
                // gives START, CENTER, END. With one option, column 0 is also optionCount - 1, but
                // the 0 branch matches first, so it aligns START.
                val columnIndex = index % optionCount
                // Weight 1f lets the columns share any width left over beyond the fixed cell
                // widths.
                tablayoutParams.columnSpec = GridLayout.spec(columnIndex, 1, 1f)
                when (columnIndex) {
                    0 -> tablayoutParams.setGravity(Gravity.START)
                    optionCount - 1 -> tablayoutParams.setGravity(Gravity.END)
                    else -> tablayoutParams.setGravity(Gravity.CENTER)
                }
                optionView.layoutParams = tablayoutParams
                // The payload is the single option, not the whole options zone.
                InstrumentationCallbacks.setOnClickListenerCalled(optionView) {
                    onOptionClicked(option)
                }

                optionsContainer.addView(optionView)
            }
        }

        private fun onOptionClicked(option: CellAppointmentOptionsZone.Option) {
            onClicked(option)
        }
    }

    /**
     * Holds state that arrives in either order: the map from onMapReady and the item from bind.
     * refreshMap only draws once both are present, so whichever call comes last draws the marker.
     */
    private inner class MapZoneViewHolder(itemView: View) : BaseViewHolder<CellAppointmentMapZone>(itemView, true), OnMapReadyCallback {
        /**
         * Null until onMapReady runs; refreshMap returns early while it is null.
         */
        private var googleMap: GoogleMap? = null
        /**
         * Last non-e-visit item bound; used for drawing and sent by map clicks.
         */
        private var cellMapZone: CellAppointmentMapZone? = null

        /**
         * Runs once per holder, not per bind: starts the MapView with no saved state and asks for
         * the map, with this holder as the ready callback.
         */
        init {
            itemView.findViewById<MapView>(R.id.cell_patient_appointment_map_zone_map_map_view)?.run {
                // A failed map setup is ignored; the map then stays empty.
                try {
                    onCreate(null)
                    getMapAsync(this@MapZoneViewHolder)
                } catch (e: Exception) {
                }
            }
        }

        /**
         * E-visit items hide the whole cell and its map parts; other items store the item, redraw
         * the map and fill the headers and address.
         */
        override fun bind(item: CellAppointmentMapZone) {
            if (item.isEVisit) {
                isDecorated = false
                itemView.visibility = View.GONE

                // Hide all of the map zone views.
                itemView.findViewById<MaterialCardView>(R.id.cell_patient_appointment_map_zone_map_card_view)?.let { mapCardView ->
                    mapCardView.visibility = View.GONE
                }

                itemView.findViewById<MapView>(R.id.cell_patient_appointment_map_zone_map_map_view)?.let { mapMapView ->
                    mapMapView.visibility = View.GONE
                }

                itemView.findViewById<TextView>(R.id.cell_patient_appointment_map_zone_map_header_text_view)?.let { mapHeaderTextView ->
                    mapHeaderTextView.visibility = View.GONE
                }

                itemView.findViewById<TextView>(R.id.cell_patient_appointment_map_zone_address_header_text_view)?.let { mapAddressHeaderTextView ->
                    mapAddressHeaderTextView.visibility = View.GONE
                }

                itemView.findViewById<TextView>(R.id.cell_patient_appointment_map_zone_address_text_view).visibility = View.GONE
            } else {
                // Stored before refreshMap so the redraw and later map clicks use this item rather
                // than the previously bound one.
                cellMapZone = item

                refreshMap()

                val headerTextView = itemView.findViewById<TextView>(R.id.cell_patient_appointment_map_zone_map_header_text_view)
                headerTextView.text = headerTextView.context.getString(item.headerTextId)

                // An empty address hides both the address header and the address text.
                if (item.address.isEmpty()) {
                    itemView.findViewById<TextView>(R.id.cell_patient_appointment_map_zone_address_header_text_view).visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.cell_patient_appointment_map_zone_address_text_view).visibility = View.GONE
                } else {
                    val addressHeaderTextView = itemView.findViewById<TextView>(R.id.cell_patient_appointment_map_zone_address_header_text_view)
                    addressHeaderTextView.text = addressHeaderTextView.context.getString(item.addressHeaderTextId)
                    val addressTextView = itemView.findViewById<TextView>(R.id.cell_patient_appointment_map_zone_address_text_view)
                    addressTextView.text = item.address
                }
            }
        }

        /**
         * Saves the map, turns off the map toolbar and compass, then draws the stored item if bind
         * has already run.
         */
        override fun onMapReady(map: GoogleMap) {
            MapsInitializer.initialize(context)
            this.googleMap = map
            map.uiSettings.isMapToolbarEnabled = false // Disable map navigation toolbar
            map.uiSettings.isCompassEnabled = false
            refreshMap()
        }

        /**
         * Draws one pin for the stored zone. It returns without drawing when there is no item,
         * when latitude or longitude is exactly 0.0, or when the map is not ready; for example
         * latitude 0.0 with longitude 10.0 leaves the map untouched.
         */
        private fun refreshMap() {
            cellMapZone?.let { mapZone ->
                if (mapZone.latitude == 0.0) return
                if (mapZone.longitude == 0.0) return
                if (googleMap == null) return
                val markerOptions = MarkerOptions().position(LatLng(mapZone.latitude, mapZone.longitude))
                // The pin drawable is tinted with colorPrimary; if it cannot be loaded, the marker
                // keeps the map's default icon.
                val drawable = ContextCompat.getDrawable(context, R.drawable.alrizo_universal_general_icon_mappin)
                drawable?.setTint(ContextCompat.getColor(context, R.color.colorPrimary))
                // The two dp sizes go through Screen.pxFromDp and are rounded to whole pixels, so
                // a result such as 73.62 becomes 74.
                drawable?.toBitmap(
                        width = Screen.pxFromDp(context, 30f).roundToInt(),
                        height = Screen.pxFromDp(context, 36.81f).roundToInt(),
                        config = Bitmap.Config.ARGB_8888
                )
                        ?.let {
                            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(it))
                        }

                // Clearing first keeps rebinds from stacking pins; the map then holds only this
                // zone's marker.
                googleMap?.clear()
                googleMap?.addMarker(markerOptions)
                // Centres the camera on the pin without changing zoom.
                googleMap?.moveCamera(CameraUpdateFactory.newLatLng(LatLng(mapZone.latitude, mapZone.longitude)))
                googleMap?.setOnMapClickListener {
                    onMapClicked()
                }
                itemView.findViewById<MapView>(R.id.cell_patient_appointment_map_zone_map_map_view).let {
                    googleMap?.setOnMapClickListener { onMapClicked() }
                    // Animates the map view's alpha to fully opaque over 250 ms; if it is already
                    // 1, nothing visibly changes.
                    it.animate().alpha(1f).duration = 250
                }
            }
        }

        /**
         * Sends the stored zone; the listener is only set inside refreshMap after that zone was
         * found non-null.
         */
        private fun onMapClicked() {
            onClicked(cellMapZone)
        }
    }

    /**
     * Shows one tappable map action row with icon and text, or hides everything for e-visits.
     */
    private inner class MapActionViewHolder(itemView: View) : BaseViewHolder<CellAppointmentMapAction>(itemView, true) {
        override fun bind(item: CellAppointmentMapAction) {
            if (item.isEVisit) {
                isDecorated = false
                itemView.visibility = View.GONE

                // Hide all of the map action views.
                itemView.findViewById<ImageView>(R.id.cell_patient_appointment_map_zone_map_action_icon_image_view).visibility = View.GONE

                itemView.findViewById<TextView>(R.id.cell_patient_appointment_map_zone_map_action_title_text_view).visibility = View.GONE
            } else {
                with(itemView.findViewById<ImageView>(R.id.cell_patient_appointment_map_zone_map_action_icon_image_view)) {
                    this.setImageResource(item.action.iconId)
                }

                with(itemView.findViewById<TextView>(R.id.cell_patient_appointment_map_zone_map_action_title_text_view)) {
                    text = context.getString(item.action.textId)
                }

                // Start and top padding come from dimension resources; setPaddingRelative makes
                // start and end follow layout direction.
                val cellHorizontalPadding = context.resources.getDimensionPixelSize(R.dimen.fragment_patient_appointment_start_padding)
                val cellBetweenPadding = context.resources.getDimensionPixelSize(R.dimen.fragment_patient_appointment_start_padding)
                val topPadding = context.resources.getDimensionPixelSize(R.dimen.cell_patient_appointment_map_zone_map_action_top_padding)
                // Rows flagged hasExtraBottomPadding use the larger bottom spacing resource;
                // others use the normal one.
                val bottomPadding: Int = if (item.hasExtraBottomPadding) {
                    context.resources.getDimensionPixelSize(R.dimen.cell_patient_appointment_map_zone_map_action_last_action_bottom_padding)
                } else {
                    context.resources.getDimensionPixelSize(R.dimen.cell_patient_appointment_map_zone_map_action_bottom_padding)
                }
                itemView.setPaddingRelative(cellHorizontalPadding, topPadding, cellBetweenPadding, bottomPadding)

                // The whole row is the touch target and reports the map action item.
                InstrumentationCallbacks.setOnClickListenerCalled(itemView) {
                    onMapActionClicked(item)
                }
            }
        }

        private fun onMapActionClicked(mapAction: CellAppointmentMapAction) {
            onClicked(mapAction)
        }
    }

    /**
     * Shows the contact header, the appointment number's name and its formatted phone number.
     */
    private inner class ContactZoneViewHolder(itemView: View) : BaseViewHolder<CellAppointmentContactZone>(itemView, true) {
        override fun bind(item: CellAppointmentContactZone) {
            val contactHeaderTextView = itemView.findViewById<TextView>(R.id.cell_patient_appointment_contact_zone_header_text_view)
            contactHeaderTextView.text = contactHeaderTextView.context.getString(item.headerTextId)

            itemView.findViewById<TextView>(R.id.cell_patient_appointment_contact_zone_department_text_view).text = item.appointmentNumber.name
            itemView.findViewById<Button>(R.id.cell_patient_appointment_contact_zone_phone_number_button).apply {
                text = item.appointmentNumber.formattedNumber
                // Tapping the phone button reports the whole contact zone, not just the number.
                InstrumentationCallbacks.setOnClickListenerCalled(this) {
                    onContactClicked(item)
                }
            }
        }

        private fun onContactClicked(contactZone: CellAppointmentContactZone) {
            onClicked(contactZone)
        }
    }

    /**
     * Shows guide header and description, and an action button only when the item has an action
     * title.
     */
    private inner class GuideZoneViewHolder(itemView: View) : BaseViewHolder<CellAppointmentGuideZone>(itemView, true) {
        override fun bind(item: CellAppointmentGuideZone) {
            itemView.findViewById<TextView>(R.id.cell_patient_appointment_guide_zone_header_text_view).text = item.header
            itemView.findViewById<TextView>(R.id.cell_patient_appointment_guide_zone_description_text_view).text = item.description

            with(itemView.findViewById<Button>(R.id.cell_patient_appointment_guide_zone_action_button)) {
                // Copied to a local val so the null check smart-casts it for the text assignment.
                val actionTitle = item.actionTitle
                if (actionTitle != null) {
                    visibility = View.VISIBLE
                    text = actionTitle
                    InstrumentationCallbacks.setOnClickListenerCalled(this) {
                        onGuideZoneClicked(item)
                    }
                } else {
                    // With no title the button is hidden, its text cleared and its handler made a
                    // no-op, so a reused button cannot fire for an earlier guide.
                    visibility = View.GONE
                    text = ""
                    InstrumentationCallbacks.setOnClickListenerCalled(this) { ignoreGuideZoneClick() }
                }
            }
        }

        private fun onGuideZoneClicked(guideZone: CellAppointmentGuideZone) {
            onClicked(guideZone)
        }

        /**
         * No-op handler used when the guide zone has no action.
         */
        private fun ignoreGuideZoneClick() {}
    }

    private inner class GuideActionViewHolder(itemView: View) : BaseViewHolder<CellAppointmentGuideAction>(itemView, true) {
        /**
         * Shows one guide action row with icon and title, padded like map action rows.
         */
        override fun bind(item: CellAppointmentGuideAction) {
            itemView.findViewById<ImageView>(R.id.cell_patient_appointment_guide_zone_action_icon_image_view).setImageResource(item.action.iconId)
            itemView.findViewById<TextView>(R.id.cell_patient_appointment_guide_zone_action_title_text_view).text = item.actionTitle

            val cellHorizontalPadding = context.resources.getDimensionPixelSize(R.dimen.fragment_patient_appointment_start_padding)
            val cellBetweenPadding = context.resources.getDimensionPixelSize(R.dimen.fragment_patient_appointment_start_padding)
            val topPadding = context.resources.getDimensionPixelSize(R.dimen.cell_patient_appointment_guide_zone_action_top_padding)
            // hasExtraBottomPadding selects the larger bottom spacing resource; false uses the
            // normal one.
            val bottomPadding: Int = when (item.hasExtraBottomPadding) {
                true -> context.resources
                        .getDimensionPixelSize(R.dimen.cell_patient_appointment_guide_zone_action_last_action_bottom_padding)
                false -> context.resources
                        .getDimensionPixelSize(R.dimen.cell_patient_appointment_guide_zone_action_bottom_padding)
            }

            itemView.setPaddingRelative(cellHorizontalPadding, topPadding, cellBetweenPadding, bottomPadding)

            // The whole row reports the guide action item.
            InstrumentationCallbacks.setOnClickListenerCalled(itemView) {
                onGuideActionClicked(item)
            }
        }

        private fun onGuideActionClicked(guideAction: CellAppointmentGuideAction) {
            onClicked(guideAction)
        }
    }

    /**
     * Shows the waitlist cell only for PENDING or DELETED waitlists; any other status, or no
     * waitlist, hides the container.
     */
    private inner class WaitlistZoneViewHolder(itemView: View) : BaseViewHolder<CellAppointmentWaitlistZone>(itemView, true) {
        override fun bind(item: CellAppointmentWaitlistZone) {
            val container = itemView.findViewById<ConstraintLayout>(R.id.cell_patient_appointment_waitlist_zone)
            val waitlist = item.waitlist

            waitlist?.let {
                val title: AppCompatTextView = itemView.findViewById(R.id.cell_patient_appointment_waitlist_zone_title_view)
                val description: AppCompatTextView = itemView.findViewById(R.id.cell_patient_appointment_waitlist_zone_description_view)
                val switch = itemView.findViewById<SwitchCompat>(R.id.cell_patient_appointment_waitlist_switch)

                // PENDING shows an enabled, checked switch; DELETED hides the switch, shows the
                // waitlist's own HTML description and makes the row clickable.
                when (waitlist.status) {
                    AppointmentWaitlist.WaitListStatus.PENDING -> {
                        container.visibility = View.VISIBLE

                        title.text = context.getString(R.string.cell_patient_appointment_waitlist_zone_title_on)
                        description.text = context.getString(R.string.cell_patient_appointment_waitlist_zone_description_on)

                        switch.visibility = View.VISIBLE
                        switch.isEnabled = true
                        // isChecked is set before the new listener is attached, so this
                        // programmatic check does not call the new item's listener. A listener
                        // left from an earlier bind may see true, which only re-enables the
                        // switch.
                        switch.isChecked = true
                        switch.setOnCheckedChangeListener { _, isChecked -> onWaitlistToggled(switch, item, isChecked) }
                    }
                    AppointmentWaitlist.WaitListStatus.DELETED -> {
                        container.visibility = View.VISIBLE

                        title.text = context.getString(R.string.cell_patient_appointment_waitlist_zone_title_off)
                        switch.visibility = View.GONE
                        description.text = HtmlUtils.fromHtml(waitlist.description)

                        // Here the payload is the waitlist object itself, not the cell, so the
                        // caller can tell a delete tap from a toggle.
                        InstrumentationCallbacks.setOnClickListenerCalled(itemView) {
                            onWaitlistDeleteClicked(item)
                        }
                    }
                    else -> {
                        // Statuses other than PENDING and DELETED hide the cell.
                        container.visibility = View.GONE
                    }
                }
            } ?: run {
                container.visibility = View.GONE
            }
        }

        /**
         * Turning the switch off disables it and reports the cell, so it stays off and inert until
         * the next bind re-enables it; turning it on only re-enables it.
         */
        private fun onWaitlistToggled(switch: SwitchCompat, item: CellAppointmentWaitlistZone, isChecked: Boolean) {
            switch.isEnabled = isChecked
            if (isChecked.not()) {
                onClicked(item)
            }
        }

        /**
         * Reports item.waitlist, which is non-null here because this handler is only set inside
         * the non-null branch.
         */
        private fun onWaitlistDeleteClicked(item: CellAppointmentWaitlistZone) {
            onClicked(item.waitlist)
        }
    }

    private inner class CaregiverZoneViewHolder(itemView: View) : BaseViewHolder<CellAppointmentCaregiverZone>(itemView) {
        override fun bind(item: CellAppointmentCaregiverZone) {
        }
    }
    // endregion

    companion object {
        /**
         * View type ids 0 to 12, one per cell class; each must be unique and appear in both
         * getItemViewType and onCreateViewHolder.
         */
        const val VIEW_TYPE_LOADING = 0
        const val VIEW_TYPE_INFORMATION_ZONE = 1
        const val VIEW_TYPE_NEXT_STEP_ZONE = 2
        const val VIEW_TYPE_ACTION_ZONE = 3
        const val VIEW_TYPE_PROVIDER_ZONE = 4
        const val VIEW_TYPE_OPTIONS_ZONE = 5
        const val VIEW_TYPE_MAP_ZONE = 6
        const val VIEW_TYPE_MAP_ACTION = 7
        const val VIEW_TYPE_CONTACT_ZONE = 8
        const val VIEW_TYPE_GUIDE_ZONE = 9
        const val VIEW_TYPE_GUIDE_ACTION = 10
        const val VIEW_TYPE_WAITLIST_ZONE = 11
        const val VIEW_TYPE_CAREGIVER_ZONE = 12
    }
}
