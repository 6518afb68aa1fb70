/*
 * Shows the current workflow step of an encounter as a title card, a wait-time panel, a
 * self-registration panel and a stack of widget child fragments, all filled from one web-service
 * response. The first request is sent from onViewCreated, and later ones from performAutoRefresh,
 * which runs on a matching badge broadcast or on the next resume after requestRefresh. Results
 * that arrive before the fragment is RESUMED are parked in the pending fields, and onResume
 * applies them. Each bind helper queues spoken accessibility text for what changed, but only a
 * refresh bound while resumed speaks it. The expanded state of the details text is measured with
 * StaticLayout and stored in SharedPreferences.
 */
package com.brivitra.patientengagement.workflowstep.fragments

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.StaticLayout
import android.text.TextPaint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentContainerView
import androidx.lifecycle.Lifecycle
import com.brivitra.patientengagement.core.compat.getParcelableCompat
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI
import com.brivitra.patientengagement.core.locales.TextAlignment
import com.brivitra.patientengagement.core.session.EncounterContext
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.ui.MyChartTextView
import com.brivitra.patientengagement.core.utilities.LocaleUtil
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException
import com.brivitra.patientengagement.workflowstep.GetCurrentWorkflowStepWebServiceProvider
import com.brivitra.patientengagement.workflowstep.R
import com.brivitra.patientengagement.workflowstep.models.CurrentStep
import com.brivitra.patientengagement.workflowstep.models.CurrentWorkflowStepDetails
import com.brivitra.patientengagement.workflowstep.models.GetCurrentWorkflowStepResponse
import com.brivitra.patientengagement.workflowstep.models.SelfRegistration
import com.brivitra.patientengagement.workflowstep.models.WaitTimeData
import com.brivitra.patientengagement.workflowstep.models.WorkflowStepWidget
import com.brivitra.patientengagement.workflowstep.utilities.HeaderBackgroundColorProvider

/**
 * Implementing the auto-refresh widget interface lets a host trigger performAutoRefresh directly,
 * in addition to the badge broadcast below.
 */
class WorkflowStepFragment : Fragment(), IMyChartNowComponentAPI.AutoRefreshWidgette {
    companion object Factory {
        /**
         * Stores the context under the "encounterContext" key that onCreate reads back. A null
         * context is allowed, and the requests then send empty identifier strings.
         */
        fun newInstance(encounterContext: EncounterContext?): WorkflowStepFragment {
            return WorkflowStepFragment().apply {
                val args = Bundle()
                args.putParcelable("encounterContext", encounterContext)
                arguments = args
            }
        }

        /**
         * Result of measureTruncation: NO_TRUNCATE shows every line, TRUNCATE caps the collapsed
         * text at 4 lines, and TRUNCATE_AND_TRIM caps it at 3 when the fourth laid-out line is
         * blank.
         */
        enum class TruncationMode { NO_TRUNCATE, TRUNCATE, TRUNCATE_AND_TRIM }
    }

    private var encounterContext: EncounterContext? = null
    private lateinit var errorView: FrameLayout
    private lateinit var errorText: MyChartTextView
    private lateinit var contentStackView: LinearLayout
    private lateinit var widgetStack: LinearLayout


    private lateinit var currentStepGroup: FrameLayout
    private lateinit var currentStepLayout: LinearLayout
    private lateinit var titleRow: CardView
    private lateinit var headerGradient: FrameLayout
    private lateinit var currentStepIconContainer: CardView
    private lateinit var currentStepIcon: ImageView
    private lateinit var currentStepTitleText: MyChartTextView
    private lateinit var currentStepDetailsText: MyChartTextView
    private lateinit var currentStepDetailsIcon: ImageView
    private lateinit var detailsContainer: ConstraintLayout
    private lateinit var readMoreButton: MyChartTextView
    private lateinit var selfRegContainer: FragmentContainerView
    /**
     * Both stay null until a response carrying data creates them. After that, later binds update
     * the same instance instead of replacing it.
     */
    private var waitTimesFragment: WaitTimeFragment? = null
    private var selfRegFragment: EdSelfRegFragment? = null
    /**
     * Widget fragments created by bindWidgets, each inserted at the index equal to how many
     * widgets were already placed in that pass.
     */
    private val widgetFragments = ArrayList<WorkflowStepWidgetFragment>()
    /**
     * Holds only the previous response's type-to-fragment mapping, because bindWidgets swaps in a
     * freshly built map each time. Diffing is therefore always against the last bind.
     */
    private var widgetFragmentsByType: HashMap<WorkflowStepWidget.WidgetType, WorkflowStepWidgetFragment?> =
        HashMap()
    private lateinit var loadingIndicator: View

    /**
     * Restored from preferences in setupHeader before the first bind, then flipped by the
     * read-more button. Because the value is persisted under one key, it carries over to every
     * later instance.
     */
    private var detailsExpanded: Boolean = false

    /**
     * Set when a result arrives before RESUMED, and applied and cleared by onResume. A later
     * parked result overwrites an earlier one, so only the newest details are bound.
     */
    private var pendingDetails: CurrentWorkflowStepDetails? = null
    private var pendingLoadError: Boolean = false
    private var pendingRefresh: Boolean = false

    /**
     * Flush joins the queued entries with no separator, so every entry supplies its own trailing
     * space or ". ".
     */
    private val pendingAnnouncements = ArrayList<String>()

    /**
     * Acts only when both badge extras are present and the activity extra equals "WB_RESULTS"
     * ignoring case. The request starts at once whatever the lifecycle state, because binding the
     * result is what waits for RESUMED.
     */
    private val badgeReceiver = object: BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            with(intent)
            {
                if (!hasExtra("IMyChartNowComponentAPI#EXTRA_BADGE_INVALIDATED_ACTIVITY") || !hasExtra(
                        "IMyChartNowComponentAPI#EXTRA_BADGE_INVALIDATED_ENCOUNTER_CONTEXT"
                    ))
                    return
                if (getStringExtra("IMyChartNowComponentAPI#EXTRA_BADGE_INVALIDATED_ACTIVITY")?.equals(
                        "WB_RESULTS", ignoreCase = true) == true) {
                    performAutoRefresh()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments, encounterContext stays null and every later identifier lookup falls
        // back to an empty string.
        arguments?.let {
            encounterContext = it.getParcelableCompat(
                "encounterContext",
                EncounterContext::class.java
            )
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Registered here and unregistered in onDestroyView, so the badge receiver is only live
        // while the view exists.
        BroadcastManager.registerLocalReceiver(
            requireContext(),
            badgeReceiver,
            "com.brivitra.patientengagement.mychartnow.broadcast.IMyChartNowComponentAPI#ACTION_BADGE_INVALIDATED"
        )
        return inflater.inflate(R.layout.fragment_workflow_step, container, false)
    }

    override fun onDestroyView() {
        BroadcastManager.unregisterReceiver(requireContext(), badgeReceiver)
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        errorView = view.findViewById(R.id.error_view)
        errorText = view.findViewById(R.id.error_text)
        contentStackView = view.findViewById(R.id.content_stack_view)
        widgetStack = view.findViewById(R.id.widget_stack)
        currentStepGroup = view.findViewById(R.id.current_step_group)
        currentStepLayout = view.findViewById(R.id.current_step_layout)
        titleRow = view.findViewById(R.id.title_row)
        headerGradient = view.findViewById(R.id.header_gradient)
        currentStepIconContainer = view.findViewById(R.id.current_step_icon_container)
        currentStepIcon = view.findViewById(R.id.current_step_icon)
        currentStepTitleText = view.findViewById(R.id.current_step_title_text)
        currentStepDetailsText = view.findViewById(R.id.current_step_details_text)
        currentStepDetailsIcon = view.findViewById(R.id.current_step_details_icon)
        detailsContainer = view.findViewById(R.id.details_container)
        readMoreButton = view.findViewById(R.id.read_more_button)
        selfRegContainer = view.findViewById(R.id.ed_self_reg_fragment)
        loadingIndicator = view.findViewById(R.id.workflow_step_loading)
        // The branded background is applied only when the organization, theme and colour all
        // resolve. Otherwise the layout's own background stays.
        encounterContext?.organization?.theme?.getBrandedColor(
            context,
            IPETheme.BrandedColor.BACKGROUND_COLOR
        )?.let {
            contentStackView.setBackgroundColor(it)
        }
        // setupHeader runs before the request so that detailsExpanded is already restored when the
        // first bindCurrentStep calls updateReadMore.
        showLoading()
        setupHeader()


        // A missing context or encounter yields "" for both identifiers, which are passed to the
        // service unchanged.
        val encounterUid = encounterContext?.encounter?.identifier ?: ""
        val patientIdentifier = encounterContext?.encounter?.universalIdentifier ?: ""
        // The initial load reports to onStepLoaded and onLoadFailed, which can show the error
        // view, unlike the refresh path.
        GetCurrentWorkflowStepWebServiceProvider.getInstance().createGetCurrentWorkflowStepService(
            this.encounterContext,
            encounterUid,
            patientIdentifier
        ).setCompleteListener { response ->
            onStepLoaded(response)
        }.setErrorListener { error ->
            onLoadFailed(error)
        }.run()
    }

    override fun onResume() {
        super.onResume()

        // A parked error wins over parked details. When both are set, only the error is shown, and
        // the details are dropped by the clears below.
        if (pendingLoadError) {
            showError()
        } else {
            pendingDetails?.let { bindDetails(it) }
        }

        // A refresh requested while paused runs only after the parked result has been bound.
        if (pendingRefresh) {
            performAutoRefresh()
        }

        // Clearing after use keeps a later resume from rebinding the same details or showing the
        // error again.
        pendingLoadError = false
        pendingDetails = null
        pendingRefresh = false

    }

    /**
     * Sends the same request as the initial load, but success goes to onStepRefreshed and any
     * failure is discarded, so the content already on screen stays as it was.
     */
    override fun performAutoRefresh() {
        val encounterUid = encounterContext?.encounter?.identifier ?: ""
        val patientIdentifier = encounterContext?.encounter?.universalIdentifier ?: ""
        GetCurrentWorkflowStepWebServiceProvider.getInstance().createGetCurrentWorkflowStepService(
            this.encounterContext,
            encounterUid,
            patientIdentifier
        ).setCompleteListener { response ->
            onStepRefreshed(response)
        }.setErrorListener { error ->
            ignoreError(error)
        }.run()
    }

    /**
     * Only marks the refresh; the request is sent on the next onResume.
     */
    fun requestRefresh() {
        pendingRefresh = true
    }

    /**
     * A new configuration can change the text width, so the line count is measured again once the
     * next layout pass has run.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        refreshReadMore()
    }

    /**
     * Measures after layout so that the view's final width is used. The listener removes itself,
     * so only the first layout pass after each call triggers updateReadMore.
     */
    private fun refreshReadMore() {
        currentStepDetailsText.viewTreeObserver.addOnGlobalLayoutListener(object:
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                updateReadMore()
                currentStepDetailsText.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })
    }

    private fun ignoreError(error: WebServiceFailedException) {
        // Intentionally blank.
    }

    /**
     * Click handler wired in setupHeader.
     */
    private fun onReadMoreClicked(view: View) {
        toggleExpanded()
    }

    /**
     * Flips the state, persists it, and then reapplies maxLines and the chevron.
     */
    private fun toggleExpanded() {
        detailsExpanded = !detailsExpanded
        saveExpandedState(detailsExpanded)
        updateReadMore()
    }

    /**
     * A null response becomes an error. A response whose details are null binds nothing, but it
     * still hides the loading indicator and reveals the step layout.
     */
    private fun onStepLoaded(response: GetCurrentWorkflowStepResponse?) {
        if (response == null) {
            if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                showError()
            } else {
                pendingLoadError = true
            }
        }
        else {
            response.currentWorkflowStepDetails?.let { details ->
                if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                    bindDetails(details)
                } else {
                    pendingDetails = details
                }
            }
        }

        hideLoading()
        // Runs on every path through this method, including the error path.
        currentStepLayout.visibility = View.VISIBLE
    }

    /**
     * Clearing first drops entries queued by binds outside this path, such as the initial load or
     * an onResume bind, which are never flushed. Only changes found in this bind are spoken. A
     * parked result is bound later in onResume without any announcement.
     */
    private fun onStepRefreshed(response: GetCurrentWorkflowStepResponse) {
        response.currentWorkflowStepDetails?.let { details ->
            if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                pendingAnnouncements.clear()
                bindDetails(details)
                flushAnnouncements()
            } else {
                pendingDetails = details
            }
        }
    }

    /**
     * Unlike onStepLoaded, this does not reveal currentStepLayout.
     */
    private fun onLoadFailed(error: WebServiceFailedException) {
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            showError()
        } else {
            pendingLoadError = true
        }

        hideLoading()
    }

    private fun bindDetails(details: CurrentWorkflowStepDetails) {
        // This uses the same test as bindWaitTimes, so the details icon appears exactly when the
        // wait-time panel is shown.
        val hasWaitTimeData = !details.waitTimeData?.waitTimeLabelText.isNullOrEmpty()

        bindCurrentStep(details.currentStep, hasWaitTimeData)
        bindWaitTimes(details.waitTimeData)
        bindSelfRegistration(details.selfRegistration)
        bindWidgets(details.workflowStepWidgets)
    }

    // Handles the main title card at the top visible UI element
    private fun bindCurrentStep(step: CurrentStep?, showDetailsIcon: Boolean) {
        // A null or empty title hides the whole group and skips the icon and read-more updates.
        if (step?.titleText.isNullOrEmpty()) {
            currentStepGroup.visibility = View.GONE
            return
        }

        // Compares against the text currently on screen, so a refresh with an unchanged title
        // queues nothing.
        if (step?.titleText != currentStepTitleText.text) {
            // The trailing space separates this entry from the next one when the queue is joined.
            queueAnnouncement(getString(R.string.wp_workflow_step_care_progressed, step?.titleText) + " ")
        }
        currentStepGroup.visibility = View.VISIBLE
        currentStepTitleText.text = step?.titleText
        currentStepTitleText.setTextColor(requireContext().getColor(R.color.wp_White))
        currentStepTitleText.setTypeface(Typeface.DEFAULT_BOLD)
        currentStepDetailsText.text = step?.detailsText

        if (showDetailsIcon) {
            currentStepDetailsIcon.visibility = View.VISIBLE
            currentStepDetailsIcon.setImageResource(R.drawable.clipboard_with_heart)
            // The tint comes from the same header colour provider as the title row in setupHeader,
            // so the icon matches the card.
            val morningColor = HeaderBackgroundColorProvider.getHeaderBackgroundColor()
            currentStepDetailsIcon.setColorFilter(resources.getColor(morningColor, activity?.theme))
        } else {
            currentStepDetailsIcon.visibility = View.GONE
        }

        // step cannot be null here because a null title returned above. A null stepCategory,
        // however, throws at the !! on the next line.
        val stepCategory = step!!.stepCategory
        currentStepIcon.setImageResource(stepCategory!!.workflowStepIcon)
        currentStepIconContainer.setCardBackgroundColor(
            resources.getColor(stepCategory.iconBackgroundColor, activity?.theme)
        )
        updateReadMore()
    }

    /**
     * Lays the text out at the view's current width with a paint that copies only the text size
     * and anti-aliasing. Typeface and line spacing are not applied. For example, 10 lines whose
     * fourth line (index 3) is blank give TRUNCATE_AND_TRIM, 10 lines with text there give
     * TRUNCATE, and 6 lines give NO_TRUNCATE even though a collapsed view would show only 4.
     */
    private fun measureTruncation(view: TextView): TruncationMode {
        val paint = TextPaint().apply {
            isAntiAlias = true
            textSize = view.textSize
        }

        val layout = StaticLayout.Builder
            .obtain(view.text, 0, view.text.length, paint, view.width)
            .build()

        val lineCount = layout.lineCount
        if (lineCount > 8) {
            val start = layout.getLineStart(3)
            val end = layout.getLineEnd(3)
            val text = layout.text
                .subSequence(start, end)
                .toString()

            if (text.isBlank()) {
                return TruncationMode.TRUNCATE_AND_TRIM
            }

            return TruncationMode.TRUNCATE
        }

        return TruncationMode.NO_TRUNCATE
    }

    /**
     * Written asynchronously through apply. When the fragment has no context, the save is skipped
     * without any error.
     */
    private fun saveExpandedState(expanded: Boolean) {
        context?.getSharedPreferences("workflow_step_prefs", Context.MODE_PRIVATE)?.apply {
            edit()
                .putBoolean("workflow_step_expanded", expanded)
                .apply()
        }
    }

    /**
     * Returns false when nothing is saved or when there is no context.
     */
    private fun loadExpandedState(): Boolean {
        return context?.getSharedPreferences("workflow_step_prefs", Context.MODE_PRIVATE)
            ?.getBoolean("workflow_step_expanded", false)?: false
    }

    /**
     * Hides only the current-step group. The wait-time, self-registration and widget areas keep
     * whatever they last showed.
     */
    private fun showError() {
        errorView.visibility = View.VISIBLE
        errorText.text = context?.resources?.getString(R.string.wp_generic_servererror)
        currentStepGroup.visibility = View.GONE
    }

    private fun showLoading() {
        loadingIndicator.visibility = View.VISIBLE
    }

    private fun hideLoading() {
        loadingIndicator.visibility = View.GONE
    }

    /**
     * Chooses maxLines, the chevron and the spoken state from the measurement. A call made before
     * the view has a width measures at that width, which is why refreshReadMore defers the
     * measurement to after layout.
     */
    private fun updateReadMore() {
        val truncation = measureTruncation(currentStepDetailsText)
        when (truncation) {
            TruncationMode.NO_TRUNCATE -> {
                currentStepDetailsText.maxLines = Int.MAX_VALUE
                readMoreButton.visibility = View.GONE
            }

            TruncationMode.TRUNCATE,
            TruncationMode.TRUNCATE_AND_TRIM -> {
                readMoreButton.visibility = View.VISIBLE

                if (detailsExpanded) {
                    currentStepDetailsText.maxLines = Int.MAX_VALUE
                    // Flips the down chevron 180 degrees around its centre into a new ARGB bitmap
                    // so that it points up. A fresh bitmap is built on every call.
                    val bitmap = BitmapFactory.decodeResource(resources, R.drawable.chevrondown)
                    // Draw the chevron upside down to indicate the section can be collapsed
                    val rotatedBitmap = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
                    val canvas = Canvas(rotatedBitmap)
                    canvas.rotate(180f, bitmap.width / 2f, bitmap.height / 2f)
                    canvas.drawBitmap(bitmap, 0f, 0f, null)

                    val drawable: Drawable = BitmapDrawable(resources, rotatedBitmap)

                    // The value is 24dp in pixels, for example 48px at density 2.0.
                    // setCompoundDrawables uses the drawable's own bounds, so setBounds must come
                    // first or nothing shows.
                    val sizePx = (24 * resources.displayMetrics.density).toInt()
                    drawable.setBounds(0, 0, sizePx, sizePx)

                    // The tint follows the button's text colour, so the arrow matches the label.
                    drawable.setTint(readMoreButton.currentTextColor)

                    readMoreButton.setCompoundDrawables(
                        null,
                        null,
                        drawable,
                        null
                    )
                    // The spoken label is the button text followed by the expanded state.
                    readMoreButton.contentDescription = readMoreButton.text.toString() + ", " + context?.resources?.getString(R.string.wp_core_ax_section_expanded)
                } else {
                    
                    // Collapsed text shows 4 lines, or 3 when the fourth line would be blank.
                    if (truncation == TruncationMode.TRUNCATE) {
                        currentStepDetailsText.maxLines = 4
                    } else if (truncation == TruncationMode.TRUNCATE_AND_TRIM) {
                        currentStepDetailsText.maxLines = 3
                    }
                    // When there is no context, the previous drawable and description are left in
                    // place. When getDrawable returns null, the button is left with no end
                    // drawable.
                    context?.let {
                        val drawable = ContextCompat.getDrawable(it, R.drawable.chevrondown)

                        drawable?.let { drawable ->
                            val sizePx = (24 * resources.displayMetrics.density).toInt()
                            drawable.setBounds(0, 0, sizePx, sizePx)

                            drawable.setTint(readMoreButton.currentTextColor)
                        }

                        readMoreButton.setCompoundDrawables(
                            null,
                            null,
                            drawable,
                            null
                        )
                        readMoreButton.contentDescription = readMoreButton.text.toString() + ", " + context?.resources?.getString(R.string.wp_core_ax_section_collapsed)
                    }
                }

            }
        }
        // Forces the group to redraw and re-measure after maxLines and the drawable change.
        currentStepGroup.invalidate()
        currentStepGroup.requestLayout()
    }

    // Styles the header and wires up the "more information" button
    private fun setupHeader() {
        // CardView takes the elevation in pixels, not dp.
        titleRow.setCardElevation(6f)
        readMoreButton.text = getString(R.string.wp_workflow_step_additional_information)

        readMoreButton.setOnClickListener { view ->
            onReadMoreClicked(view)
        }

        // Only switches the gradient to RTL and never switches it back to LTR.
        if (LocaleUtil.currentPELocale().textAlignment == TextAlignment.RIGHTTOLEFT) {
            headerGradient.layoutDirection = View.LAYOUT_DIRECTION_RTL
        }

        // The provider returns a colour resource id, which is matched against the three known ids
        // to choose the gradient. Any other id leaves the gradient background unchanged.
        val morningColor = HeaderBackgroundColorProvider.getHeaderBackgroundColor()
        titleRow.setCardBackgroundColor(resources.getColor(morningColor, activity?.theme))


        if (morningColor == R.color.header_background_morning) {
            headerGradient.setBackgroundResource(R.drawable.header_gradient_morning)
        } else if (morningColor == R.color.header_background_afternoon) {
            headerGradient.setBackgroundResource(R.drawable.header_gradient_day)
        } else if (morningColor == R.color.header_background_evening) {
            headerGradient.setBackgroundResource(R.drawable.header_gradient_evening)
        }

        // Restored here so that the first bind already uses the saved expanded state.
        detailsExpanded = loadExpandedState()
    }

    /**
     * There are four outcomes: hide an existing panel, update it in place when the data changed,
     * create the panel on the first data, or do nothing when there is no panel and no data. Hiding
     * keeps the fragment so it can be shown again later.
     */
    private fun bindWaitTimes(waitTimeData: WaitTimeData?) {
        val fragment = waitTimesFragment
        val shouldShow = !waitTimeData?.waitTimeLabelText.isNullOrEmpty()

        if (fragment != null) {
            if (!shouldShow) {
                fragment.setLayoutVisibility(View.GONE)
                return
            }
            
            fragment.setLayoutVisibility(View.VISIBLE)

            // The !! holds because shouldShow is true only when waitTimeData is non-null.
            if (fragment.isDataChanged(waitTimeData!!)) {
                fragment.setWaitTimeData(waitTimeData)
                queueAnnouncement(getString(R.string.wp_workflow_step_waittime_updated_announcement))
            }
        } else if (shouldShow) {
            // The field is set before commit runs, so the next bind finds the fragment even though
            // the transaction executes asynchronously.
            childFragmentManager.beginTransaction().apply {
                val newFragment = WaitTimeFragment.newInstance(waitTimeData!!, encounterContext)
                replace(R.id.wait_times_fragment, newFragment, null)
                waitTimesFragment = newFragment
                commit()
            }

            queueAnnouncement(getString(R.string.wp_workflow_step_waittime_added_announcement))
        }
    }

    private fun bindSelfRegistration(selfRegistration: SelfRegistration?) {
        val fragment = selfRegFragment
        // Requires a non-null registration with a non-empty url. A hidden panel keeps its
        // fragment.
        val shouldShow = !(selfRegistration == null || selfRegistration.url.isNullOrEmpty())

        if (!shouldShow) {
            selfRegContainer.visibility = View.GONE
        }
        else
        {
            selfRegContainer.visibility = View.VISIBLE

            if (fragment != null) {
                // Returns early only when title, progress flag and url all match. Any single
                // difference pushes the whole registration and queues an update announcement.
                if (fragment.getTitleText() == selfRegistration?.title &&
                    fragment.isProgressVisible() == selfRegistration?.inProgress &&
                    fragment.getSelfRegData() == selfRegistration?.url) {
                    return
                }

                fragment.setSelfRegData(selfRegistration!!)
                queueAnnouncement(getString(R.string.wp_workflow_step_sef_reg_updated_announcement))
            } else {
                // The first registration with a url creates the fragment. The field is assigned
                // before commit for the same reason as in bindWaitTimes.
                childFragmentManager.beginTransaction().apply {
                    val newFragment = EdSelfRegFragment.newInstance(selfRegistration!!, encounterContext)
                    replace(R.id.ed_self_reg_fragment, newFragment, null)
                    selfRegFragment = newFragment
                    commit()
                }

                queueAnnouncement(getString(R.string.wp_workflow_step_sef_reg_added_announcement))
            }
        }
    }

    private fun bindWidgets(widgets: ArrayList<WorkflowStepWidget>?)
    {
        // Everything happens in one transaction: existing types are updated, new types are added
        // in response order, and types absent from the response are removed. Widgets with a null
        // type are skipped. A null list removes every previous widget.
        val newWidgetFragmentsByType: HashMap<WorkflowStepWidget.WidgetType, WorkflowStepWidgetFragment?> = HashMap()

        childFragmentManager.beginTransaction().apply {
            if (widgets != null) {
                for (widget in widgets) {
                    val widgetType = widget.widgetType

                    if (widgetType != null) {
                        // Looked up in the previous response's map. If a new type appears twice in
                        // one response, two fragments are added and the later one is kept in the
                        // map.
                        val fragment = widgetFragmentsByType[widgetType]
                        if (fragment != null) {
                            var announcement = ""
                            // The update announcement includes only the non-blank texts that
                            // differ from what the fragment already holds.
                            if (!(widget.newDataText.isNullOrBlank()) && !(fragment.newDataText_ == widget.newDataText)) {
                                announcement += "${widget.newDataText}. "
                            }
                            if (!(widget.detailsText.isNullOrBlank()) && !(fragment.detailsText == widget.detailsText)) {
                                announcement += "${widget.detailsText}. "
                            }
                            // setWidgetData below runs even when nothing is announced, so the
                            // fragment always receives the latest widget.
                            if (!announcement.isBlank()) {
                                queueAnnouncement("${getString(R.string.wp_workflow_step_button_updated_announcement, getString(widgetType.getWidgetTitle()))} $announcement")
                            }
                            fragment.setWidgetData(widget)
                            newWidgetFragmentsByType[widgetType] = fragment
                        }
                        else {
                            // A newly added widget announces its title plus every non-blank text
                            // it carries.
                            var announcement = "${getString(R.string.wp_workflow_step_button_added_announcement, getString(widgetType.getWidgetTitle()))} "
                            if (!(widget.newDataText.isNullOrBlank())) {
                                announcement += "${widget.newDataText}. "
                            }
                            if (!(widget.detailsText.isNullOrBlank())) {
                                announcement += "${widget.detailsText}. "
                            }
                            queueAnnouncement(announcement)
                            val newWidgetFragment = WorkflowStepWidgetFragment.newInstance(widget, encounterContext)
                            add(R.id.widget_stack, newWidgetFragment, null)
                            // The index equals the number of types already placed in this pass.
                            // For example, the third new type in a response goes to index 2.
                            widgetFragments.add(newWidgetFragmentsByType.count(), newWidgetFragment)
                            newWidgetFragmentsByType[widgetType] = newWidgetFragment
                        }
                    }
                }
            }

            // Types missing from this response have their fragment removed from the fragment
            // manager, which takes its view off the stack, so a recreated view does not bring it
            // back. The fragment stays in widgetFragments.
            widgetFragmentsByType.keys.forEach {
                // A type absent from the new map, or present with a null fragment, counts as
                // removed.
                if (newWidgetFragmentsByType[it] == null) {
                    widgetFragmentsByType[it]?.let { fragment -> remove(fragment) }
                }
            }

            // The map is swapped inside the transaction block, before commit, so the next bind
            // diffs against this response.
            widgetFragmentsByType = newWidgetFragmentsByType
            commit()
        }
    }

    /**
     * Binding only queues text. Nothing is spoken until flushAnnouncements runs.
     */
    private fun queueAnnouncement(announcement: String) {
        pendingAnnouncements.add(announcement)
    }

    /**
     * Speaks one message: the section-updated prefix followed by the queued entries joined with no
     * separator. When the view is null, nothing is spoken but the queue is still cleared.
     */
    private fun flushAnnouncements() {
        if (pendingAnnouncements.isEmpty()) return

        val joined = pendingAnnouncements.joinToString("")
        val message = "${getString(R.string.wp_workflow_step_section_updated_announcement)} $joined"

        view?.announceForAccessibility(message)
        pendingAnnouncements.clear()
    }
}
