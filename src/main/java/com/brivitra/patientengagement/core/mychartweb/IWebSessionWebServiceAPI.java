/*
 * Declares the remote calls that fetch either a login token or a web URL, one method for each pair
 * of endpoint and session scope. No method has a body. Each one only describes a request. The
 * WebRequest annotation gives the namespace, service category and URI template, and the Context
 * argument picks the session scope (user, patient or encounter). Each Parameter annotation gives
 * the name an argument is sent under, so renaming a Java parameter changes nothing on the wire.
 * The annotation is written fully qualified because this package's own Parameter type fills the
 * List arguments and takes the simple name.
 */
package com.brivitra.patientengagement.core.mychartweb;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.annotation.Context;
import com.brivitra.patientengagement.core.webservice.annotation.MyChartNamespace;
import com.brivitra.patientengagement.core.webservice.annotation.WebRequest;
import com.brivitra.patientengagement.core.webservice.annotation.WebServiceCategory;

import java.util.List;

/**
 * Web Service API for the Web Session models.
 */
/* package */ interface IWebSessionWebServiceAPI {
    /**
     * Requests a login token scoped to an encounter. getLoginTokenForPatient uses the same 2015
     * endpoint and template and differs only in its Context type, so the caller picks a method by
     * the kind of session it holds. Mode, Parameters, Access and WebsiteName come first here,
     * which is not the order the URL methods use. Several of these arguments are Strings, so a
     * swapped pair still compiles. isExternal is a primitive boolean and always carries a value,
     * while usePayerWebsite is a boxed Boolean and may be null.
     */
    @WebRequest(myChartNamespace = MyChartNamespace.Namespace_2015, serviceCategory = WebServiceCategory.MyChartMobile, uriTemplate = "{PatientIndex}/GetMyChartLoginToken")
    IWebService<GetLoginTokenResponse> getLoginTokenForEncounter(@Context EncounterContext encounterContext,
                                                                 @com.brivitra.patientengagement.core.webservice.annotation.Parameter(name = "Mode") String mode,
                                                                 @com.brivitra.patientengagement.core.webservice.annotation.Parameter(name = "Parameters") List<Parameter> parameters,
                                                                 @com.brivitra.patientengagement.core.webservice.annotation.Parameter(name = "Access") String access,
                                                                 @com.brivitra.patientengagement.core.webservice.annotation.Parameter(name = "WebsiteName") String websiteName,
                                                                 @com.brivitra.patientengagement.core.webservice.annotation.Parameter(name = "IsExternal") boolean isExternal,
                                                                 @com.brivitra.patientengagement.core.webservice.annotation.Parameter(name = "OrgID") String orgID,
                                                                 @com.brivitra.patientengagement.core.webservice.annotation.Parameter(name = "UsePayerWebsite") Boolean usePayerWebsite);

    /**
     * Patient-scoped twin of getLoginTokenForEncounter, with the same wire names, types and order.
     * Keeping the two signatures in step keeps the patient and encounter paths sending identical
     * fields.
     */
    @WebRequest(myChartNamespace = MyChartNamespace.Namespace_2015, serviceCategory = WebServiceCategory.MyChartMobile, uriTemplate = "{PatientIndex}/GetMyChartLoginToken")
    IWebService<GetLoginTokenResponse> getLoginTokenForPatient(@Context PatientContext patientContext,
                                                                @com.brivitra.patientengagement.core.webservice.annotation.Parameter(name = "Mode") String mode,
                                                                @com.brivitra.patientengagement.core.webservice.annotation.Parameter(name = "Parameters") List<Parameter> parameters,
                                                                @com.brivitra.patientengagement.core.webservice.annotation.Parameter(name = "Access") String access,
                                                                @com.brivitra.patientengagement.core.webservice.annotation.Parameter(name = "WebsiteName") String websiteName,
                                                                @com.brivitra.patientengagement.core.webservice.annotation.Parameter(name = "IsExternal") boolean isExternal,
                                                                @com.brivitra.patientengagement.core.webservice.annotation.Parameter(name = "OrgID") String orgID,
                                                                @com.brivitra.patientengagement.core.webservice.annotation.Parameter(name = "UsePayerWebsite") Boolean usePayerWebsite);

    /**
     * Requests a login token under a UserContext rather than a patient or encounter. It calls a
     * separate 2018 endpoint whose template has no {PatientIndex} segment. Its arguments match the
     * two methods above in name, type and order, so a caller can pass the same values to any of
     * the three.
     */
    @WebRequest(myChartNamespace = MyChartNamespace.Namespace_2018, serviceCategory = WebServiceCategory.MyChartMobile, uriTemplate = "GetMyChartLoginTokenForNpp")
    IWebService<GetLoginTokenResponse> getLoginTokenForNPP(@Context UserContext userContext,
                                                                @com.brivitra.patientengagement.core.webservice.annotation.Parameter(name = "Mode") String mode,
                                                                @com.brivitra.patientengagement.core.webservice.annotation.Parameter(name = "Parameters") List<Parameter> parameters,
                                                                @com.brivitra.patientengagement.core.webservice.annotation.Parameter(name = "Access") String access,
                                                                @com.brivitra.patientengagement.core.webservice.annotation.Parameter(name = "WebsiteName") String websiteName,
                                                                @com.brivitra.patientengagement.core.webservice.annotation.Parameter(name = "IsExternal") boolean isExternal,
                                                                @com.brivitra.patientengagement.core.webservice.annotation.Parameter(name = "OrgID") String orgID,
                                                                @com.brivitra.patientengagement.core.webservice.annotation.Parameter(name = "UsePayerWebsite") Boolean usePayerWebsite);

    /**
     * Legacy URL request under the 2018 namespace. The three legacy methods share one template
     * with no {PatientIndex} segment and differ only in their Context type. They take Mode,
     * WebsiteName, Access and Parameters in that order, unlike the login-token methods, so
     * argument lists cannot be copied positionally between the two families.
     */
    @WebRequest(myChartNamespace = MyChartNamespace.Namespace_2018, serviceCategory = WebServiceCategory.MyChartMobile, uriTemplate = "GetMyChartUrl")
    IWebService<GetMyChartUrlResponse> legacyRequestMyChartUrlForUser(@Context UserContext userContext,
                                                                      @com.brivitra.patientengagement.core.webservice.annotation.Parameter(name = "Mode") String mode,
                                                                      @com.brivitra.patientengagement.core.webservice.annotation.Parameter(name = "WebsiteName") String websiteName,
                                                                      @com.brivitra.patientengagement.core.webservice.annotation.Parameter(name = "Access") String access,
                                                                      @com.brivitra.patientengagement.core.webservice.annotation.Parameter(name = "Parameters") List<Parameter> parameters);

    /**
     * Patient-scoped legacy variant. It returns the same GetMyChartUrlResponse type as every other
     * URL method in this interface.
     */
    @WebRequest(myChartNamespace = MyChartNamespace.Namespace_2018, serviceCategory = WebServiceCategory.MyChartMobile, uriTemplate = "GetMyChartUrl")
    IWebService<GetMyChartUrlResponse> legacyRequestMyChartUrlForPatient(@Context PatientContext patientContext,
                                                                         @com.brivitra.patientengagement.core.webservice.annotation.Parameter(name = "Mode") String mode,
                                                                         @com.brivitra.patientengagement.core.webservice.annotation.Parameter(name = "WebsiteName") String websiteName,
                                                                         @com.brivitra.patientengagement.core.webservice.annotation.Parameter(name = "Access") String access,
                                                                         @com.brivitra.patientengagement.core.webservice.annotation.Parameter(name = "Parameters") List<Parameter> parameters);

    /**
     * Encounter-scoped legacy variant, with the same argument order and wire names as the two
     * methods above.
     */
    @WebRequest(myChartNamespace = MyChartNamespace.Namespace_2018, serviceCategory = WebServiceCategory.MyChartMobile, uriTemplate = "GetMyChartUrl")
    IWebService<GetMyChartUrlResponse> legacyRequestMyChartUrlForEncounter(@Context EncounterContext encounterContext,
                                                                           @com.brivitra.patientengagement.core.webservice.annotation.Parameter(name = "Mode") String mode,
                                                                           @com.brivitra.patientengagement.core.webservice.annotation.Parameter(name = "WebsiteName") String websiteName,
                                                                           @com.brivitra.patientengagement.core.webservice.annotation.Parameter(name = "Access") String access,
                                                                           @com.brivitra.patientengagement.core.webservice.annotation.Parameter(name = "Parameters") List<Parameter> parameters);
    /**
     * Current URL request under the 2023 namespace, whose template puts a {PatientIndex} segment
     * before GetMyChartUrl. All three 2023 methods use that template, including this one, which
     * takes a UserContext. No argument here is named PatientIndex, so the value for that segment
     * is not supplied by any of these parameters.
     */
    @WebRequest(myChartNamespace = MyChartNamespace.Namespace_2023, serviceCategory = WebServiceCategory.MyChartMobile, uriTemplate = "{PatientIndex}/GetMyChartUrl")
    IWebService<GetMyChartUrlResponse> requestMyChartUrlForUser(@Context UserContext userContext,
                                                                @com.brivitra.patientengagement.core.webservice.annotation.Parameter(name = "Mode") String mode,
                                                                @com.brivitra.patientengagement.core.webservice.annotation.Parameter(name = "WebsiteName") String websiteName,
                                                                @com.brivitra.patientengagement.core.webservice.annotation.Parameter(name = "Access") String access,
                                                                @com.brivitra.patientengagement.core.webservice.annotation.Parameter(name = "Parameters") List<Parameter> parameters);


    /**
     * Patient-scoped current variant. Compared with legacyRequestMyChartUrlForPatient, it differs
     * only in namespace and template, so a caller switching between the two passes the same
     * arguments.
     */
    @WebRequest(myChartNamespace = MyChartNamespace.Namespace_2023, serviceCategory = WebServiceCategory.MyChartMobile, uriTemplate = "{PatientIndex}/GetMyChartUrl")
    IWebService<GetMyChartUrlResponse> requestMyChartUrlForPatient(@Context PatientContext patientContext,
                                                                   @com.brivitra.patientengagement.core.webservice.annotation.Parameter(name = "Mode") String mode,
                                                                   @com.brivitra.patientengagement.core.webservice.annotation.Parameter(name = "WebsiteName") String websiteName,
                                                                   @com.brivitra.patientengagement.core.webservice.annotation.Parameter(name = "Access") String access,
                                                                   @com.brivitra.patientengagement.core.webservice.annotation.Parameter(name = "Parameters") List<Parameter> parameters);

    /**
     * Encounter-scoped current variant, the last of the three 2023 methods. The Context parameter
     * type is what selects the scope for a call, so each scope needs its own method here.
     */
    @WebRequest(myChartNamespace = MyChartNamespace.Namespace_2023, serviceCategory = WebServiceCategory.MyChartMobile, uriTemplate = "{PatientIndex}/GetMyChartUrl")
    IWebService<GetMyChartUrlResponse> requestMyChartUrlForEncounter(@Context EncounterContext encounterContext,
                                                                     @com.brivitra.patientengagement.core.webservice.annotation.Parameter(name = "Mode") String mode,
                                                                     @com.brivitra.patientengagement.core.webservice.annotation.Parameter(name = "WebsiteName") String websiteName,
                                                                     @com.brivitra.patientengagement.core.webservice.annotation.Parameter(name = "Access") String access,
                                                                     @com.brivitra.patientengagement.core.webservice.annotation.Parameter(name = "Parameters") List<Parameter> parameters);
}
