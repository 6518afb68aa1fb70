package edu.alrizo.alrizo.ui.patient.appointments.reschedule

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.appdynamics.eumagent.runtime.InstrumentationCallbacks
import com.alrizo.patient.R
import edu.alrizo.alrizo.data.model.Appointment
import edu.alrizo.alrizo.fragment.patient.DataTileFragment
import edu.alrizo.alrizo.ui.dialog.AppAlertDialog

class RescheduleAppointmentFragment : DataTileFragment() {
    private lateinit var appointment : Appointment

    /**
     * Use this method to return the mode for this DataTileFragment. In most cases, this
     * value will be an empty string (which will generate just "tile" as the mode parameter
     * in the web view). If you need to use it for something like "changeemail", then implement
     * it here.
     *
     * @return the mode for this DataTileFragment
     */
    override fun getDataTileMode(): String {
        return "scheduling"
    }

    /**
     * Use this method to return any additional parameters that must be used when generating
     * the query string portion of the URL for this DataTileFragment. Keys should be unencoded
     * but the values will be url-encoded before passing them to the link generator.
     *
     * @return a map containing additional parameters for this DataTileFragment
     */
    override fun getParameters(): MutableMap<String, String> {
        // The CSN identifier must exist; a missing one throws here when the URL parameters are
        // built.
        return mutableMapOf(*arrayOf(Pair("workflow", "reschedule"), Pair("csn", appointment.getAppointmentIdentifier(Appointment.IdentifierType.CSN)!!)))
    }

    override fun getTitle(): String {
        return "Reschedule Appointment"
    }

    override fun loadUrl(url: String) {
        super.loadUrl(url)

        // Apply client settings which will enable loading the site as a mobile site.
        val settings = dataTileWebView.settings
        settings.domStorageEnabled = true
        settings.displayZoomControls = true
        settings.builtInZoomControls = true
        settings.setSupportZoom(true)
        settings.loadWithOverviewMode = true
        settings.useWideViewPort = true
        settings.javaScriptEnabled = true
        settings.allowFileAccess = true

        dataTileWebView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                // Order is important here
                if (!isLoadingFinished) {
                    isRedirect = true
                }
                isLoadingFinished = false

                // A completed scheduling workflow is recognised only when all three markers appear
                // in the URL; the activity then returns RESULT_OK and closes instead of loading
                // the page.
                if (request.url.toString().contains("mode=apptmake") &&
                    request.url.toString().contains("workflowcomplete=1") &&
                    request.url.toString().contains("apptcount=")) {
                    if (activity != null) {
                        activity!!.setResult(Activity.RESULT_OK)
                        activity!!.finish()
                    }
                    return true
                }
                else if (request.url.toString().contains("tel:")) {
                    showCallDialog(request.url.toString().replace("tel:", ""))
                    return true
                }

                InstrumentationCallbacks.loadUrlCalled(view)
                view.loadUrl(request.url.toString())

                return true
            }

            @Deprecated("deprecated")
            @Suppress("DEPRECATION")
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // Order is important here
                if (!isLoadingFinished) {
                    isRedirect = true
                }
                isLoadingFinished = false

                if (url.contains("mode=apptmake") && url.contains("workflowcomplete=1") && url.contains("apptcount=")) {
                    if (activity != null) {
                        activity!!.setResult(Activity.RESULT_OK)
                        activity!!.finish()
                    }
                    return true
                }

                InstrumentationCallbacks.loadUrlCalled(view)
                view.loadUrl(url)

                return true
            }

            override fun onPageFinished(view: WebView, url: String) {
                InstrumentationCallbacks.onPageFinishedCalled(this, view, url)
                super.onPageFinished(view, url)

                // A redirect page finishing does not mark loading as done; only the final page in
                // a chain does.
                if (!isRedirect) {
                    isLoadingFinished = true
                }

                // The finished callback fires once per chain, and a redirect finish just resets
                // the flag for the next page.
                if (isLoadingFinished && !isRedirect) {
                    webViewFinishedLoading()
                }
                else {
                    isRedirect = false
                }
            }

            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)

                // Always clear the loading finished condition.
                isLoadingFinished = false

                // Instructing the view to show the loading spinner now that the DataTileFragment is
                // being handed control of the view.
                webViewLoading()
            }
        }

        // Now that the settings have been set, tell the web view to load the new URL.
        InstrumentationCallbacks.loadUrlCalled(dataTileWebView)
        dataTileWebView.loadUrl(url)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val args = arguments

        if (args != null) {
            // TIRAMISU added the typed getParcelable overload; older versions need the untyped
            // call and a cast. A missing or wrong-typed extra throws here.
            appointment = (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) args.getParcelable("APPOINTMENT", Appointment::class.java) else args.getParcelable<Parcelable>("APPOINTMENT") as? Appointment)!!
        }
    }

    companion object {
        /**
         * Built anew on each read with a fixed title and a cancel button, so no fragment is kept
         * by a shared dialog; showCallDialog fills in its message and positive action.
         */
        val callDialog: AppAlertDialog get() = AppAlertDialog(true)
            .setTitle(R.string.fragment_change_appointment_call_dialog_title)
            .setNegativeButton(R.string.cancel)

        fun dialPhone(phone: String?, fragment: RescheduleAppointmentFragment) {
            val callIntent = Intent(Intent.ACTION_DIAL)
            // A null phone becomes the literal text "null" in this URI.
            callIntent.data = Uri.parse("tel:$phone")
            fragment.startExternalActivity(callIntent)
            fragment.trackCallLink(fragment.getTrackingString(R.string.screen_name_patient_reschedule_appointment), phone)
        }
    }

    fun showCallDialog(phone: String?) {
        val fragment = this
        val dialog = callDialog
            .setMessage(phone ?: "")
            .setPositiveButton(R.string.fragment_change_appointment_call_dialog_positive_action) {
                dialPhone(phone, fragment)
            }

        // Nothing is shown when the fragment is detached from its activity.
        activity?.let { activity -> dialog.show(activity) }
    }
}
