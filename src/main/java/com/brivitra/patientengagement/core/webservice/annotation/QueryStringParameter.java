package com.brivitra.patientengagement.core.webservice.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Annotation which names a query string parameter of an IWebRequest method.
 */
@Target(ElementType.PARAMETER)
public @interface QueryStringParameter {
    /**
     * Name under which the annotated method argument is passed as a query string parameter.
     */
    String name();
}
