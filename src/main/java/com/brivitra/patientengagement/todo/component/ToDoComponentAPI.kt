package com.brivitra.patientengagement.todo.component

import android.content.Context
import android.os.Bundle
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.brivitra.patientengagement.core.component.ComponentAccessResult
import com.brivitra.patientengagement.core.component.IToDoComponentAPI
import com.brivitra.patientengagement.core.model.PEOrganizationInfo
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment
import com.brivitra.patientengagement.core.mychartweb.Parameter
import com.brivitra.patientengagement.core.session.PatientContext
import com.brivitra.patientengagement.core.session.SupportedFeature
import com.brivitra.patientengagement.core.utilities.StringUtils
import com.brivitra.patientengagement.core.utilities.ToastUtil
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException
import com.brivitra.patientengagement.todo.R
import com.brivitra.patientengagement.todo.models.service.SingleWebServiceResponse
import com.brivitra.patientengagement.todo.utilities.ToDoUtils
import java.io.UnsupportedEncodingException
import java.net.URLEncoder

/**
 * This is the implementation of the [IToDoComponentAPI].
 */
internal class ToDoComponentAPI : IToDoComponentAPI {

    /**
     * Complete listener that discards the response; updateTaskStatus uses it, so only failures
     * reach the user.
     */
    class IgnoreCompleteListener : OnWebServiceCompleteListener<SingleWebServiceResponse> {

        fun handleResponse(response: SingleWebServiceResponse?) {}

        override fun onWebServiceComplete(result: SingleWebServiceResponse?) {
            handleResponse(result)
        }
    }

    /**
     * Invalidates alerts only when the response reports success; a null response or success false
     * does nothing.
     */
    class MarkViewedCompleteListener(private val context: Context) : OnWebServiceCompleteListener<SingleWebServiceResponse> {

        fun handleResponse(response: SingleWebServiceResponse?) {
            if (response?.success == true) {
                ToDoUtils.invalidateMyChartAlerts(context)
            }
        }

        override fun onWebServiceComplete(result: SingleWebServiceResponse?) {
            handleResponse(result)
        }
    }

    /**
     * Error listener that swallows the exception; markChangeAsViewed uses it, so a failed update
     * shows nothing.
     */
    class IgnoreErrorListener : OnWebServiceErrorListener {
        override fun onWebServiceError(exception: WebServiceFailedException?) {}
    }

    /**
     * Shows a long toast on failure; with a null context nothing is shown.
     */
    class PutTaskErrorListener(private val context: Context?) : OnWebServiceErrorListener {
        override fun onWebServiceError(exception: WebServiceFailedException?) {
            context?.let {
                ToastUtil.makeText(it, R.string.wp_todo_service_puttask_failed, Toast.LENGTH_LONG)
                    .show()
            }
        }
    }

    /**
     * Builds an argument bundle for the change-details page instead of a fragment. Both ids are
     * URL-encoded as UTF-8 first, and null is returned if that encoding is unsupported. The
     * encrypted flag becomes isEncrypted with 1 or 0.
     */
    override fun getFragmentArgumentsForChangeDetails(patientContext: PatientContext, context: Context, changeId: String?, changeDAT: String?, encrypted: Boolean): Bundle? {
        val encodedChangeId: String?
        val encodedDAT: String?

        try {
            encodedChangeId = URLEncoder.encode(changeId, "UTF-8")
            encodedDAT = URLEncoder.encode(changeDAT, "UTF-8")
        } catch (ex: UnsupportedEncodingException) {
            return null
        }

        val parameters = mutableListOf<Parameter>().apply {
            add(
                Parameter(
                    "view",
                    "changes"
                )
            )
            add(Parameter("changeId", encodedChangeId))
            add(Parameter("changeDAT", encodedDAT))
            add(
                Parameter(
                    "isEncrypted",
                    if (encrypted) "1" else "0"
                )
            )
        }

        // The same patientContext fills both leading constructor slots, and no PEOrganizationInfo
        // is passed, unlike the fragment-building methods below.
        val webViewArgs = MyChartWebArgs(
            patientContext,
            patientContext,
            "todochangedetails",
            parameters
        )

        return Bundle().apply {
            // The bundle is keyed by literal strings, so the fragment reading it has to use
            // exactly these keys.
            putParcelable("MyChartWebViewFragment.KEY_WEBVIEW_ARGS", webViewArgs)
            putString("MyChartWebViewFragment.KEY_TITLE", ToDoUtils.getToDoTitle(context))
            putInt(
                "MyChartWebViewFragment.KEY_BUTTON_STYLE",
                MyChartWebViewFragment.ButtonStyle.CLOSE.value
            )
        }
    }

    override fun getLinkTaskDetailWebViewFragment(patientContext: PatientContext, context: Context, linkTaskId: String?, instant: String?, subTaskCount: Int): MyChartWebViewFragment {

        // Create the arguments for the link task
        val parameters = mutableListOf<Parameter>().apply {
            add(Parameter("ltkID", linkTaskId))
            add(
                Parameter(
                    "ltkInstant",
                    instant
                )
            )
        }

        // This is the only builder that passes a subtask count; the others use the single-argument
        // manager.
        val manager = ToDoWebViewFragmentManager(patientContext, subTaskCount)

        // Create the fragment
        return MyChartWebViewFragment.newInstance(
            MyChartWebArgs(
                patientContext,
                patientContext,
                "linktask",
                parameters,
                PEOrganizationInfo()
            ),
            manager,
            ToDoUtils.getToDoTitle(context),
            MyChartWebViewFragment.ButtonStyle.CLOSE
        )
    }

    /**
     * Unlike getFragmentArgumentsForChangeDetails, the ids go in without URL encoding and no
     * isEncrypted parameter is added.
     */
    override fun getToDoChangeDetailsWebViewFragment(patientContext: PatientContext, context: Context, changeId: String?, changeDAT: String?): MyChartWebViewFragment {

        // Create the arguments for the To Do Fragment
        val parameters = mutableListOf<Parameter>().apply {
            add(
                Parameter(
                    "view",
                    "changes"
                )
            )
            add(Parameter("changeId", changeId))
            add(Parameter("changeDAT", changeDAT))
        }

        val manager = ToDoWebViewFragmentManager(patientContext)

        // Create the fragment
        return MyChartWebViewFragment.newInstance(
            MyChartWebArgs(
                patientContext,
                patientContext,
                "todochangedetails",
                parameters,
                PEOrganizationInfo()
            ),
            manager,
            ToDoUtils.getToDoTitle(context),
            MyChartWebViewFragment.ButtonStyle.CLOSE
        )
    }

    override fun getToDoChangesFragment(patientContext: PatientContext, context: Context): Fragment {
        return if (isToDoEnabled(patientContext)) {
            createToDoFragment(patientContext, context, view = "changes")
        } else {
            // The three host-fragment booleans follow a pattern across getters: changes passes
            // true,false,false, manage reminders false,true,false and progress false,false,true;
            // the !! asserts that a fragment came back.
            ToDoComponentHostFragment.createFragment(patientContext, true, false, false)!!
        }
    }

    override fun getToDoFragment(
        patientContext: PatientContext,
        context: Context,
        taskId: String?,
        taskInstant: String?,
        suggestedTasks: Boolean,
        hideCloseButton: Boolean,
        sourceActivity: IToDoComponentAPI.ToDoSourceActivity
    ): Fragment {
        return if (isToDoEnabled(patientContext)) {
            createToDoFragment(
                patientContext = patientContext,
                context = context,
                taskId = taskId,
                taskInstant = taskInstant,
                suggestedTasks = suggestedTasks,
                sourceActivity = sourceActivity,
                hideCloseButton = hideCloseButton
            )
        } else {
            // The fallback carries only taskId and taskInstant, so suggestedTasks, hideCloseButton
            // and sourceActivity have no effect when isToDoEnabled is false.
            ToDoComponentHostFragment.createFragment(patientContext, taskId, taskInstant)!!
        }
    }

    override fun getToDoManageRemindersFragment(patientContext: PatientContext, context: Context): Fragment {
        return if (isToDoEnabled(patientContext)) {
            createToDoFragment(patientContext, context, view = "managereminders")
        } else {
            ToDoComponentHostFragment.createFragment(patientContext, false, true, false)!!
        }
    }

    override fun getToDoOverdueFragment(patientContext: PatientContext, context: Context): Fragment {
        return if (isToDoEnabled(patientContext)) {
            // In createToDoFragment the overdue flag wins over every other option, giving
            // view=tasks plus overdue=true.
            createToDoFragment(patientContext, context, overdue = true)
        } else {
            ToDoComponentHostFragment.createFragment(patientContext)!!
        }
    }

    override fun getToDoProgressFragment(patientContext: PatientContext, context: Context): Fragment {
        return if (isToDoEnabled(patientContext)) {
            createToDoFragment(patientContext, context, view = "progress")
        } else {
            ToDoComponentHostFragment.createFragment(patientContext, false, false, true)!!
        }
    }

    /**
     * Checks run in order: a missing patient or organization gives NOT_AUTHENTICATED, then
     * security rights, then the TO_DO server feature. Example: with no HOME_PAGE and only
     * health-reminder rights, access passes security, then returns ACCESS_ALLOWED if TO_DO is
     * available, else MISSING_SERVER_UPDATE.
     */
    override fun hasAccessForToDo(context: PatientContext?): ComponentAccessResult {

        // check for missing/invalid arguments
        if (context?.patient == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED
        }
        val organization = context.organization ?: return ComponentAccessResult.NOT_AUTHENTICATED

        // login-specific access
        var hasAccess = ToDoUtils.canViewTasksFeature(context) || ToDoUtils.canViewPatientCreatedTasks(context)

        // without Home Page, fall back to the individual feature access
        if (!hasAccess && !organization.isFeatureAvailable(SupportedFeature.HOME_PAGE)) {
            // This fallback runs only when Home Page is unavailable; with Home Page on, only the
            // tasks or patient-created-task rights count.
            hasAccess = ToDoUtils.canViewHealthReminders(context) || ToDoUtils.canReviewAppointments(context) || ToDoUtils.canViewUpcomingOrders(context)
        }

        if (!hasAccess) {
            return ComponentAccessResult.MISSING_SECURITY
        }
        return if (!organization.isFeatureAvailable(SupportedFeature.TO_DO)) {
            ComponentAccessResult.MISSING_SERVER_UPDATE
        } else ComponentAccessResult.ACCESS_ALLOWED
    }

    override fun hasAccessForToDoChangesDetail(context: PatientContext?): ComponentAccessResult {

        // check for missing/invalid arguments
        val organization = context?.organization ?: return ComponentAccessResult.NOT_AUTHENTICATED

        // both general ToDo access and the Change Details feature are required
        val access = hasAccessForToDo(context)
        // Every result other than ACCESS_ALLOWED from hasAccessForToDo, including MISSING_SECURITY
        // or NOT_AUTHENTICATED for a missing patient, is reported here as MISSING_SERVER_UPDATE;
        // the sibling checks return it unchanged.
        return if (access == ComponentAccessResult.ACCESS_ALLOWED && organization.isFeatureAvailable(SupportedFeature.MO_TO_DO_CHANGE_DETAILS)) {
            ComponentAccessResult.ACCESS_ALLOWED
        } else ComponentAccessResult.MISSING_SERVER_UPDATE
    }

    override fun hasAccessForToDoLinkTask(context: PatientContext?): ComponentAccessResult {

        // check for missing/invalid arguments
        val organization = context?.organization ?: return ComponentAccessResult.NOT_AUTHENTICATED

        // check from general ToDo access, returning if not allowed
        val access = hasAccessForToDo(context)
        // Results such as MISSING_SECURITY or NOT_AUTHENTICATED pass through unchanged.
        if (access != ComponentAccessResult.ACCESS_ALLOWED) {
            return access
        }

        // check for the specific Link Task availability
        return if (!organization.isFeatureAvailable(SupportedFeature.MO_TO_DO)) {
            ComponentAccessResult.MISSING_SERVER_UPDATE
        } else ComponentAccessResult.ACCESS_ALLOWED
    }

    override fun hasAccessForToDoManageReminders(context: PatientContext?): ComponentAccessResult {

        // check for missing/invalid arguments
        val organization = context?.organization ?: return ComponentAccessResult.NOT_AUTHENTICATED

        // check from general ToDo access, returning if not allowed
        val access = hasAccessForToDo(context)
        if (access != ComponentAccessResult.ACCESS_ALLOWED) {
            return access
        }

        // check for the specific Manage Reminders availability
        return if (organization.isFeatureAvailable(SupportedFeature.MO_TO_DO)
            || organization.isFeatureAvailable(SupportedFeature.MYC3_NOTIFICATION_SETTINGS)
            || organization.isFeatureAvailable(SupportedFeature.MYC3_PERSONALIZATION)
        ) {
            // Any one of the three features is enough; only when all are missing is
            // MISSING_SERVER_UPDATE returned.
            ComponentAccessResult.ACCESS_ALLOWED
        } else ComponentAccessResult.MISSING_SERVER_UPDATE
    }

    override fun hasAccessForToDoProgress(context: PatientContext?): ComponentAccessResult {

        // check for missing/invalid arguments
        val organization = context?.organization ?: return ComponentAccessResult.NOT_AUTHENTICATED

        // check from general ToDo access, returning if not allowed
        val access = hasAccessForToDo(context)
        if (access != ComponentAccessResult.ACCESS_ALLOWED) {
            return access
        }

        // check for the specific Progress availability
        return if (!organization.isFeatureAvailable(SupportedFeature.TO_DO_PROGRESS)) {
            // Progress needs TO_DO_PROGRESS on top of general to-do access.
            ComponentAccessResult.MISSING_SERVER_UPDATE
        } else ComponentAccessResult.ACCESS_ALLOWED
    }

    override fun markChangeAsViewed(patientContext: PatientContext, context: Context, changeID: String?, changeDAT: String?, requiresDecryption: Boolean) {
        ToDoWebServiceLocator.getInstance().updateToDoTask(patientContext, changeID, changeDAT, requiresDecryption)
            .setCompleteListener(MarkViewedCompleteListener(context))
            .setErrorListener(IgnoreErrorListener())
            .run()
    }

    override fun updateTaskStatus(patientContext: PatientContext?, context: Context?, taskId: String?, instant: String?, status: Int, subStatus: Int) {
        // Returns silently when there is no patient, so no request or error toast happens.
        if (patientContext?.patient == null) {
            return
        }
        // Sends status and subStatus with the task id and instant; success is ignored and failure
        // shows a toast when a context was given.
        ToDoWebServiceLocator.getInstance().getToDoTaskHistory(patientContext, taskId, instant, status, subStatus)
            .setCompleteListener(IgnoreCompleteListener())
            .setErrorListener(PutTaskErrorListener(context))
            .run()
    }

    /** Creates a To Do web view fragment with custom arguments */
    private fun createToDoFragment(patientContext: PatientContext, context: Context, overdue: Boolean = false, taskId: String? = null, taskInstant: String? = null, view: String? = null, suggestedTasks: Boolean = false, hideCloseButton: Boolean = false, sourceActivity: IToDoComponentAPI.ToDoSourceActivity = IToDoComponentAPI.ToDoSourceActivity.OTHER): MyChartWebViewFragment {

        val manager = ToDoWebViewFragmentManager(patientContext)

        // Create the arguments for the To Do Fragment
        val parameters = mutableListOf<Parameter>()
        // Only the first matching branch adds parameters, in the priority overdue, suggestedTasks,
        // taskId with instant, then view. Example: overdue=true with view=progress yields only
        // view=tasks and overdue=true. A taskId without an instant falls through to view, or to no
        // parameters when view is empty.
        when {
            overdue -> {
                parameters.add(
                    Parameter(
                        "view",
                        "tasks"
                    )
                )
                parameters.add(
                    Parameter(
                        "overdue",
                        "true"
                    )
                )
            }
            suggestedTasks -> {
                parameters.add(
                    Parameter(
                        "suggestedTasks",
                        "1"
                    )
                )
            }
            // Both taskId and taskInstant must be non-empty; either one alone is ignored.
            !StringUtils.isNullOrEmpty(taskId) && !StringUtils.isNullOrEmpty(taskInstant) -> {
                parameters.add(Parameter("taskId", taskId))
                parameters.add(
                    Parameter(
                        "taskInstant",
                        taskInstant
                    )
                )
            }
            !StringUtils.isNullOrEmpty(view) -> {
                parameters.add(Parameter("view", view))
            }
        }

        // OTHER is the default and adds nothing; any other value is sent as srcActivity in its
        // toString form.
        if (sourceActivity != IToDoComponentAPI.ToDoSourceActivity.OTHER) {
            parameters.add(
                Parameter(
                    "srcActivity",
                    sourceActivity.toString()
                )
            )
        }

        // Create the fragment
        val fragment = MyChartWebViewFragment.newInstance(
            MyChartWebArgs(
                patientContext,
                patientContext,
                "todo",
                parameters,
                PEOrganizationInfo()
            ),
            manager,
            ToDoUtils.getToDoTitle(context),
            if (hideCloseButton) MyChartWebViewFragment.ButtonStyle.NONE else MyChartWebViewFragment.ButtonStyle.CLOSE,
            true
        )

        // Add the PatientContext to the Fragment's arguments
        val args = fragment.arguments ?: Bundle()
        // The patient context is added to the fragment's existing arguments, or to a new bundle
        // when there were none. The bundle is then set back, so a newly created bundle is also
        // stored.
        args.putParcelable(
            "ToDo_PatientContext",
            patientContext
        )
        fragment.arguments = args

        return fragment!!
    }

    private fun isToDoEnabled(patientContext: PatientContext): Boolean {
        val org = patientContext.organization
        return org?.run {
            isFeatureAvailable(SupportedFeature.MO_TO_DO) && isFeatureAvailable(
                SupportedFeature.HOME_PAGE
            )
        } ?: false
    }
}
