/*
 * Declares the provider blob photo request through annotations: namespace, service category, URI
 * template and named parameters, with a PatientContext supplying the session details.
 * GeneratedBlobImageWebServiceAPI implements it by hand with the same template and names.
 */
package com.brivitra.patientengagement.core.images;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.annotation.Context;
import com.brivitra.patientengagement.core.webservice.annotation.MyChartNamespace;
import com.brivitra.patientengagement.core.webservice.annotation.Parameter;
import com.brivitra.patientengagement.core.webservice.annotation.WebRequest;
import com.brivitra.patientengagement.core.webservice.annotation.WebServiceCategory;

interface IBlobImageWebServiceAPI {
    @WebRequest(myChartNamespace = MyChartNamespace.Namespace_2016, serviceCategory = WebServiceCategory.MyChartMobile, uriTemplate = "{PatientIndex}/Shared/GetProviderBlobPhoto")
    IWebService<ProviderBlobPhotoResponse> getProviderBlobPhoto(@Context PatientContext patientContext,
                                                                 @Parameter(name = "SerID") String serID,
                                                                 @Parameter(name = "OrganizationID") String organizationID,
                                                                 @Parameter(name = "IsExternal") boolean isExternal,
                                                                 @Parameter(name = "IsSerIdEncrypted") boolean isSerIdEncrypted,
                                                                 @Parameter(name = "UseBlobResourceTicket") boolean useBlobResourceTicket);
}
