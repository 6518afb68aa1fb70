/*
 * Reads billing document identifiers from the "queryparameters" list on the launching intent,
 * shows a loading view, requests the document and hands the resulting bytes to the PDF viewer
 * before finishing itself. onCreate parses the parameters and finishes early when a required one
 * is missing or blank, initialize shows the loading view, and onContentUnavailable starts
 * requestDocument. The request's listeners pick one of three paths: inline data, a blob fetched by
 * ticket, or an error. Every failure path ends in showLoadError, whose alert finishes the activity
 * when OK is pressed.
 */
package epic.mychart.android.library.billing

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.brivitra.patientengagement.core.compat.getParcelableArrayListExtraCompat
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.utilities.AlertUtil
import com.brivitra.patientengagement.core.utilities.StringUtils
import com.brivitra.patientengagement.core.utilities.documents.GeneratedBlobResourceWebServiceAPI
import com.brivitra.patientengagement.core.utilities.guard
import com.brivitra.patientengagement.core.webservice.IWebService
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException

import epic.mychart.android.library.R
import epic.mychart.android.library.customactivities.TitledMyChartActivity
import epic.mychart.android.library.customviews.PdfViewerActivity
import epic.mychart.android.library.general.ProxyUser
import epic.mychart.android.library.prelogin.WebServer
import epic.mychart.android.library.utilities.TextViewUtil
import epic.mychart.android.library.webapp.Parameter

/**
 * An [Activity] that begins with a "loading" view, launches web service(s) to access a billing document, and ends with a PDF viewer.
 *
 *
 * -- This class assumes initialization from a query parameter present on the intent. Other forms of initialization are not supported.
 *
 */
class BillingDocumentLauncherActivity : TitledMyChartActivity() {
    /*
     * UI variables
     */
    private lateinit var loadingView: View

    /*
     * Deep link parameter variables
     */
    private lateinit var blobKey: String
    private var fileName: String? = null
    private lateinit var billSys: String
    /**
     * Optional: a non-blank value changes the title of a type "2" document to the dental estimate
     * title, and it is always passed to the document request.
     */
    private var pesId: String? = null
    /**
     * The lateinit fields here and beside it are required; onCreate checks isInitialized before it
     * reads them, so an unassigned one ends the activity instead of throwing.
     */
    private lateinit var docID: String
    private lateinit var docType: String
    private lateinit var earId: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Unknown parameter names are ignored, and a repeated name keeps its last value. A null
        // intent or a missing extra leaves every required field unassigned, which the check below
        // catches.
        intent?.getParcelableArrayListExtraCompat(
            "queryparameters", Parameter::class.java
        )?.filterNotNull()?.forEach { parameter ->
            when (parameter.name) {
                "fileKey" -> blobKey = parameter.value
                "fileName" -> fileName = parameter.value
                "billSys" -> billSys = parameter.value
                "id" -> docID = parameter.value
                "type" -> docType = parameter.value
                "PesId" -> pesId = parameter.value
                "earId" -> earId = parameter.value
            }
        }

        // Finish the activity if we're missing any required parameters
        if (!::blobKey.isInitialized || !::docType.isInitialized || !::docID.isInitialized ||
            !::billSys.isInitialized || !::earId.isInitialized ||
            listOf<String?>(blobKey, docType, docID, billSys, earId).any { StringUtils.isNullOrWhiteSpace(it) }) {
            // Unassigned parameters are detected before any value is read, so both missing and
            // blank values reach this line.
            finish()
        }
    }

    //region Loading & Error Logic
    override fun initialize() {
        // This must run before showLoadingView or hideLoadingView, since both read the lateinit
        // loadingView.
        loadingView = findViewById(R.id.Loading_Container)

        findViewById<TextView>(R.id.wp_loading_message).setText(R.string.wp_document_loading_title)
        showLoadingView()
    }

    private fun showLoadingView() {
        loadingView.setVisibility(View.VISIBLE)
    }

    private fun hideLoadingView() {
        loadingView.setVisibility(View.GONE)
    }

    private fun showLoadFailedAlert() {
        hideLoadingView()

        // The failure message is formatted with the current server's brand name.
        val message: String =
            getString(R.string.wp_document_center_load_Failed, WebServer.getCurrent().myChartBrandName)

        val alertDialog = AlertUtil.makeAlertFragment(
            this,
            ContextProvider.getThemeForCurrentOrganization(),
            null,
            message,
            true
        )
        // Dismissing the dialog also finishes the activity, so a failed load never leaves the bare
        // loading container on screen.
        alertDialog.addOKButton(this) { dialogInterface: DialogInterface?, _ ->
            alertDialog.dismiss()
            finish()
        }

        alertDialog.show(getSupportFragmentManager(), null)
    }

    private fun showLoadError(e: WebServiceFailedException?) {
        // This runs from web service listeners, so the activity state is checked before any
        // fragment transaction is attempted.
        guard(!isFinishing() && !isDestroyed())?.let { return }

        showLoadFailedAlert()
    }
    //endregion

    //region Overrides
    override fun getLayoutResource(): Int {
        return R.layout.wp_general_fragment_container
    }

    override fun onContentReady() {}

    /**
     * Returning false for loaded and available content means the content is fetched by
     * requestDocument instead of being restored.
     */
    override fun isContentLoaded(): Boolean {
        return false
    }

    override fun isContentAvailable(): Boolean {
        return false
    }

    override fun onContentUnavailable() {
        requestDocument()
    }

    override fun getRetainedState(): Any? {
        return null
    }

    public override fun handleRetainedObject(retainedObject: Any?): Boolean {
        return false
    }

    public override fun saveState(savedInstanceState: Bundle) {
        // No need for this for the billing activity
    }

    public override fun loadState(savedInstanceState: Bundle) {
        // No need for this for the billing activity
    }

    private fun openPdfViewer(blobResourceData: ByteArray?, decryptedDocId: String?) {
        guard(!isFinishing() && !isDestroyed())?.let { return }

        val title: String
        // Choosing the title, for example: type "3" with decrypted ID "4821" uses the receipt
        // title formatted with "4821"; type "3" with a blank ID uses the default receipt title; an
        // unlisted type such as "7" uses the default title.
        when (docType) {
            "1" -> title = getString(R.string.wp_billing_document_statement_title)
            "2" -> if (StringUtils.isNullOrWhiteSpace(pesId)) {
                title = getString(R.string.wp_billing_document_letter_title)
            } else {
                title = getString(R.string.wp_billing_document_dental_estimate_title)
            }

            "3" -> if (!StringUtils.isNullOrWhiteSpace(decryptedDocId)) {
                title = getString(R.string.wp_billing_document_receipt_title, decryptedDocId)
            } else {
                title = getString(R.string.wp_billing_document_receipt_default_title)
            }

            else -> title = getString(R.string.wp_billing_document_default_title)
        }

        hideLoadingView()

        val pdfViewerIntent: Intent = PdfViewerActivity.createIntent(
            getBaseContext(),
            blobResourceData,
            title,
            true,
            true,
            ""
        )
        // Only the bytes and the title are handed to the viewer; no document identifiers leave
        // this activity.
        startActivity(pdfViewerIntent)

        setTitle(title)
        TextViewUtil.setText(findViewById<TextView>(R.id.wp_loading_message), "")

        // Finishing after the viewer starts means going back from the viewer skips this loading
        // screen.
        finish()
    }

    private fun requestDocument() {
        // The base user context is the fallback. A context that also includes the active patient
        // replaces it whenever one exists.
        var userContext = ContextProvider.get()
            .getContext(WebServer.currentServer, ProxyUser.getCurrentUserOrNull())
        val proxyUserContext = ContextProvider.get().getContext(
            WebServer.currentServer,
            ProxyUser.getCurrentUserOrNull(),
            ProxyUser.getActivePatient()
        )

        if (proxyUserContext != null) {
            userContext = proxyUserContext
        }

        val request: IWebService<GetBillingDocumentResponse> = BillingDocumentServiceProvider.getInstance().buildDocumentRequest(
            userContext, blobKey, docType, docID, billSys, earId, pesId, true
        )
        val activity = this
        // The order of checks matters: the extension is checked first, then inline data, then the
        // ticket. Inline data wins even when a ticket is present too.
        request.setCompleteListener(OnWebServiceCompleteListener { getDocumentResponse: GetBillingDocumentResponse ->
            val fileExtension = getDocumentResponse.fileExtension?.lowercase()
            // The comparison is case-insensitive, so "PDF" passes. A null extension stays null
            // after lowercase and is treated as an error.
            if (fileExtension != "pdf") {
                activity.showLoadError(null)
                return@OnWebServiceCompleteListener
            }

            val resourceData = getDocumentResponse.data
            if (resourceData != null) {
                activity.openPdfViewer(resourceData, getDocumentResponse.decryptedDocID)
                return@OnWebServiceCompleteListener
            }

            if (!StringUtils.isNullOrWhiteSpace(getDocumentResponse.blobResourceTicket)) {
                // The second fetch reuses the context chosen above. A failure here reports through
                // the same showLoadError path as the first request.
                GeneratedBlobResourceWebServiceAPI.getApi().getBlobResource(
                    userContext, getDocumentResponse.blobResourceTicket, null
                ).setCompleteListener(OnWebServiceCompleteListener { data: ByteArray? ->
                    activity.openPdfViewer(
                        data, getDocumentResponse.decryptedDocID
                    )
                }
                )
                    .setErrorListener(OnWebServiceErrorListener { errorMessage: WebServiceFailedException? ->
                        activity.showLoadError(
                            null
                        )
                    }
                    ).run()

                return@OnWebServiceCompleteListener
            }

            // Reached when the response is a PDF but carries neither inline data nor a non-blank
            // ticket.
            activity.showLoadError(null)
        })
        request.setErrorListener(OnWebServiceErrorListener { e: WebServiceFailedException? ->
            activity.showLoadError(
                e
            )
        }
        )

        // Both listeners are attached before run, so no completion or error can arrive without a
        // handler.
        request.run()
    }
    //endregion
}
