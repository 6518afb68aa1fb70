/*
 * Declares the two request builders AttachmentDownloader uses; each returns an IWebService not yet
 * started, which the caller gives listeners and runs.
 */
package epic.mychart.android.library.attachments;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.IWebService;

public interface AttachmentServiceApi {
    IWebService buildDocumentRequest(PatientContext patientContext, String docId, String orgId, boolean isExternalOrg, boolean useSourceEncryption, boolean returnBlobResourceTicket);
    IWebService buildBlobScanRequest(PatientContext patientContext, String blobDataKey, String orderKey, String externalOrgID, boolean returnBlobResourceTicket);

}
