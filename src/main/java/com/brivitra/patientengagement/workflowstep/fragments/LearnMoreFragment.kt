/*
 * Shows the wait-time "learn more" screen. The companion factory packs an encounter context and
 * wait-time data into the fragment's arguments. onCreate reads them back, onViewCreated binds
 * every view and applies the theme background, and updateContent fills in text and colors.
 * updateContent runs at the end of onViewCreated and again on every onResume. The wording depends
 * on whether the viewer is a patient proxy. The delay section is shown only when the wait-time
 * data carries a delay message.
 */
package com.brivitra.patientengagement.workflowstep.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.appdynamics.eumagent.runtime.InstrumentationCallbacks
import com.brivitra.patientengagement.core.compat.getParcelableCompat
import com.brivitra.patientengagement.core.session.EncounterContext
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.session.PatientContext
import com.brivitra.patientengagement.core.ui.MyChartTextView
import com.brivitra.patientengagement.workflowstep.R
import com.brivitra.patientengagement.workflowstep.models.WaitTimeData
import com.brivitra.patientengagement.workflowstep.views.LearnMoreCurveView

/**
 * The LearnMoreFragment displays the wait time estimation curve as well as message for any delays and information explanations.
 */
class LearnMoreFragment : Fragment() {

    /**
     * When this is null, isProxy falls back to false, so patient wording is used, the theme
     * tinting is skipped and the brand name and nickname format arguments are null.
     */
    private var encounterContext: EncounterContext? = null
    private var patientContext: PatientContext? = null
    /**
     * Set only in onCreate, and only when arguments exist. updateContent reads it, so the fragment
     * must be created with a "waitTimeData" argument, as newInstance does.
     */
    private lateinit var waitTimeData: WaitTimeData

    private lateinit var topBar: LinearLayout
    private lateinit var warningText: MyChartTextView
    private lateinit var learnMoreView: androidx.constraintlayout.widget.ConstraintLayout
    private lateinit var learnMoreGroup: androidx.constraintlayout.widget.ConstraintLayout
    private lateinit var delayLayout: LinearLayout
    private lateinit var delayCard: CardView
    private lateinit var delayIcon: ImageView
    private lateinit var delayTitle: MyChartTextView
    private lateinit var delayMessageText: MyChartTextView
    private lateinit var delayCurve: LearnMoreCurveView
    private lateinit var howLayout: LinearLayout
    private lateinit var howTitle: MyChartTextView
    private lateinit var howDetails: MyChartTextView
    private lateinit var disclaimerLayout: LinearLayout
    private lateinit var disclaimerTitle: MyChartTextView
    private lateinit var disclaimerText: MyChartTextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            encounterContext = arguments!!.getParcelableCompat<EncounterContext>("encounterContext", EncounterContext::class.java)
            patientContext = arguments!!.getParcelableCompat<PatientContext>("patientContext", PatientContext::class.java)
            // The non-null assertion throws during onCreate if the lookup yields null.
            waitTimeData = arguments!!.getParcelableCompat<WaitTimeData>("waitTimeData", WaitTimeData::class.java)!!
        }
    }

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              onSavedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_learn_more, container, false)
    }

    override fun onPause() {
        // Each lifecycle override reports the event to the AppDynamics runtime before running the
        // base handling.
        InstrumentationCallbacks.onPauseCalled(this)
        super.onPause()
    }

    override fun onResume() {
        InstrumentationCallbacks.onResumeCalled(this)
        super.onResume()

        // The fragment lifecycle runs onViewCreated before onResume, so the lateinit views are
        // bound here. This call refreshes content already filled once during onViewCreated.
        updateContent()

        activity?.title = getString(R.string.wp_workflow_step_waittime_learn_more);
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

        topBar = view.findViewById(R.id.top_bar)
        warningText = view.findViewById(R.id.warning)

        learnMoreView = view.findViewById(R.id.learn_more_view)
        learnMoreGroup = view.findViewById(R.id.learn_more_group)
        delayLayout = view.findViewById(R.id.delay_layout)
        delayCard = view.findViewById(R.id.delay_card)
        delayIcon = view.findViewById(R.id.delay_icon)
        delayTitle = view.findViewById(R.id.delay_title_text)
        delayMessageText = view.findViewById(R.id.delay_message_text)
        delayCurve = view.findViewById(R.id.delay_curve)

        howLayout = view.findViewById(R.id.how_layout)
        howTitle = view.findViewById(R.id.how_title_text)
        howDetails = view.findViewById(R.id.how_message_text)

        disclaimerLayout = view.findViewById(R.id.disclaimer_layout)
        disclaimerTitle = view.findViewById(R.id.disclaimer_title_text)
        disclaimerText = view.findViewById(R.id.disclaimer_message_text)

        // Only the theme can change this background, and it is applied once per view creation, not
        // on every resume.
        encounterContext?.organization?.theme?.let { theme ->
            learnMoreView.setBackgroundColor(theme.getBrandedColor(context, IPETheme.BrandedColor.BACKGROUND_COLOR))
        }

        updateContent()
    }

    private fun updateContent() {
        val myChartBrandName = encounterContext?.organization?.myChartBrandName
        val isProxy = encounterContext?.isPatientProxy ?: false
        val nickname = encounterContext?.patient?.nickname

        learnMoreGroup.visibility = View.VISIBLE

        // A null or empty message hides the whole delay section, so the title, icon and curve are
        // styled only when the section is shown.
        if (waitTimeData.delayMessage.isNullOrEmpty()) {
            delayLayout.visibility = View.GONE
        } else {
            delayLayout.visibility = View.VISIBLE
            val headerText = if (isProxy) R.string.wp_workflow_step_waittime_delay_header_proxies else R.string.wp_workflow_step_waittime_delay_header_patients
            // lastUpdateTime is passed as a format argument into the proxy or patient header
            // string.
            delayTitle.text = getString(headerText, waitTimeData.lastUpdateTime)
            delayIcon.setImageResource(R.drawable.clock_emblem)
            delayTitle.setTextColor(requireContext().getColor(R.color.wp_Blue))
            delayMessageText.text = waitTimeData.delayMessage
            delayCurve.setPaintColor(requireContext().getColor(R.color.wait_times_delay_curve));
            // View alpha runs from 0 to 1, so the curve is drawn at 75% opacity.
            delayCurve.setAlpha(0.75f);
        }

        encounterContext?.organization?.theme?.let { theme ->
            topBar.setBackgroundColor(theme.getBrandedColor(context, IPETheme.BrandedColor.BAR_TINT_COLOR))
        }
        // Drawable alpha runs from 0 to 255, so 50 is roughly 20% opacity. This runs after the
        // optional theme color, so it dims whichever background the bar has: the theme color or
        // the one from the layout.
        topBar.background.alpha = 50
        howTitle.setTextColor(requireContext().getColor(R.color.wp_Blue))
        disclaimerTitle.setTextColor(requireContext().getColor(R.color.wp_Blue))

        howDetails.text = waitTimeData.stepExplanation

        disclaimerText.text = if (isProxy)
            // "\n" is supplied as a format argument, so the string resource puts a line break
            // wherever it references that argument. Proxies also get the patient's nickname as a
            // third argument.
            getString(R.string.wp_workflow_step_waittime_generic_explanation_proxies, myChartBrandName, "\n", nickname)
        else
            getString(R.string.wp_workflow_step_waittime_generic_explanation_patients, myChartBrandName, "\n")

        // The proxy banner names the patient by nickname. The patient banner takes no arguments.
        warningText.text = if (isProxy)
            getString(R.string.wp_workflow_step_waittime_learn_more_banner_proxies, nickname)
        else
            getString(R.string.wp_workflow_step_waittime_learn_more_banner_patients)
    }

    companion object Factory {
        /**
         * encounterContext may be null. putParcelable stores the null, and onCreate then reads it
         * back as null.
         */
        fun newInstance(encounterContext: EncounterContext?, waitTimeData: WaitTimeData): LearnMoreFragment {
            val fragment: LearnMoreFragment = LearnMoreFragment()
            val args = Bundle()
            args.putParcelable("encounterContext", encounterContext)
            args.putParcelable("waitTimeData", waitTimeData)
            // Arguments must be set here, before the fragment is added, because onCreate reads
            // them.
            fragment.setArguments(args)
            return fragment
        }
    }
}
