/*
 * Method annotation for a POST request, readable at runtime by reflection and usable on Kotlin
 * functions too.
 */
package mayo.mobile.cyclone.http.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import kotlin.annotation.AnnotationRetention;
import kotlin.annotation.AnnotationTarget;

/**
 * POST request
 */

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
@kotlin.annotation.Retention(AnnotationRetention.RUNTIME)
@kotlin.annotation.Target(allowedTargets = AnnotationTarget.FUNCTION)
public @interface POST {
    /**
     * Defaults to the empty string when no template is given.
     */
    String uriTemplate() default "";
}
