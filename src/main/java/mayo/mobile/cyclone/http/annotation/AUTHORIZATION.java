/*
 * Method annotation naming the AuthenticationType a request uses; runtime retention keeps it
 * readable by reflection, and the Kotlin meta-annotations give Kotlin functions the same target
 * and retention.
 */
package mayo.mobile.cyclone.http.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import kotlin.annotation.AnnotationRetention;
import kotlin.annotation.AnnotationTarget;

import mayo.mobile.cyclone.enums.AuthenticationType;

/**
 * Authentication type of a request
 */

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
@kotlin.annotation.Retention(AnnotationRetention.RUNTIME)
@kotlin.annotation.Target(allowedTargets = AnnotationTarget.FUNCTION)
public @interface AUTHORIZATION {
    AuthenticationType value() ;
}
