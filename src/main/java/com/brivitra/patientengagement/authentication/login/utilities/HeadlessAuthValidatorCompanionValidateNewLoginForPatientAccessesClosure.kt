package com.brivitra.patientengagement.authentication.login.utilities

import android.content.Context

import com.brivitra.patientengagement.authentication.login.models.GetPatientAccessesResponse
import com.brivitra.patientengagement.authentication.login.models.MyChartPatient
import com.brivitra.patientengagement.authentication.login.models.MyChartUser
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI
import com.brivitra.patientengagement.core.session.IPEOrganization
import com.brivitra.patientengagement.core.session.SupportedFeature
import com.brivitra.patientengagement.core.session.UserContext
import com.brivitra.patientengagement.core.utilities.GsonUtil

import kotlinx.coroutines.CoroutineScope

/**
 * Gets the patient access list for the [userContext] via
 * the legacy API and ensures the [newUser] matches that result.
 *
 * @param organization The org
 * @param refApi The [IMyChartRefComponentAPI]
 * @param context The [Context] object for use in [IMyChartRefComponentAPI.hasDynamicPatientAccessList]
 * @param userContext The user context the patient accesses are loaded for
 * @param newUser The user obj from the modern auth flow
 * @param newLoginRequest The request obj of the new login
 */
internal class HeadlessAuthValidatorCompanionValidateNewLoginForPatientAccessesClosure(
    internal val organization: IPEOrganization,
    internal val refApi: IMyChartRefComponentAPI,
    internal val context: Context,
    internal val userContext: UserContext,
    internal val newUser: MyChartUser,
    internal val newLoginRequest: IAuthenticationComponentAPI.LoginRequest
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The dynamic list is asked for only when the org supports remote proxy access and the ref
        // API reports a dynamic list for this context.
        val isDynamicPatientList = organization.isFeatureAvailable(SupportedFeature.REMOTE_PROXY_ACCESS)
                && refApi.hasDynamicPatientAccessList(context)
        // When there is no response, there is nothing to compare against, so the check is skipped.
        val oldUserPatientAccesses = LoginWebServiceAPI.getPatientAccesses(userContext, isDynamicPatientList)
            ?: return

        //Attempt to add the user to the returned list (When a PATIENT logs in)
        if (newUser.isPatient) {
            //Convert to a MyChartPatient
            val gson = GsonUtil.getGson(MyChartPatient::class.java)
            // A Gson round trip copies the user's fields into a MyChartPatient so the user can sit
            // in the patient access list. Fields that MyChartPatient lacks are dropped.
            val u = gson.fromJson<MyChartPatient>(gson.toJson(newUser), MyChartPatient::class.java)
            // The patient is put at index 0, presumably because the legacy list has the user first
            // for a patient login.
            oldUserPatientAccesses.add(0, u)
        }

        val validator = HeadlessAuthValidator()
        validator.validateNewLoginForPatientAccesses(newUser, oldUserPatientAccesses)

        val errorMessage = "OAuth mismatch (patientAccess context)"

        // Filing happens only if validation logged a mismatch, going by the method name.
        validator.fileToSplunkIfNecessary(newUser, newLoginRequest, errorMessage)
    }
}
