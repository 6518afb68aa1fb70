/*
 * Mirrors GenericOrgAlertProvider with its own message strings and PnOrgLogoutListener. A null or
 * blank orgName gets a message dialog; otherwise a confirm dialog lets the user log out, pend the
 * link and log in to orgName. It has no dismissal callback, so orgName is its only state and it
 * survives serialization.
 */
package epic.mychart.android.library.deeplink

import android.content.Context
import android.content.DialogInterface
import com.brivitra.patientengagement.core.deeplink.IDeepLink
import com.brivitra.patientengagement.core.deeplink.IDeepLinkAlertProvider
import epic.mychart.android.library.R
import epic.mychart.android.library.dialogs.DialogUtil
import epic.mychart.android.library.fragments.AlertDialogFragment
import java.io.Serializable

class PnOrgAlertProvider(val orgName: String?) : IDeepLinkAlertProvider, Serializable {

    override fun showMismatchedOrgAlertDialog(context: Context, deepLink: IDeepLink) {
        // This split also keeps PnOrgLogoutListener's orgName!! on the confirm path from ever
        // seeing a null name.
        if (orgName.isNullOrBlank()) {
            DialogUtil.showMessageDialog(
                context,
                0,
                R.string.wp_pn_wrong_org_android,
                0,
                object : DialogUtil.DialogCallback {
                    override fun onPositiveClick(dialog: DialogInterface, which: Int) {
                        // Do nothing
                    }

                    override fun onDismiss(dialog: DialogInterface) {
                        onAlertDismissed(dialog, context)
                    }
                }
            )
        } else {
            val callback = PnOrgLogoutListener(context, deepLink, this)
            DialogUtil.showConfirmDialog(
                context,
                0,
                R.string.wp_pn_wrong_org_logout_android,
                0,
                0,
                false,
                callback
            )
        }
    }

    /**
     * Dismissal of either dialog only reaches the context, and only when the context implements
     * DialogEventListener; otherwise nothing happens.
     */
    internal fun onAlertDismissed(dialog: DialogInterface?, context: Context) {
        // Forward the dismissal to a listening context
        if (context is AlertDialogFragment.DialogEventListener) {
            (context as? AlertDialogFragment.DialogEventListener)?.onDismiss(dialog)
        }
    }
}
