package com.brivitra.patientengagement.core.webservice.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Annotation which names a parameter of an IWebRequest method.
 */
@Target(ElementType.PARAMETER)
public @interface Parameter {
    /**
     * Name under which the annotated method argument is passed as a request parameter.
     */
    String name();
}
