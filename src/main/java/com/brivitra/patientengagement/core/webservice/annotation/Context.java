package com.brivitra.patientengagement.core.webservice.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Annotation which marks the session context (user, patient or encounter) of an IWebRequest method.
 */
@Target(ElementType.PARAMETER)
public @interface Context {
}
