/*
 * Shows the alert for a deep link that does not match the current org. Without an org name, only a
 * message is shown. With one, a confirm dialog hands control to GenericOrgLogoutListener, which on
 * confirm pends the link and starts login for orgName. When either dialog is dismissed, control
 * ends in onAlertDismissed.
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

/**
 * onDismissAlert is transient, so a deserialized copy loses it; the field can then be null despite
 * its non-null type, so it is only invoked when present.
 */
class GenericOrgAlertProvider(
    internal val orgName: String?,
    @Transient private val onDismissAlert: () -> Unit = {}
) : IDeepLinkAlertProvider, Serializable {

    override fun showMismatchedOrgAlertDialog(context: Context, deepLink: IDeepLink) {
        // Null or blank names take the message path, so the confirm path is reached only with a
        // non-blank orgName, which the listener's orgName!! depends on.
        if (orgName.isNullOrBlank()) {
            DialogUtil.showMessageDialog(
                context,
                0,
                R.string.wp_generic_incorrect_org_message,
                0,
                object : DialogUtil.DialogCallback {
                    override fun onPositiveClick(dialog: DialogInterface, which: Int) {
                        // Do nothing
                    }

                    // The positive click does nothing, so dismissal is the only hook that reports
                    // back.
                    override fun onDismiss(dialog: DialogInterface) {
                        onAlertDismissed(dialog, context)
                    }
                }
            )
        } else {
            // The listener keeps this provider so that its onDismiss routes back to
            // onAlertDismissed.
            val callback = GenericOrgLogoutListener(context, deepLink, this)
            DialogUtil.showConfirmDialog(
                context,
                0,
                R.string.wp_generic_incorrect_org_logout_message,
                0,
                0,
                false,
                callback
            )
        }
    }

    // The dismissal goes first to the context, when it is a DialogEventListener, and then to
    // onDismissAlert; the dialog may be null.
    internal fun onAlertDismissed(dialog: DialogInterface?, context: Context) {
        // Forward the dismissal to a listening context
        if (context is AlertDialogFragment.DialogEventListener) {
            (context as? AlertDialogFragment.DialogEventListener)?.onDismiss(dialog)
        }
        (onDismissAlert as (() -> Unit)?)?.invoke()
    }
}
