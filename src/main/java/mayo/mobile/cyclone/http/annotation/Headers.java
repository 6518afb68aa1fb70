/*
 * Method annotation carrying extra header strings, retained at runtime and applicable to both Java
 * methods and Kotlin functions.
 */
package mayo.mobile.cyclone.http.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import kotlin.annotation.AnnotationRetention;
import kotlin.annotation.AnnotationTarget;

/**
 * Headers could be used in methods as additional annotation
 */

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
@kotlin.annotation.Retention(AnnotationRetention.RUNTIME)
@kotlin.annotation.Target(allowedTargets = AnnotationTarget.FUNCTION)
public @interface Headers {
    /**
     * No default, so each use must list its values, possibly as an empty array.
     */
    String[] values();
}
