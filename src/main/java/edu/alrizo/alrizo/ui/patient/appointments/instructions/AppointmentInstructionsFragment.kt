/*
 * Shows an appointment's instructions as HTML in a WebView, with a tappable pag panel below a
 * divider. onCreate reads the Appointment from the arguments. onViewCreated binds the views, shows
 * a spinner, starts safe browsing, restores the appointment from saved state, and then builds the
 * view model with it before calling connectAndObserveViewModel. Two LiveData streams then drive
 * the screen: one switches the panel's visibility, and the other loads the HTML, whose
 * page-finished callback fades the panel in shortly afterwards.
 */
package edu.alrizo.alrizo.ui.patient.appointments.instructions

import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.SafeBrowsingResponse
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.webkit.WebViewCompat
import androidx.webkit.WebViewFeature
import com.alrizo.patient.R
import edu.alrizo.alrizo.data.model.Appointment
import edu.alrizo.alrizo.extension.formatHtml
import edu.alrizo.alrizo.ui.BaseAuthenticatedPatientFragment

class AppointmentInstructionsFragment : BaseAuthenticatedPatientFragment<AppointmentInstructionsViewModel>() {

    override fun getAnalyticsScreenName(): String? = getTrackingString(R.string.screen_name_patient_important_instructions)

    /**
     * Set in onCreate from the arguments and possibly replaced in onViewCreated from saved state;
     * it must be set before the view model factory reads it.
     */
    private lateinit var appointment: Appointment
    private lateinit var webView: WebView
    private lateinit var pagLayout: ConstraintLayout
    private lateinit var dividerView: View
    private lateinit var loadingView: ProgressBar
    private lateinit var mainLayout: LinearLayout

    /**
     * These two helpers change only alpha, so a transparent panel still takes its space and keeps
     * its click listener; whether it is in the layout at all is decided separately through
     * visibility in setPagVisibility.
     */
    private fun showDividerAndPagLayout() {
        dividerView.alpha = 1f
        pagLayout.alpha = 1f
    }

    private fun hideDividerAndPagLayout() {
        dividerView.alpha = 0f
        pagLayout.alpha = 0f
    }

    /**
     * Triggered from onPageFinished, so the panel appears 200 ms after the instructions have
     * rendered rather than ahead of them.
     */
    private fun schedulePagLayoutShow() {
        pagLayout.postDelayed({ showDividerAndPagLayout() }, 200)
    }

    companion object {

        /**
         * Works apart from the alpha fade: GONE takes the panel and divider out of the layout,
         * while VISIBLE can still leave them transparent until the page finishes. A missing view
         * or panel makes the call do nothing, and a null divider is skipped.
         */
        fun setPagVisibility(fragment: AppointmentInstructionsFragment, divider: View?, visible: Boolean) {
            val view = fragment.view
            if (view != null) {
                val pagLayout = view.findViewById<ConstraintLayout>(R.id.fragment_patient_appointment_instructions_pag_layout)
                if (pagLayout != null) {
                    if (visible) {
                        pagLayout.visibility = View.VISIBLE
                        divider?.visibility = View.VISIBLE
                    } else {
                        pagLayout.visibility = View.GONE
                        divider?.visibility = View.GONE
                    }
                }
            }
        }

        /**
         * A null HTML value leaves the spinner showing. A non-null value swaps the spinner for the
         * content, installs a new WebViewClient on each emission and loads the formatted text with
         * no base URL.
         */
        fun loadInstructionsHtml(fragment: AppointmentInstructionsFragment, instructionsHtml: String?) {
            if (instructionsHtml != null) {
                fragment.loadingView.visibility = View.INVISIBLE
                fragment.mainLayout.visibility = View.VISIBLE
                fragment.webView.webViewClient = object : WebViewClient() {
                    // Links inside the instructions are not followed.
                    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                        request?.url
                        return true
                    }
                    override fun onPageFinished(view: WebView?, url: String?) {
                        super.onPageFinished(view, url)
                        fragment.schedulePagLayoutShow()
                    }

                    override fun onSafeBrowsingHit(view: WebView?, request: WebResourceRequest?, threatType: Int, callback: SafeBrowsingResponse?) {
                        // Where supported, backToSafety(true) blocks the flagged page and sends a
                        // report; otherwise the default WebViewClient handling applies.
                        if (WebViewFeature.isFeatureSupported(WebViewFeature.SAFE_BROWSING_RESPONSE_BACK_TO_SAFETY)) {
                            callback?.backToSafety(true)
                        } else {
                            super.onSafeBrowsingHit(view, request, threatType, callback)
                        }
                    }
                }
                val formatted = fragment.webView.context.formatHtml(instructionsHtml)
                fragment.webView.loadDataWithBaseURL(null, formatted, "text/html; charset=UTF-8",null, null)
            }
        }

        /**
         * Ignores the clicked view and forwards the tap to the view model.
         */
        private fun handlePagClick(fragment: AppointmentInstructionsFragment, v: View) {
            fragment.viewModel.onPagClick()
        }

        private fun onSafeBrowsingStarted(success: Boolean?) {
            // NOTE: No need to do anything here.
        }
    }

    /**
     * Runs at the end of onViewCreated, after viewModel is assigned. The observers are bound to
     * viewLifecycleOwner, so they stop when the view is destroyed; the divider is looked up once
     * and captured by the visibility observer.
     */
    override fun connectAndObserveViewModel() {
        super.connectAndObserveViewModel()
        val viewModel = viewModel
        val view = view
        val divider = view?.findViewById<View>(R.id.fragment_patient_appointment_instructions_divider_view)
        viewModel.shouldShowPatientItinerary.observe(viewLifecycleOwner, Observer { shouldShowPatientItinerary ->
            setPagVisibility(this, divider, shouldShowPatientItinerary)
        })
        viewModel.appointmentInstructionsHtml.observe(viewLifecycleOwner, Observer { instructionsHtml ->
            loadInstructionsHtml(this, instructionsHtml)
        })
    }
    //region fragment life cycle methods
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val arguments = arguments
        if (arguments != null) {
            // API 33 and above use the typed getParcelable; older versions cast the untyped
            // result. If the arguments lack an Appointment, !! throws, so the arguments must carry
            // one.
            this.appointment = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                arguments.getParcelable("APPOINTMENT", Appointment::class.java)
            } else {
                arguments.getParcelable<Parcelable>("APPOINTMENT") as? Appointment
            }!!
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_patient_appointment_instructions, container, false)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("APPOINTMENT", this.appointment)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolbar = view.findViewById(R.id.toolbar)
        if (toolbar != null) {
            (activity as? AppCompatActivity)?.setSupportActionBar(toolbar)
        }
        // Tints the close icon with SRC_ATOP so it takes the link text colour; if the drawable is
        // missing, null is passed as the up indicator.
        val upIcon = ContextCompat.getDrawable(requireContext(), R.drawable.ic_close_black_24dp)
        if (upIcon != null) {
            val colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(ContextCompat.getColor(requireContext(), R.color.action_link_text_color), BlendModeCompat.SRC_ATOP)
            upIcon.colorFilter = colorFilter
        }
        (view.context as AppCompatActivity).supportActionBar?.setHomeAsUpIndicator(upIcon)
        (view.context as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The spinner stays visible and the content invisible until loadInstructionsHtml receives
        // non-null HTML.
        loadingView = view.findViewById(R.id.fragment_patient_appointment_loading_progress_bar)
        loadingView.visibility = View.VISIBLE
        mainLayout = view.findViewById(R.id.fragment_patient_appointment_instructions_layout)
        mainLayout.visibility = View.INVISIBLE
        webView = view.findViewById(R.id.fragment_patient_appointment_instructions_web_view)
        webView.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.colorBackground))
        webView.settings.defaultFontSize = 18
        webView.settings.safeBrowsingEnabled = true
        // Safe browsing is started only where the feature exists; its success flag goes to a
        // callback that does nothing.
        if (WebViewFeature.isFeatureSupported(WebViewFeature.START_SAFE_BROWSING)) {
            WebViewCompat.startSafeBrowsing(requireActivity()) { success -> onSafeBrowsingStarted(success) }
        }
        dividerView = view.findViewById(R.id.fragment_patient_appointment_instructions_divider_view)
        pagLayout = view.findViewById(R.id.fragment_patient_appointment_instructions_pag_layout)
        // The panel and divider start out transparent until the loaded page triggers
        // schedulePagLayoutShow.
        hideDividerAndPagLayout()
        pagLayout.setOnClickListener { v -> handlePagClick(this, v) }

        // A saved appointment replaces the one from the arguments; a missing entry keeps the value
        // set in onCreate.
        if (savedInstanceState != null) {
            val parcelableAppointment = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                savedInstanceState.getParcelable("APPOINTMENT", Appointment::class.java)
            } else {
                savedInstanceState.getParcelable<Parcelable>("APPOINTMENT") as? Appointment
            }
            if (parcelableAppointment != null) {
                this.appointment = parcelableAppointment
            }
        }
        // Without an attached activity, no view model is created and no observers are connected.
        activity?.let { act ->
            val factory = AppointmentInstructionsViewModelFactory(act.application, currentIdentity, currentPatient, appointment)
            viewModel = ViewModelProvider(this, factory).get(AppointmentInstructionsViewModel::class.java)
            connectAndObserveViewModel()
        }
    }
}
