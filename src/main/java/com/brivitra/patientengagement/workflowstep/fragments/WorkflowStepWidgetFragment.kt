/*
 * Shows one workflow step widget as a card with a title, an icon, optional details text and an
 * unread "new data" badge, and opens that widget's workflow when tapped if the encounter passes
 * the widget type's security check. newInstance packs the widget and encounter context into the
 * arguments, onCreate reads them back, and onViewCreated looks up the views and then binds them.
 * bindCard sets the title, icon, click handling and theme colors once per view. bindWidgetDetails
 * sets the details and badge, and setWidgetData calls it again for later updates. The view fields
 * are lateinit and are assigned only in onViewCreated, so setWidgetData and the text getters throw
 * if called before the view exists.
 */
package com.brivitra.patientengagement.workflowstep.fragments

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.appdynamics.eumagent.runtime.InstrumentationCallbacks
import com.brivitra.patientengagement.core.compat.getParcelableCompat
import com.brivitra.patientengagement.core.component.IComponentHost
import com.brivitra.patientengagement.core.component.NavigationType
import com.brivitra.patientengagement.core.session.EncounterContext
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.session.theme.styles.FontRamp
import com.brivitra.patientengagement.core.ui.MyChartCardView
import com.brivitra.patientengagement.core.ui.MyChartTextView
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil
import com.brivitra.patientengagement.workflowstep.R
import com.brivitra.patientengagement.workflowstep.models.WorkflowStepWidget

class WorkflowStepWidgetFragment: Fragment() {

    private lateinit var mainCard : MyChartCardView
    private lateinit var widgetIcon: ImageView
    private lateinit var unreadIndicatorView: View
    private lateinit var widgetTitleText: MyChartTextView
    private lateinit var newDataTextContainer: FrameLayout
    private lateinit var newDataText: MyChartTextView
    private lateinit var widgetDetailsText: MyChartTextView
    private lateinit var titleTextContainer: ConstraintLayout
    private lateinit var widgetDetailsContainer: ConstraintLayout
    private lateinit var deepLinkIcon: ImageView
    /**
     * Comes from the arguments in onCreate or from setWidgetData; its widgetType may be null,
     * which hides the card.
     */
    private lateinit var widgetData: WorkflowStepWidget
    /**
     * May be null, but bindCard and openDetails dereference it with !! whenever the widget type is
     * non-null.
     */
    private var encounterContext: EncounterContext? = null
    // Font scale at or above which the new-data capsule uses the small-corner background
    private var largeFontScale = 1.5f

    companion object Factory {

        /**
         * The bundle keys here must match the ones read in onCreate; a null encounterContext is
         * stored as null.
         */
        fun newInstance(widgetData: WorkflowStepWidget, encounterContext: EncounterContext?): WorkflowStepWidgetFragment {
            val fragment = WorkflowStepWidgetFragment()
            val args = Bundle()
            args.putParcelable("widgetData", widgetData)
            args.putParcelable("encounterContext", encounterContext)
            fragment.arguments = args;

            return fragment
        }
    }

    /**
     * A null type hides the whole card. Otherwise the card becomes a clickable, focusable button
     * with an arrow only when hasSecurity passes. When it fails, the arrow is made INVISIBLE
     * rather than GONE, so its space stays in the layout.
     */
    private fun bindCard(widgetType: WorkflowStepWidget.WidgetType?) {
        if (widgetType != null) {
            widgetTitleText.text = requireContext().getString(widgetType.getWidgetTitle())
            widgetIcon.setImageResource(widgetType.getWidgetIcon())
            if (widgetType.hasSecurity(encounterContext!!)) {
                mainCard.setOnClickListener { openDetails() }
                mainCard.isClickable = true
                mainCard.isFocusable = true
                AccessibilityUtil.setAccessibilityRole(mainCard, AccessibilityUtil.Role.BUTTON)
                deepLinkIcon.setImageResource(R.drawable.arrowrightsmall)
            } else {
                deepLinkIcon.visibility = View.INVISIBLE
            }
            // For example, a font scale of 1.5 or 2.0 swaps in the small-corner capsule, while 1.3
            // keeps the layout's default background.
            if (resources.configuration.fontScale >= largeFontScale) {
                newDataTextContainer.background = AppCompatResources.getDrawable(requireContext(), R.drawable.new_data_text_capsule_small_corners)
            }
            // Runs after the capsule swap so the badge colors land on whichever background is now
            // set.
            applyThemeColors()
        } else {
            mainCard.visibility = View.GONE
        }
    }

    /**
     * Both getters read back whatever text bindWidgetDetails last put into the views.
     */
    val detailsText: String
        get() = widgetDetailsText.text.toString()

    val newDataText_: String
        get() = newDataText.text.toString()

    fun setWidgetData(widgetData: WorkflowStepWidget) {
        this.widgetData = widgetData
        bindWidgetDetails(widgetData)
    }

    /**
     * Returns true whenever the security check passes, even if nothing is launched because the
     * launch fragment is null or the context is not an IComponentHost. Returns false only when the
     * check fails. Throws if widgetType is null.
     */
    fun openDetails(): Boolean {
        val type = widgetData.widgetType
        if (type!!.hasSecurity(encounterContext!!)) {
            val context = requireContext()
            val title = requireContext().getString(type.getWidgetTitle())
            val workflowFragment = type.getLaunchFragment(encounterContext!!, context, title)
            if (workflowFragment != null && getContext() is IComponentHost) {
                (getContext() as IComponentHost?)!!.launchComponentFragment(workflowFragment, NavigationType.NEW_WORKFLOW)
            }
            return true
        } else {
            return false
        }
    }

    /**
     * Does nothing unless the encounter's organization has a theme. Each background is tinted only
     * if it is a GradientDrawable, and mutate() keeps the tint from reaching other views that
     * share the same drawable state.
     */
    private fun applyThemeColors() {
        val theme = encounterContext?.organization?.theme
        if (theme != null) {
            newDataText.setTextColor(resources.getColor(R.color.status_badge_unread_text, activity?.theme))
            val unreadIndicatorBackground = newDataTextContainer.background
            if (unreadIndicatorBackground is GradientDrawable) {
                unreadIndicatorBackground.mutate()
                // The stroke width is 1 pixel. The fill uses the branded informational color,
                // while the stroke and the left bar use the unread badge color.
                unreadIndicatorBackground.setStroke(1, resources.getColor(R.color.status_badge_unread_back, activity?.theme))
                unreadIndicatorBackground.setColor(theme.getBrandedColor(context, IPETheme.BrandedColor.INFORMATIONAL_BACKGROUND_COLOR))
            }
            val unreadIndicatorLeftBarBackground = unreadIndicatorView.background
            if (unreadIndicatorLeftBarBackground is GradientDrawable) {
                unreadIndicatorLeftBarBackground.mutate()
                unreadIndicatorLeftBarBackground.setColor(resources.getColor(R.color.status_badge_unread_back, activity?.theme))
            }
        }
    }

    /**
     * With no details text, the details row is hidden and the title's bottom margin is set equal
     * to its top margin. For example, a top margin of 12 gives a bottom margin of 12, so the title
     * sits evenly in the card. With details, the bottom margin is 0 so the details row follows the
     * title directly.
     */
    private fun bindWidgetDetails(widget: WorkflowStepWidget) {
        if (widget.detailsText.isNullOrEmpty()) {
            widgetDetailsText.text = ""
            widgetDetailsContainer.visibility = View.GONE
            var layoutParams = titleTextContainer.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.bottomMargin = layoutParams.topMargin
            titleTextContainer.layoutParams = layoutParams
        } else {
            widgetDetailsText.text = widget.detailsText
            widgetDetailsContainer.visibility = View.VISIBLE
            var layoutParams = titleTextContainer.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.bottomMargin = 0
            titleTextContainer.layoutParams = layoutParams
        }
        // Without new-data text, the title is Body in black and both the badge and the left unread
        // bar are hidden. With text, the title becomes H4 in the unread text color and both are
        // shown.
        if (widget.newDataText.isNullOrEmpty()) {
            newDataText.text = ""
            widgetTitleText.setFontRamp(FontRamp.Body)
            widgetTitleText.setTextColor(Color.BLACK)
            newDataTextContainer.visibility = View.GONE
            unreadIndicatorView.visibility = View.GONE
        } else {
            newDataText.text = widget.newDataText
            widgetTitleText.setFontRamp(FontRamp.H4)
            widgetTitleText.setTextColor(resources.getColor(R.color.status_badge_unread_text, activity?.theme))
            newDataTextContainer.visibility = View.VISIBLE
            unreadIndicatorView.visibility = View.VISIBLE
        }
        // Does nothing when the fragment has no view yet.
        view?.invalidate()
    }

    // Fragment lifecycle

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        if (args != null) {
            // The !! makes a missing or unreadable widget an immediate failure, while a missing
            // encounter context stays null.
            widgetData = args.getParcelableCompat("widgetData", WorkflowStepWidget::class.java)!!
            encounterContext = args.getParcelableCompat("encounterContext", EncounterContext::class.java)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_workflow_step_widget, container, false)
    }

    override fun onPause() {
        // Each lifecycle override reports to the instrumentation callbacks before calling super.
        InstrumentationCallbacks.onPauseCalled(this)
        super.onPause()
    }

    override fun onResume() {
        InstrumentationCallbacks.onResumeCalled(this)
        super.onResume()
    }

    override fun onStart() {
        InstrumentationCallbacks.onStartCalled(this)
        super.onStart()
    }

    override fun onStop() {
        InstrumentationCallbacks.onStopCalled(this)
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mainCard = view.findViewById(R.id.widget_card_view)
        widgetIcon = view.findViewById(R.id.widget_icon)
        unreadIndicatorView = view.findViewById(R.id.unread_indicator_view)
        widgetTitleText = view.findViewById(R.id.title_text)
        titleTextContainer = view.findViewById(R.id.title_text_container)
        newDataTextContainer = view.findViewById(R.id.new_data_text_container)
        newDataText = view.findViewById(R.id.new_data_text)
        widgetDetailsText = view.findViewById(R.id.details_text)
        widgetDetailsContainer = view.findViewById(R.id.details_text_container)
        deepLinkIcon = view.findViewById(R.id.deep_link_icon)
        // The views must all be looked up before either bind call, since both write to the
        // lateinit view fields. bindCard runs first so the card's click state and colors are set
        // before the details and badge visibility.
        bindCard(widgetData.widgetType)
        bindWidgetDetails(widgetData)
    }
}
