package com.brivitra.patientengagement.homepage.menu.webservice;

import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.annotation.Context;
import com.brivitra.patientengagement.core.webservice.annotation.MyChartNamespace;
import com.brivitra.patientengagement.core.webservice.annotation.Parameter;
import com.brivitra.patientengagement.core.webservice.annotation.WebRequest;
import com.brivitra.patientengagement.core.webservice.annotation.WebServiceCategory;

import java.util.List;

public interface IMenuWebServiceAPI {

    /**
     * gets menus for homepage for a given number of shortcut buttons<br>
     * <br>
     * @param ctx the user context of the request
     * @param totalShortcutButtons the number of shortcut buttons
     * @param supportedApplications the supported applications
     * @param isDynamicPatientAccessListActive whether the dynamic patient access list is active
     * @return GetMenusResponse
     */

    @WebRequest(
             isThreaded = true
            ,uriTemplate = "homepage/getmenus"
            ,myChartNamespace = MyChartNamespace.Namespace_2019
            ,serviceCategory = WebServiceCategory.MyChartMobile
    )
    IWebService<GetMenusResponse> getMenus(@Context UserContext ctx
            , @Parameter(name = "TotalShortcutButtons") int totalShortcutButtons
            , @Parameter(name = "SupportedApplications") List<String> supportedApplications
            , @Parameter(name = "IsDynamicPatientAccessListActive") boolean isDynamicPatientAccessListActive
    );
}
