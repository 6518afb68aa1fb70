/*
 * Drives a RecyclerView-style patient action menu from a flat listItems list, where each element's
 * class picks its row: a Patient becomes the current-patient card, a String becomes a section
 * header, and a List becomes a grid of account tiles and feature actions. getItemViewType maps the
 * class to a view type, onCreateViewHolder inflates the matching layout, and onBindViewHolder
 * casts the item to what that holder binds. Patient photos come through Glide from a URL built
 * from currentIdentity's session id and sent with its bearer token. Every tap leaves through the
 * one onClicked callback, carrying either the tapped model or an ActionMenuAction value.
 */
package edu.alrizo.alrizo.ui.patient.actionmenu

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.gridlayout.widget.GridLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.signature.ObjectKey
import com.alrizo.patient.R
import edu.alrizo.library.utility.DateTime
import edu.alrizo.alrizo.Urls
import edu.alrizo.alrizo.data.model.Feature
import edu.alrizo.alrizo.data.model.Identity
import edu.alrizo.alrizo.data.model.Patient
import edu.alrizo.alrizo.ui.BaseListAdapter
import edu.alrizo.alrizo.ui.BaseViewHolder
import edu.alrizo.alrizo.utility.Screen
import java.util.Date

/**
 * currentIdentity supplies the session id and access token for photo requests; while it is null no
 * photo is requested at all. currentPatient decides which account tile shows the selected
 * indicator, and is reassigned when an account tile is tapped. loadIcon is handed each
 * non-sign-out feature's image view, image URL and id, so icon loading is left to the caller.
 */
class ActionMenuAdapter (
    context: Context,
    onClicked: (Any) -> Unit,
    var currentIdentity: Identity?,
    var currentPatient: Patient?,
    private val loadIcon: (ImageView, String?, Feature.FeatureId) -> Unit
): BaseListAdapter(context, onClicked) {

    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder; the two
     * methods must agree on these values.
     */
    companion object {
        const val viewTypeCurrentPatient = 0
        const val viewTypeHeader = 1
        const val viewTypeSection = 2
    }

    /**
     * The same callback passed to the base adapter, kept here so the inner view holders and the
     * Glide listeners can report taps.
     */
    private val onItemClicked: (Any) -> Unit = onClicked
    /**
     * Used for inflation, strings and dp conversion; the grid width calculation casts it to
     * AppCompatActivity, so that cast throws for any other kind of context.
     */
    var context: Context = context

    /**
     * The holder's class was chosen from the item's class in getItemViewType, so each cast here
     * matches the item at that position.
     */
    override fun onBindViewHolder(holder: BaseViewHolder<*>, position: Int) {
        val item: Any = listItems[position]

        when(holder) {
            is CurrentPatientViewHolder -> holder.bind(item as Patient)
            is SectionHeaderViewHolder -> holder.bind(item as String)
            is SectionGridViewHolder -> holder.bind(item as List<*>)
            else -> throw IllegalArgumentException()
        }
    }

    /**
     * Inflates with attachToRoot false so the RecyclerView can attach the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<*> {
        return when(viewType) {
            viewTypeCurrentPatient -> {
                val view = LayoutInflater.from(context).inflate(
                    R.layout.cell_patient_action_menu_current_patient,
                    parent,
                    false
                )
                CurrentPatientViewHolder(view)
            }
            viewTypeHeader -> {
                val view = LayoutInflater.from(context).inflate(
                    R.layout.cell_patient_action_menu_header,
                    parent,
                    false,
                )
                SectionHeaderViewHolder(view)
            }
            viewTypeSection -> {
                val view = LayoutInflater.from(context).inflate(
                    R.layout.cell_patient_action_menu_section,
                    parent,
                    false,
                )
                SectionGridViewHolder(view)
            }
            else -> throw IllegalArgumentException("Invalid view type")
        }
    }

    /**
     * Checks the runtime class of the item, so a mixed list such as [Patient, "Accounts",
     * listOf(...)] yields types 0, 1, 2; any other class throws.
     */
    override fun getItemViewType(position: Int): Int {
        val item = listItems[position]

        when {
            item is Patient -> return viewTypeCurrentPatient
            item is String -> return viewTypeHeader
            item is List<*> -> return viewTypeSection
            else -> throw IllegalArgumentException("Invalid type of item $position")
        }
    }

    /**
     * Wraps the URL so Glide sends the header with the image request.
     */
    private fun createAuthorizedGlideUrl(url: String): GlideUrl {
        val headers = LazyHeaders.Builder()
        // Adds "Authorization: Bearer <token>" only when a token exists; otherwise the request
        // carries no headers.
        currentIdentity?.accessToken?.let { headers.addHeader("Authorization", String.format("Bearer %s", it)) }
        return GlideUrl(
            url,
            headers.build()
        )
    }

    /**
     * Returns an empty string when there is no identity; both callers check isNotEmpty and skip
     * the image load in that case.
     */
    private fun buildPhotoUrl(patient: Patient): String {
        var url = String()
        if (currentIdentity != null) {
            url = Urls.McAppUrl.get(Urls.McAppUrl.GET_PHOTO) + "?" +
                    "applicationId=APPLICATION_ID" +
                    "&sessionId=${currentIdentity?.sessionId}" +
                    "&photoId=${patient.photoId}"
        }
        return url
    }

    /**
     * Loads a circle-cropped photo into imageView and, when textView and layout are passed (only
     * the current-patient card passes them), switches the label and tap action between adding and
     * editing based on whether the load succeeded.
     */
    fun loadImageWithCircleCrop(
        url: GlideUrl,
        photoVersion: Int,
        imageView: ImageView?,
        textView: TextView? = null,
        layout: ConstraintLayout? = null,
    ) {
        imageView?.let {
            // The ObjectKey signature puts photoVersion into Glide's cache key, so a new version
            // number causes a fresh fetch instead of reusing the cached image for the same URL.
            Glide.with(context)
                .load(url)
                .transform(CircleCrop())
                .apply(RequestOptions.signatureOf(ObjectKey(photoVersion)))
                .listener(object: RequestListener<Drawable> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>?,
                        isFirstResource: Boolean
                    ): Boolean {
                        // A failed load means no photo to show, so tapping the photo area reports
                        // PHOTO_ADD and the label reads as the add string.
                        layout?.let { layout ->
                            layout.setOnClickListener {
                                onItemClicked(ActionMenuAction.PHOTO_ADD)
                            }
                        }

                        textView?.let {
                            it.text = context.getString(R.string.patient_action_menu_add)
                        }
                        // Returning false leaves Glide's own failure handling in place.
                        return false
                    }

                    override fun onResourceReady(
                        resource: Drawable?,
                        model: Any?,
                        target: Target<Drawable>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean
                    ): Boolean {
                        // A loaded photo turns the same area into an edit action reporting
                        // PHOTO_EDIT.
                        layout?.let { layout ->
                            layout.setOnClickListener {
                                onItemClicked(ActionMenuAction.PHOTO_EDIT)
                            }
                        }

                        textView?.let {
                            it.text = context.getString(R.string.patient_action_menu_edit)
                            }

                        // Here it is the ImageView from the outer let, not the TextView; the image
                        // view is made visible before the drawable is set.
                        it.visibility = View.VISIBLE

                        it.setImageDrawable(resource)
                        // Returning false also lets Glide deliver the resource to the target as
                        // usual.
                        return false
                    }

                })
                .into(it)
        }
    }

    /**
     * Binds the top card for the selected patient: photo, initials, first name, birthdate and
     * formatted clinic id.
     */
    inner class CurrentPatientViewHolder(itemView: View): BaseViewHolder<Patient>(itemView, false) {
        override fun bind(item: Patient) {
            val photoUrl = buildPhotoUrl(item)
            // The photo request is made only when buildPhotoUrl returned a URL, that is when an
            // identity is present.
            if (photoUrl.isNotEmpty()) loadImageWithCircleCrop(
                createAuthorizedGlideUrl(photoUrl),
                item.photoVersion,
                itemView.findViewById(R.id.cell_patient_action_menu_current_patient_photo_image_view),
                itemView.findViewById(R.id.cell_patient_action_menu_current_patient_photo_add_edit_text_view),
                itemView.findViewById(R.id.cell_patient_action_menu_patient_account_initials_and_photo_layout)
            )

            itemView.findViewById<TextView>(R.id.cell_patient_action_menu_current_patient_initials_text_view).text = item.name?.initials

            // The first name is written only when it is non-null.
            item.name?.firstName?.let {
                itemView.findViewById<TextView>(R.id.cell_patient_action_menu_current_patient_name_text_view).text = it
            }

            val birthdate: Date? = item.dateOfBirth
            val birthdateTextView: TextView = itemView.findViewById(R.id.cell_patient_action_menu_current_patient_birthdate_text_view)
            birthdateTextView.text = DateTime.convertDateToString(birthdate, DateTime.dateOfBirthFormatter)
            // The accessibility description wraps the same formatted birthdate in a localized
            // sentence for screen readers.
            birthdateTextView.contentDescription = String.format(birthdateTextView.context.getString(R.string.accessibility_current_patient_birthdate_placeholder, DateTime.convertDateToString(birthdate, DateTime.dateOfBirthFormatter)))

            itemView.findViewById<TextView>(R.id.cell_patient_action_menu_current_patient_clinic_number_text_view).text = context.getString(
                R.string.fragment_patient_home_patient_subtitle,
                item.formattedId
            )
        }
    }

    inner class SectionHeaderViewHolder(itemView: View): BaseViewHolder<String>(itemView, false) {
        override fun bind(item: String) {
            itemView.findViewById<TextView>(R.id.cell_patient_action_menu_header_title_text_view).text = item
        }
    }

    /**
     * Rebuilds a GridLayout of tiles on each bind from a list that may mix Patient and Feature
     * items; any other element throws.
     */
    inner class SectionGridViewHolder(itemView: View): BaseViewHolder<List<*>>(itemView, true) {
        override fun bind(item: List<*>) {
            val gridLayout: GridLayout =
                itemView.findViewById(R.id.cell_patient_action_menu_section_grid_layout)

            // A reused holder would otherwise keep the previous list's tiles and add the new ones
            // after them.
            gridLayout.removeAllViews()
            // Row count is half the item count plus one, so for example 6 items give 4 rows while
            // columns stay fixed at 4.
            gridLayout.rowCount = ((item.size) / 2) + 1
            gridLayout.columnCount = 4

            // Add views to the Grid Layout
            val inflater = LayoutInflater.from(context)
            item.forEachIndexed { index, value ->
                val view: View = when(value) {
                    is Patient -> {
                        // Inflated with a null parent, so any layout params from the XML root are
                        // dropped; GridLayout params are assigned further down before the view is
                        // added.
                        inflater.inflate(R.layout.cell_patient_action_menu_patient_account, null).also {
                            // Add Account Cell Specific UI components
                            if (value.id == "ADD_ACCOUNT") {
                                it.findViewById<ImageView>(R.id.cell_patient_action_menu_patient_account_image_view).apply {
                                    visibility = View.VISIBLE
                                    setImageResource(R.drawable.alrizo_universal_patient_icon_addproxyaccount)
                                    // The add icon is tinted white with SRC_ATOP and inset by 16dp
                                    // on each side, unlike account tiles, whose photo has zero
                                    // padding.
                                    imageTintList = ColorStateList.valueOf(
                                        ContextCompat.getColor(
                                            this.context,
                                            R.color.white
                                        )
                                    )
                                    imageTintMode = PorterDuff.Mode.SRC_ATOP
                                    val padding = Screen.pxFromDp(
                                        this@ActionMenuAdapter.context,
                                        16f
                                    ).toInt()
                                    it.findViewById<ImageView>(R.id.cell_patient_action_menu_patient_account_image_view)
                                        .setPadding(
                                            padding,
                                            padding,
                                            padding,
                                            padding
                                        )
                                }

                                // Initials and birthdate are blanked so the add tile shows only
                                // the icon and the marker's first name.
                                it.findViewById<TextView>(R.id.cell_patient_action_menu_patient_account_initials_text_view).text = ""
                                it.findViewById<TextView>(R.id.cell_patient_action_menu_patient_account_name_text_view).text =
                                    value.name?.firstName
                                it.findViewById<TextView>(R.id.cell_patient_action_menu_patient_account_birthdate_text_view).text =
                                    ""

                                it.findViewById<ImageView>(R.id.cell_patient_action_menu_patient_account_current_patient_indicator_image_view).visibility =
                                    View.GONE

                                // The add tile reports the ADD_ACCOUNT action, not the marker
                                // Patient.
                                it.setOnClickListener { _ ->
                                    onItemClicked(ActionMenuAction.ADD_ACCOUNT)
                                }
                            }

                            // Normal patient account
                            else {
                                // Account photos pass no text view or layout, so success or
                                // failure only affects the image itself.
                                val photoUrl = buildPhotoUrl(value)
                                if (photoUrl.isNotEmpty()) loadImageWithCircleCrop(
                                    createAuthorizedGlideUrl(photoUrl),
                                    value.photoVersion,
                                    it.findViewById(R.id.cell_patient_action_menu_patient_account_image_view)
                                )
                                it.findViewById<ImageView>(R.id.cell_patient_action_menu_patient_account_image_view).setPadding(
                                    0,
                                    0,
                                    0,
                                    0
                                )
                                it.findViewById<TextView>(R.id.cell_patient_action_menu_patient_account_initials_text_view).text = value.name?.initials
                                it.findViewById<TextView>(R.id.cell_patient_action_menu_patient_account_name_text_view).text = value.name?.firstName
                                it.findViewById<TextView>(R.id.cell_patient_action_menu_patient_account_birthdate_text_view).text =
                                    DateTime.convertDateToString(value.dateOfBirth, DateTime.shortMonthDateOfBirthFormatter)

                                // Accounts are matched to the selected patient by id, and only the
                                // match shows the indicator and the extra "selected" accessibility
                                // text.
                                if (value.id == currentPatient?.id) {
                                    it.findViewById<ImageView>(R.id.cell_patient_action_menu_patient_account_current_patient_indicator_image_view).visibility =
                                        View.VISIBLE

                                    it.contentDescription =
                                        String.format(context.getString(
                                            R.string.accessibility_connected_patient_accounts_placeholder,
                                                value.name?.firstName,
                                                DateTime.convertDateToString(value.dateOfBirth, DateTime.dateOfBirthFormatter)
                                        ) + context.getString(R.string.accessibility_connected_patient_account_selected))

                                } else {
                                    it.findViewById<ImageView>(R.id.cell_patient_action_menu_patient_account_current_patient_indicator_image_view).visibility =
                                        View.GONE

                                    it.contentDescription =
                                        String.format(
                                            context.getString(
                                                R.string.accessibility_connected_patient_accounts_placeholder,
                                                value.name?.firstName,
                                                DateTime.convertDateToString(value.dateOfBirth, DateTime.dateOfBirthFormatter)
                                            )
                                        )
                                }

                                // The tap updates currentPatient before reporting it; the
                                // indicator on other tiles changes only when the grid is bound
                                // again.
                                it.setOnClickListener {
                                    currentPatient = value
                                    onItemClicked(value)
                                }
                            }
                        }
                    }
                    is Feature -> {
                        inflater.inflate(
                            R.layout.cell_patient_action_menu_action,
                            null
                        ).also {
                            it.findViewById<TextView>(R.id.cell_patient_action_menu_action_title_text_view).text =
                                value.title

                            val imageView =
                                it.findViewById<ImageView>(R.id.cell_patient_action_menu_action_icon_image_view)

                            // IF the action is sign out, we have a specific icon
                            // and a specific action
                            if (value.title == context.getString(R.string.patient_action_menu_sign_out)) {
                                // Sign out uses a fixed locked icon, a red background tint and
                                // reports SIGN_OUT instead of the Feature.
                                imageView.setImageResource(R.drawable.alrizo_universal_general_icon_locked)
                                imageView.backgroundTintList = ColorStateList.valueOf(
                                    ContextCompat.getColor(
                                        imageView.context,
                                        R.color.colorRedAccent
                                    )
                                )
                                it.setOnClickListener {
                                    onItemClicked(ActionMenuAction.SIGN_OUT)
                                }
                            }
                            else {
                                // Other features get their icon from the loadIcon callback and the
                                // primary-variant background tint, and report the Feature itself.
                                loadIcon(imageView, value.imageUrl, value.id)

                                imageView.backgroundTintList = ColorStateList.valueOf(
                                    ContextCompat.getColor(
                                        imageView.context,
                                        R.color.colorPrimaryVariant
                                    )
                                )

                                // Otherwise we have a normal feature action
                                (it).setOnClickListener {
                                    onItemClicked(value)
                                }
                            }
                        }
                    }
                    else -> throw IllegalArgumentException("Invalid type of item $index")
                }

                // UNDEFINED start with span 1 lets GridLayout auto-place each tile into the next
                // free cell, one row and one column wide.
                val layoutParams = GridLayout.LayoutParams(
                    GridLayout.spec(GridLayout.UNDEFINED, 1),
                    GridLayout.spec(GridLayout.UNDEFINED, 1)
                ).apply {
                    this.bottomMargin = Screen.pxFromDp(context, 8f).toInt()
                }

                // Scoot over the edges based on to the start of the cells
                val adjustment = Screen.pxFromDp(context, 4f).toInt()

                // Tile width splits the window width, less 16dp on each side and two 4dp gaps
                // between each pair of neighbouring columns, equally over 4 columns. For a 1080px
                // window at a density of 2.75, 16dp is 44px and 4dp is 11px, so (1080 - 44 - 44 -
                // 11 * 2 * 3) / 4 = 926 / 4 = 231px using integer division.
                layoutParams.width = (
                        ((context as AppCompatActivity).window.decorView.width -
                         Screen.pxFromDp(context, 16f).toInt() -
                         Screen.pxFromDp(context, 16f).toInt() -
                         adjustment * 2 * (gridLayout.columnCount - 1)) / gridLayout.columnCount
                )

                // set the column of the view
                when (index % 4) {
                    // The first column starts at the standard start padding and keeps only the
                    // inner gap on its end side.
                    0 ->  {
                        layoutParams.marginStart = context.resources.getDimensionPixelSize(R.dimen.standard_start_padding)
                        layoutParams.marginEnd = adjustment
                    }
                    1, 2 -> {
                        layoutParams.marginStart = adjustment
                        layoutParams.marginEnd = adjustment
                    }
                    // The last column mirrors the first, using the standard end padding on its
                    // outer side.
                    3 -> {
                        layoutParams.marginStart = adjustment
                        layoutParams.marginEnd = context.resources.getDimensionPixelSize(R.dimen.standard_end_padding)
                    }
                }
                view.layoutParams = layoutParams

                gridLayout.addView(view)
            }
        }
    }
}
