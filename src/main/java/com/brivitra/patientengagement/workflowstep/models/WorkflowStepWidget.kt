/*
 * Describes one widget on a workflow step, holding a descriptor string and two texts read from
 * JSON, and can be parceled. widgetType is not stored by either path; it is worked out from the
 * descriptor the first time it is read. Each WidgetType constant supplies a title, an icon, an
 * access check and a fragment factory. The check and the factory both fetch their component API
 * from ComponentAPIProvider, so callers would check hasSecurity before launching, and a component
 * with no API registered shows up as false or null.
 */
package com.brivitra.patientengagement.workflowstep.models

import android.content.Context
import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.DrawableRes
import androidx.fragment.app.Fragment

import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.ComponentAccessResult
import com.brivitra.patientengagement.core.component.IMedicationsComponentAPI
import com.brivitra.patientengagement.core.component.ITestResultsComponentAPI
import com.brivitra.patientengagement.core.session.EncounterContext
import com.brivitra.patientengagement.workflowstep.R
import com.google.gson.annotations.SerializedName

class WorkflowStepWidget(): Parcelable {
    /**
     * The field starts null and the getter fills it from widgetDescriptor. An unknown descriptor
     * keeps it null, so the lookup repeats on each read.
     */
    var widgetType: WidgetType? = null
        get() {
            if (field == null) field = WidgetType.fromDescriptor(widgetDescriptor)
            return field
        }
        private set

    @SerializedName("NewDataText")
    var newDataText: String? = ""
        private set

    @SerializedName("DetailsText")
    var detailsText: String? = ""
        private set

    /**
     * The descriptor is the only source of the type. Only the descriptor is parceled, and the type
     * is derived from it again after unparceling.
     */
    @SerializedName("WidgetDescriptor")
    private var widgetDescriptor: String? = ""

    /**
     * Write order (descriptor, newDataText, detailsText) must match the reads in the Parcel
     * constructor.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(widgetDescriptor)
        dest.writeString(newDataText)
        dest.writeString(detailsText)
    }

    override fun describeContents(): Int {
        return 0
    }

    class WorkflowStepWidgetCreator: Parcelable.Creator<WorkflowStepWidget> {
        override fun createFromParcel(source: Parcel): WorkflowStepWidget {
            return WorkflowStepWidget(source)
        }

        override fun newArray(size: Int): Array<WorkflowStepWidget?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR = WorkflowStepWidgetCreator()
    }

    constructor(source: Parcel) : this() {
        widgetDescriptor = source.readString()
        newDataText = source.readString()
        detailsText = source.readString()
    }

    enum class WidgetType {
        TestResultsWidget {
            override fun getWidgetTitle(): Int {
                return R.string.wp_workflow_step_test_results_title
            }

            override fun getWidgetIcon(): Int {
                return R.drawable.beaker
            }

            // Access is granted only when the result equals ACCESS_ALLOWED; any other result
            // returns false.
            override fun hasSecurity(encounterContext: EncounterContext): Boolean {
                val api = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.TestResults, ITestResultsComponentAPI::class.java)
                        ?: return false
                return api.hasAccessForInpatientTestResults(encounterContext) == ComponentAccessResult.ACCESS_ALLOWED
            }

            override fun getLaunchFragment(encounterContext: EncounterContext, androidContext: Context, activityName: String): Fragment? {
                val api = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.TestResults, ITestResultsComponentAPI::class.java)
                        ?: return null
                return api.getInpatientTestResultsFragment(encounterContext, activityName, false)
            }
        },
        MedicationsWidget {
            override fun getWidgetTitle(): Int {
                return R.string.wp_workflow_step_medications_title
            }

            override fun getWidgetIcon(): Int {
                return R.drawable.medications
            }

            override fun hasSecurity(encounterContext: EncounterContext): Boolean {
                val api = ComponentAPIProvider.getComponentAPIProvider().get(
                        ComponentAPIKey.Medications, IMedicationsComponentAPI::class.java
                )
                // Same rule as the test-results check: no registered API gives false, and only
                // ACCESS_ALLOWED gives true.
                return if (api == null) false else api.hasAccessForEncounterSpecificMedications(encounterContext) == ComponentAccessResult.ACCESS_ALLOWED
            }

            override fun getLaunchFragment(encounterContext: EncounterContext, androidContext: Context, activityName: String): Fragment? {
                val api = ComponentAPIProvider.getComponentAPIProvider().get(
                        ComponentAPIKey.Medications, IMedicationsComponentAPI::class.java
                )
                        ?: return null
                // A missing API returns null, but if the API itself returns null, the !! throws
                // NullPointerException instead of passing the null on.
                return api.getEncounterSpecificMedicationsParentFragment(encounterContext, activityName)!!
            }
        };

        /**
         * Returns a string resource ID for the widget heading.
         */
        abstract fun getWidgetTitle(): Int
        @DrawableRes
        abstract fun getWidgetIcon(): Int
        abstract fun hasSecurity(encounterContext: EncounterContext): Boolean
        abstract fun getLaunchFragment(encounterContext: EncounterContext, androidContext: Context, activityName: String): Fragment?

        companion object WidgetTypeLookup {
            // The match is exact and case-sensitive: "TEST_RESULTS_WIDGET" gives
            // TestResultsWidget, "MEDICATIONS_WIDGET" gives MedicationsWidget, and
            // "medications_widget", an empty string or null give null.
            fun fromDescriptor(descriptor: String?): WidgetType? {
                if ("TEST_RESULTS_WIDGET" == descriptor) return TestResultsWidget
                return if ("MEDICATIONS_WIDGET" == descriptor) MedicationsWidget else null
            }
        }
    }
}
