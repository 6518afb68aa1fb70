package com.brivitra.patientengagement.core.inlineeducation;

import com.brivitra.patientengagement.core.model.WebUrl;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.annotation.Context;
import com.brivitra.patientengagement.core.webservice.annotation.MyChartNamespace;
import com.brivitra.patientengagement.core.webservice.annotation.WebRequest;
import com.brivitra.patientengagement.core.webservice.annotation.WebServiceCategory;

/**
 * Web service API Methods for the MyChartMobile web service based on the authentication level.
 */
public interface IInlineEducationWebServiceAPI {
    /**
     * Extensibility
     * @return IWebService represeting the Web Service call
     */
    @WebRequest(myChartNamespace = MyChartNamespace.Namespace_2016, serviceCategory = WebServiceCategory.MyChartMobile,
        uriTemplate = "{PatientIndex}/Extensibility/GetExtensibleLink")
    IWebService<WebUrl> getInlineEducationLinkEncounterContext(@Context EncounterContext groupingObject);

    /**
     * Extensibility
     * @return IWebService represeting the Web Service call
     */
    @WebRequest(myChartNamespace = MyChartNamespace.Namespace_2016, serviceCategory = WebServiceCategory.MyChartMobile,
        uriTemplate = "{PatientIndex}/Extensibility/GetExtensibleLink")
    IWebService<WebUrl> getInlineEducationLinkPatientContext(@Context PatientContext groupingObject);

}
