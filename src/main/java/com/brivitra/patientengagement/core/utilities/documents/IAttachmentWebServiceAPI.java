/*
 * Declares the two attachment web calls, the blob scan download and the document request, as
 * annotated methods. Each annotation gives the path template, the dated namespace and the service
 * category, and each argument's Parameter name sets the field it is sent under.
 * GeneratedAttachmentWebServiceAPI implements these by hand, so an annotation change has to be
 * mirrored there.
 */
package com.brivitra.patientengagement.core.utilities.documents;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.documents.models.BlobScanResponse;
import com.brivitra.patientengagement.core.utilities.documents.models.DocumentResponse;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.annotation.Context;
import com.brivitra.patientengagement.core.webservice.annotation.MyChartNamespace;
import com.brivitra.patientengagement.core.webservice.annotation.Parameter;
import com.brivitra.patientengagement.core.webservice.annotation.WebRequest;
import com.brivitra.patientengagement.core.webservice.annotation.WebServiceCategory;

/**
 * Both methods take a PatientContext marked as the context, which supplies the URL, the patient
 * index, the token and the headers. The response format is left unset, and the implementation
 * parses both responses as JSON.
 */
public interface IAttachmentWebServiceAPI {

    /*
     * Download Blob Scans
     */
    @WebRequest(
        uriTemplate = "{PatientIndex}/TestResults/getBlobScan",
        myChartNamespace = MyChartNamespace.Namespace_2022,
        serviceCategory = WebServiceCategory.MyChartMobile
    )
    IWebService<BlobScanResponse> requestBlobScan(@Context() PatientContext context, @Parameter(name = "BlobKey") String blobKey, @Parameter(name = "OrderID") String orderID, @Parameter(name = "ExternalOrganizationID") String externalOrganizationID, @Parameter(name = "UseBlobResourceTicket") boolean useBlobResourceTicket);

    /*
     * Requests a document.
     */
    @WebRequest(
        uriTemplate = "{PatientIndex}/Document/getDocument",
        myChartNamespace = MyChartNamespace.Namespace_2019,
        serviceCategory = WebServiceCategory.MyChartMobile
    )
    IWebService<DocumentResponse> requestDocument(@Context() PatientContext context, @Parameter(name = "DcsId") String dcsId, @Parameter(name = "OrgID") String orgId, @Parameter(name = "IsExternal") boolean isExternal, @Parameter(name = "UseSourceEncryption") boolean useSourceEncryption, @Parameter(name = "UseBlobResourceTicket") boolean useBlobResourceTicket);

}
