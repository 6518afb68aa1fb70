/*
 * Declares the blob resource download as two overloads, one for a patient context and one for a
 * user context. Both return raw bytes and are marked as threaded. Their annotations, templates,
 * namespace and parameter names are mirrored in GeneratedBlobResourceWebServiceAPI.
 */
package com.brivitra.patientengagement.core.utilities.documents;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.annotation.Context;
import com.brivitra.patientengagement.core.webservice.annotation.MyChartNamespace;
import com.brivitra.patientengagement.core.webservice.annotation.Parameter;
import com.brivitra.patientengagement.core.webservice.annotation.ResponseFormat;
import com.brivitra.patientengagement.core.webservice.annotation.WebRequest;
import com.brivitra.patientengagement.core.webservice.annotation.WebServiceCategory;

/**
 * The overloads differ only in the context type and the template. The patient version carries the
 * {PatientIndex} segment; the user version, having no patient, uses the plain
 * Utilities/getBlobResource path.
 */
public interface IBlobResourceWebServiceAPI {

    /*
     * Gets a Blob Resource for the Interconnect service.
     */
    @WebRequest(
        uriTemplate = "{PatientIndex}/Utilities/getBlobResource",
        myChartNamespace = MyChartNamespace.Namespace_2023,
        responseFormat = ResponseFormat.Data,
        serviceCategory = WebServiceCategory.MyChartMobile,
        isThreaded = true
    )
    IWebService<byte[]> getBlobResource(@Context() PatientContext context, @Parameter(name = "BlobResourceTicket") String blobResourceTicket, @Parameter(name = "ExternalOrganizationID") String organizationId);

    /*
     * Gets a Blob Resource for the Interconnect service.
     */
    @WebRequest(
        uriTemplate = "Utilities/getBlobResource",
        myChartNamespace = MyChartNamespace.Namespace_2023,
        responseFormat = ResponseFormat.Data,
        serviceCategory = WebServiceCategory.MyChartMobile,
        isThreaded = true
    )
    IWebService<byte[]> getBlobResource(@Context() com.brivitra.patientengagement.core.session.UserContext context, @Parameter(name = "BlobResourceTicket") String blobResourceTicket, @Parameter(name = "ExternalOrganizationID") String organizationId);

}
