package com.brivitra.patientengagement.authentication.login.utilities;

import com.brivitra.patientengagement.authentication.login.models.GetOIDCFederatedLogoutResponse;
import com.brivitra.patientengagement.authentication.login.models.GetPatientAccessesResponse;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.annotation.Context;
import com.brivitra.patientengagement.core.webservice.annotation.MyChartNamespace;
import com.brivitra.patientengagement.core.webservice.annotation.Parameter;
import com.brivitra.patientengagement.core.webservice.annotation.RequestFormat;
import com.brivitra.patientengagement.core.webservice.annotation.WebRequest;
import com.brivitra.patientengagement.core.webservice.annotation.WebServiceCategory;

public interface ILoginWebServiceAPI {

    /**
     * Threaded JSON request under the 2024 namespace. The generated implementation hard-codes the
     * same path and suffix, so edit both together.
     */
    @WebRequest(uriTemplate = "authentication/getFederatedOIDCLogout",
                serviceCategory = WebServiceCategory.MyChartMobile,
                myChartNamespace = MyChartNamespace.Namespace_2024,
                isThreaded = true)
    IWebService<GetOIDCFederatedLogoutResponse> getFederatedOIDCLogout(@Context UserContext context);

    /**
     * Retrieves all patient accesses for a user
     * @param context The User Context
     * @return A web service object that wraps the GetPatientAccessesResponse model
     */
    @WebRequest(uriTemplate = "getFullPatientAccesses",
                requestFormat = RequestFormat.Get,
                serviceCategory = WebServiceCategory.MyChartMobile,
                myChartNamespace = MyChartNamespace.Namespace_2023,
                isThreaded = true)
    IWebService<GetPatientAccessesResponse> getFullyFeaturedPatientAccesses(@Context UserContext context);

    /**
     * Retrieves all patient accesses for a user
     * @param context The User Context
     * @param useBlobResourceTicket Whether the blob resource ticket is used.
     * @param getRemoteSubjects Whether remote subjects are requested from the server.
     * @return A web service object that wraps the GetPatientAccessesResponse model
     */
    @WebRequest(uriTemplate = "patientAccesses",
                requestFormat = RequestFormat.Get,
                serviceCategory = WebServiceCategory.MyChartMobile,
                myChartNamespace = MyChartNamespace.None)
    IWebService<GetPatientAccessesResponse> getPatientAccesses(@Context UserContext context,
                                                               @Parameter(name = "useBlobResourceTicket") boolean useBlobResourceTicket,
                                                               @Parameter(name = "getRemoteSubjects") boolean getRemoteSubjects);
}
