/*
 * Shows one patient appointment as a pull-to-refresh list, with an instructions footer and a
 * wait-list bottom sheet, all driven by AppointmentViewModel. onCreate reads the appointment or
 * its id from the arguments. onActivityCreated then lets saved state override them, builds the
 * view model and subscribes to it, so the view model exists only after the views from
 * onViewCreated; callbacks that can fire earlier check isViewModelInitialized. Each LiveData maps
 * to one private UI method, and user actions such as row taps, instruction taps, swipes and
 * wait-list choices go back to the view model. Results reach the host activity as
 * RequestCode.WAITLIST_OFF for wait-list changes and as RESULT_OK for request 28.
 */
package edu.alrizo.alrizo.ui.patient.appointments.appointment

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.TextAppearanceSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.button.MaterialButton
import com.alrizo.patient.R

import edu.alrizo.alrizo.RequestCode
import edu.alrizo.alrizo.data.model.Appointment
import edu.alrizo.alrizo.extension.loadPersonImage
import edu.alrizo.alrizo.ui.BaseAuthenticatedPatientFragment
import edu.alrizo.alrizo.ui.model.cell.CellAppointmentInstructions
import edu.alrizo.alrizo.ui.view.RecyclerViewDividerItemDecoration
import edu.alrizo.alrizo.utility.Screen

import java.util.Locale

import kotlin.math.roundToInt

class AppointmentFragment : BaseAuthenticatedPatientFragment<AppointmentViewModel>() {
    /**
     * True only when the arguments hold an APPOINTMENT_ID string. It is not written to the
     * instance state, but onCreate recomputes it from the arguments every time the fragment is
     * created.
     */
    private var hasAppointmentIdArgument = false

    /**
     * Comes from the arguments, from an id-only stub, or from saved state, and is handed to the
     * view model factory, which needs it to be non-null by onActivityCreated.
     */
    private var appointment: Appointment? = null
    /**
     * Saved apart from the appointment so that an id-only launch can be restored.
     */
    private var appointmentId: String? = null
    private lateinit var swipeToRefreshLayout: SwipeRefreshLayout

    private lateinit var appointmentInstructionsLayout: FrameLayout
    private lateinit var appointmentInstructionsTextView: TextView

    /**
     * Null until onViewCreated creates it, and it stays null if no activity is attached then, in
     * which case list updates do nothing.
     */
    private var adapter: AppointmentAdapter? = null

    /**
     * Replaces the whole list and rebinds every row through notifyDataSetChanged, so there is no
     * diffing and no per-item animation.
     */
    private fun updateAdapterItems(adapterItems: List<Any>) {
        adapter?.listItems = adapterItems
        adapter?.notifyDataSetChanged()
    }

    private fun updateRefreshing(isRefreshing: Boolean) {
        swipeToRefreshLayout.isRefreshing = isRefreshing
    }

    private fun copyAddressToClipboard(address: String) {
        val clipboard = requireActivity().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText(requireActivity().getString(R.string.fragment_patient_appointment_clipboard_address_label), address)
        clipboard.setPrimaryClip(clip)

        val toast = Toast.makeText(requireActivity(),
                requireActivity().getString(R.string.fragment_patient_appointment_clipboard_address_success_toast),
                Toast.LENGTH_SHORT)

        // Places the toast at the bottom, raised by 16dp converted to pixels and rounded to a
        // whole pixel count.
        toast.setGravity(Gravity.BOTTOM, 0, Screen.pxFromDp(requireActivity(), 16f).roundToInt())
        toast.show()
    }

    private fun showAppointmentInstructions(instructions: CellAppointmentInstructions) {
        val title = requireContext().getString(instructions.title)
        val description = requireContext().getString(instructions.description)

        appointmentInstructionsTextView.text = buildInstructionsText(title, description)
        // The listener captures this instructions object, so a later emission replaces both the
        // text and the object reported on click.
        appointmentInstructionsLayout.setOnClickListener { view: View? -> onInstructionsClicked(instructions, view) }
    }

    private fun onInstructionsClicked(instructions: CellAppointmentInstructions, view: View?) {
        viewModel.onClicked(instructions)
    }

    private fun updateFooterVisibility(isVisible: Boolean) {
        appointmentInstructionsLayout.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    /**
     * Turning the wait list off sends false to toggleWaitListOff, while the cancel button and
     * cancelling the dialog (back or touch outside) both send true; every path then dismisses the
     * sheet.
     */
    private fun showWaitListOffDialog(appointmentWaitListId: String?) {
        val inflatedView: View = layoutInflater.inflate(R.layout.bottom_sheet_waitlistoff, null, false)
        val bottomSheetDialog = BottomSheetDialog(requireContext())
        bottomSheetDialog.setContentView(inflatedView)

        bottomSheetDialog.findViewById<MaterialButton>(R.id.waitlist_off_turn_off_button)?.setOnClickListener { view: View? ->
            onWaitListTurnOffClicked(appointmentWaitListId, bottomSheetDialog, view)
        }
        bottomSheetDialog.findViewById<AppCompatTextView>(R.id.waitlist_off_cancel)?.setOnClickListener { view: View? ->
            onWaitListCancelClicked(appointmentWaitListId, bottomSheetDialog, view)
        }

        bottomSheetDialog.show()
        // The sheet's container is the inflated view's parent. Opening it expanded with a zero
        // peek height and dragging disabled keeps it from settling into a partly collapsed state.
        val behavior: BottomSheetBehavior<*> = BottomSheetBehavior.from(inflatedView.parent as View)
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
        behavior.peekHeight = 0
        behavior.isDraggable = false

        // dismiss() called from the buttons does not fire the cancel listener, so each way out
        // calls toggleWaitListOff exactly once.
        bottomSheetDialog.setOnCancelListener { dialog: DialogInterface -> onWaitListDialogCancelled(appointmentWaitListId, dialog) }
    }

    private fun onWaitListTurnOffClicked(appointmentWaitListId: String?, dialog: BottomSheetDialog, view: View?) {
        viewModel.toggleWaitListOff(appointmentWaitListId!!, false)
        dialog.dismiss()
    }

    private fun onWaitListCancelClicked(appointmentWaitListId: String?, dialog: BottomSheetDialog, view: View?) {
        viewModel.toggleWaitListOff(appointmentWaitListId!!, true)
        dialog.dismiss()
    }

    private fun onWaitListDialogCancelled(appointmentWaitListId: String?, dialog: DialogInterface) {
        viewModel.toggleWaitListOff(appointmentWaitListId!!, true)
        dialog.dismiss()
    }

    private fun handleShouldReloadWaitlist(shouldReloadWaitlist: Boolean) {
        // A false value leaves any earlier result in place rather than clearing it.
        if (shouldReloadWaitlist) activity?.setResult(RequestCode.WAITLIST_OFF)
    }

    /**
     * Title is upper-cased with the English locale so the result does not depend on the device
     * locale (for example a Turkish dotless i). Title spans the upper-cased title, description spans
     * from the newline onward. With title "Prep" and description "Fast", the text is
     * "PREP\nFAST"-style: title span 0..4, description span 4..9.
     */
    fun buildInstructionsText(title: String = "", description: String = ""): SpannableString {
        // Upper-casing can change length for some characters, so the span boundaries are
        // computed from the upper-cased title.
        val upperTitle = title.uppercase(Locale.ENGLISH)
        val spannableString = SpannableString(upperTitle + "\n" + description)
        // With SPAN_INCLUSIVE_EXCLUSIVE, text inserted at a span's start joins that span, and text
        // inserted at its end does not.
        spannableString.setSpan(TextAppearanceSpan(context, R.style.TextAppearance_Fragment_Appointment_Instructions_Title), 0, upperTitle.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(TextAppearanceSpan(context, R.style.TextAppearance_Fragment_Appointment_Instructions_Description), upperTitle.length, spannableString.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        return spannableString
    }

    private fun loadProviderImage(url: String, imageView: ImageView) {
        // The raw URL goes through the view model to get a URL with authorization, and the image
        // is sized to the provider image diameter dimension.
        imageView.loadPersonImage(viewModel.getImageUrlWithAuthorization(url),
                requireContext().resources.getDimensionPixelSize(R.dimen.cell_patient_appointment_card_provider_image_diameter))
    }

    override fun getAnalyticsScreenName() = getTrackingString(R.string.screen_name_appointment)

    private fun onAdapterItemClicked(item: Any?) {
        viewModel.onClicked(item)
    }

    private fun onSwipeRefresh() {
        // The refresh listener is set in onViewCreated, which runs before onActivityCreated
        // creates the view model, so an early swipe is ignored.
        if (isViewModelInitialized) viewModel.refresh()
    }

    private fun onReturnedWithoutFinish() {
    }

    override fun connectAndObserveViewModel() {
        super.connectAndObserveViewModel()
        // Observers are bound to viewLifecycleOwner and are removed when the view is destroyed.
        // This method runs from onActivityCreated, after the view exists, so viewLifecycleOwner is
        // available.
        viewModel.adapterItems.observe(viewLifecycleOwner) { adapterItems: List<Any> -> updateAdapterItems(adapterItems) }
        viewModel.isRefreshing.observe(viewLifecycleOwner) { isRefreshing: Boolean -> updateRefreshing(isRefreshing) }
        viewModel.copyAddressToClipboard.observe(viewLifecycleOwner) { address: String -> copyAddressToClipboard(address) }
        viewModel.appointmentInstructions.observe(viewLifecycleOwner) { instructions: CellAppointmentInstructions -> showAppointmentInstructions(instructions) }
        viewModel.isFooterVisible.observe(viewLifecycleOwner) { isVisible: Boolean -> updateFooterVisibility(isVisible) }
        // Each emitted wait-list id opens a new bottom sheet.
        viewModel.waitListIdOff.observe(viewLifecycleOwner) { appointmentWaitListId: String? -> showWaitListOffDialog(appointmentWaitListId) }
        viewModel.shouldReloadAppointmentWaitlist.observe(viewLifecycleOwner) { shouldReloadWaitlist: Boolean -> handleShouldReloadWaitlist(shouldReloadWaitlist) }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Saved state is read after onCreate has taken the arguments, so a restored appointment
        // and id take precedence. A saved APPOINTMENT_ID is applied last and overrides the id from
        // the restored appointment.
        savedInstanceState?.run {
            getParcelable<Appointment>("APPOINTMENT")?.let {
                appointment = it
                appointmentId = it.id
            }
            getString("APPOINTMENT_ID")?.let { appointmentId = it }
        }

        activity?.run {
            // The !! throws if neither the arguments nor the saved state supplied an appointment.
            // The view model is scoped to this fragment through ViewModelProvider.
            val factory = AppointmentViewModelFactory(this.application, currentIdentity, currentPatient, appointment!!, hasAppointmentIdArgument)
            viewModel = ViewModelProvider(this@AppointmentFragment, factory)[AppointmentViewModel::class.java]
            connectAndObserveViewModel()
        }
    }

    /**
     * Request 27 (pre-check-in begun) defers the reload and the portal's pre-check-in to onResume,
     * when the view model is ready; request 28
     * propagates RESULT_OK to the caller.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            RequestCode.START_PRE_CHECK_IN -> {
                if (resultCode == Activity.RESULT_OK) {
                    // Only flagged here; onResume performs the reload and hands the appointment
                    // on to the portal's pre-check-in.
                    viewModel.shouldReloadAppointmentOnResume = true
                    viewModel.shouldLaunchEpicPreCheckIn = true
                }
            }
            // Passes RESULT_OK up to the host activity and finishes it only when
            // shouldFinishActivity is set.
            28 -> if (resultCode == Activity.RESULT_OK) {
                activity?.let { activity ->
                    activity.setResult(Activity.RESULT_OK)
                    if (shouldFinishActivity) {
                        activity.finish()
                    } else {
                        onReturnedWithoutFinish()
                    }
                }
            }
        }
    }

    override fun onBackPressed() {
        // Repeats the result set by handleShouldReloadWaitlist from the current LiveData value, so
        // leaving with back still reports the wait-list change; a null value counts as false.
        if (viewModel.shouldReloadAppointmentWaitlist.value == true) {
            activity?.setResult(RequestCode.WAITLIST_OFF)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            appointment = it.getParcelable("APPOINTMENT")
            appointmentId = it.getString("APPOINTMENT_ID", null)
            hasAppointmentIdArgument = it.getString("APPOINTMENT_ID") != null
        }
        // An id argument replaces any parcelable appointment with a stub that holds only that id
        // and a null systemId. hasAppointmentIdArgument tells the view model which kind it
        // received.
        if (hasAppointmentIdArgument) {
            appointment = Appointment().apply {
                id = appointmentId
                systemId = null
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_patient_appointment, container, false)
    }

    override fun onResume() {
        super.onResume()
        // The reload runs before finishPreCheckIn. onActivityResult sets both flags together after
        // a successful pre-check-in, and both checks skip the work while the view model does not
        // exist yet.
        if (isViewModelInitialized && viewModel.shouldReloadAppointmentOnResume) {
            viewModel.reloadAppointment()
        }
        if (isViewModelInitialized && viewModel.shouldLaunchEpicPreCheckIn) viewModel.finishPreCheckIn()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // onActivityCreated reads both keys back; the id is written only when it is present.
        outState.putParcelable("APPOINTMENT", appointment)
        appointmentId?.let { outState.putString("APPOINTMENT_ID", it) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        toolbar = view.findViewById(R.id.toolbar)
        // The layout's toolbar becomes the support action bar only when the host is an
        // AppCompatActivity.
        if (toolbar != null && activity is AppCompatActivity) {
            (activity as AppCompatActivity?)?.setSupportActionBar(toolbar)
        }

        if (!showActionBar && activity is AppCompatActivity) {
            (activity as AppCompatActivity?)?.supportActionBar?.hide()
        }

        // The close icon is tinted with the action link colour using SRC_ATOP and then set as the
        // home-as-up indicator. The casts of view.context expect the view to be inflated with the
        // activity as its context.
        val closeButton = ContextCompat.getDrawable(requireContext(), R.drawable.ic_close_black_24dp)
        closeButton?.colorFilter =
                BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                        ContextCompat.getColor(requireContext(), R.color.action_link_text_color), BlendModeCompat.SRC_ATOP
                )

        (view.context as AppCompatActivity).supportActionBar?.setHomeAsUpIndicator(closeButton)
        (view.context as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)

        swipeToRefreshLayout = view.findViewById(R.id.swipe_refresh_layout)
        swipeToRefreshLayout.isEnabled = true
        swipeToRefreshLayout.setOnRefreshListener { onSwipeRefresh() }

        appointmentInstructionsLayout = view.findViewById(R.id.fragment_patient_appointment_instructions_layout)
        appointmentInstructionsTextView = view.findViewById(R.id.fragment_patient_appointment_instructions_text_view)

        // setup UI
        activity?.run {
            // The adapter gets two callbacks: one loads provider images through loadProviderImage,
            // and the other forwards item clicks to the view model.
            adapter = AppointmentAdapter(this, { imageUrl: String, imageView: ImageView -> loadProviderImage(imageUrl, imageView) })
            { item: Any? -> onAdapterItemClicked(item) }
        }
        recyclerView = view.findViewById(R.id.recycler_view)
        recyclerView?.let {
            val layoutManager = LinearLayoutManager(activity)
            layoutManager.isItemPrefetchEnabled = true
            it.layoutManager = layoutManager
            val dividerDrawable = ContextCompat.getDrawable(view.context, R.drawable.recycler_view_line_divider_styled)
            if (dividerDrawable != null) {
                // The divider is inset by the start and end padding dimensions and is added only
                // when the drawable resolves.
                it.addItemDecoration(RecyclerViewDividerItemDecoration(dividerDrawable,
                        it.context.resources.getDimensionPixelSize(R.dimen.fragment_patient_appointment_start_padding),
                        it.context.resources.getDimensionPixelSize(R.dimen.fragment_patient_appointment_end_padding),
                        true))
            }
            it.adapter = adapter
        }
    }
}
