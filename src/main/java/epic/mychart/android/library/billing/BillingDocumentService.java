/*
 * Declares one operation that builds a web service request for a billing statement or image, given
 * an optional user context, the document's identifiers and a flag sent as UseBlobResourceTicket.
 */
package epic.mychart.android.library.billing;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.IWebService;

public interface BillingDocumentService {

    /** Builds a request for a billing statement or image. */
    public IWebService<GetBillingDocumentResponse> buildDocumentRequest(@Nullable UserContext userContext, @NonNull String blobKey, @NonNull String docType, @NonNull String docId, @NonNull String patId, @NonNull String docRec, @Nullable String pesId, boolean bdOnly);

}
