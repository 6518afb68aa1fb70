/*
 * Declares the three extensibility link requests as annotated methods, each giving a namespace,
 * service category and URI template and returning an IWebService typed to
 * GetExtensibleLinkResponse. The context parameter marked @Context supplies the session objects
 * used for the URL, auth and headers.
 */
package com.brivitra.patientengagement.core.extensibility.interfaces;

import com.brivitra.patientengagement.core.extensibility.models.GetExtensibleLinkResponse;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.annotation.Context;
import com.brivitra.patientengagement.core.webservice.annotation.MyChartNamespace;
import com.brivitra.patientengagement.core.webservice.annotation.WebRequest;
import com.brivitra.patientengagement.core.webservice.annotation.WebServiceCategory;

public interface IExtensibilityWebServiceAPI {
    /**
     * The {PatientIndex} placeholder is filled from the encounter's patient when it provides an
     * index.
     */
    @WebRequest(
            myChartNamespace = MyChartNamespace.Namespace_2016,
            serviceCategory = WebServiceCategory.MyChartMobile,
            uriTemplate = "{PatientIndex}/Extensibility/GetExtensibleLink")
    IWebService<GetExtensibleLinkResponse> getExtensibleLinkEncounterContext(@Context EncounterContext context);

    /**
     * Same endpoint and namespace as the encounter variant, driven by a PatientContext instead.
     */
    @WebRequest(
            myChartNamespace = MyChartNamespace.Namespace_2016,
            serviceCategory = WebServiceCategory.MyChartMobile,
            uriTemplate = "{PatientIndex}/Extensibility/GetExtensibleLink")
    IWebService<GetExtensibleLinkResponse> getExtensibleLinkPatientContext(@Context PatientContext context);

    /**
     * No patient placeholder; only a UserContext is needed, and the namespace differs from the
     * other two.
     */
    @WebRequest(
            myChartNamespace = MyChartNamespace.Namespace_2023,
            serviceCategory = WebServiceCategory.MyChartMobile,
            uriTemplate = "Extensibility/GetNPPExtensibleLink")
    IWebService<GetExtensibleLinkResponse> getNPPExtensibleLink(@Context UserContext context);
}
