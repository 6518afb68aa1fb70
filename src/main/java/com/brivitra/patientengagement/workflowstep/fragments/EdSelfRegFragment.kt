/*
 * Shows one self-registration item as a card: its title, either an in-progress capsule or an
 * unread dot, and a button that opens the registration URL through the deep link component. Data
 * arrives in the argument bundle built by newInstance and is read back in onCreate. Views are
 * looked up in onViewCreated, so setSelfRegData, getTitleText and isProgressVisible work only
 * after that point. Styling runs in a fixed order: the time-of-day theme first, then the status
 * colours on top, then bindRegistration sets text and visibility.
 */
package com.brivitra.patientengagement.workflowstep.fragments

import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.brivitra.patientengagement.core.compat.getParcelableCompat
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI
import com.brivitra.patientengagement.core.session.EncounterContext
import com.brivitra.patientengagement.core.session.theme.styles.FontRamp
import com.brivitra.patientengagement.core.ui.MyChartTextView
import com.brivitra.patientengagement.workflowstep.R
import com.brivitra.patientengagement.workflowstep.models.SelfRegistration
import com.brivitra.patientengagement.workflowstep.utilities.HeaderBackgroundColorProvider

/**
 * Fragment that displays Self Registration information
 */
class EdSelfRegFragment : Fragment() {

    /**
     * Each view field is assigned in onViewCreated, and reading one before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var _selfRegLayout: LinearLayout
    private lateinit var _unreadIndicatorView: View
    private lateinit var _selfRegTitleText: MyChartTextView
    private lateinit var _selfRegInProgressContainer: FrameLayout
    private lateinit var _selfRegInProgressText: MyChartTextView
    private lateinit var _launchSelfRegButton: Button
    /**
     * Set in onCreate from the arguments, or later by setSelfRegData.
     */
    private lateinit var _selfRegData: SelfRegistration
    /**
     * Stays null when it was not passed in. Only its encounter identifier is read.
     */
    private var encounterContext: EncounterContext? = null

    /**
     * Applies the status badge colors to the progress text, its container and the unread indicator.
     */
    private fun applyStatusColors() {
        // Text color
        _selfRegInProgressText.setTextColor(resources.getColor(R.color.status_badge_pending_fore, activity?.theme))

        // Container: tinted background with border
        (_selfRegInProgressContainer.background as? GradientDrawable)?.let { drawable ->
            drawable.mutate()
            // The mutate() call above gives this drawable its own state, so these changes do not
            // reach other views that share the same background resource. The stroke width is 1
            // pixel.
            drawable.setStroke(1, resources.getColor(R.color.status_badge_pending_border, activity?.theme))
            drawable.setColor(resources.getColor(R.color.status_badge_pending_back, activity?.theme))
        }

        // Unread indicator background
        (_unreadIndicatorView.background as? GradientDrawable)?.let { drawable ->
            drawable.mutate()
            // Only the fill colour changes here, and the indicator keeps its shape from the
            // layout.
            drawable.setColor(resources.getColor(R.color.status_badge_unread_back, activity?.theme))
        }
    }

    /**
     * Opens the registration's deep link through the DeepLinkManager component API.
     */
    private fun openDeepLink(selfRegData: SelfRegistration) {
        // If no DeepLinkManager is registered, the lookup returns null and the click does nothing:
        // there is no refresh and no launch.
        val deepLinkManager = ComponentAPIProvider.getComponentAPIProvider()
            .get(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI::class.java)

        if (deepLinkManager != null) {
            val additionalContextParams = HashMap<String, String>()

            encounterContext?.encounter?.identifier?.let { csn ->
                additionalContextParams.put("csn", csn)
            }
            (parentFragment as? WorkflowStepFragment)?.requestRefresh()

            // The parent refresh above is requested before the launch, and only when the parent is
            // a WorkflowStepFragment. requireContext throws if the fragment is detached.
            deepLinkManager.execute(requireContext(), selfRegData.url)
        }

    }

    /**
     * Rebinds at once, so this must be called after onViewCreated or the lateinit views throw.
     */
    fun setSelfRegData(selfRegistrationData: SelfRegistration) {
        _selfRegData = selfRegistrationData
        bindRegistration(selfRegistrationData)

    }

    /**
     * Returns the URL, not the registration object. It throws if no data was ever set.
     */
    fun getSelfRegData(): String? {
        return this._selfRegData.url
    }

    /**
     * Reads the displayed text, which is the title from the most recent bind.
     */
    fun getTitleText(): String {
        return _selfRegTitleText.text.toString()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // The !! throws if the bundle lacks "selfRegData". If arguments is null, both fields
            // stay unset and onViewCreated then fails.
            _selfRegData = it.getParcelableCompat("selfRegData", SelfRegistration::class.java)!!
            encounterContext = it.getParcelableCompat("encounterContext", EncounterContext::class.java)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_ed_self_reg, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Every view must be bound before the theming and binding calls below, because both of
        // them touch these fields.
        _unreadIndicatorView = view.findViewById(R.id.unread_indicator_view)
        _selfRegLayout = view.findViewById(R.id.ed_self_reg_layout)
        _selfRegTitleText = view.findViewById(R.id.ed_self_reg_title_text)
        _selfRegInProgressContainer = view.findViewById(R.id.ed_self_reg_progress_capsule)
        _selfRegInProgressText = view.findViewById(R.id.ed_self_reg_progress_text)
        _launchSelfRegButton = view.findViewById(R.id.ed_self_reg_button)
        // Theming runs before binding, so the title colour and visibility set by bindRegistration
        // take precedence.
        applyTimeOfDayTheme()

        bindRegistration(_selfRegData)

    }

    private fun applyTimeOfDayTheme() {
        // 1. Tint the progress capsule
        (_selfRegInProgressContainer.background as? GradientDrawable)?.let { drawable ->
            drawable.mutate()

            // Define brownish color scheme for capsule
            val textColor = android.graphics.Color.parseColor("#935D15") // dark brown text
            val backgroundColor = android.graphics.Color.parseColor("#FFE8C9") // light background
            val strokeColor = android.graphics.Color.parseColor("#FFA020") // orange outline

            // Set text color
            _selfRegInProgressText.setTextColor(textColor)

            // Set background and stroke
            drawable.setStroke(1, strokeColor)
            // applyStatusColors at the end repaints the same text colour, stroke and fill. Only
            // the corner radius from this block remains.
            drawable.setColor(backgroundColor)
            // Example: density 2, scaledDensity 2 and a textSize of 28 px give 6*2 + 28*2 = 68 px.
            val radius = 6 * resources.displayMetrics.density + _selfRegInProgressText.textSize * resources.displayMetrics.scaledDensity
            drawable.cornerRadius = radius
        }

        // 2. Root card background tint
        when (HeaderBackgroundColorProvider.getTimeOfDay()) {
            HeaderBackgroundColorProvider.TimeOfDay.Morning -> {
                _selfRegLayout.setBackgroundColor(resources.getColor(R.color.to_do_background_morning, activity?.theme))
            }
            HeaderBackgroundColorProvider.TimeOfDay.Afternoon -> {
                _selfRegLayout.setBackgroundColor(resources.getColor(R.color.to_do_background_afternoon, activity?.theme))
            }
            HeaderBackgroundColorProvider.TimeOfDay.Evening -> {
                _selfRegLayout.setBackgroundColor(resources.getColor(R.color.to_do_background_evening, activity?.theme))
            }
        }

        // 3. Apply status colors to text, container, and badge
        applyStatusColors()
    }

    /** Returns true if the progress container is visible in the view layout */
    fun isProgressVisible(): Boolean {
        // This is true only after a bind where inProgress was true.
        return _selfRegInProgressContainer.visibility == View.VISIBLE
    }

    private fun onLaunchClick(selfRegData: SelfRegistration) {
        openDeepLink(selfRegData)
    }

    /**
     * An in-progress item gets a Body font, a black title, the capsule shown and the dot hidden.
     * Any other item gets an H4 font, the unread colour, the capsule hidden and the dot shown.
     */
    private fun bindRegistration(selfRegData: SelfRegistration) {
        _selfRegTitleText.text = selfRegData.title

        // The `== true` test treats a null inProgress as not in progress.
        if (selfRegData.inProgress == true) {
            _selfRegTitleText.setFontRamp(FontRamp.Body)
            _selfRegTitleText.setTextColor(android.graphics.Color.BLACK)
            _selfRegInProgressContainer.visibility = View.VISIBLE
            _unreadIndicatorView.visibility = View.GONE
        } else {
            _selfRegTitleText.setFontRamp(FontRamp.H4)
            _selfRegTitleText.setTextColor(resources.getColor(R.color.status_badge_unread_text, activity?.theme))
            _selfRegInProgressContainer.visibility = View.GONE
            _unreadIndicatorView.visibility = View.VISIBLE
        }

        // This replaces any earlier listener, so after setSelfRegData the button launches the
        // newest registration.
        _launchSelfRegButton.setOnClickListener {
            onLaunchClick(selfRegData)
        }

        // view is null before onCreateView, and then this line does nothing.
        view?.invalidate()
    }

    companion object Factory2 {
        /**
         * Stores both values under the keys that onCreate reads back. A null encounterContext is
         * stored as null.
         */
        fun newInstance(selfRegistrationData: SelfRegistration, encounterContext: EncounterContext?): EdSelfRegFragment {
            val fragment = EdSelfRegFragment()
            val args = Bundle().apply {
                putParcelable("selfRegData", selfRegistrationData)
                putParcelable("encounterContext", encounterContext)
            }
            // Arguments survive fragment recreation, so onCreate can restore the data after a
            // configuration change.
            fragment.arguments = args
            return fragment
        }
    }
}
