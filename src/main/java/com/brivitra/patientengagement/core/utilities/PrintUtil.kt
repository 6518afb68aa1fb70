/*
 * Decides whether to show the print onboarding fragment, sends a WebView's print adapter to the
 * system print service, and checks the user's printing access. Onboarding stays enabled until
 * setPrintOnboardingSeen stores "true" under the shared key, unless the ref API suppresses it.
 */
package com.brivitra.patientengagement.core.utilities

import android.content.Context
import android.print.PrintAttributes
import android.print.PrintManager
import android.webkit.WebView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.brivitra.patientengagement.core.R
import com.brivitra.patientengagement.core.component.util.getRefApi
import com.brivitra.patientengagement.core.mychartweb.PrintOnboardingFragment
import com.brivitra.patientengagement.core.session.IPEUser

/**
 * A utility class to support printing.
 */
object PrintUtil {
    private const val PRINT_ONBOARDING_COMPLETE_KEY = "PRINTONBOARDINGCOMPLETE"

    @JvmStatic
    fun displayPrintErrorToast(context: Context) {
        ToastUtil.makeText(context, context.getString(R.string.wp_webview_print_error), Toast.LENGTH_SHORT).show()
    }

    @JvmStatic
    fun makePrintOnboardingFragmentIfNeeded(context: Context): Fragment? {
        return if (shouldShowPrintOnboarding(context)) PrintOnboardingFragment.getInstance() else null
    }

    @JvmStatic
    fun printWebView(context: Context, webView: WebView, printJobName: String) {
        // Posting queues the print setup on the WebView's thread. Feature use is audited only
        // after the job is handed to the print manager.
        webView.post {
            val printManager = context.getSystemService(Context.PRINT_SERVICE) as PrintManager
            val printAdapter = webView.createPrintDocumentAdapter(printJobName)
            printManager.print(printJobName, printAdapter, PrintAttributes.Builder().build())
            AuditUtil.logFeatureUse(AuditUtil.FeatureTrackingMetric.MOBILE_PRINT)
        }
    }

    private fun shouldShowPrintOnboarding(context: Context): Boolean {
        // Suppression is checked before the stored flag. With a null ref API this compares null to
        // true, which is false, so the check falls through.
        if (getRefApi()?.shouldSuppressPrintingOnboarding(context) == true) {
            return false
        }

        val deviceSavedString = getRefApi()?.getDeviceStoredString(PRINT_ONBOARDING_COMPLETE_KEY, false)
        // Onboarding shows while the stored value is null or blank.
        return StringUtils.isNullOrWhiteSpace(deviceSavedString)
    }

    @JvmStatic
    fun userHasAccessToPrinting(user: IPEUser): Boolean {
        return user.hasSecurityPoint("MOBILEPRINTING")
    }

    fun setPrintOnboardingSeen() {
        getRefApi()?.setDeviceStoredString("true", PRINT_ONBOARDING_COMPLETE_KEY, false)
    }
}
