/*
 * Fetches a document attachment or a PDF test-result scan for the active patient in two stages.
 * The first stage is a metadata request built by AttachmentServiceProvider's service. If that
 * response has no inline bytes but does carry a blob resource ticket, a second request through
 * GeneratedBlobResourceWebServiceAPI fetches the bytes. Both public entry points build a
 * PatientContext from the current server, user and active patient, and reuse it for both stages.
 * Results come back asynchronously through AttachmentCallback or BlobCallback. With a null
 * callback, the response handlers do nothing.
 */
package epic.mychart.android.library.attachments;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.documents.GeneratedBlobResourceWebServiceAPI;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import epic.mychart.android.library.documentcenter.DocumentResponse;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.messages.Attachment;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.testresults.GetBlobScanResponse;

/**
 * Downloads an attachment
 */
public final class AttachmentDownloader {

    /**
     * Receives the finished Attachment. onError can receive null when the server answered but no
     * data or ticket came back, as opposed to a service failure.
     */
    public interface AttachmentCallback {
        void onSuccess(Attachment attachment);
        void onError(WebServiceFailedException error);
    }

    /**
     * Receives the raw PDF bytes. onError receives null for a non-PDF file, a response with
     * neither data nor ticket, or a failed ticket fetch.
     */
    public interface BlobCallback {
        void onSuccess(byte[] blobBytes);
        void onError(WebServiceFailedException error);
    }

    public static void downloadDocument(String docId, String orgId, boolean isExternalOrg, final AttachmentCallback callback) {
        // Source encryption is requested only when an organization id is given; a null, empty or
        // whitespace orgId turns it off.
        boolean useSourceEncrpytion = !StringUtils.isNullOrWhiteSpace(orgId);

        // Final so the lambdas below can pass this same context on to the follow-up blob request.
        final PatientContext context = ContextProvider.get().getContext(
                WebServer.currentServer, ProxyUser.getCurrentUserOrNull(), ProxyUser.getActivePatient());
        // The final true asks the server for a blob resource ticket, which is what lets
        // onDocumentResponse fetch the bytes in a second call when the response carries no data.
        AttachmentServiceProvider.getService()
                .buildDocumentRequest(context, docId, orgId, isExternalOrg, useSourceEncrpytion, true)
                .setCompleteListener(result -> onDocumentResponse(callback, context, orgId, (DocumentResponse) result))
                .setErrorListener(e -> reportDocumentError(callback, e))
                .run();
    }

    private static void reportDocumentError(AttachmentCallback callback, WebServiceFailedException e) {
        if(callback != null) {
            callback.onError(e);
        }
    }

    private static void reportBlobError(BlobCallback callback, WebServiceFailedException e) {
        if (callback != null) {
            callback.onError(e);
        }
    }

    /**
     * Picks one of three paths: inline data present gives onSuccess; no data but a non-blank
     * ticket starts a second fetch; no data and no ticket gives onError(null).
     */
    private static void onDocumentResponse(AttachmentCallback callback, PatientContext context, String orgId, DocumentResponse result) {
        if(callback != null) {
            result.getAttachment().setExtension(result.getAttachment().getExtension());
            if(result.getAttachment().getData() == null && !StringUtils.isNullOrWhiteSpace(result.getAttachment().getBlobResourceTicket())) {
                // The same context and orgId as the first request are sent with the ticket.
                GeneratedBlobResourceWebServiceAPI.getApi().getBlobResource(context, result.getAttachment().getBlobResourceTicket(), orgId)
                        .setCompleteListener(bytes -> onDocumentBlob(result, callback, (byte[]) bytes))
                        .setErrorListener(e -> onDocumentFailure(callback, e))
                        .run();
            } else if(result.getAttachment().getData() == null) {
                callback.onError(null);
            } else {
                callback.onSuccess(result.getAttachment());
            }
        }

    }

    private static void onDocumentFailure(AttachmentCallback callback, WebServiceFailedException e) {
        if (callback != null) {
            callback.onError(e);
        }
    }

    /**
     * Stores the fetched bytes on the attachment from the first response, so the caller gets that
     * attachment with its data filled in. The callback is not null-checked because this is only
     * reached from the branch of onDocumentResponse that already checked it.
     */
    private static void onDocumentBlob(DocumentResponse result, AttachmentCallback callback, byte[] bytes) {
        result.getAttachment().setData(bytes);
        if(result.getAttachment().getData() == null) {
            callback.onError(null);
        } else {
            callback.onSuccess(result.getAttachment());
        }
    }

    public static void downloadPdf(final String blobKey, final String orderKey, final String orgId, final BlobCallback callback) {
        final PatientContext context = ContextProvider.get().getContext(
                WebServer.currentServer, ProxyUser.getCurrentUserOrNull(), ProxyUser.getActivePatient());
        AttachmentServiceProvider.getService().buildBlobScanRequest(context, blobKey, orderKey, orgId, true)
                .setCompleteListener(result -> onBlobScanResponse(callback, context, orgId, (GetBlobScanResponse) result))
                .setErrorListener(e -> reportBlobError(callback, e))
                .run();
    }

    /**
     * Checks run in a fixed order. The extension must equal "pdf" ignoring case, so "PDF" passes
     * but "jpg" fails with onError(null) even when data is present. Inline data is then returned
     * at once, and only after that is a ticket fetch tried.
     */
    private static void onBlobScanResponse(final BlobCallback callback, PatientContext context, String orgId, GetBlobScanResponse result) {
        if(callback != null) {
            if (!"pdf".equalsIgnoreCase(result.getFileExtension())) {
                callback.onError(null);
                return;
            }

            if (result.getData() != null) {
                callback.onSuccess(result.getData());
                return;
            }
            if(!StringUtils.isNullOrWhiteSpace(result.getBlobResourceTicket())) {
                GeneratedBlobResourceWebServiceAPI.getApi().getBlobResource(context, result.getBlobResourceTicket(), orgId)
                        .setCompleteListener(bytes -> onBlobBytes(callback, (byte[]) bytes))
                        .setErrorListener(e -> onBlobFailure(callback, e))
                        .run();
            } else {
                callback.onError(null);
            }
        }

    }

    /**
     * Only reached from the ticket fetch in onBlobScanResponse, where the callback was already
     * checked for null.
     */
    private static void onBlobFailure(BlobCallback callback, WebServiceFailedException e) {
        callback.onError(null);
    }

    /**
     * The ticket fetch's bytes are handed on as they are, without the extension or null checks
     * used for inline data.
     */
    private static void onBlobBytes(BlobCallback callback, byte[] result) {
        callback.onSuccess(result);
    }
}
