/*
 * Builds the patient home screen from one mixed list of items, where each item's runtime class
 * picks the cell that shows it. The list is handed to an AsyncListDiffer, and its current list is
 * then the only source for the item count, the view type and the item each holder binds;
 * getItemViewType and onCreateViewHolder must stay in step through the VIEW_TYPE constants. Every
 * tap in every cell goes to the single onClicked callback. The payload is either the bound item,
 * with an action or flag field set on it first, or a new wrapper such as TrackedFeature. The
 * appointments cell's horizontal scroll position is saved in appointmentScrollStates when that
 * cell is recycled or when updateAppointmentScrollState is called. It is restored and cleared on
 * the next bind of that cell.
 */
package edu.alrizo.alrizo.ui.patient

import android.app.SearchManager
import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SearchView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.gridlayout.widget.GridLayout
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.webkit.WebViewCompat
import androidx.webkit.WebViewFeature
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.signature.ObjectKey
import com.alrizo.patient.R
import edu.alrizo.alrizo.data.model.Alert
import edu.alrizo.alrizo.data.model.Appointment
import edu.alrizo.alrizo.data.model.AppointmentFeature
import edu.alrizo.alrizo.data.model.AppointmentsSection
import edu.alrizo.alrizo.data.model.Feature
import edu.alrizo.alrizo.data.model.HealthFeedAlert
import edu.alrizo.alrizo.data.model.Patient
import edu.alrizo.alrizo.data.model.Section
import edu.alrizo.alrizo.extension.formatHtml
import edu.alrizo.alrizo.model.ConnectPatientAccountItem
import edu.alrizo.alrizo.model.EmptyListItem
import edu.alrizo.alrizo.model.NotSignedInItem
import edu.alrizo.alrizo.model.WelcomeBackItem
import edu.alrizo.alrizo.model.patient.SearchViewConfiguration
import edu.alrizo.alrizo.ui.BaseListAdapter
import edu.alrizo.alrizo.ui.BaseViewHolder
import edu.alrizo.alrizo.ui.model.FeatureAction
import edu.alrizo.alrizo.ui.model.TrackedFeature
import edu.alrizo.alrizo.utility.HtmlUtils
import edu.alrizo.alrizo.utility.Screen

/**
 * The callbacks are held by the adapter and passed on to its cells. loadProviderImage goes to the
 * inner appointments adapter, getImageUrl is called on every patient bind, and loadIcon is called
 * once per feature tile. appointmentScrollState seeds the saved horizontal position that the first
 * appointments bind restores.
 */
class HomeAdapter(
    context: Context,
    anchorColor: String,
    internal val onClicked: (Any) -> Unit,
    private val loadProviderImage: (Appointment, ImageView) -> Unit,
    appointmentScrollState: Parcelable?,
    private val getImageUrl: () -> GlideUrl,
    private val loadIcon: (ImageView, String?, Feature.FeatureId) -> Unit
) : BaseListAdapter(context, onClicked) {

    /**
     * Every inner holder reads this outer property when it inflates, formats strings and converts
     * dp. Because it is a var, a new value affects only later creates and binds, not cells that
     * are already bound.
     */
    var context: Context = context
    /**
     * Read on each bind of a restricted appointments section, where it is inserted into the HTML
     * status string. Changing it shows only after that cell is bound again.
     */
    var anchorColor: String = anchorColor

    /**
     * Each value must be unique and must appear in both onCreateViewHolder and getItemViewType. A
     * type returned by getItemViewType without a case in onCreateViewHolder ends in the
     * IllegalArgumentException there.
     */
    companion object {
        const val VIEW_TYPE_LOADING = 0
        const val VIEW_TYPE_EMPTY_LIST = 1
        const val VIEW_TYPE_NOT_SIGNED_IN = 2
        const val VIEW_TYPE_WELCOME_BACK = 3
        const val VIEW_TYPE_CONNECT_PATIENT_ACCOUNT = 4
        const val VIEW_TYPE_PATIENT = 5
        const val VIEW_TYPE_SECTION_HEADER = 6
        const val VIEW_TYPE_APPOINTMENTS_SECTION = 7
        const val VIEW_TYPE_FEATURES_SECTION = 8
        const val VIEW_TYPE_IMPORTANT_ALERT = 9
        const val VIEW_TYPE_FEATURES_SECTION_SMALL = 10
        const val VIEW_TYPE_SEARCH = 11
    }

    private val diffItemCallback = HomeDiffItemCallback()
    /**
     * The differ is bound to this adapter, so when a submitted list has been diffed it sends the
     * insert, remove and change events itself. currentList changes only at that point, not when
     * submitList is called.
     */
    private val differ: AsyncListDiffer<Any> = AsyncListDiffer(this, diffItemCallback)

    // Saved scroll state of the horizontal appointments list, keyed by view type
    private val appointmentScrollStates = hashMapOf<Int, Parcelable?>(
        VIEW_TYPE_APPOINTMENTS_SECTION to appointmentScrollState
    )

    /**
     * Each view type gets its own holder class. The welcome-back and connect-account items reuse
     * generic text-with-buttons layouts. Both feature section types inflate the same section
     * layout and differ only in the holder, which fills the grid with a different tile layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<*> {
        return when (viewType) {
            VIEW_TYPE_LOADING -> LoadingViewHolder(LayoutInflater.from(context).inflate(R.layout.cell_loading, parent, false))
            VIEW_TYPE_EMPTY_LIST -> EmptyListItemViewHolder(LayoutInflater.from(context).inflate(R.layout.cell_empty_list, parent, false))
            VIEW_TYPE_NOT_SIGNED_IN -> NotSignedInItemViewHolder(LayoutInflater.from(context).inflate(R.layout.cell_not_signed_in, parent, false))
            VIEW_TYPE_WELCOME_BACK -> WelcomeBackItemViewHolder(LayoutInflater.from(context).inflate(R.layout.cell_main_text_with_one_button, parent, false))
            VIEW_TYPE_CONNECT_PATIENT_ACCOUNT -> ConnectPatientAccountItemViewHolder(LayoutInflater.from(context).inflate(R.layout.cell_main_text_with_two_buttons, parent, false))
            VIEW_TYPE_PATIENT -> PatientViewHolder(LayoutInflater.from(context).inflate(R.layout.cell_patient_home_patient, parent, false))
            VIEW_TYPE_SECTION_HEADER -> SectionHeaderViewHolder(LayoutInflater.from(context).inflate(R.layout.cell_patient_home_header, parent, false))
            VIEW_TYPE_APPOINTMENTS_SECTION -> AppointmentsSectionViewHolder(LayoutInflater.from(context).inflate(R.layout.cell_patient_home_appointments_section, parent, false))
            VIEW_TYPE_FEATURES_SECTION -> FeaturesSectionViewHolder(LayoutInflater.from(context).inflate(R.layout.cell_patient_home_features_section, parent, false))
            VIEW_TYPE_IMPORTANT_ALERT -> ImportantAlertViewHolder(LayoutInflater.from(context).inflate(R.layout.cell_patient_home_important, parent, false))
            // Same outer layout as VIEW_TYPE_FEATURES_SECTION; FeaturesSectionSmallViewHolder
            // looks up the same grid id but fills it with favorites tiles.
            VIEW_TYPE_FEATURES_SECTION_SMALL -> FeaturesSectionSmallViewHolder(LayoutInflater.from(context).inflate(R.layout.cell_patient_home_features_section, parent, false))
            VIEW_TYPE_SEARCH -> SearchViewHolder(LayoutInflater.from(context).inflate(R.layout.cell_patient_home_search, parent, false))
            else -> throw IllegalArgumentException("Invalid view type")
        }
    }

    /**
     * Dispatches on the holder class and casts the item to the type that holder binds. The cast
     * holds only because getItemViewType chose this holder's type from the same item at the same
     * position. If the two drift apart, the cast throws ClassCastException.
     */
    override fun onBindViewHolder(holder: BaseViewHolder<*>, position: Int) {
        val item = getItem(position)
        when {
            holder is LoadingViewHolder -> holder.bind(item as Unit)
            holder is EmptyListItemViewHolder -> holder.bind(item as EmptyListItem)
            holder is NotSignedInItemViewHolder -> holder.bind(item as NotSignedInItem)
            holder is WelcomeBackItemViewHolder -> holder.bind(item as WelcomeBackItem)
            holder is ConnectPatientAccountItemViewHolder -> holder.bind(item as ConnectPatientAccountItem)
            holder is PatientViewHolder -> {
                holder.bind(item as Patient)
                // Padding depends on the position, not the item, so it is set apart from bind.
                // Both branches always set it, so a recycled holder never keeps padding from its
                // previous position.
                holder.setTopPaddingByPosition(position)
            }
            holder is SectionHeaderViewHolder -> holder.bind(item as String)
            holder is AppointmentsSectionViewHolder -> holder.bind(item as AppointmentsSection)
            holder is FeaturesSectionViewHolder -> holder.bind(item as Section)
            holder is ImportantAlertViewHolder -> holder.bind(item as Alert)
            holder is SearchViewHolder -> holder.bind(item as SearchViewConfiguration)
            holder is FeaturesSectionSmallViewHolder -> holder.bind(item as Section)
            else -> throw IllegalArgumentException()
        }
    }

    /**
     * Counts the differ's current list, so a list still being diffed is not counted yet.
     */
    override fun getItemCount() = differ.currentList.size

    /**
     * A Unit item stands for the loading row and a String item for a section header. For a
     * Section, the layout field chooses between the two feature grids. For example, a Section
     * whose layout is SMALL yields 10 and any other layout yields 8.
     */
    override fun getItemViewType(position: Int) = when (getItem(position)) {
        is Unit -> VIEW_TYPE_LOADING
        is EmptyListItem -> VIEW_TYPE_EMPTY_LIST
        is NotSignedInItem -> VIEW_TYPE_NOT_SIGNED_IN
        is WelcomeBackItem -> VIEW_TYPE_WELCOME_BACK
        is ConnectPatientAccountItem -> VIEW_TYPE_CONNECT_PATIENT_ACCOUNT
        is Patient -> VIEW_TYPE_PATIENT
        is String -> VIEW_TYPE_SECTION_HEADER
        is AppointmentsSection -> VIEW_TYPE_APPOINTMENTS_SECTION
        is Section -> getSectionViewType(getItem(position) as Section)
        is Alert -> VIEW_TYPE_IMPORTANT_ALERT
        is SearchViewConfiguration -> VIEW_TYPE_SEARCH
        else -> {
            // Any item class not matched above, including null, ends here, and the message carries
            // the position that failed.
            throw IllegalArgumentException("Invalid type of item " + position)
        }
    }

    /**
     * Only SMALL gets the compact favorites grid. Every other layout value falls to the full
     * feature-card grid.
     */
    fun getSectionViewType(section: Section) =
        when (section.layout) {
            Section.LayoutType.SMALL -> VIEW_TYPE_FEATURES_SECTION_SMALL
            else -> VIEW_TYPE_FEATURES_SECTION
        }

    /**
     * Indexes the differ's current list directly, so a position outside it throws
     * IndexOutOfBoundsException.
     */
    private fun getItem(position: Int) = differ.currentList[position]

    /**
     * Saves the horizontal list's position before the holder is handed to another position, so the
     * next bind of an appointments cell can restore it. There is one slot keyed by view type, so
     * if more than one appointments section is recycled, the last one saved wins.
     */
    override fun onViewRecycled(holder: BaseViewHolder<*>) {
        when (holder) {
            is AppointmentsSectionViewHolder -> appointmentScrollStates[VIEW_TYPE_APPOINTMENTS_SECTION] =
                holder.layoutManager.onSaveInstanceState()
        }
        // The state is captured before super runs, while the layout manager still holds the
        // scrolled position.
        super.onViewRecycled(holder)
    }

    /**
     * Returns the horizontal scroll state of the first AppointmentsSection in the list, or null.
     * The holder is looked up by its adapter position, and any exception thrown during the
     * lookup gives null.
     */
    fun getAppointmentScrollState(): Parcelable? {
        try {
            differ.currentList.forEachIndexed { index, item ->
                when (item) {
                    is AppointmentsSection -> {
                        // Only the first AppointmentsSection is checked. If no
                        // AppointmentsSectionViewHolder is bound at that position, the result is null.
                        return (recyclerView.findViewHolderForAdapterPosition(index) as? AppointmentsSectionViewHolder)?.let { holder ->
                            return holder.layoutManager?.onSaveInstanceState()
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // No scroll state available; fall through to null
        }
        return null
    }

    /**
     * Loads the image circle-cropped into the view, or does nothing when the view is null. The
     * ObjectKey built from imageVersion becomes part of Glide's cache key, so the same URL is
     * fetched again when the version changes. For example, a version going from 3 to 4 skips the
     * cached bitmap, while a repeated 4 reuses it.
     */
    fun loadImageWithCircleCrop(imageUrl: GlideUrl, imageVersion: Int, imageView: ImageView?) {
        if (imageView != null) {
            Glide.with(context)
                .load(imageUrl)
                .transform(CircleCrop())
                .apply(RequestOptions.signatureOf(ObjectKey(imageVersion)))
                .listener(object : RequestListener<Drawable> {
                    // Returning false lets Glide carry on with its default failure handling for
                    // the target.
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>?,
                        isFirstResource: Boolean
                    ): Boolean {
                        return false
                    }

                    // Returning false lets Glide put the loaded drawable into the ImageView
                    // itself.
                    override fun onResourceReady(
                        resource: Drawable?,
                        model: Any?,
                        target: Target<Drawable>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean
                    ): Boolean {
                        return false
                    }
                })
                .into(imageView)
        }
    }

    /**
     * The diff runs off the main thread, so the new items reach getItemCount and onBindViewHolder
     * only once it has been dispatched. AsyncListDiffer ignores a list that is the same instance
     * as the current one, so changing a list in place and resubmitting it does not refresh the
     * screen.
     */
    fun submitList(list: List<Any>) {
        differ.submitList(list)
    }

    /**
     * Overrides the saved position. The next appointments bind applies it and then clears it.
     * Passing null leaves the layout manager at whatever position it already holds.
     */
    internal fun updateAppointmentScrollState(scrollState: Parcelable?) {
        appointmentScrollStates[VIEW_TYPE_APPOINTMENTS_SECTION] = scrollState
    }

    /**
     * The bound String is shown as is as the header title.
     */
    inner class SectionHeaderViewHolder(itemView: View) : BaseViewHolder<String>(itemView, false) {
        override fun bind(item: String) {
            itemView.findViewById<TextView>(R.id.cell_patient_home_header_title_text_view).text = item
        }
    }

    inner class PatientViewHolder(itemView: View) : BaseViewHolder<Patient>(itemView, false) {
        /**
         * The name and subtitle come from format strings filled with the patient's first and last
         * name and formatted id. A missing name leaves the initials text null.
         */
        override fun bind(item: Patient) {
            itemView.findViewById<TextView>(R.id.cell_patient_home_patient_name_text_view).text = context.getString(R.string.fragment_patient_home_patient_name, item.name?.firstName, item.name?.lastName)
            itemView.findViewById<TextView>(R.id.cell_patient_home_patient_initials_text_view).text = item.name?.initials
            itemView.findViewById<TextView>(R.id.cell_patient_home_patient_clinic_number_text_view).text = context.getString(R.string.fragment_patient_home_patient_subtitle, item.formattedId)
            itemView.setOnClickListener { onPatientClicked(item) }
            // Sent on every bind, so accessibility services get a focus event each time the
            // patient cell is bound again.
            itemView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
            // The photo URL comes from the getImageUrl callback, not from the Patient. Only
            // photoVersion comes from the item and decides whether a cached photo may be reused.
            loadImageWithCircleCrop(getImageUrl.invoke(), item.photoVersion, itemView.findViewById(R.id.cell_patient_home_patient_icon_image_view))
        }

        private fun onPatientClicked(patient: Patient) {
            onClicked.invoke(patient)
        }

        /**
         * Converts dp to pixels on each call, so the spacing follows the device density. Left,
         * right and bottom padding are carried over from the view as they are.
         */
        internal fun setTopPaddingByPosition(position: Int) {
            if (position == 0) {
                itemView.setPadding(
                    itemView.paddingLeft,
                    Screen.pxFromDp(context, 54F).toInt(),
                    itemView.paddingRight,
                    itemView.paddingBottom
                )
            } else {
                itemView.setPadding(
                    itemView.paddingLeft,
                    Screen.pxFromDp(context, 12F).toInt(),
                    itemView.paddingRight,
                    itemView.paddingBottom
                )
            }
        }
    }

    inner class WelcomeBackItemViewHolder(itemView: View) : BaseViewHolder<WelcomeBackItem>(itemView, false) {
        override fun bind(item: WelcomeBackItem) {
            // The title resource is formatted with the item's name, while the description and
            // button title are plain resource ids on the item.
            itemView.findViewById<TextView>(R.id.cell_main_text_with_one_button_header).text = context.getString(item.title, item.name)
            itemView.findViewById<TextView>(R.id.cell_main_text_with_one_button_main_text).text = context.getString(item.description)
            itemView.findViewById<TextView>(R.id.cell_main_text_with_one_button_button_text_view).text = context.getString(item.buttonOneTitle)
            itemView.findViewById<CardView>(R.id.cell_main_text_with_one_button_button_card_view).setOnClickListener {
                onWelcomeBackClicked(item)
            }
        }

        private fun onWelcomeBackClicked(welcomeBackItem: WelcomeBackItem) {
            onClicked.invoke(welcomeBackItem)
        }
    }

    /**
     * Both buttons forward the same item instance. The receiver tells them apart only by the
     * action field set just before the callback.
     */
    inner class ConnectPatientAccountItemViewHolder(itemView: View) : BaseViewHolder<ConnectPatientAccountItem>(itemView, false) {
        override fun bind(item: ConnectPatientAccountItem) {
            itemView.findViewById<TextView>(R.id.cell_main_text_with_two_buttons_header).text = context.getString(item.title)
            itemView.findViewById<TextView>(R.id.cell_main_text_with_two_buttons_main_text).text = context.getString(item.description)
            itemView.findViewById<TextView>(R.id.cell_main_text_with_two_buttons_button_one_text_view).text = context.getString(item.buttonOneTitle)
            itemView.findViewById<TextView>(R.id.cell_main_text_with_two_buttons_button_two_text_view).text = context.getString(item.buttonTwoTitle)
            itemView.findViewById<CardView>(R.id.cell_main_text_with_two_buttons_card_view_one).setOnClickListener {
                onConnectPatientAccountClicked(item)
            }
            itemView.findViewById<CardView>(R.id.cell_main_text_with_two_buttons_card_view_two).setOnClickListener {
                onRequestAppointmentClicked(item)
            }
        }

        private fun onConnectPatientAccountClicked(item: ConnectPatientAccountItem) {
            // This writes to the item held in the adapter's list, so the action stays on it after
            // the tap until the other button overwrites it.
            item.action = ConnectPatientAccountItem.Action.CONNECT_PATIENT_ACCOUNT
            onClicked.invoke(item)
        }

        private fun onRequestAppointmentClicked(item: ConnectPatientAccountItem) {
            item.action = ConnectPatientAccountItem.Action.REQUEST_APPOINTMENT
            onClicked.invoke(item)
        }
    }

    /**
     * Both buttons send the same NotSignedInItem. The action field, set just before the callback,
     * is the only thing that tells sign-in from sign-up.
     */
    inner class NotSignedInItemViewHolder(itemView: View) : BaseViewHolder<NotSignedInItem>(itemView, false) {
        override fun bind(item: NotSignedInItem) {
            itemView.findViewById<CardView>(R.id.cell_not_signed_in_sign_in_card_view).setOnClickListener {
                onSignInClicked(item)
            }
            itemView.findViewById<Button>(R.id.cell_not_signed_in_sign_up_button).setOnClickListener {
                onSignUpClicked(item)
            }
        }

        private fun onSignInClicked(item: NotSignedInItem) {
            // Changes the list's own item, so the last action chosen stays on it.
            item.action = NotSignedInItem.Action.SIGN_IN
            onClicked.invoke(item)
        }

        private fun onSignUpClicked(item: NotSignedInItem) {
            item.action = NotSignedInItem.Action.SIGN_UP
            onClicked.invoke(item)
        }
    }

    /**
     * The inner adapter and the horizontal layout manager are created once per holder and reused
     * on every bind. layoutManager is public so onViewRecycled and getAppointmentScrollState can
     * read its saved state.
     */
    inner class AppointmentsSectionViewHolder(itemView: View) : BaseViewHolder<AppointmentsSection>(itemView, true) {

        private val appointmentsAdapter = HomeAppointmentsAdapter(context, loadProviderImage, onClicked)
        val layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

        override fun bind(item: AppointmentsSection) {
            // The section mode is mapped to the matching Feature.Mode, and any other value becomes
            // UNKNOWN. The result is passed to the see-all and error taps.
            val mode = when (item.mode) {
                AppointmentsSection.Mode.EPIC -> Feature.Mode.EPIC
                AppointmentsSection.Mode.MAYO -> Feature.Mode.MAYO
                else -> Feature.Mode.UNKNOWN
            }
            itemView.findViewById<TextView>(R.id.cell_patient_home_appointment_section_title_text_view).text = item.title
            // When alerts is null, both cards are hidden on this bind.
            item.alerts.let { healthFeedAlert ->
                healthFeedAlert?.let {
                    // A card is shown only when its count is above zero. A count of zero or below
                    // hides it, and the card's click listener is set only in the visible case.
                    if (healthFeedAlert.offers > 0) {
                        itemView.findViewById<RelativeLayout>(R.id.offers_card).visibility = View.VISIBLE
                        itemView.findViewById<RelativeLayout>(R.id.offers_card).setOnClickListener { onOffersClicked(healthFeedAlert) }
                    } else itemView.findViewById<RelativeLayout>(R.id.offers_card).visibility = View.GONE
                    if (healthFeedAlert.schedulings > 0) {
                        itemView.findViewById<RelativeLayout>(R.id.appointments_card).visibility = View.VISIBLE
                        itemView.findViewById<RelativeLayout>(R.id.appointments_card).setOnClickListener { onSchedulingsClicked(healthFeedAlert) }
                    } else itemView.findViewById<RelativeLayout>(R.id.appointments_card).visibility = View.GONE
                } ?: run {
                    itemView.findViewById<RelativeLayout>(R.id.offers_card).visibility = View.GONE
                    itemView.findViewById<RelativeLayout>(R.id.appointments_card).visibility = View.GONE
                }
            }
            itemView.findViewById<TextView>(R.id.cell_patient_home_appointment_section_see_all_text_view).setOnClickListener { onSeeAllClicked(mode) }
            val recyclerView = itemView.findViewById<RecyclerView>(R.id.cell_patient_home_appointments_section_recycler_view)
            val noAppointmentTextView = itemView.findViewById<AppCompatTextView>(R.id.cell_patient_home_appointment_section_no_appointment_text)
            // The WebView shows the section's additional information over the app background
            // color, with safe browsing turned on in its settings.
            val webview = itemView.findViewById<WebView>(R.id.cell_visitor_instruction_webview)
            webview.setBackgroundColor(ContextCompat.getColor(webview.context, R.color.colorBackground))
            webview.settings.safeBrowsingEnabled = true
            // startSafeBrowsing is called only when the installed WebView reports that feature. On
            // other WebViews only the settings flag above applies.
            if (WebViewFeature.isFeatureSupported(WebViewFeature.START_SAFE_BROWSING)) {
                WebViewCompat.startSafeBrowsing(webview.context) { success -> onSafeBrowsingStarted(success) }
            }
            // Every navigation inside the WebView is turned into a URL string sent to onClicked.
            // Returning true stops the WebView from loading the page itself.
            webview.webViewClient = object : WebViewClient() {
                override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                    onClicked.invoke(request.url.toString())
                    return true
                }
            }
            val text = webview.context.formatHtml(item.additionalInformation)
            // The HTML is loaded with a null base URL and an explicit UTF-8 encoding.
            webview.loadDataWithBaseURL(null, text, "text/html", "UTF-8", null)

            // A fresh list is built so that a null appointments field becomes an empty list for
            // the adapter and for the visibility check below.
            val appointments: MutableList<Appointment> = mutableListOf()
            item.appointments?.let {
                appointments.addAll(it)
            }

            // Each known status sets both the text and the click listener. Any other status leaves
            // whatever text and listener the holder had from its previous bind.
            item.status.let {
                when (it) {
                    AppointmentsSection.Status.NORMAL -> {
                        noAppointmentTextView.text = context.getString(R.string.cell_patient_home_appointment_section_status_normal)
                        noAppointmentTextView.setOnClickListener { onNormalStatusClicked() }
                    }
                    AppointmentsSection.Status.RESTRICTED -> {
                        // The restricted string is formatted with anchorColor and then parsed as
                        // HTML, so the link part is drawn in that color. A tap sends the
                        // restricted proxy URL string.
                        noAppointmentTextView.text = HtmlUtils.fromHtml(context.getString(R.string.cell_patient_home_appointment_section_status_restricted, anchorColor))
                        noAppointmentTextView.setOnClickListener { onRestrictedStatusClicked() }
                    }
                    AppointmentsSection.Status.ERROR -> {
                        noAppointmentTextView.text = context.getString(R.string.cell_patient_home_appointment_section_status_error)
                        noAppointmentTextView.setOnClickListener { onErrorStatusClicked(mode) }
                    }
                    else -> {
                    }
                }
            }

            // The saved position is applied once and then cleared, so later binds of this cell do
            // not jump back to it. It is set before the adapter is attached so the layout manager
            // can use it when it next lays out.
            appointmentScrollStates[VIEW_TYPE_APPOINTMENTS_SECTION]?.run {
                layoutManager.onRestoreInstanceState(this)
                appointmentScrollStates[VIEW_TYPE_APPOINTMENTS_SECTION] = null
            }

            // The same layout manager and adapter instances are attached again on every bind.
            recyclerView.layoutManager = layoutManager
            recyclerView.adapter = appointmentsAdapter
            appointmentsAdapter.submitList(appointments)

            // With at least one appointment, the list and the web text are shown and the status
            // text turns INVISIBLE, which keeps its space. With zero, only the status text shows
            // and the other two are GONE.
            if (appointments.size > 0) {
                webview.visibility = View.VISIBLE
                recyclerView.visibility = View.VISIBLE
                noAppointmentTextView.visibility = View.INVISIBLE
            } else {
                noAppointmentTextView.visibility = View.VISIBLE
                webview.visibility = View.GONE
                recyclerView.visibility = View.GONE
            }
        }

        private fun onNormalStatusClicked() {
        }

        private fun onRestrictedStatusClicked() {
            // Sends a plain URL string, the same payload type the WebView sends for a tapped link.
            onClicked.invoke(context.getString(R.string.restricted_proxy_url))
        }

        private fun onErrorStatusClicked(mode: Feature.Mode) {
            // Sends the section mode with an UNKNOWN feature id, so the receiver gets the mode but
            // no specific feature.
            onClicked.invoke(
                AppointmentFeature(Feature.FeatureId.UNKNOWN, mode)
            )
        }

        private fun onSeeAllClicked(mode: Feature.Mode) {
            // Wraps an upcoming-appointments Feature, carrying a localized title and the section
            // mode, with the fixed label "appointments".
            onClicked.invoke(
                TrackedFeature(
                    Feature(
                        Feature.FeatureId.UPCOMING_APPOINTMENTS,
                        context.getString(R.string.event_detail_appointments_see_all),
                        mode
                    ), "appointments"
                )
            )
        }

        private fun onSafeBrowsingStarted(success: Boolean?) {
        }

        /**
         * The two flags are always set as opposite values before the shared alert object is
         * forwarded, so the receiver can tell which card was tapped.
         */
        private fun onOffersClicked(alert: HealthFeedAlert) {
            alert.isOffers = true
            alert.isSchedulings = false
            onClicked.invoke(alert)
        }

        /**
         * Mirror of onOffersClicked: schedulings becomes true and offers false on the same alert
         * instance.
         */
        private fun onSchedulingsClicked(alert: HealthFeedAlert) {
            alert.isOffers = false
            alert.isSchedulings = true
            onClicked.invoke(alert)
        }
    }

    /**
     * Each bind clears the grid and inflates one new card per feature, so no tile views are reused
     * between binds. The row count is features.size / 2 + 1; for example, 5 features give 3 rows.
     * The column count comes from an integer resource.
     */
    inner class FeaturesSectionViewHolder(itemView: View) : BaseViewHolder<Section>(itemView, true) {
        override fun bind(item: Section) {
            val layout = itemView.findViewById<GridLayout>(R.id.cell_patient_home_features_grid_layout)
            layout.removeAllViews()
            layout.rowCount = (item.features.size / 2) + 1
            layout.columnCount =
                context.resources.getInteger(R.integer.cell_patient_home_feature_card_columns)
            val layoutInflater = LayoutInflater.from(context)
            item.features.forEachIndexed { index, feature ->
                val view = layoutInflater.inflate(R.layout.cell_patient_home_feature_card, null)
                view.clipToOutline = false
                val params = GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED, 1), GridLayout.spec(GridLayout.UNDEFINED, 1))
                params.topMargin = Screen.pxFromDp(context, 7F).toInt()
                params.bottomMargin = Screen.pxFromDp(context, 7F).toInt()
                val cardMargin = context.resources.getDimensionPixelSize(R.dimen.cell_patient_home_feature_card_inside_margin)
                // Tile width is the screen width minus the outer margins and paddings on both
                // sides, minus 2 × cardMargin for each gap between columns, divided by the column
                // count. For example, with a width of 1080 px, side insets adding up to 120, a
                // cardMargin of 10 and 3 columns, the width is (1080 − 120 − 40) / 3 = 320.
                params.width = (Screen.getWidth(context) - context.resources.getDimensionPixelSize(R.dimen.cell_patient_home_start_margin) - context.resources.getDimensionPixelSize(R.dimen.cell_patient_home_end_margin) - context.resources.getDimensionPixelSize(R.dimen.standard_start_padding) - context.resources.getDimensionPixelSize(R.dimen.standard_end_padding) - (cardMargin * 2 * (layout.columnCount - 1))) / layout.columnCount
                // On tablets the margin pattern repeats every 5 tiles in landscape and every 4 in
                // portrait, whatever columnCount was read above. The first tile in a cycle gets
                // the cell start margin, the last gets the cell end margin, and those in between
                // get cardMargin on both sides.
                if (context.resources.getBoolean(R.bool.isTablet)) {
                    if (context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        when (index % 5) {
                            0 -> {
                                params.marginStart = context.resources.getDimensionPixelSize(R.dimen.cell_patient_home_start_margin)
                                params.marginEnd = cardMargin
                            }
                            1 -> {
                                params.marginStart = cardMargin
                                params.marginEnd = cardMargin
                            }
                            2 -> {
                                params.marginStart = cardMargin
                                params.marginEnd = cardMargin
                            }
                            3 -> {
                                params.marginStart = cardMargin
                                params.marginEnd = cardMargin
                            }
                            4 -> {
                                params.marginStart = cardMargin
                                params.marginEnd = context.resources.getDimensionPixelSize(R.dimen.cell_patient_home_end_margin)
                            }
                        }
                    } else {
                        when (index % 4) {
                            0 -> {
                                params.marginStart = context.resources.getDimensionPixelSize(R.dimen.cell_patient_home_start_margin)
                                params.marginEnd = cardMargin
                            }
                            1 -> {
                                params.marginStart = cardMargin
                                params.marginEnd = cardMargin
                            }
                            2 -> {
                                params.marginStart = cardMargin
                                params.marginEnd = cardMargin
                            }
                            3 -> {
                                params.marginStart = cardMargin
                                params.marginEnd = context.resources.getDimensionPixelSize(R.dimen.cell_patient_home_end_margin)
                            }
                        }
                    }
                } else {
                    // Phones use the standard paddings at the outer edges and handle only 2 or 3
                    // columns. With any other column count, the start and end margins stay at
                    // their defaults.
                    when (layout.columnCount) {
                        2 -> {
                            when (index % 2) {
                                0 -> {
                                    params.marginStart = context.resources.getDimensionPixelSize(R.dimen.standard_start_padding)
                                    params.marginEnd = cardMargin
                                }
                                1 -> {
                                    params.marginStart = cardMargin
                                    params.marginEnd = context.resources.getDimensionPixelSize(R.dimen.standard_end_padding)
                                }
                            }
                        }
                        3 -> {
                            when (index % 3) {
                                0 -> {
                                    params.marginStart = context.resources.getDimensionPixelSize(R.dimen.standard_start_padding)
                                    params.marginEnd = cardMargin
                                }
                                1 -> {
                                    params.marginStart = cardMargin
                                    params.marginEnd = cardMargin
                                }
                                2 -> {
                                    params.marginStart = cardMargin
                                    params.marginEnd = context.resources.getDimensionPixelSize(R.dimen.standard_end_padding)
                                }
                            }
                        }
                    }
                }
                view.layoutParams = params
                view.findViewById<TextView>(R.id.cell_patient_home_feature_card_title_text_view).text = feature.title
                loadIcon.invoke(view.findViewById(R.id.cell_patient_home_feature_card_icon_image_view), feature.imageUrl, feature.id)
                when {
                    // A badge shows only for a value of 1 or more. Zero or a negative value hides
                    // it. Its content description is formatted with the count and an empty second
                    // argument.
                    feature.badgeValue in 1..Int.MAX_VALUE -> {
                        view.findViewById<TextView>(R.id.cell_patient_home_feature_card_badge_text_view).apply {
                            text = feature.badgeValue.toString()
                            contentDescription = context.getString(R.string.accessibility_badge_new_notifications, feature.badgeValue.toString(), "")
                            visibility = View.VISIBLE
                        }
                    }
                    else -> {
                        view.findViewById<TextView>(R.id.cell_patient_home_feature_card_badge_text_view).visibility = View.GONE
                    }
                }
                view.findViewById<CardView>(R.id.cell_patient_home_feature_card_view).setOnClickListener { onFeatureClicked(feature, item) }
                // WEB-mode features get no options button. For every other mode, the button sends
                // a FAVORITE action, and its description is formatted with the feature title.
                if (feature.mode == Feature.Mode.WEB) {
                    view.findViewById<ImageView>(R.id.cell_patient_home_feature_card_options_image_view).visibility = View.GONE
                } else {
                    view.findViewById<ImageView>(R.id.cell_patient_home_feature_card_options_image_view).apply {
                        visibility = View.VISIBLE
                        setOnClickListener { onFeatureFavoriteClicked(feature, item) }
                        contentDescription = String.format(this@HomeAdapter.context.getString(R.string.accessibility_home_options_button), feature.title)
                    }
                }
                layout.addView(view)
            }
        }

        private fun onFeatureClicked(feature: Feature, section: Section) {
            // Sends the feature with its section title so the receiver knows which section the tap
            // came from.
            onClicked.invoke(TrackedFeature(feature, section.title))
        }

        private fun onFeatureFavoriteClicked(feature: Feature, section: Section) {
            // Asks the receiver to favorite the feature, with the section title attached.
            onClicked.invoke(FeatureAction(feature, FeatureAction.Action.FAVORITE, section.title))
        }
    }

    inner class ImportantAlertViewHolder(itemView: View) : BaseViewHolder<Alert>(itemView, true) {
        /**
         * The texts come from fixed resources and nothing on the Alert is shown; the Alert is only
         * passed on when the cell is tapped.
         */
        override fun bind(item: Alert) {
            itemView.findViewById<TextView>(R.id.cell_patient_home_important_title_text_view).text = context.getString(R.string.cell_patient_home_important_title_text)
            itemView.findViewById<TextView>(R.id.cell_patient_home_important_link_text_view).text = context.getString(R.string.cell_patient_home_important_link_text)
            itemView.findViewById<TextView>(R.id.cell_patient_home_important_message_text_view).text = context.getString(R.string.cell_patient_home_important_message_text)
            itemView.setOnClickListener { onAlertClicked(item) }
        }

        private fun onAlertClicked(alert: Alert) {
            onClicked.invoke(alert)
        }
    }

    /**
     * Builds compact favorites tiles the same way as the full grid, clearing and inflating again
     * on each bind, with the column count from a separate integer resource. The width is based on
     * the activity window's decor view width, so context must be an AppCompatActivity or the cast
     * throws ClassCastException.
     */
    inner class FeaturesSectionSmallViewHolder(itemView: View) : BaseViewHolder<Section>(itemView, true) {
        override fun bind(item: Section) {
            val layout = itemView.findViewById<GridLayout>(R.id.cell_patient_home_features_grid_layout)
            layout.removeAllViews()
            layout.rowCount = (item.features.size / 2) + 1
            layout.columnCount =
                context.resources.getInteger(R.integer.cell_patient_home_favorite_columns)
            val layoutInflater = LayoutInflater.from(context)
            item.features.forEachIndexed { index, feature ->
                val view = layoutInflater.inflate(R.layout.cell_patient_home_favorites_menu_item, null)
                loadIcon.invoke(view.findViewById(R.id.cell_patient_home_favorites_icon_image_view), feature.imageUrl, feature.id)
                // Each icon's background is tinted with the primary color taken from the icon
                // view's own context.
                view.findViewById<ImageView>(R.id.cell_patient_home_favorites_icon_image_view).backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(view.findViewById<ImageView>(R.id.cell_patient_home_favorites_icon_image_view).context, R.color.colorPrimary))
                view.findViewById<ConstraintLayout>(R.id.cell_patient_home_favorites_layout).setOnClickListener { onFeatureClicked(feature, item) }
                view.findViewById<TextView>(R.id.cell_patient_home_favorites_title_text_view).text = feature.title
                val params = GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED, 1), GridLayout.spec(GridLayout.UNDEFINED, 1))
                params.bottomMargin = Screen.pxFromDp(context, 8.0F).toInt()
                val margin = Screen.pxFromDp(context, 4.0f).toInt()
                params.width =
                    ((context as AppCompatActivity).window.decorView.width
                            - context.resources.getDimensionPixelSize(R.dimen.cell_patient_home_start_margin)
                            - context.resources.getDimensionPixelSize(R.dimen.cell_patient_home_end_margin)
                            - context.resources.getDimensionPixelSize(R.dimen.standard_start_padding)
                            - context.resources.getDimensionPixelSize(R.dimen.standard_end_padding)
                            - (margin * 2 * (layout.columnCount - 1))) / layout.columnCount
                // The margin cycles are 10 tiles for tablet landscape and 7 for tablet portrait.
                // Phones handle only 4 or 6 columns, and any other count leaves the start and end
                // margins unset.
                if (context.resources.getBoolean(R.bool.isTablet)) {
                    if (context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        when (index % 10) {
                            0 -> {
                                params.marginStart = context.resources.getDimensionPixelSize(R.dimen.cell_patient_home_start_margin)
                                params.marginEnd = margin
                            }
                            1, 2, 3, 4, 5, 6, 7, 8 -> {
                                params.marginStart = margin
                                params.marginEnd = margin
                            }
                            9 -> {
                                params.marginStart = margin
                                params.marginEnd = context.resources.getDimensionPixelSize(R.dimen.cell_patient_home_end_margin)
                            }
                        }
                    } else {
                        when (index % 7) {
                            0 -> {
                                params.marginStart = context.resources.getDimensionPixelSize(R.dimen.cell_patient_home_start_margin)
                                params.marginEnd = margin
                            }
                            1, 2, 3, 4, 5 -> {
                                params.marginStart = margin
                                params.marginEnd = margin
                            }
                            6 -> {
                                params.marginStart = margin
                                params.marginEnd = context.resources.getDimensionPixelSize(R.dimen.cell_patient_home_end_margin)
                            }
                        }
                    }
                } else {
                    when (layout.columnCount) {
                        4 -> {
                            when (index % 4) {
                                0 -> {
                                    params.marginStart = context.resources.getDimensionPixelSize(R.dimen.standard_start_padding)
                                    params.marginEnd = margin
                                }
                                1, 2 -> {
                                    params.marginStart = margin
                                    params.marginEnd = margin
                                }
                                3 -> {
                                    params.marginStart = margin
                                    params.marginEnd = context.resources.getDimensionPixelSize(R.dimen.standard_end_padding)
                                }
                            }
                        }
                        6 -> {
                            when (index % 6) {
                                0 -> {
                                    params.marginStart = context.resources.getDimensionPixelSize(R.dimen.standard_start_padding)
                                    params.marginEnd = margin
                                }
                                1, 2, 3, 4 -> {
                                    params.marginStart = margin
                                    params.marginEnd = margin
                                }
                                5 -> {
                                    params.marginStart = margin
                                    params.marginEnd = context.resources.getDimensionPixelSize(R.dimen.standard_end_padding)
                                }
                            }
                        }
                    }
                }
                view.layoutParams = params
                when {
                    feature.badgeValue in 1..Int.MAX_VALUE -> {
                        view.findViewById<TextView>(R.id.cell_patient_home_favorites_card_badge_text_view).apply {
                            text = feature.badgeValue.toString()
                            visibility = View.VISIBLE
                            // Values of 1000 or more show the fixed maximum string instead of the
                            // number. For example, 999 shows "999" and 1500 shows the maximum
                            // text.
                            if (feature.badgeValue in 1000..Int.MAX_VALUE) {
                                text = context.getString(R.string.patient_home_max_badge_value)
                            }
                        }
                        // Set on the whole tile, and it always uses the real count and the feature
                        // title, even when the badge text is capped.
                        view.contentDescription = context.getString(R.string.accessibility_badge_new_notifications, feature.badgeValue.toString(), feature.title)
                    }
                    else -> {
                        view.findViewById<TextView>(R.id.cell_patient_home_favorites_card_badge_text_view).visibility = View.GONE
                    }
                }
                layout.addView(view)
            }
        }

        private fun onFeatureClicked(feature: Feature, section: Section) {
            onClicked.invoke(TrackedFeature(feature, section.title))
        }
    }

    /**
     * Applies the configuration to the search view on each bind. A null listener leaves any
     * earlier query listener in place.
     */
    inner class SearchViewHolder(itemView: View) : BaseViewHolder<SearchViewConfiguration>(itemView, false) {
        override fun bind(item: SearchViewConfiguration) {
            itemView.findViewById<SearchView>(R.id.cell_patient_home_searchview).apply {
                queryHint = item.hint
                setIconifiedByDefault(item.iconifiedByDefault)
                item.listener?.let { setOnQueryTextListener(it) }
                // Passing false restores the text without submitting it. A non-blank query also
                // takes focus, so the user can keep typing after a rebind.
                setQuery(item.currentQuery, false)
                if (!item.currentQuery.isNullOrBlank()) {
                    requestFocus()
                }
                (context?.getSystemService(Context.SEARCH_SERVICE) as SearchManager)

                // A tap on the search view sends its configuration item to onClicked.
                setOnClickListener { onSearchClicked(item) }
            }
        }

        private fun onSearchClicked(item: SearchViewConfiguration) {
            onClicked.invoke(item)
        }
    }
}
