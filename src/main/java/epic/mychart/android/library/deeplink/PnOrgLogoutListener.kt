package epic.mychart.android.library.deeplink

import android.content.Context
import android.content.DialogInterface
import com.brivitra.patientengagement.authentication.login.fragments.LoginFragment
import com.brivitra.patientengagement.authentication.login.models.LoginWorkflowData
import com.brivitra.patientengagement.core.component.util.getApplicationApi
import com.brivitra.patientengagement.core.deeplink.DeepLinkParam
import com.brivitra.patientengagement.core.deeplink.IDeepLink
import epic.mychart.android.library.dialogs.DialogUtil
import epic.mychart.android.library.general.DeepLinkManager
import epic.mychart.android.library.general.WebPortalDeepLink
import epic.mychart.android.library.utilities.TextViewUtil

/**
 * Identical in behaviour to GenericOrgLogoutListener but tied to PnOrgAlertProvider; a change to
 * one probably belongs in both.
 */
class PnOrgLogoutListener(
    private val context: Context,
    private val link: IDeepLink,
    private val provider: PnOrgAlertProvider,
) : DialogUtil.ConfirmDialogCallback {

    override fun onDismiss(dialog: DialogInterface) {
        provider.onAlertDismissed(dialog, context)
    }

    override fun onNegativeClick(dialog: DialogInterface, which: Int) {
        // -- nada --
    }

    override fun onPositiveClick(dialog: DialogInterface, which: Int) {
        // -- ok, clear the pends! --
        TextViewUtil.clearLoginSession(context)

        // -- remove alert provider from params so it doesn't show up again  --
        val pwDeepLink = WebPortalDeepLink.fromLink(link)
        // Removing AlertProvider keeps the mismatch dialog from reappearing when the stored link
        // is executed after login.
        pwDeepLink.params.remove(DeepLinkParam.AlertProvider)

        // -- don't execute it... just store it for execution post-login --
        DeepLinkManager.pendingDeepLink = pwDeepLink

        // -- don't prompt to login, as app was already self-submitted --
        val applicationApi = getApplicationApi()
        // When the app is self-submitted, the link is stored but no login prompt is launched here,
        // so some other login path has to consume it.
        if (applicationApi == null || !applicationApi.isSelfSubmittedApp) {
            // -- prompt user to login --
            LoginFragment.launchLoginWorkflow(
                context,
                LoginWorkflowData(provider.orgName!!, LoginWorkflowData.Workflow.Standard)
            )
        }
    }
}
