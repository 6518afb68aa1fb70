/*
 * Shows a wait-time card for a workflow step. When tapped, it marks any delay notice as seen and
 * opens a details screen. The factory packs the wait-time data and encounter context into the
 * fragment arguments, onCreate unpacks them, and onViewCreated binds the views before the first
 * render. A host can later push new data through setWaitTimeData, using isDataChanged to compare
 * against what is held. Both paths go through one render method that decides which views show and
 * then reapplies theme colors. The view fields are lateinit, so the public setters work only after
 * the view has been created.
 */
package com.brivitra.patientengagement.workflowstep.fragments

import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import com.appdynamics.eumagent.runtime.InstrumentationCallbacks
import com.brivitra.patientengagement.core.compat.getParcelableCompat
import com.brivitra.patientengagement.core.component.IComponentHost
import com.brivitra.patientengagement.core.component.NavigationType
import com.brivitra.patientengagement.core.session.EncounterContext
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.ui.MyChartTextView
import com.brivitra.patientengagement.workflowstep.IWaitTimeDelaySeenWebServiceAPI
import com.brivitra.patientengagement.workflowstep.R
import com.brivitra.patientengagement.workflowstep.WaitTimeDelaySeenWebServiceAPIProvider
import com.brivitra.patientengagement.workflowstep.models.WaitTimeData
import com.brivitra.patientengagement.workflowstep.utilities.HeaderBackgroundColorProvider

/**
 * Holds the last rendered data plus an optional encounter context. Without the context, taps do
 * nothing and branded colors are skipped.
 */
class WaitTimeFragment : Fragment() {

    private lateinit var waitTimeLayout: ConstraintLayout
    private lateinit var waitTimeLabelText: MyChartTextView
    private lateinit var waitTimeRangeText: MyChartTextView
    private lateinit var learnMoreButton: Button
    private lateinit var waitTimeUpdateText: Button
    private lateinit var waitTimeIcon: ImageView
    private lateinit var waitTimeBar: View
    /**
     * Set in onCreate from the arguments and replaced by setWaitTimeData; isDataChanged and
     * launchDetails both read it.
     */
    private lateinit var waitTimeData: WaitTimeData

    private var encounterContext: EncounterContext? = null

    companion object {
        /**
         * Builds and returns a new instance of WaitTimes Fragment.
         */
        fun newInstance(
            waitTimeData: WaitTimeData,
            encounterContext: EncounterContext?
        ): WaitTimeFragment {
            val fragment = WaitTimeFragment()
            val args = Bundle()
            // These keys must match the ones read back in onCreate.
            args.putParcelable("waitTimeData", waitTimeData)
            args.putParcelable("encounterContext", encounterContext)
            fragment.setArguments(args)
            return fragment
        }
    }

    /**
     * Both click handlers route to launchDetails, so tapping the update line or the learn-more
     * button has identical effects.
     */
    private fun onUpdateTextClick(ignored: View) {
        launchDetails()
    }

    private fun onLearnMoreClick(ignored: View) {
        launchDetails()
    }

    private fun onWaitTimeUpdated(result: IWaitTimeDelaySeenWebServiceAPI.SingleWebServiceResponse) {
        // No action needed on success or failure for marking delay as seen
    }

    private fun launchDetails() {
        // Set up delay seen request
        val encounter = encounterContext ?: return
        // With no encounter context, launchDetails has already returned, so no request, refresh or
        // navigation happens. Dropping the dot and bold type here makes the update line look read
        // at once, before any refresh redraws it.
        waitTimeUpdateText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        waitTimeUpdateText.typeface = Typeface.DEFAULT
        // Fires the mark-seen call without waiting for it. Identifiers fall back to empty strings
        // when the encounter record lacks them, and onWaitTimeUpdated ignores the result.
        WaitTimeDelaySeenWebServiceAPIProvider.getInstance()
            .createMarkDelaySeenService(
                encounter, encounter.encounter?.identifier ?: "",
                encounter.encounter?.universalIdentifier ?: ""
            )
            .setCompleteListener { onWaitTimeUpdated(it) }
            .run()

        // Trigger refresh on parent fragment
        val parentFragment = parentFragment
        // A refresh is requested only when the direct parent is a WorkflowStepFragment, and it is
        // requested before navigation starts.
        if (parentFragment is WorkflowStepFragment) {
            parentFragment.requestRefresh()
        }

        // Launch Details screen fragment
        val detailsFragment = LearnMoreFragment.newInstance(encounter, waitTimeData)

        // Navigation prefers the parent fragment as host and falls back to the context; if neither
        // implements IComponentHost, the details fragment is built but never shown.
        if (getParentFragment() is IComponentHost) {
            (getParentFragment() as IComponentHost).launchComponentFragment(
                detailsFragment, NavigationType.NEW_WORKFLOW
            )
        } else if (getContext() is IComponentHost) {
            (getContext() as IComponentHost).launchComponentFragment(
                detailsFragment,
                NavigationType.NEW_WORKFLOW
            )
        }
    }

    /**
     * Touches a lateinit view, so calling this before onViewCreated throws. A later render
     * overrides it: an empty label forces GONE and a non-empty one forces VISIBLE.
     */
    fun setLayoutVisibility(visibility: Int) {
        waitTimeLayout.visibility = visibility
    }

    private fun renderWaitTimeData(data: WaitTimeData) {
        // orEmpty treats a null label like an empty one, so either case hides the whole card in
        // the else branch.
        if (data.waitTimeLabelText.orEmpty().isNotEmpty()) {
            waitTimeLayout.visibility = View.VISIBLE
            val waitTimeRangeTextPresent = data.waitTimeRange != null &&
                    data.waitTimeRange?.isNotEmpty() == true
            // With a range, the range line carries the information and the learn-more button shows
            // only its icon, keeping the label as a content description for screen readers.
            // Without a range, the button spells the label out at 18sp.
            if (waitTimeRangeTextPresent) {
                waitTimeRangeText.text = data.waitTimeRange
                waitTimeRangeText.setTextColor(
                    resources.getColor(
                        R.color.wp_Black,
                        activity?.theme
                    )
                )
                waitTimeRangeText.typeface = Typeface.DEFAULT_BOLD
                waitTimeRangeText.visibility = View.VISIBLE
                learnMoreButton.text = ""
                learnMoreButton.contentDescription =
                    getString(R.string.wp_workflow_step_waittime_learn_more)
            } else {
                waitTimeRangeText.visibility = View.GONE
                learnMoreButton.text = getString(R.string.wp_workflow_step_waittime_learn_more)
                learnMoreButton.textSize = 18f
                learnMoreButton.typeface = Typeface.DEFAULT
            }
            waitTimeLabelText.text = data.waitTimeLabelText
            val hasTimeRangeText =
                data.waitTimeRange != null && data.waitTimeRange?.isNotEmpty() == true
            val hasUpdateText =
                data.lastUpdateTime != null && data.lastUpdateTime?.isNotEmpty() == true
            val hasDelayMessage =
                data.delayMessage != null && data.delayMessage?.isNotEmpty() == true
            val delayMessageSeen = data.delayMessageSeen == true
            // The update line needs all three texts non-empty and an unseen delay, and a null
            // delayMessageSeen counts as unseen. For example, a range and an update time with an
            // empty delayMessage hides the line.
            if (hasTimeRangeText && hasUpdateText && hasDelayMessage && !delayMessageSeen) {
                waitTimeUpdateText.text =
                    getString(R.string.wp_workflow_step_waittime_updated, data.lastUpdateTime)
                waitTimeUpdateText.visibility = View.VISIBLE
                waitTimeUpdateText.textSize = 18f
                val indicator =
                    ResourcesCompat.getDrawable(
                        resources,
                        R.drawable.unread_indicator_dot,
                        activity?.theme
                    )
                // The dot keeps its default tint if this fragment was built with a null
                // encounter context or one with no organization. This branch is reached only when
                // range, update time and delay message are all non-empty and the delay is unseen.
                encounterContext?.organization?.theme?.let { theme ->
                    indicator?.setTint(
                        theme.getBrandedColor(
                            context,
                            IPETheme.BrandedColor.LINK_COLOR
                        )
                    )
                }
                waitTimeUpdateText.setCompoundDrawablesWithIntrinsicBounds(
                    indicator, null, null, null
                )
                waitTimeUpdateText.typeface = Typeface.DEFAULT_BOLD
            } else {
                waitTimeUpdateText.visibility = View.GONE
            }

            waitTimeIcon.setImageResource(R.drawable.clock)

            // Listeners are attached through the instrumentation wrapper on every render that
            // shows the card; a render that hides the card leaves earlier listeners in place.
            InstrumentationCallbacks.setOnClickListenerCalled(learnMoreButton) { onLearnMoreClick(it) }
            InstrumentationCallbacks.setOnClickListenerCalled(waitTimeUpdateText) { onUpdateTextClick(it) }
            // Colors are applied after the branches above, so the branded link color overrides
            // whatever text color the update line and button had.
            applyThemeColors()
            // view is null when the fragment has no view at this point, even though the bound view
            // fields stay set.
            if (view != null) {
                view!!.invalidate()
            }
        } else {
            waitTimeLayout.visibility = View.GONE
        }
    }

    /**
     * Stores the data before rendering, so a later isDataChanged compares against what is now on
     * screen.
     */
    fun setWaitTimeData(waitTimeData: WaitTimeData) {
        this.waitTimeData = waitTimeData
        renderWaitTimeData(waitTimeData)
    }

    /**
     * Compares six fields by equality and returns at the first difference; other WaitTimeData
     * fields are ignored. It reads the held data, so onCreate or setWaitTimeData must have run
     * first.
     */
    fun isDataChanged(waitTimeData: WaitTimeData): Boolean {
        if (this.waitTimeData.delayMessage != waitTimeData.delayMessage) return true
        if (this.waitTimeData.delayMessageSeen != waitTimeData.delayMessageSeen) return true
        if (this.waitTimeData.lastUpdateTime != waitTimeData.lastUpdateTime) return true
        if (this.waitTimeData.waitTimeLabelText != waitTimeData.waitTimeLabelText) return true
        if (this.waitTimeData.waitTimeRange != waitTimeData.waitTimeRange) return true
        if (this.waitTimeData.stepExplanation != waitTimeData.stepExplanation) return true
        return false
    }

    private fun applyThemeColors() {
        // The same header color resource tints both the clock icon and the bar.
        val themeColorResource = HeaderBackgroundColorProvider.getHeaderBackgroundColor()
        waitTimeIcon.setColorFilter(
            resources.getColor(themeColorResource, activity?.theme)
        )
        waitTimeBar.setBackgroundColor(
            resources.getColor(themeColorResource, activity?.theme)
        )

        val theme = encounterContext?.organization?.theme
        // Without an organization theme, the text and button keep their layout colors and the
        // button gets no info icon.
        if (theme != null) {
            val linkColor = IPETheme.BrandedColor.LINK_COLOR
            waitTimeUpdateText.setTextColor(theme.getBrandedColor(context, linkColor))
            learnMoreButton.setTextColor(theme.getBrandedColor(context, linkColor))

            val icon = ResourcesCompat.getDrawable(
                resources,
                R.drawable.wp_icon_info,
                activity?.theme
            )
            icon?.setTint(theme.getBrandedColor(context, linkColor))
            learnMoreButton.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null)
        }

        // Makes a Drawable with 25% opacity
        val drawable = waitTimeBar.background
        // 64 of 255 gives roughly 25% opacity, set on the bar background after its color on each
        // call.
        drawable.alpha = 64
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val arguments = getArguments()
        // When arguments are absent, waitTimeData stays uninitialized and the render in
        // onViewCreated throws, so only newInstance yields a usable fragment.
        if (arguments != null) {
            // A missing waitTimeData entry throws on the !!, while encounterContext may be null.
            waitTimeData = arguments.getParcelableCompat(
                "waitTimeData",
                WaitTimeData::class.java
            )!!
            encounterContext = arguments.getParcelableCompat(
                "encounterContext",
                EncounterContext::class.java
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_wait_times, container, false)
    }

    override fun onPause() {
        // Each lifecycle hook reports to the instrumentation agent before delegating to super.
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
        waitTimeLayout = view.findViewById(R.id.wait_times_layout)
        waitTimeLabelText = view.findViewById(R.id.wait_times_label_text)
        waitTimeRangeText = view.findViewById(R.id.wait_times_range_text)
        learnMoreButton = view.findViewById(R.id.learn_more_button)
        waitTimeUpdateText = view.findViewById(R.id.wait_times_update_text)
        waitTimeIcon = view.findViewById(R.id.wait_time_icon)
        waitTimeBar = view.findViewById(R.id.wait_time_bar)
        // The first render runs only after every view field is bound, because it reads all of
        // them.
        renderWaitTimeData(waitTimeData)
    }
}
