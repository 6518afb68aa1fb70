/*
 * Method annotation that describes one IWebRequest call. Only uriTemplate and serviceCategory lack
 * defaults and must be given; the others fall back to false, Default or None.
 */
package com.brivitra.patientengagement.core.webservice.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Annotation which denotes additional information about an IWebRequest method.
 */
@Documented
@Target(ElementType.METHOD)
public @interface WebRequest {
    String uriTemplate();
    boolean isThreaded() default false;
    RequestFormat requestFormat() default RequestFormat.Default;
    ResponseFormat responseFormat() default ResponseFormat.Default;
    /**
     * WebServiceCategory also pairs each category with its own request format, response format,
     * token type and URL type.
     */
    WebServiceCategory serviceCategory();
    UrlType urlType() default UrlType.None;
    TokenType authTokenType() default TokenType.Default;
    MyChartNamespace myChartNamespace() default MyChartNamespace.None;
}
