/*
 * Renders an arrival pass as a RecyclerView list of mixed cells: barcode, information, map, map
 * action and button. Items arrive through submitList into an AsyncListDiffer. getItemViewType
 * turns each cell class into a number from 0 to 4, onCreateViewHolder inflates the layout for that
 * number, and onBindViewHolder casts the item to its holder's cell type. Barcode images are drawn
 * by the caller's loadBarcode function. Taps on the phone number, map, map action and button are
 * all reported through the single onClicked callback, each passing the object that was tapped. The
 * map cell tries a Google MapView first and switches to the Amazon one when that setup throws or
 * finds no view.
 */
package edu.alrizo.alrizo.ui.patient.appointments.arrivalpass

import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import androidx.recyclerview.widget.AsyncListDiffer

import com.amazon.geo.mapsv2.AmazonMap
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.alrizo.patient.R

import edu.alrizo.alrizo.ui.BaseListAdapter
import edu.alrizo.alrizo.ui.BaseViewHolder
import edu.alrizo.alrizo.ui.model.cell.CellArrivalPassBarcode
import edu.alrizo.alrizo.ui.model.cell.CellArrivalPassButton
import edu.alrizo.alrizo.ui.model.cell.CellArrivalPassInformation
import edu.alrizo.alrizo.ui.model.cell.CellArrivalPassMap
import edu.alrizo.alrizo.ui.model.cell.CellArrivalPassMapAction
import edu.alrizo.alrizo.utility.Screen

import kotlin.math.roundToInt

/**
 * The context is used both to inflate cell layouts and to resolve string, drawable and colour
 * resources. The two function parameters are how this adapter hands barcode loading and every
 * click back to its owner.
 */
class ArrivalPassAdapter(
    val context: Context,
    val loadBarcode: (String, ImageView) -> Unit,
    val onClicked: (Any) -> Unit
) : BaseListAdapter(context, null) {

    /**
     * The differ receives this callback and uses it to compare the old list with the new one when
     * a list is submitted.
     */
    val diffCallback = ArrivalPassDiffItemCallback()
    /**
     * The differ owns the list that is shown: it diffs off the main thread and then sends the
     * resulting change notifications to this adapter.
     */
    private val listDiffer = AsyncListDiffer<Any>(this, diffCallback)
    /**
     * Reads the list the differ has most recently committed, so while a diff is still running,
     * positions refer to the previous list rather than the one just submitted.
     */
    fun getItem(position: Int): Any = listDiffer.currentList[position]

    /**
     * Passing the exact same list instance again does nothing in AsyncListDiffer, so callers must
     * submit a new list for changes to show. An empty list removes every row.
     */
    fun submitList(items: List<Any>) {
        listDiffer.submitList(items)
    }

    override fun getItemCount(): Int {
        return listDiffer.currentList.size
    }

    /**
     * These numbers must match the branches in onCreateViewHolder. For example, a
     * CellArrivalPassMap at position 3 yields 2, which creates a MapViewHolder. Any other item
     * class throws, and the message includes the position.
     */
    override fun getItemViewType(position: Int): Int {
        return when (val item = getItem(position)) {
            is CellArrivalPassBarcode -> 0
            is CellArrivalPassInformation -> 1
            is CellArrivalPassMap -> 2
            is CellArrivalPassMapAction -> 3
            is CellArrivalPassButton -> 4
            else -> {
                throw IllegalArgumentException("Invalid type of item $position")
            }
        }
    }

    /**
     * The holder was created for this position's view type, so each branch's cast matches the item
     * class that getItemViewType mapped to that holder. Any other holder class throws.
     */
    override fun onBindViewHolder(holder: BaseViewHolder<*>, position: Int) {
        val item = getItem(position)
        when (holder) {
            is BarcodeViewHolder -> holder.bind(item as CellArrivalPassBarcode)
            is InformationViewHolder -> holder.bind(item as CellArrivalPassInformation)
            is MapViewHolder -> holder.bind(item as CellArrivalPassMap)
            is MapActionViewHolder -> holder.bind(item as CellArrivalPassMapAction)
            is ButtonViewHolder -> holder.bind(item as CellArrivalPassButton)
            else -> throw IllegalArgumentException()
        }
    }

    /**
     * Each view type inflates its own layout with attachToRoot false, because RecyclerView
     * attaches the row itself. An unknown type throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<*> = when (viewType) {
        0 -> BarcodeViewHolder(
            LayoutInflater.from(context)
                .inflate(
                    R.layout.cell_patient_appointment_arrival_pass_barcode,
                    parent,
                    false
                )
        )
        1 -> InformationViewHolder(
            LayoutInflater.from(context)
                .inflate(
                    R.layout.cell_patient_appointment_arrival_pass_information,
                    parent,
                    false
                )
        )
        2 ->
            MapViewHolder(
                LayoutInflater.from(context)
                    .inflate(
                        R.layout.cell_patient_appointment_arrival_pass_map,
                        parent,
                        false
                    )
            )
        3 ->
            MapActionViewHolder(
                LayoutInflater.from(context)
                    .inflate(
                        R.layout.cell_patient_appointment_arrival_pass_map_action,
                        parent,
                        false
                    )
            )
        4 ->
            ButtonViewHolder(
                LayoutInflater.from(context)
                    .inflate(
                        R.layout.cell_patient_appointment_arrival_pass_button,
                        parent,
                        false
                    )
            )
        else -> throw IllegalArgumentException("Invalid view type")
    }

    /**
     * The title and description are string resources formatted with the item's own arguments,
     * which are spread into getString.
     */
    inner class BarcodeViewHolder(itemView: View) :
        BaseViewHolder<CellArrivalPassBarcode>(itemView, true) {
        override fun bind(item: CellArrivalPassBarcode) {
            itemView.findViewById<TextView>(R.id.cell_patient_appointment_arrival_pass_barcode_title_text_view).apply {
                text = context.getString(
                    item.title.stringId,
                    *item.title.strings
                )
            }
            itemView.findViewById<TextView>(R.id.cell_patient_appointment_arrival_pass_barcode_description_text_view).apply {
                text = context.getString(
                    item.description.stringId,
                    *item.description.strings
                )
            }
            itemView.findViewById<ImageView>(R.id.cell_patient_appointment_arrival_pass_barcode_image_view).apply {
                // The image is only handed to loadBarcode when a URL is present. With no URL, the
                // image view is left as it was.
                item.barcodeUrl?.let {
                    loadBarcode(it, this)
                }
            }
        }
    }

    /**
     * Only the header comes from a formatted resource; type, date, time and location are shown
     * exactly as the item supplies them.
     */
    inner class InformationViewHolder(itemView: View) :
        BaseViewHolder<CellArrivalPassInformation>(itemView, true) {
        override fun bind(item: CellArrivalPassInformation) {
            itemView.findViewById<TextView>(R.id.cell_patient_appointment_arrival_pass_information_header_text_view).apply {
                text = context.getString(
                    item.header.stringId,
                    *item.header.strings
                )
            }
            itemView.findViewById<TextView>(R.id.cell_patient_appointment_arrival_pass_information_type_text_view).apply {
                text = item.type
            }
            itemView.findViewById<TextView>(R.id.cell_patient_appointment_arrival_pass_information_date_text_view).apply {
                text = item.date
            }
            itemView.findViewById<TextView>(R.id.cell_patient_appointment_arrival_pass_information_time_text_view).apply {
                text = item.time
            }
            itemView.findViewById<TextView>(R.id.cell_patient_appointment_arrival_pass_information_location_text_view).apply {
                text = item.location
            }
        }
    }

    /**
     * Implements both the Google and the Amazon ready callbacks, so the same holder can be passed
     * to whichever MapView was found. Both bind and onMapReady call updateMap, so the marker is
     * drawn by whichever of the two happens last.
     */
    inner class MapViewHolder(itemView: View) :
        BaseViewHolder<CellArrivalPassMap>(itemView, false),
        OnMapReadyCallback,
        com.amazon.geo.mapsv2.OnMapReadyCallback {

        /**
         * Set only in bind. The map can become ready before the first bind, which is why updateMap
         * checks that this is initialized.
         */
        private lateinit var cellMap: CellArrivalPassMap

        /**
         * These stay null until the matching onMapReady runs. updateMap checks the Google map
         * before the Amazon one.
         */
        private var googleMap: GoogleMap? = null
        private var amazonMap: AmazonMap? = null

        // Falls back to the Amazon map view when the Google map view can't be set up
        init {
            // Turns true only if the view was found and both onCreate and getMapAsync returned.
            // Any exception is swallowed, which leaves it false and triggers the Amazon path.
            var googleInitialized = false;
            try {
                itemView.findViewById<MapView>(R.id.cell_patient_appointment_arrival_pass_map_map_view)
                    ?.apply {
                        // A MapView needs onCreate before it can deliver a map; null means there
                        // is no saved state to restore.
                        onCreate(null)
                        getMapAsync(this@MapViewHolder)

                        googleInitialized = true;
                    }
            } catch (e: Exception) {
            }

            if (!googleInitialized) {
                // Looks up the same view id, this time as the Amazon MapView type.
                itemView.findViewById<com.amazon.geo.mapsv2.MapView>(R.id.cell_patient_appointment_arrival_pass_map_map_view)
                    ?.apply {
                        onCreate(null)
                        getMapAsync(this@MapViewHolder)
                    }
            }
        }

        override fun bind(item: CellArrivalPassMap) {
            // The item is stored before updateMap runs, so a map that is already ready can draw
            // this cell immediately.
            cellMap = item

            updateMap()

            // The address is set before the phone-number check, so it updates on every bind.
            itemView.findViewById<TextView>(R.id.cell_patient_appointment_arrival_pass_address_text_view).apply {
                text = item.address
            }
            itemView.findViewById<Button>(R.id.cell_patient_appointment_arrival_pass_phone_number_button).apply {
                // Because apply is inline, this return leaves bind entirely. With no phone number,
                // the button keeps the text and listener from any earlier binding.
                val phoneNumber = item.phoneNumber ?: return
                text = phoneNumber.formattedNumber
                setOnClickListener {
                    // The click passes the phone number object rather than the whole cell.
                    onClicked(phoneNumber)
                }
            }
        }

        fun updateMap() {
            if (!::cellMap.isInitialized) {
                return
            }

            // Either coordinate being exactly 0.0 counts as having no position. For example,
            // latitude 51.5 with longitude 0.0 draws nothing and leaves the map's alpha unchanged.
            if (cellMap.latitude == 0.0 || cellMap.longitude == 0.0) {
                return
            }

            if (googleMap != null) {
                // The pin drawable is tinted with the primary colour and rasterized at 30 by 36.81
                // dp, converted to pixels and rounded to the nearest whole number. For example, if
                // the conversion gave 110.43 pixels, the height becomes 110.
                googleMap?.addMarker(
                    MarkerOptions().position(
                        LatLng(
                            cellMap.latitude,
                            cellMap.longitude
                        )
                    ).icon(
                        BitmapDescriptorFactory.fromBitmap(
                            ContextCompat.getDrawable(
                                context,
                                R.drawable.alrizo_universal_general_icon_mappin
                            )?.apply {
                                setTint(
                                    ContextCompat.getColor(context, R.color.colorPrimary)
                                )
                            }?.toBitmap(
                                Screen.pxFromDp(context, 30f).roundToInt(),
                                Screen.pxFromDp(context, 36.81f).roundToInt(),
                                Bitmap.Config.ARGB_8888
                            )!!
                        )
                    )
                )

                // newLatLng only recentres the camera on the point and keeps the current zoom.
                googleMap?.moveCamera(
                    CameraUpdateFactory.newLatLng(
                        LatLng(
                            cellMap.latitude,
                            cellMap.longitude
                        )
                    )
                )

                googleMap?.setOnMapClickListener {
                    onClicked(cellMap)
                }

                itemView.findViewById<MapView>(R.id.cell_patient_appointment_arrival_pass_map_map_view)
                    .apply {
                        googleMap?.setOnMapClickListener {
                            onClicked(cellMap)
                        }

                        // Fades the map view to full opacity over 250 ms once the marker and
                        // camera are set.
                        animate().alpha(1f).apply {
                            duration = 250
                        }
                    }
            } else if (amazonMap != null) {
                // Mirrors the Google branch using the Amazon marker, coordinate and camera
                // classes, so both map kinds show the same pin, position and click behaviour.
                amazonMap?.addMarker(
                    com.amazon.geo.mapsv2.model.MarkerOptions().position(
                        com.amazon.geo.mapsv2.model.LatLng(
                            cellMap.latitude,
                            cellMap.longitude
                        )
                    ).icon(
                        com.amazon.geo.mapsv2.model.BitmapDescriptorFactory.fromBitmap(
                            ContextCompat.getDrawable(
                                context,
                                R.drawable.alrizo_universal_general_icon_mappin
                            )?.apply {
                                setTint(
                                    ContextCompat.getColor(context, R.color.colorPrimary)
                                )
                            }?.toBitmap(
                                Screen.pxFromDp(context, 30f).roundToInt(),
                                Screen.pxFromDp(context, 36.81f).roundToInt(),
                                Bitmap.Config.ARGB_8888
                            )
                        )
                    )
                )

                amazonMap?.moveCamera(
                    com.amazon.geo.mapsv2.CameraUpdateFactory.newLatLng(
                        com.amazon.geo.mapsv2.model.LatLng(
                            cellMap.latitude,
                            cellMap.longitude
                        )
                    )
                )

                // A map tap reports the whole map cell, unlike the phone button, which reports
                // only the number.
                amazonMap?.setOnMapClickListener {
                    onClicked(cellMap)
                }

                itemView.findViewById<com.amazon.geo.mapsv2.MapView>(R.id.cell_patient_appointment_arrival_pass_map_map_view)
                    .apply {
                        amazonMap?.setOnMapClickListener {
                            onClicked(cellMap)
                        }

                        animate().alpha(1f).apply {
                            duration = 250
                        }
                    }
            }
        }

        /**
         * Stores the map and hides its toolbar, then calls updateMap so that a cell bound before
         * the map was ready gets drawn.
         */
        override fun onMapReady(map: GoogleMap) {
            if (map != null) {
                MapsInitializer.initialize(context)
                googleMap = map
                googleMap?.uiSettings?.isMapToolbarEnabled = false

                updateMap()
            }
        }

        /**
         * Same steps as the Google callback, but the map is kept in amazonMap, which updateMap
         * only uses when googleMap is null.
         */
        override fun onMapReady(map: AmazonMap?) {
            if (map != null) {
                MapsInitializer.initialize(context)
                amazonMap = map
                amazonMap?.uiSettings?.isMapToolbarEnabled = false

                updateMap()
            }
        }
    }

    /**
     * The button text is a plain string resource with no format arguments, and a click reports the
     * whole cell, whose action the receiver can read.
     */
    inner class MapActionViewHolder(itemView: View) :
        BaseViewHolder<CellArrivalPassMapAction>(itemView, true) {
        override fun bind(item: CellArrivalPassMapAction) {
            itemView.findViewById<Button>(R.id.cell_patient_appointment_arrival_pass_map_action_button)
                .apply {
                    text = context.getString(item.action.textId)
                    setOnClickListener {
                        onClicked(item)
                    }
                }
        }
    }

    /**
     * Shows the title's string resource without its format arguments; a click reports the whole
     * cell.
     */
    inner class ButtonViewHolder(itemView: View) :
        BaseViewHolder<CellArrivalPassButton>(itemView, false) {
        override fun bind(item: CellArrivalPassButton) {
            itemView.findViewById<Button>(R.id.cell_patient_appointment_arrival_pass_button)
                .apply {
                    text = context.getString(item.title.stringId)
                    setOnClickListener {
                        onClicked(item)
                    }
                }
        }
    }

    companion object
}
