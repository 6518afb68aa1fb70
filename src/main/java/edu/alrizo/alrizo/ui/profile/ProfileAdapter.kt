/*
 * Shows the profile screen as a RecyclerView list of mixed cell objects, with each cell class
 * mapped to its own layout and view holder. getItemViewType turns an item's class into a view-type
 * number. onCreateViewHolder turns that number into a layout and holder, and onBindViewHolder
 * casts the item back to the class its holder expects. List updates go through an AsyncListDiffer
 * backed by ProfileDiffCallback. Taps hand the bound cell, or one of its header buttons, to the
 * onClicked callback, and photo loading is left to the loadImage callback.
 */
package edu.alrizo.alrizo.ui.profile

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.recyclerview.widget.AsyncListDiffer

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks
import com.google.android.material.button.MaterialButton
import com.alrizo.patient.R

import edu.alrizo.alrizo.extension.formatted
import edu.alrizo.alrizo.ui.BaseAsyncListAdapter
import edu.alrizo.alrizo.ui.BaseViewHolder
import edu.alrizo.alrizo.ui.model.cell.CellErrorOrEmpty
import edu.alrizo.alrizo.ui.model.cell.CellProfileAction
import edu.alrizo.alrizo.ui.model.cell.CellProfileAuthorizedHeader
import edu.alrizo.alrizo.ui.model.cell.CellProfileHeader
import edu.alrizo.alrizo.ui.model.cell.CellProfileMVP

/**
 * context inflates every layout. onClicked receives each tapped cell or header button and is also
 * passed to the base adapter. loadImage gets the URL, photo version, target ImageView and initials
 * TextView of the signed-in header.
 */
class ProfileAdapter (
    var context: Context,
    private val onClicked: (Any) -> Unit,
    private val loadImage: (imageUrl: String, photoVersion: Int, imageView: ImageView, initials: TextView) -> Unit
) : BaseAsyncListAdapter<Any>(context, onClicked) {

    /**
     * View-type ids returned by getItemViewType and matched in onCreateViewHolder; the two must
     * stay in step, since a number with no branch there throws.
     */
    companion object {
        const val VIEW_TYPE_ERROR_OR_EMPTY = 0b0000
        const val VIEW_TYPE_HEADER = 0b0001
        const val VIEW_TYPE_AUTHORIZED_HEADER = 0b0010
        const val VIEW_TYPE_ACTION = 0b0011
        const val VIEW_TYPE_MVP = 0b0100
    }

    /**
     * Relies on onCreateViewHolder having built the holder that matches the item class at this
     * position, so each cast succeeds; a holder class not listed here throws
     * IllegalArgumentException.
     */
    override fun onBindViewHolder(holder: BaseViewHolder<*>, position: Int) {
        val item = getItem(position)
        when(holder) {
            is BaseAsyncListAdapter<*>.ErrorOrEmptyViewHolder -> holder.bind(item as CellErrorOrEmpty)
            is HeaderViewHolder -> holder.bind(item as CellProfileHeader)
            is AuthorizedHeaderViewHolder -> holder.bind(item as CellProfileAuthorizedHeader)
            is ActionViewHolder -> holder.bind(item as CellProfileAction)
            is MvpViewHolder -> holder.bind(item as CellProfileMVP)
            else -> throw IllegalArgumentException()
        }
    }

    /**
     * Each view is inflated against parent for its layout params but not attached (the false
     * argument), because RecyclerView attaches it itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<*> {
        return when(viewType) {
            VIEW_TYPE_ERROR_OR_EMPTY -> {
                ErrorOrEmptyViewHolder(LayoutInflater.from(context)
                    .inflate(R.layout.cell_error_or_empty, parent, false))
            }
            VIEW_TYPE_HEADER -> {
                HeaderViewHolder(LayoutInflater.from(context)
                    .inflate(R.layout.cell_main_text_with_two_buttons, parent, false))
            }
            VIEW_TYPE_AUTHORIZED_HEADER -> {
                AuthorizedHeaderViewHolder(LayoutInflater.from(context)
                    .inflate(R.layout.cell_profile_small_header_logged_in_user, parent, false))
            }
            VIEW_TYPE_ACTION -> {
                ActionViewHolder(LayoutInflater.from(context)
                    .inflate(R.layout.cell_profile, parent, false))
            }
            VIEW_TYPE_MVP -> {
                MvpViewHolder(LayoutInflater.from(context)
                    .inflate(R.layout.cell_profile_mvp, parent, false))
            }
            else -> {
                throw IllegalArgumentException("Invalid view type")
            }
        }
    }

    /**
     * For example, a CellProfileAction at position 5 yields 3 (0b0011), which onCreateViewHolder
     * turns into an ActionViewHolder over cell_profile.
     */
    override fun getItemViewType(position: Int): Int {
        return when(val item = getItem(position)) {
            is CellErrorOrEmpty -> VIEW_TYPE_ERROR_OR_EMPTY
            is CellProfileHeader -> VIEW_TYPE_HEADER
            is CellProfileAuthorizedHeader -> VIEW_TYPE_AUTHORIZED_HEADER
            is CellProfileAction -> VIEW_TYPE_ACTION
            is CellProfileMVP -> VIEW_TYPE_MVP
            else -> {
                // Any object of another class in the list stops here, with its position in the
                // message.
                throw IllegalArgumentException("Invalid type of item $position")
            }
        }

    }

    /**
     * Returns a factory that builds an AsyncListDiffer reporting changes to this adapter and
     * comparing cells with ProfileDiffCallback.
     */
    override fun getAsyncListDifferProvider(): () -> AsyncListDiffer<Any> {
        return { AsyncListDiffer(this, ProfileDiffCallback()) }
    }

    /**
     * Binds the header card with its title, its message and up to two coloured button cards; any
     * buttons after the second get no card.
     */
    inner class HeaderViewHolder(itemView: View) : BaseViewHolder<CellProfileHeader>(itemView, true) {
        /**
         * Both default colours are read once from the freshly inflated layout, before any bind
         * recolours the cards, so they can be put back when a later item lacks a button.
         */
        private val defaultLeftColor = itemView.findViewById<CardView>(R.id.cell_main_text_with_two_buttons_card_view_one).cardBackgroundColor
        private val defaultRightColor = itemView.findViewById<CardView>(R.id.cell_main_text_with_two_buttons_card_view_two).cardBackgroundColor

        override fun bind(item: CellProfileHeader) {
            itemView.apply {
                findViewById<TextView>(R.id.cell_main_text_with_two_buttons_header).text = item.title.formatted(context)

                findViewById<TextView>(R.id.cell_main_text_with_two_buttons_main_text).text = item.message.formatted(context)

                val headerLeft = findViewById<CardView>(R.id.cell_main_text_with_two_buttons_card_view_one)
                val buttons = item.buttons
                // When the new item has no buttons, the card's original colour is restored and its
                // listener cleared so a recycled holder doesn't keep its last bind.
                if (buttons != null && buttons.isNotEmpty()) {
                    // The button's backgroundColor holds a colour resource id, which is resolved
                    // against the card's context here.
                    headerLeft.setCardBackgroundColor(ContextCompat.getColor(headerLeft.context, buttons[0].backgroundColor))
                    // The lambda captures this bind's item, so a recycled holder reports the
                    // button of the item it now shows.
                    InstrumentationCallbacks.setOnClickListenerCalled(headerLeft) { view ->
                        onHeaderButtonOneClicked(this@ProfileAdapter, item, view)
                    }
                } else {
                    headerLeft.setCardBackgroundColor(defaultLeftColor)
                    headerLeft.setOnClickListener(null)
                }

                val headerRight: CardView = findViewById(R.id.cell_main_text_with_two_buttons_card_view_two)
                // The second card is set up only with at least two buttons; otherwise it gets its
                // original colour back and no listener.
                if (buttons != null && buttons.isNotEmpty() && buttons.size > 1) {
                    // At this point size is at least two, so buttons[1] exists, and the click
                    // lambda captures this same list.
                    headerRight.setCardBackgroundColor(ContextCompat.getColor(headerRight.context, buttons[1].backgroundColor))
                    InstrumentationCallbacks.setOnClickListenerCalled(headerRight) { view ->
                        onHeaderButtonTwoClicked(this@ProfileAdapter, buttons, view)
                    }
                } else {
                    headerRight.setCardBackgroundColor(defaultRightColor)
                    headerRight.setOnClickListener(null)
                }
            }
        }

        /**
         * Reads item.buttons again at click time; the listener is attached only when that list was
         * non-empty at bind.
         */
        private fun onHeaderButtonOneClicked(adapter: ProfileAdapter, item: CellProfileHeader, it: View?) {
            adapter.onClicked(item.buttons!![0])
        }

        private fun onHeaderButtonTwoClicked(adapter: ProfileAdapter, buttons: List<CellProfileHeader.HeaderButton>, it: View?) {
            adapter.onClicked(buttons[1])
        }
    }

    /**
     * Binds an action row with a title, a tinted icon background and an optional badge, and makes
     * the whole row clickable.
     */
    inner class ActionViewHolder(itemView: View) : BaseViewHolder<CellProfileAction>(itemView, true) {

        override fun bind(item: CellProfileAction) {
            itemView.apply {
                // Registered on the whole itemView, so a tap anywhere on the row reports the item.
                InstrumentationCallbacks.setOnClickListenerCalled(this) { view ->
                    onActionClicked(this@ProfileAdapter, item, view)
                }

                // title
                findViewById<TextView>(R.id.cell_profile_text_view).text = item.title.formatted(context)

                // icon
                findViewById<ImageView>(R.id.cell_profile_drawable).apply {
                    ContextCompat.getDrawable(context, item.icon)?.let { setImageDrawable(it) }

                    // background
                    ContextCompat.getDrawable(context, R.drawable.cell_patient_home_icon_background)
                        ?.let { drawable ->
                            drawable.colorFilter =
                                    BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                                        ContextCompat.getColor(context, item.backgroundColor),
                                        BlendModeCompat.SRC_ATOP)
                            // The background shape is tinted with the item's colour using
                            // SRC_ATOP, which paints the colour only where the shape is drawn, and
                            // is then set behind the icon.
                            background = drawable
                        }
                }

                // INVISIBLE rather than GONE keeps the badge's space in the layout, so the row
                // does not shift when the badge toggles.
                findViewById<ImageView>(R.id.cell_profile_badge_indicator)
                    .visibility = if (item.showIndicator) {
                        View.VISIBLE
                    } else {
                        View.INVISIBLE
                    }
            }
        }

        private fun onActionClicked(adapter: ProfileAdapter, item: CellProfileAction, it: View?) {
            adapter.onClicked(item)
        }
    }

    /**
     * Binds the signed-in user's header: name, edit label, initials and, when a URL exists, the
     * photo; tapping anywhere reports the item.
     */
    inner class AuthorizedHeaderViewHolder(itemView: View) : BaseViewHolder<CellProfileAuthorizedHeader>(itemView, true) {

        override fun bind(item: CellProfileAuthorizedHeader) {
            itemView.apply {
                InstrumentationCallbacks.setOnClickListenerCalled(this) { view ->
                    onAuthorizedHeaderClicked(this@ProfileAdapter, item, view)
                }

                // name and edit
                findViewById<TextView>(R.id.cell_profile_logged_in_user_name_text_view).text = item.name

                findViewById<TextView>(R.id.cell_profile_logged_in_user_view_edit_text).text = item.title.formatted(context)

                // photo
                val photo = findViewById<ImageView>(R.id.cell_profile_logged_in_user_image_view)

                // initials
                val initials = findViewById<TextView>(R.id.cell_profile_logged_in_user_initials_text_view)
                // Initials are written on every bind, before any photo request.
                item.initials.let {
                    initials.text = it
                }

                (item.imageUrl)?.let {
                    // Runs only for a non-null imageUrl. loadImage also receives the initials view
                    // and the photo version, so how the two views look after loading is decided by
                    // that callback.
                    loadImage(it, item.photoVersion, photo, initials)
                }
            }
        }

        private fun onAuthorizedHeaderClicked(adapter: ProfileAdapter, item: CellProfileAuthorizedHeader, it: View?) {
            adapter.onClicked(item)
        }
    }

    /**
     * Binds the signed-out cell, with sign-in and create-account controls and the build name and
     * version.
     */
    inner class MvpViewHolder(itemView: View) : BaseViewHolder<CellProfileMVP>(itemView) {

        override fun bind(item: CellProfileMVP) {
            itemView.apply {
                InstrumentationCallbacks.setOnClickListenerCalled(
                    findViewById<MaterialButton>(R.id.sign_in_button)) { view ->
                        onSignInClicked(item, this@ProfileAdapter, view)
                }

                InstrumentationCallbacks.setOnClickListenerCalled(
                    findViewById<TextView>(R.id.text_create_account)) { view ->
                        onCreateAccountClicked(item, this@ProfileAdapter, view)
                    }

                // buildVersion and buildName are shown as given, without the formatted call that
                // the other cells use.
                findViewById<TextView>(R.id.prelogin_build_version).text = item.buildVersion

                findViewById<TextView>(R.id.prelogin_build_name).text = item.buildName
            }
        }

        /**
         * Both controls report the same cell, so the tapped one is told apart by writing action
         * onto the item before passing it on; the cell object itself is changed.
         */
        private fun onSignInClicked(item: CellProfileMVP, adapter: ProfileAdapter, it: View?) {
            item.action = CellProfileMVP.ProfileAction.LOGIN
            adapter.onClicked(item)
        }

        /**
         * Same pattern with NEW_ACCOUNT; the cell keeps whichever action was set by the last tap.
         */
        private fun onCreateAccountClicked(item: CellProfileMVP, adapter: ProfileAdapter, it: View?) {
            item.action = CellProfileMVP.ProfileAction.NEW_ACCOUNT
            adapter.onClicked(item)
        }
    }
}
