/*
 * Declares the remote calls for writing secure audit logs and for recording feature use. Each
 * method's annotations give the server path, the service category, the namespace, and threading.
 * The user session travels through the @Context argument, and each body field is named by its
 * @Parameter. The empty response classes carry no fields.
 */
package com.brivitra.patientengagement.core.utilities;

import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.annotation.Context;
import com.brivitra.patientengagement.core.webservice.annotation.MyChartNamespace;
import com.brivitra.patientengagement.core.webservice.annotation.Parameter;
import com.brivitra.patientengagement.core.webservice.annotation.WebRequest;
import com.brivitra.patientengagement.core.webservice.annotation.WebServiceCategory;

import java.util.List;

/**
 * The interface is package-private. The two calls use different namespaces: audit logs use
 * Namespace_2019 and feature tracking uses Namespace_2022.
 */
interface IAuditWebServiceAPI {

    /**
     * @param logObjectArray Array of the logs to write
     */
    // Empty object so we don't return any data
    @WebRequest(uriTemplate = "Utility/logSecureAudit",
            isThreaded = true,
            serviceCategory = WebServiceCategory.MyChartMobile,
            myChartNamespace = MyChartNamespace.Namespace_2019)
    IWebService<E1MLogServiceResponse> logE1MAudits(@Context UserContext user,
                                                    @Parameter(name = "Logs") List<AuditUtil.E1MAuditLogEntry> logObjectArray);
    // Empty object so we don't return any data
    @WebRequest(uriTemplate = "Utility/logFeatureUse",
            isThreaded = true,
            serviceCategory = WebServiceCategory.MyChartMobile,
            myChartNamespace = MyChartNamespace.Namespace_2022)
    IWebService<FeatureTrackingServiceResponse> logFeatureUse(@Context UserContext user,
                                                              @Parameter(name = "FeatureTrackingMetric") int featureTrackingMetric,
                                                              @Parameter(name = "SummaryLevelsTargetsAndCounts") List<AuditUtil.SummaryLevelTargetAndCount> summaryLevelTargetsAndCounts);

    /**
     * Neither response class declares members, so nothing from either reply is read into fields.
     */
    class E1MLogServiceResponse {
    }

    class FeatureTrackingServiceResponse {
    }
}
