/*
 * Declares the three video endpoints as annotated methods that each return an unstarted
 * IWebService. GeneratedVideoWebServiceAPI spells the annotations out by hand. The uriTemplate
 * becomes the relative path with {PatientIndex} filled in, Namespace_2020 corresponds to the
 * "_2020" suffix on the base URL, and each @Parameter name becomes a request parameter. The
 * @Context argument supplies the user, patient and organization data for the headers.
 */
package com.brivitra.patientengagement.core.webservice;

import com.brivitra.patientengagement.core.model.VideoResponse;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.annotation.Context;
import com.brivitra.patientengagement.core.webservice.annotation.MyChartNamespace;
import com.brivitra.patientengagement.core.webservice.annotation.Parameter;
import com.brivitra.patientengagement.core.webservice.annotation.WebRequest;
import com.brivitra.patientengagement.core.webservice.annotation.WebServiceCategory;

public interface IVideoWebServiceAPI
{
    /**
     * The {PatientIndex} placeholder is filled from a PatientContext's patient index, and with
     * "-1" when there is none.
     */
    @WebRequest(serviceCategory = WebServiceCategory.MyChartMobile,
    uriTemplate = "{PatientIndex}/GetVideoLink",
    myChartNamespace = MyChartNamespace.Namespace_2020,
    isThreaded = true)
    public IWebService<VideoResponse> getVideoLink(@Context UserContext context, @Parameter(name = "Platform") String platform, @Parameter(name = "Name") String name);

    /**
     * Uses the same category, namespace and parameters as getVideoLink; only the path segment
     * differs.
     */
    @WebRequest(serviceCategory = WebServiceCategory.MyChartMobile,
    uriTemplate = "{PatientIndex}/LogVideoView",
    myChartNamespace = MyChartNamespace.Namespace_2020,
    isThreaded = true)
    public IWebService<VideoResponse> logVideoView(@Context UserContext context, @Parameter(name = "Platform") String platform, @Parameter(name = "Name") String name);

    /**
     * Uses the same shape as the other two endpoints, sending Platform and Name to the
     * SetVideoHandled path.
     */
    @WebRequest(serviceCategory = WebServiceCategory.MyChartMobile,
    uriTemplate = "{PatientIndex}/SetVideoHandled",
    myChartNamespace = MyChartNamespace.Namespace_2020,
    isThreaded = true)
    public IWebService<VideoResponse> setVideoHandled(@Context UserContext context, @Parameter(name = "Platform") String platform, @Parameter(name = "Name") String name);

}
