/*
 * Shows one after-visit summary document as a PDF and lets the user save it. Creating the view
 * requests the document. Its bytes come either inline on the attachment or from a second blob
 * request, and both paths end in showPdf, which embeds a child PdfFragment, logs the view and
 * refreshes a badge. The attachment and fileData fields are filled by those callbacks and later
 * read by the save menu, so saving does nothing until a document has loaded. Every load or display
 * failure goes through showErrorAndClose, which defers to the VisitsUpdateListener when a parent
 * has set one.
 */
package com.brivitra.patientengagement.visits.fragments

import android.app.Activity
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import com.appdynamics.eumagent.runtime.InstrumentationCallbacks
import com.brivitra.patientengagement.core.R as CoreR
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI
import com.brivitra.patientengagement.core.deeplink.IRemoteOrganizationSupport
import com.brivitra.patientengagement.core.pdfviewer.PdfFragment
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.session.EncounterContext
import com.brivitra.patientengagement.core.session.PatientContext
import com.brivitra.patientengagement.core.utilities.AuditUtil
import com.brivitra.patientengagement.core.utilities.StringUtils
import com.brivitra.patientengagement.core.utilities.ToastUtil
import com.brivitra.patientengagement.core.utilities.UiUtil
import com.brivitra.patientengagement.core.utilities.documents.GeneratedAttachmentWebServiceAPI
import com.brivitra.patientengagement.core.utilities.documents.GeneratedBlobResourceWebServiceAPI
import com.brivitra.patientengagement.core.utilities.documents.models.Attachment
import com.brivitra.patientengagement.core.utilities.documents.models.DocumentResponse
import com.brivitra.patientengagement.core.utilities.file.FileUtil
import com.brivitra.patientengagement.core.utilities.file.IOnDownloadFileListener
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException
import com.brivitra.patientengagement.visits.R
import com.brivitra.patientengagement.visits.VisitsWebServiceProvider
import com.brivitra.patientengagement.visits.models.VisitsUpdateListener
import java.io.FileNotFoundException

class AvsPdfFragment : Fragment(), IOnDownloadFileListener, IRemoteOrganizationSupport {
    override fun supportsH2GLaunchContext(): Boolean {
        return true
    }

    private var patientContext: PatientContext? = null
    /**
     * Read from the arguments in onCreate. It identifies the document to request and is the value
     * written under the DCS mnemonic in the audit entry after a successful save.
     */
    private var dcsId: String? = ""
    private var orgId: String? = ""
    /**
     * Computed once in onCreate: false when orgId is null, empty or only whitespace. It is passed
     * alongside orgId to the document request.
     */
    private var hasOrgId: Boolean = false
    private var documentTitle: String? = ""
    private var activityTitle: String? = ""
    /**
     * Set by onDocumentReceived. It supplies the dcsID for view logging and the label fallback for
     * the title, and saveDocument refuses to run while it is null.
     */
    private var attachment: Attachment? = null
    /**
     * Raw PDF bytes, taken from the inline attachment data or from the blob response. showPdf
     * displays them, and both saveDocument and handleSaveResult write them out, returning early
     * while the field is still null.
     */
    private var fileData: ByteArray? = null

    private var loadingView: View? = null
    private var pdfFragment: PdfFragment? = null

    /**
     * Set by a parent such as BedsideAvsFragment. When present, failures are handed to it instead
     * of this fragment showing a toast and navigating back itself.
     */
    private var callback: VisitsUpdateListener? = null

    fun setCallback(callback: VisitsUpdateListener?) {
        this.callback = callback
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // These keys are written only by newInstance, and requireArguments throws if the fragment
        // was given no arguments at all.
        patientContext = requireArguments().getParcelable(KEY_PATIENT_CONTEXT)
        dcsId = requireArguments().getString(KEY_DCS_ID)
        orgId = requireArguments().getString(KEY_ORG_ID)
        hasOrgId = !StringUtils.isNullOrWhiteSpace(orgId)
        documentTitle = requireArguments().getString(KEY_DOCUMENT_TITLE)
        activityTitle = requireArguments().getString(KEY_ACTIVITY_TITLE)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.avs_pdf_fragment, container, false)
        loadingView = view.findViewById(R.id.wp_avs_pdf_fragment_loadingview)
        // Stays visible until showPdf runs. Failure paths leave it visible because the screen is
        // closed instead.
        loadingView?.visibility = View.VISIBLE

        // Without this call onCreateOptionsMenu is not invoked, so the save item would never be
        // added.
        setHasOptionsMenu(true)

        // The request starts each time the view is created, so a recreated view fetches the
        // document again. Results arrive only through the two listeners below.
        GeneratedAttachmentWebServiceAPI.getApi()
            .requestDocument(patientContext, dcsId, orgId, hasOrgId, true, true)
            .setCompleteListener { response: DocumentResponse -> onDocumentReceived(response) }
            .setErrorListener { error: WebServiceFailedException -> onDocumentError(error) }
            .run()

        return view
    }

    /**
     * Takes the attachment from the response's first component and chooses where the PDF bytes
     * come from.
     */
    private fun onDocumentReceived(response: DocumentResponse) {
        // When the attachment carries no inline data and no blob ticket, the error is reported and
        // the screen closes.
        attachment = response.component1()
        // Inline data wins: when the data array is non-null it is used directly and no blob
        // request is made.
        if (attachment?.data != null) {
            fileData = attachment?.data
            showPdf()
        } else {
            // The document content is not inline; fetch it from the blob resource
            val blobTicket = attachment?.blobResourceTicket
            if (blobTicket != null) {
                // The blob is fetched with the same patient context and orgId as the document. Its
                // bytes continue through onBlobReceived into showPdf.
                GeneratedBlobResourceWebServiceAPI.getApi()
                    .getBlobResource(patientContext, blobTicket, orgId)
                    .setCompleteListener { bytes: ByteArray -> onBlobReceived(bytes) }
                    .setErrorListener { error: WebServiceFailedException -> onBlobError(error) }
                    .run()
            } else {
                showErrorAndClose()
            }
        }
    }

    private fun onDocumentError(error: WebServiceFailedException) {
        showErrorAndClose()
    }

    private fun onBlobReceived(bytes: ByteArray) {
        fileData = bytes
        showPdf()
    }

    private fun onBlobError(error: WebServiceFailedException) {
        showErrorAndClose()
    }

    private fun showPdf() {
        // The loading view is hidden before the null checks, so it disappears even if either early
        // return below is taken.
        loadingView?.visibility = View.GONE
        val currentAttachment = attachment ?: return
        val currentFileData = fileData ?: return

        // The view is logged before the child fragment is built, so it is recorded even if
        // creating the PDF viewer then fails.
        logDocumentView(currentAttachment.dcsID)

        val title = activityTitle
        // Example: activityTitle null, documentTitle blank and attachment label "Visit" gives
        // "Visit". A non-blank activityTitle always wins.
        val titleOrDefault =
            if (StringUtils.isNullOrWhiteSpace(title)) resolveDocumentTitle() else title

        // Any exception while creating or committing the viewer is treated like a failed download
        // and closes the screen.
        try {
            val newFragment =
                PdfFragment.newInstance(requireContext(), currentFileData, titleOrDefault, true)
            pdfFragment = newFragment
            childFragmentManager.beginTransaction()
                .replace(R.id.wp_avs_pdf_fragment, newFragment)
                .commit()
            // Runs only after the commit call returns without throwing.
            refreshFeatureBadge()
        } catch (e: Exception) {
            showErrorAndClose()
        }
    }

    private fun showErrorAndClose() {
        // With a callback, the parent decides how to report the failure and close. Without one,
        // this fragment shows the server error toast and pops itself through the back dispatcher,
        // doing nothing if it is already detached.
        if (callback != null) {
            callback?.onVisitsUpdated()
        } else {
            val activity = activity
            if (activity != null) {
                Toast.makeText(activity, R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show()
                activity.onBackPressedDispatcher.onBackPressed()
            }
        }
    }

    private fun logDocumentView(dcsID: String?) {
        val appApi = ComponentAPIProvider.getComponentAPIProvider().get(
            ComponentAPIKey.Application,
            IApplicationComponentAPI::class.java
        )
        // An absent Application API yields an empty application id rather than skipping the log.
        val applicationId = appApi?.applicationId ?: ""

        // No log request is made when the attachment has no dcsID.
        if (dcsID != null) {
            var encounterDeID = ""
            var encounterCsn = ""

            // Only an EncounterContext carries encounter identifiers. For any other context both
            // are sent as empty strings.
            if (patientContext is EncounterContext) {
                val encounterContext = patientContext as EncounterContext?
                encounterCsn = encounterContext?.getEncounter()?.getIdentifier() ?: ""
                encounterDeID = encounterContext?.getEncounter()?.getUniversalIdentifier() ?: ""
            }

            // No complete or error listener is attached, so the outcome of the log request never
            // affects the display.
            VisitsWebServiceProvider.getFactory()
                .logViewAfterVisitSummary(
                    patientContext,
                    applicationId,
                    dcsID,
                    encounterCsn,
                    encounterDeID
                )
                .run()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Forwards the change to the embedded viewer. This does nothing before the PDF is shown.
        pdfFragment?.onRetainedConfigurationChange()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        val api = ComponentAPIProvider.getComponentAPIProvider().get(
            ComponentAPIKey.MyChartRef,
            IMyChartRefComponentAPI::class.java
        )
        // The save item is added only when the MyChartRef API is available. The findItem check
        // keeps it from being inflated twice into the same menu.
        if (api != null && menu.findItem(R.id.wp_save_menu_item) == null) {
            inflater.inflate(R.menu.wp_save_menu_option, menu)
            val theme = ContextProvider.getThemeForCurrentOrganization()
            UiUtil.applyThemeToMenuItems(context, menu, theme)
        }
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val api = ComponentAPIProvider.getComponentAPIProvider().get(
            ComponentAPIKey.MyChartRef,
            IMyChartRefComponentAPI::class.java
        )
        // This repeats the API check from onCreateOptionsMenu, so the item is handled only when it
        // could have been added.
        if (api != null && item.itemId == R.id.wp_save_menu_item) {
            saveDocument()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun saveDocument() {
        // Saving needs an attached activity, a loaded attachment and its bytes. Otherwise the tap
        // is ignored.
        val activity = activity ?: return
        attachment ?: return
        val currentFileData = fileData ?: return
        val api = ComponentAPIProvider.getComponentAPIProvider().get(
            ComponentAPIKey.MyChartRef,
            IMyChartRefComponentAPI::class.java
        )
        // The API receives the launcher whose result comes back to handleSaveResult, plus this
        // fragment as the listener for onSuccess, onFailure and onNoClicked. The resolved title
        // and the pdf extension name the file.
        api?.tryDownloadFileWithPermissionCheck(
            activity,
            saveFileLauncher,
            resolveDocumentTitle(),
            "pdf",
            currentFileData,
            false,
            this
        )
    }

    /**
     * Registered as a property initializer, so registration happens while the fragment is
     * constructed, before it is created, as the Activity Result API requires.
     */
    private val saveFileLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result -> handleSaveResult(result) }

    private fun handleSaveResult(result: ActivityResult) {
        // Cancellation, a missing intent or URI, a detached fragment or missing bytes all end
        // silently, with no toast.
        if (result.resultCode != Activity.RESULT_OK) return
        val data = result.data ?: return
        val uri = data.data ?: return
        val activity = activity ?: return
        val bytes = fileData ?: return
        try {
            // The chosen URI is opened in write mode. Only FileNotFoundException is caught and
            // reported as a failed save.
            FileUtil.writeDataToFile(
                activity.applicationContext.contentResolver.openFileDescriptor(
                    uri,
                    "w"
                ), bytes
            )
            ToastUtil.makeText(activity, CoreR.string.wp_file_download_saved, Toast.LENGTH_SHORT).show()
        } catch (e: FileNotFoundException) {
            ToastUtil.makeText(activity, CoreR.string.wp_file_download_failed, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Returns documentTitle if it has non-whitespace text, else the attachment label under the
     * same test, else null.
     */
    private fun resolveDocumentTitle(): String? {
        if (!StringUtils.isNullOrWhiteSpace(documentTitle)) return documentTitle
        val currentAttachment = attachment
        return if (currentAttachment != null && !StringUtils.isNullOrWhiteSpace(currentAttachment.label)) {
            currentAttachment.label
        } else null
    }

    private fun refreshFeatureBadge() {
        // Only encounter contexts have a badge to refresh, so any other context returns here.
        val encounterContext = patientContext as? EncounterContext ?: return
        val api = ComponentAPIProvider.getComponentAPIProvider().get(
            ComponentAPIKey.MyChartNow,
            IMyChartNowComponentAPI::class.java
        )
        api?.invalidateFeatureBadge(
            requireContext(),
            encounterContext,
            "WB_AVS"
        )
    }

    override fun onSuccess() {
        // The audit entry is written only when dcsId is non-empty. This check is looser than the
        // whitespace test used for orgId, so a whitespace-only id still passes.
        if (!StringUtils.isNullOrEmpty(dcsId)) {
            val entry = AuditUtil.createEntry(AuditUtil.E1MEntryType.DOCUMENT_DETAILS_DOWNLOADED)
            entry.addMnemonic("DCS", dcsId)
            AuditUtil.writeEntryToE1M(entry)
        }
    }

    override fun onFailure() {
        // Unlike showErrorAndClose, a failed save only shows a toast and keeps the PDF on screen.
        ToastUtil.makeText(activity, CoreR.string.wp_file_download_failed, Toast.LENGTH_SHORT).show()
    }

    /**
     * Nothing happens when the listener reports onNoClicked.
     */
    override fun onNoClicked() {}

    override fun onStart() {
        // Each lifecycle override reports to the instrumentation runtime before calling super.
        InstrumentationCallbacks.onStartCalled(this)
        super.onStart()
    }

    override fun onResume() {
        InstrumentationCallbacks.onResumeCalled(this)
        super.onResume()
    }

    override fun onPause() {
        InstrumentationCallbacks.onPauseCalled(this)
        super.onPause()
    }

    override fun onStop() {
        InstrumentationCallbacks.onStopCalled(this)
        super.onStop()
    }

    companion object {
        private const val KEY_PATIENT_CONTEXT = "KEY_PATIENT_CONTEXT"
        private const val KEY_DCS_ID = "KEY_DCS_ID"
        private const val KEY_ORG_ID = "KEY_ORG_ID"
        private const val KEY_DOCUMENT_TITLE = "KEY_DOCUMENT_TITLE"
        private const val KEY_ACTIVITY_TITLE = "KEY_ACTIVITY_TITLE"

        /**
         * This is the only path that fills the arguments onCreate reads. dcsId and documentTitle
         * are non-null here, while the other values may be null.
         */
        fun newInstance(
            patientContext: PatientContext?,
            dcsId: String,
            orgId: String?,
            documentTitle: String,
            activityTitle: String?
        ): AvsPdfFragment {
            val args = Bundle()
            args.putParcelable(KEY_PATIENT_CONTEXT, patientContext)
            args.putString(KEY_DCS_ID, dcsId)
            args.putString(KEY_ORG_ID, orgId)
            args.putString(KEY_DOCUMENT_TITLE, documentTitle)
            args.putString(KEY_ACTIVITY_TITLE, activityTitle)
            val fragment = AvsPdfFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
